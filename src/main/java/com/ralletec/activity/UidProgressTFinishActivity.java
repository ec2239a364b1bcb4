/*
 * Final step of the ID upload: marks step 3 on the progress view and lets the user close the flow.
 * The finish image and the complete button both broadcast "finish_one_two_three" and then finish,
 * so the photo step's FinishReceiver closes that screen too. The back arrow finishes only this
 * screen and sends nothing.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.widget.UPointView;
import com.ralletec.wifishareV2.R;

/**Finish one uploading process*/
public class UidProgressTFinishActivity extends Activity implements View.OnClickListener{
	
	 private ImageView titleSettingView;
	 private TextView titleText;
	 private ImageView titleBackView;
	 private Button completeButton; 
	 private ImageView finishImageView;
	 private UPointView progressView;
	 boolean ready = true;
		
	private void initViews() {
	  	/**Init titles*/
	  	titleBackView = (ImageView) findViewById(R.id.title_imgEvent);
	  	titleBackView.setImageResource(R.drawable.selector_bg_btn_back_justin);
	  	titleBackView.setOnClickListener(this);
	  	titleSettingView = (ImageView) findViewById(R.id.title_imgSetting);
	  	titleSettingView.setVisibility(View.GONE);
	  	titleText = (TextView) findViewById(R.id.title_txtTitle);
	  	titleText.setText(R.string.uid_step1_uinfo);
	  	
	  	/**Init body*/
	  	finishImageView = (ImageView) findViewById(R.id.uid_imgTFinish);
	  	finishImageView.setOnClickListener(this);
	  	completeButton = (Button) findViewById(R.id.completed);
	  	completeButton.setOnClickListener(this);
	  	progressView = (UPointView) findViewById(R.id.uidFirst_progress);
	  	progressView.showStep3();
	}
	
	/**Broadcast "finish_one_two_three" so the earlier upload steps close, then finish*/
	public void broadcastFinish() {
		Intent intent = new Intent();
		intent.setAction("finish_one_two_three");
		sendBroadcast(intent); 
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.uid_imgTFinish:
			broadcastFinish();
			break;
		case R.id.completed:
			broadcastFinish();
			break;
		default:
			break;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uid_tfinish);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as AppManager's current activity for navigation calls made
		// elsewhere.
		AppManager.getActivityManager().setCurrentActivity(this);
	}

}
