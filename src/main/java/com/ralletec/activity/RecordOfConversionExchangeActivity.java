/*
 * Shows the conversion-record header with an exchange label on its right-hand text; only the back
 * image acts on a click, closing the activity.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

/**
 * 兑换记录---兑换
 */
public class RecordOfConversionExchangeActivity extends Activity implements OnClickListener{

	private ImageView backButton;
	private TextView titleText;
	private TextView settingText;
		
	private void initViews(){
		backButton=(ImageView) findViewById(R.id.title_imgBack);
		titleText=(TextView) findViewById(R.id.title_txtTitle);
		settingText=(TextView) findViewById(R.id.title_txtSetting);
		
		titleText.setText(R.string.record_of_conversion);
		backButton.setOnClickListener(this);
		settingText.setVisibility(View.VISIBLE);
		settingText.setText(R.string.record_of_conversion_exchange);
		// The listener is set, but onClick has no case for title_txtSetting, so taps on it reach
		// default and do nothing.
		settingText.setOnClickListener(this);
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
		setContentView(R.layout.activity_record_of_conversion_exchange);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the current one each time it comes to the front.
		AppManager.getActivityHelper().setCurrentActivity(this);
	}
}
