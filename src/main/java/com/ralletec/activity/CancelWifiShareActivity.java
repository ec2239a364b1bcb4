/*
 * Shows a cancel-wifi-share screen whose only visible control is the title-bar close text, which
 * finishes the activity. The back image and the recommend button are wired to onClick but hidden
 * at setup, so its switch fires for them only if they are made visible. Recommend only shows a
 * toast.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class CancelWifiShareActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private Button recommendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_wifi_share);
		setupViews();
	}

	private void setupViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleView = (TextView) findViewById(R.id.title_txtTitle);
		titleView.setText(R.string.cancel_wifi_share);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE);
		recommendButton = (Button) findViewById(R.id.cancenWifiShare_btnRecommend);
		recommendButton.setOnClickListener(this);
		recommendButton.setVisibility(View.GONE);
		TextView closeTxt = (TextView) findViewById(R.id.title_txtSetting);
		// The close text uses the back-button drawable as its background and serves as the exit
		// control.
		closeTxt.setBackgroundResource(R.drawable.selector_bg_btn_back_justin);
		closeTxt.setVisibility(View.VISIBLE);
		closeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getNavigator().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgBack:
				finish();
				break;
			case R.id.cancenWifiShare_btnRecommend:
				Toast.makeText(this, "Recommend", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

}
