/*
 * Shows the activity_fqa layout as a list of frequent questions, filling nine FQAItemView rows
 * from paired string resources under a normal_question title. The back image in the title bar
 * finishes the activity, and onResume hands this activity to the app helper as the current one.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.widget.FQAItemView;
import com.ralletec.wifishareV2.R;

public class FreshdeskActivity extends Activity implements OnClickListener {

	private TextView titleText;
	private ImageView titleBackImage;
	FQAItemView fqaItem1;
	FQAItemView fqaItem2;
	FQAItemView fqaItem3;
	FQAItemView fqaItem4;
	FQAItemView fqaItem5;
	FQAItemView fqaItem6;
	FQAItemView fqaItem7;
	FQAItemView fqaItem8;
	FQAItemView fqaItem9;

	/**
	 * Initializes the activity resources.
	 */
	public void initViews() {
		// Binds title_imgBack and title_txtMidTitle from the layout. onClick matches the same back
		// id, so both must change together.
		titleBackImage = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.normal_question);
		titleBackImage.setOnClickListener(this);
		// Row n shows fqa_q_n and fqa_a_n. The layout's fqa_10 row is not filled here, so it keeps
		// whatever the layout gives it.
		fqaItem1 = (FQAItemView) findViewById(R.id.fqa_1);
		fqaItem1.setQuestion(R.string.fqa_q_1);
		fqaItem1.setAnswer(R.string.fqa_a_1);
		fqaItem2 = (FQAItemView) findViewById(R.id.fqa_2);
		fqaItem2.setQuestion(R.string.fqa_q_2);
		fqaItem2.setAnswer(R.string.fqa_a_2);
		fqaItem3 = (FQAItemView) findViewById(R.id.fqa_3);
		fqaItem3.setQuestion(R.string.fqa_q_3);
		fqaItem3.setAnswer(R.string.fqa_a_3);
		fqaItem4 = (FQAItemView) findViewById(R.id.fqa_4);
		fqaItem4.setQuestion(R.string.fqa_q_4);
		fqaItem4.setAnswer(R.string.fqa_a_4);
		fqaItem5 = (FQAItemView) findViewById(R.id.fqa_5);
		fqaItem5.setQuestion(R.string.fqa_q_5);
		fqaItem5.setAnswer(R.string.fqa_a_5);
		fqaItem6 = (FQAItemView) findViewById(R.id.fqa_6);
		fqaItem6.setQuestion(R.string.fqa_q_6);
		fqaItem6.setAnswer(R.string.fqa_a_6);
		fqaItem7 = (FQAItemView) findViewById(R.id.fqa_7);
		fqaItem7.setQuestion(R.string.fqa_q_7);
		fqaItem7.setAnswer(R.string.fqa_a_7);
		fqaItem8 = (FQAItemView) findViewById(R.id.fqa_8);
		fqaItem8.setQuestion(R.string.fqa_q_8);
		fqaItem8.setAnswer(R.string.fqa_a_8);
		fqaItem9 = (FQAItemView) findViewById(R.id.fqa_9);
		fqaItem9.setQuestion(R.string.fqa_q_9);
		fqaItem9.setAnswer(R.string.fqa_a_9);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.title_imgBack:
			finish();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up only after setContentView inflates the layout; otherwise
		// findViewById would return null and initViews would throw.
		setContentView(R.layout.activity_fqa);		
		AppManager.addActivity(this);
		initViews();
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is called on each return to the foreground, so the helper's current activity points
		// at this screen again after another screen closes.
		AppManager.getAppHelper().setCurrentActivity(this);
	}
	
}
