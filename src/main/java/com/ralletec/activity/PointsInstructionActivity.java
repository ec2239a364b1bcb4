/*
 * Shows a fixed list of five numbered ways to earn points. Each row view gets a number label, a
 * description string and an icon. onCreate sets the layout and then calls initViews to fill the
 * rows. The back arrow in the title bar closes the screen.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.widget.HowEarnPointItemView;
import com.ralletec.wifishareV2.R;

public class PointsInstructionActivity extends Activity implements OnClickListener {
	HowEarnPointItemView item1;
	HowEarnPointItemView item2;
	HowEarnPointItemView item3;
	HowEarnPointItemView item4;
	HowEarnPointItemView item5;
	private ImageView backButton;
	private TextView titleText;

	/**
	 * Must run after setContentView; otherwise findViewById returns null and the setter calls
	 * below fail.
	 */
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.mine_point_instruction_ex);
		backButton.setOnClickListener(this);

		item1 = (HowEarnPointItemView) findViewById(R.id.pointsInstruction_1);
		// The "1)" to "5)" labels are typed by hand and must stay in step with the matching string
		// and drawable resource suffixes.
		item1.setNumber("1)");
		item1.setDescription(R.string.points_instruction_01);
		item1.setImg(R.drawable.icon_points_001);

		item2 = (HowEarnPointItemView) findViewById(R.id.pointsInstruction_2);
		item2.setNumber("2)");
		item2.setDescription(R.string.points_instruction_02);
		item2.setImg(R.drawable.icon_points_002);

		item3 = (HowEarnPointItemView) findViewById(R.id.pointsInstruction_3);
		item3.setNumber("3)");
		item3.setDescription(R.string.points_instruction_03);
		item3.setImg(R.drawable.icon_points_003);
		
		item4 = (HowEarnPointItemView) findViewById(R.id.pointsInstruction_4);
		item4.setNumber("4)");
		item4.setDescription(R.string.points_instruction_04);
		item4.setImg(R.drawable.icon_points_004);
		
		item5 = (HowEarnPointItemView) findViewById(R.id.pointsInstruction_5);
		item5.setNumber("5)");
		item5.setDescription(R.string.points_instruction_05);
		item5.setImg(R.drawable.icon_points_005);
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only click handled; other views that use this listener do nothing.
		switch (v.getId()){
		case R.id.title_imgBack:
			finish();
			break;
		}
	}
	/**
	 * These lifecycle overrides only call super.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one on every resume, as the other screens do.
        AppManager.getCommonUtils().setCurrentActivity(this);
    }
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_earn_point);
		initViews();
	}
	
}
