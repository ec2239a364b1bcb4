/*
 * Shows the saved profile (name, city, address and mobile from AppManager preferences), the stored
 * idcard.jpg and a review-status label. Each onResume calls getGolds with code 23. resultHandler
 * passes the reply to onProfileFetched, which stores the profile status in preferences, then calls
 * refreshStatus to turn the stored value into the label. Until a reply arrives, the label reflects
 * whatever status was stored before.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.io.File;

import org.json.JSONObject;

public class UidReviewPersonMessage extends Activity implements View.OnClickListener{
	
	  TextView editInfoView;
	  TextView statusText;
	  /**
	   * The order matters: onProfileFetched writes the preference that refreshStatus reads right
	   * after it.
	   */
	  public Handler resultHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  Logger.log("handlemessage "+msg.what);
			  switch (msg.what) {
			  case 23:
		    		onProfileFetched(msg.obj);
		    		refreshStatus();
				  break;
			  }
		  }
			  
		};
	
  private void initViews() {
	  	// An exception here leaves later fields unset; refreshStatus checks editInfoView and
	  	// statusText for null and then does nothing.
	  	try{
		  	/**Init titles*/
	  		ImageView titleBackView = (ImageView) findViewById(R.id.title_imgEvent);
		  	titleBackView.setImageResource(R.drawable.selector_bg_btn_back_justin);
		  	titleBackView.setOnClickListener(this);
		  	ImageView titleSettingView = (ImageView) findViewById(R.id.title_imgSetting);
		  	titleSettingView.setVisibility(View.GONE);
		  	TextView titleText = (TextView) findViewById(R.id.title_txtTitle);
		  	titleText.setText(R.string.uid_step1_uinfo);
		  	// The status label is looked up by the uidFirst_progress id and cast to TextView.
		  	statusText = (TextView) findViewById(R.id.uidFirst_progress);
	  		TextView eName = (TextView) findViewById(R.id.uidFirst_editName);
	  		TextView eCity = (TextView) findViewById(R.id.uidFirst_txtCity);
	  		TextView eAddress = (TextView) findViewById(R.id.uidFirst_editAddress);
	  		TextView eMobile = (TextView) findViewById(R.id.uidFirst_editmobil);
	  		ImageView img = (ImageView) findViewById(R.id.uidSecond_imgPic);
	  		Button btn = (Button) findViewById(R.id.uidFirst_btnNext);
	  		
	  		editInfoView = (TextView) findViewById(R.id.edit_info);
	  		editInfoView.setOnClickListener(this);
	  		btn.setOnClickListener(this);
	  		String address = AppManager.getPreferences().getString(CommitMessage.M_ADDRESS);
	  		String realname = AppManager.getPreferences().getString(CommitMessage.M_REALNAME);
	  		String city = AppManager.getPreferences().getString(CommitMessage.M_CITY);
	  		String mobile = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
	  		
	  		eName.setText(realname);
	  		eCity.setText(city);
	  		eAddress.setText(address);
	  		eMobile.setText(mobile);
	  		
	  		// The ID-card image is shown only when idcard.jpg exists in AppConstants.adDir.
	  		File image = new File (AppConstants.adDir + "idcard.jpg");
	   		if (image.exists()) {
		   		  getContentResolver();
		   		  Bitmap bmp = BitmapFactory.decodeFile(AppConstants.adDir + "idcard.jpg");
		   		  img.setImageBitmap(bmp);		   		  
		   	 }
	  	}catch (Exception e) {
			e.printStackTrace();
		}
  }  	

  /**
   * Maps the stored status to a label: 1 is pending and hides the edit link, 2 is pass, 3 is fail.
   * Any other value, including the default 0, shows an empty label. This method never makes the
   * edit link visible again.
   */
  public void refreshStatus() {
	  
	 
	  if (editInfoView != null && statusText != null) {
		  int status = AppManager.getPreferences().getInt(CommitMessage.M_PROFILESTATUS, 0);
		  String statString = ""; 
		  if (status == 1) {
			  statString = getResources().getString(R.string.uid_pending_approval);
			  editInfoView.setVisibility(View.GONE);
		  }
		  else if (status == 2)
			  statString = getResources().getString(R.string.pass);
		  else if (status == 3)
			  statString = getResources().getString(R.string.fail);
		  statusText.setText(statString);
	  }
  }
  
  /**
   * On the success code, the reply's return-object field holds JSON text that is parsed again to
   * read the integer status. Any exception is swallowed, and the stored status is left unchanged.
   */
  public void onProfileFetched(Object msg) {
	  	try {
	  		String jsonstr = (String) msg;
			JSONObject json = new JSONObject(jsonstr);
			String returnCode = json.getString(CommitMessage.M_SUCCESS);

	  		if (returnCode.equals(CommitMessage.M_SUCCESSCODE)) {
	  			json = new JSONObject(json.getString(CommitMessage.M_RETOBJ));
	  			int status = json.getInt(CommitMessage.M_PROFILESTATUS);
	  			AppManager.getPreferences().putInt(CommitMessage.M_PROFILESTATUS, status);	  				  			
				}
	  	} catch (Exception e) {
		}
	  }
  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.uidFirst_btnNext:
			finish();
			break;
		case R.id.edit_info:
			// Opens the first step of the upload flow so the profile can be edited.
			AppManager.getActivityManager().openActivity(AppManager.getCurrentActivity(), UidProgressFirstAddressActivity.class);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uid_persionmessage);
		initViews();
		refreshStatus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityManager().setCurrentActivity(this);
		refreshStatus();
		// The profile status is requested again on every resume, so a review result can appear
		// after a return from another screen.
		AppManager.getApiClient().getGolds(resultHandler, 23);
	}
}
