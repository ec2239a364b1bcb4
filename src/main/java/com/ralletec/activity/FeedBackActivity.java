/*
 * Collects a contact string and a message, submits them through the user API and reacts to the
 * JSON reply. The submit text in the title bar checks both fields and calls commitFeed with
 * responseHandler. The handler passes messages whose what is 2005 to showCommitResult, which
 * toasts the outcome and closes the screen only on success.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements OnClickListener {

	private ImageView titleBackImage;
	private TextView titleMidText;
	private TextView titleSettingText;
	private EditText contactEdit;
	private EditText contentEdit;

	
	/**
	 * The handler is created as a field, so it binds to the looper of the thread that builds the
	 * activity, the main thread. That lets handleMessage touch views and show toasts. Messages
	 * with any other what are ignored.
	 */
	Handler responseHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){		
			case 2005 :
				showCommitResult(msg.obj);
				break;
			default :break;
			}
		}
	};

	/**
	 * Initializes the activity resources.
	 */
	private void initViews() {
		titleBackImage = (ImageView) findViewById(R.id.title_imgBack);
		titleMidText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleMidText.setText(R.string.feedback);
		titleBackImage.setOnClickListener(this);
		
		titleSettingText = (TextView) findViewById(R.id.title_txtSetting);
		titleSettingText.setVisibility(View.VISIBLE);
		titleSettingText.setText(R.string.feedback_submit);
		titleSettingText.setBackgroundResource(R.drawable.selector_btn_click_unclick);
		titleSettingText.setOnClickListener(this);
		
		contactEdit = (EditText) findViewById(R.id.feedback_phone_number_or_email);
		contentEdit = (EditText) findViewById(R.id.feedback_content);		
		
	}
	
	public void showCommitResult(Object response){
		String msg=(String)response;
		
		try {
			// A parse failure or a missing success key lands in the catch and shows the failure
			// toast, so the screen stays open for another try.
			JSONObject replyJson=new JSONObject(msg);
			String resultCommit= replyJson.getString(CommitMessage.M_SUCCESS);
			// Only an exact match with the success code counts. The toast is shown before finish
			// so it stays visible after the activity closes.
			if(resultCommit.equals(CommitMessage.M_SUCCESSCODE))			
			{					
				Toast.makeText(this, R.string.feedback_submit_ok, Toast.LENGTH_SHORT).show();		
			this.finish();
			}else
				Toast.makeText(this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {	
			Toast.makeText(this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.title_imgBack:
			this.finish();
			break;
		case R.id.title_txtSetting:
			// Both fields are trimmed first, so input made only of spaces counts as empty and
			// blocks the request.
			String contentString = contentEdit.getText().toString().trim();
			String contactString = contactEdit.getText().toString().trim();
			//commit feed back info
			if(contentString.length()==0||contactString.length()==0)
			{
				Toast.makeText(this, R.string.context_null, Toast.LENGTH_SHORT).show();
			}
			else{
				AppManager.getUserApi().commitFeed(responseHandler,contactString, contentString);
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);		
		initViews();
		
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppHelper().setCurrentActivity(this);
	}

	
}
