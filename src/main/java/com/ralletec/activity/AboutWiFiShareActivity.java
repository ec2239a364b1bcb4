/*
 * Shows the About screen. onCreate loads the layout and wires the shared title bar and two rows.
 * onClick closes the screen or opens the user-agreement or instructions activity. onResume records
 * this activity with the app's activity helper.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.utils.AppServices;
import com.ralletec.wifishareV2.R;

public class AboutWiFiShareActivity extends Activity implements View.OnClickListener{

	private ImageView backButton;
	private ImageView settingsButton;
	private TextView titleText;
	private LinearLayout userAgreementRow;
	private TextView versionText;
	private LinearLayout instructionRow;
	
	/**
	 * The title bar is shared with other screens, so its settings icon is hidden here and its
	 * event icon becomes a back button.
	 */
	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);
		
		settingsButton = (ImageView) this.findViewById(R.id.title_imgSetting);
		settingsButton.setVisibility(View.GONE);
		
		titleText = (TextView) this.findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.about_wifi);
		
		userAgreementRow = (LinearLayout) this.findViewById(R.id.aboutWiFiShare_linearUserAgreement);
		userAgreementRow.setOnClickListener(this);
		
		versionText = (TextView) this.findViewById(R.id.aboutWifiShare_txtVersion);
		// The version name comes from the activity helper at creation time, so it does not change
		// until the screen is rebuilt.
		versionText.setText(AppServices.getActivityHelper().getVersionName(this));
		
		instructionRow = (LinearLayout) this.findViewById(R.id.aboutWiFiShare_linearInstruction);
		instructionRow.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.aboutWiFiShare_linearUserAgreement:
			AppServices.getActivityHelper().openActivity(AppServices.getContext(), UserServiceAgreementActivity.class);
			break;
		case R.id.aboutWiFiShare_linearInstruction:
			AppServices.getActivityHelper().openActivity(AppServices.getContext(), InstructionActivity.class);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there searches this
		// content view.
		setContentView(R.layout.activity_about_wifi_share);
		
		this.initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the foreground, not only at creation, so the helper points at
		// this screen whenever it is visible.
		AppServices.getActivityHelper().setCurrentActivity(this);
	}
	
}
