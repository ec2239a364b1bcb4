/*
 * Shows a static question-and-answer screen. onCreate inflates activity_fqa, registers the
 * activity with AppManager, then fills the title bar and ten FQAItemView rows from paired string
 * resources. The only interaction is the back image, which closes the screen, and onResume reports
 * this activity to the app helper each time it comes back to the foreground.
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

public class FAQActivity extends Activity implements OnClickListener {

	private ImageView titleBackImage;
	private ImageView titleSettingImage;
	private TextView titleText;
	FQAItemView fqaItem1;
	FQAItemView fqaItem2;
	FQAItemView fqaItem3;
	FQAItemView fqaItem4;
	FQAItemView fqaItem5;
	FQAItemView fqaItem6;
	FQAItemView fqaItem7;
	FQAItemView fqaItem8;
	FQAItemView fqaItem9;
	FQAItemView fqaItem10; 

	/**
	 * Initializes the activity resources.
	 */
	public void initViews() {
		// The back image gets its drawable in code and this activity as its click listener, so
		// onClick has to match this same id, title_imgEvent.
		titleBackImage = (ImageView) findViewById(R.id.title_imgEvent);
		titleBackImage.setImageResource(R.drawable.selector_bg_btn_back_justin);
		titleBackImage.setOnClickListener(this);
		
		titleSettingImage = (ImageView) findViewById(R.id.title_imgSetting);
		// GONE rather than INVISIBLE, so the settings image takes no room in the title bar.
		titleSettingImage.setVisibility(View.GONE);
		
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.mine_more_faq);
		
		// Row n takes question fqa_q_n and answer fqa_a_n. Adding a row needs a view id in
		// activity_fqa, both strings and a block like these.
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
		fqaItem10=(FQAItemView) findViewById(R.id.fqa_10);
		fqaItem10.setQuestion(R.string.fqa_q_10);
		fqaItem10.setAnswer(R.string.fqa_a_10);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.title_imgEvent:
			finish();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs after setContentView because findViewById returns null until the layout
		// is inflated, and the first setter call would then throw.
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
		// This runs on every return to the foreground, not only the first start, so the helper's
		// current activity follows the visible screen.
		AppManager.getAppHelper().setCurrentActivity(this);
	}

	
}
