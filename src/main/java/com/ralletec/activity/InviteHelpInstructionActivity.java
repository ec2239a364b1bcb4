/*
 * Lets the user submit the code of the person who invited them, or skip with Next. The invite
 * button sends the trimmed text with request id 71, and the reply reaches messageHandler, which
 * passes it to handleAddParentResult. On success, or on error 1020, that method records the status
 * under M_PROMOTE_PARENT and hides the input so the code cannot be sent again. The settings icon
 * in the title bar is hidden here.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class InviteHelpInstructionActivity extends Activity implements OnClickListener
{
	private TextView titleText;
	private ImageView backButton;
	private ImageView settingButton;
	private EditText codeEdit;
	private Button nextButton;
	private Button inviteButton;
	
	private LinearLayout helpLayout;

	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.invite_help_instruction);

		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);

		settingButton = (ImageView) findViewById(R.id.title_imgSetting);
		settingButton.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		
		codeEdit = (EditText) findViewById(R.id.inviteHelpInstruction_editCode);
		nextButton = (Button) findViewById(R.id.inviteHelpInstruction_btnNext);
		inviteButton = (Button) findViewById(R.id.inviteHelpInstruction_btnInvite);
		helpLayout = (LinearLayout) findViewById(R.id.invite_help_linearlayout);
		
		nextButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
	}
	
	/**
	 * On the success code it stores the status, shows add_success and hides the input. Otherwise
	 * it reads the server message, applies the same storing and hiding for error 1020, and shows
	 * the message as a toast. Any exception, including a missing message field, shows add_error.
	 */
	public void handleAddParentResult(Object result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject((String) result);
			String status = jsonObject.getString(CommitMessage.M_SUCCESS);
			if(status.equals(CommitMessage.M_SUCCESSCODE))
			{
				// The status value is stored, not the entered code, so this key marks only that an
				// inviter has been recorded.
				AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_PARENT, status);
				Toast.makeText(InviteHelpInstructionActivity.this, R.string.add_success,
						Toast.LENGTH_SHORT).show();
				codeEdit.setVisibility(View.GONE);
				helpLayout.setVisibility(View.GONE);

			}
			else
			{
				// Read before the 1020 check, so a 1020 reply without a message field goes to the
				// catch block and nothing is stored or hidden.
				String message  = jsonObject.getString(CommitMessage.M_MESSAGE);
				if(status.equals(CommitMessage.M_SUCCESSCODE_ERROR_1020))
				{
					AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_PARENT, status);
					codeEdit.setVisibility(View.GONE);
					helpLayout.setVisibility(View.GONE);
				}
				Toast.makeText(InviteHelpInstructionActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
			
		}
		catch (Exception e)
		{
			Toast.makeText(InviteHelpInstructionActivity.this, R.string.add_error,
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_imgEvent:
			{
				finish();
			}
				break;
			// Next simply closes the screen, the same as the back button.
			case R.id.inviteHelpInstruction_btnNext:
			{
				finish();
			}
				break;
			case R.id.inviteHelpInstruction_btnInvite:
			{
				// The text is sent as entered after trimming, even when it is empty; the server
				// reply decides the outcome.
				AppManager.getRequestManager().addSpreadMessage(messageHandler, codeEdit.getText().toString().trim(),71);
			}
				break;
		}
	}

	/**
	 * The 71 case must match the id passed to addSpreadMessage.
	 */
	public Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Logger.log("handlemessage " + msg.what);
			switch (msg.what)
			{
				// result of adding the inviter's code
				case 71:
				{
					handleAddParentResult(msg.obj);
				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_help_instruction);
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppManager.getAppHelper().setCurrentActivity(this);
	}
	
	

}
