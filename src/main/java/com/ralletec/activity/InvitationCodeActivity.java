/*
 * Lets the user enter an invitation code and submit it. Confirm sends the trimmed code through the
 * API with request code 71. The reply reaches handleResponse via messageHandler. A success reply,
 * or one with the 1020 code, stores a preference and closes the screen. Any other reply shows the
 * server's message, and a reply that cannot be parsed shows a generic error.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.InviteHelpSpan;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class InvitationCodeActivity extends Activity implements View.OnClickListener {

	// Init Vars
	private ImageView backButton;
	private Button cancelButton;
	private Button confirmButton;
	private TextView titleText;
	private EditText codeInput;
	private TextView linkText;
	
	/**
	 * Created on the main thread, so replies are handled there; case 71 matches the request code
	 * passed when confirming.
	 */
	public Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			
			case 71:
				handleResponse(msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);
		initViews();   //初始化界面
		AppManager.getUserSession().openMainScreen();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityHelper().setCurrentActivity(this);
	}

    private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.invitation_code);
		backButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.invitationCode_btnCancel);
		confirmButton = (Button)findViewById(R.id.invitationCode_btnConfirm);
		codeInput = (EditText)findViewById(R.id.invitationCode_editCode);
		linkText = (TextView)findViewById(R.id.invitationCode_txtLink);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		String s = getResources().getString(R.string.invitation_code_link);
		SpannableString sp = new SpannableString(s);
		// The span covers the whole link string, which is appended after the left-hand text and a
		// space.
		sp.setSpan(new InviteHelpSpan(s,this), 0, s.length(), Spanned.SPAN_MARK_MARK);
		linkText.setText(R.string.invitation_code_linkleft);
		linkText.append(" ");
		linkText.append(sp);
		// Needed so the span in the text receives taps.
		linkText.setMovementMethod(LinkMovementMethod.getInstance());
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgBack:
				this.closeActivity();
				break;	
			case R.id.invitationCode_txtLink:
				AppManager.getActivityHelper().openActivity(this, InviteHelpInstructionActivity.class);
				break;
			case R.id.invitationCode_btnCancel:
				this.closeActivity();
				break;
			case R.id.invitationCode_btnConfirm:
				// Empty or whitespace-only input only shows a toast and sends nothing; otherwise
				// the trimmed text is sent, so " AB12 " goes out as "AB12".
				if(codeInput.getText().toString().trim()==null||codeInput.getText().toString().trim().equals(""))
					Toast.makeText(this,R.string.input_code,Toast.LENGTH_SHORT).show();
				else
				   AppManager.getApi().addSpreadMessage(messageHandler, codeInput.getText().toString().trim(),71);
				break;
			default:
			    break;
		}
	}
    public void handleResponse(Object obj)
    {
    	try {
			JSONObject object = new JSONObject((String)obj);
			String result = object.getString(CommitMessage.M_SUCCESS);
			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				// Stores the success field value from the reply, not the code the user typed.
				AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_PARENT, result);
				Toast.makeText(this, R.string.add_success, Toast.LENGTH_SHORT).show();
				this.closeActivity();
			} else {
				// The message is read before the 1020 check, so a reply without a message field
				// throws and falls to the generic error toast, and the screen stays open even for
				// code 1020.
				String message = object.getString(CommitMessage.M_MESSAGE);
				// Code 1020 stores the preference and closes the screen like success, but the
				// server's message is still shown.
				if(result.equals(CommitMessage.M_SUCCESSCODE_ERROR_1020))
				{
					AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_PARENT, result);
					this.closeActivity();
				}
				Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure, including obj not being a String or missing fields, shows the generic
			// error and leaves the screen open.
			Toast.makeText(this, R.string.add_error, Toast.LENGTH_SHORT).show();
		}
    }
	/**
	 * Every closing path in this screen goes through here.
	 */
	public void closeActivity() {
		finish();
	}	
}
