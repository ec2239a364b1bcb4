/*
 * Binds an email address to the account. The user asks for a code to be sent, then submits the
 * email, the received code and a locally drawn picture captcha. Requests go out through the
 * request manager with responseHandler as the reply target, and its message codes route each JSON
 * reply to showSendResult or handleBindResult. Asking for a code disables the button and starts a
 * one-second countdown on timerHandler, which re-enables the button after about a minute and is
 * cancelled in onDestroy. The last email submitted is stored in preferences and restored into the
 * field on the next open.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CaptchaGenerator;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EmailActivity extends Activity implements View.OnClickListener{

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout countryLayout;
	private TextView submitView;
	
	private EditText emailInput;
	private EditText codeInput;
	private Button getCodeButton;
	private EditText picCodeInput;
	private ImageView captchaImage;
	private TextView promptView;

	private TextView hideLineView;
	
	/**
	 * Text of the captcha image now on screen. It is replaced each time a new image is drawn, so
	 * the image and this value must always be updated together.
	 */
	String captcha = null;
	private boolean canSend = true;
	/**
	 * Read once when the activity is constructed, and sent with each code request alongside the
	 * email typed in the field.
	 */
	private String savedEmail = AppManager.getRequestManager().m_email;
	/**
	 * Messages 35 and 43 show the send-code result, and 36 shows the bind result; 35 also sets
	 * canSend to false. Any other code is logged and ignored.
	 */
	Handler responseHandler = new Handler(){
		public void handleMessage(Message msg){
			Logger.log("handlemessage "+msg.what);
			switch(msg.what){
			case 35:
				canSend = false;
				showSendResult(msg.obj,R.string.email_has_email,R.string.email_has_email_fail);
				break;
			case 36:	//绑定邮箱结果
				handleBindResult(msg.obj,R.string.operation_success, R.string.operation_failed);
				break;
			case 43:
				showSendResult(msg.obj,R.string.email_has_email,R.string.email_has_email_fail);
				break;	
				
			}
			
		}
	};
	
	
	private void restoreSavedEmail()
	{
		// Nothing is restored when no email has been saved. Otherwise the cursor is placed after
		// the restored text.
		String saveEmail = AppManager.getPreferences().getString(CommitMessage.M_EMAIL);
		if(saveEmail==null)
			return;
		emailInput.setText(saveEmail);
		emailInput.setSelection(saveEmail.length());
	}
	/**
	 * Success shows only when M_SUCCESS equals M_SUCCESSCODE. Any other code, a parse failure or
	 * a missing field shows the fail message.
	 */
	private void showSendResult(Object obj,int success, int fail){
		// obj must be the reply JSON as a String. Any other type throws a ClassCastException,
		// which the catch turns into the fail toast.
		String options = (String)obj;
		JSONObject object;
		try{
			object = new JSONObject(options);
			String successCode = object.getString(CommitMessage.M_SUCCESS);
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)){
				Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, fail, Toast.LENGTH_SHORT).show();
			}
		}catch (Exception ex){
			Toast.makeText(this, fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initViews(){
		backButton = (ImageView)findViewById(R.id.title_imgBack);
		titleView = (TextView)findViewById(R.id.title_txtMidTitle);
		titleView.setText(R.string.email_bind_email);
		titleView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		submitView = (TextView)findViewById(R.id.title_txtSetting);
		submitView.setText(R.string.feedback_submit);
		submitView.setVisibility(View.VISIBLE);
		submitView.setOnClickListener(this);
		submitView.setBackgroundResource(R.drawable.selector_btn_click_unclick);
		
		emailInput = (EditText)findViewById(R.id.email_editEmail);
		emailInput.setHint(R.string.email_emailaddress);
		codeInput = (EditText)findViewById(R.id.email_editCode);
		
		getCodeButton = (Button)findViewById(R.id.email_btnGetCode);
		getCodeButton.setOnClickListener(this);
		getCodeButton.setText(R.string.email_goto_eamil);		//更换文字信息
		
		promptView = (TextView)findViewById(R.id.email_txtPrompt);
		promptView.setText(R.string.email_txt_prompt_email);							//更换提示信息
		
		hideLineView = (TextView)findViewById(R.id.email_txtLineHide);
		
		picCodeInput = (EditText)findViewById(R.id.email_editPicCode);
		captchaImage = (ImageView)findViewById(R.id.email_imgCode);
		captchaImage.setOnClickListener(this);
		// The image and its code come from the same generator one right after the other, so
		// captcha matches what is shown. Every refresh repeats this pairing.
		captchaImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
		captcha = CaptchaGenerator.getInstance().getCode();
		
		countryLayout = (LinearLayout)findViewById(R.id.bindEmail_linearCountry);
		countryLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Success closes the screen. A response that cannot be parsed shows the error message.
	 */
	private void handleBindResult(Object obj,int succMessage,int errMessage){
		String options = (String)obj;
		JSONObject object;
		try{
			object = new JSONObject(options);
			String successCode = object.getString(CommitMessage.M_SUCCESS);
			// A non-success code shows the error toast, sets canSend to false and keeps the screen
			// open.
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)){
				//修改成功
				Toast.makeText(this, succMessage, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
				canSend = false;
			}
		}catch (Exception ex){
			Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean isValidEmail(String email){
		if (email == null || "".equals(email)){
			return false;
		}
		String regEx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_imgBack:		
			finish();
			break;
		
		case R.id.title_txtSetting:										
			String email = emailInput.getText().toString().trim();				//绑定新的邮箱信息
			String pinCode = picCodeInput.getText().toString().trim();			//输入验证码
			String code = codeInput.getText().toString().trim();
			// Checks run in this order: network, then a non-empty email, code and picture code,
			// and finally the picture code must equal captcha exactly, including case.
			boolean bAvailable = AppManager.getActivityHelper().isNetworkAvailable(this);						//判断当前网络是否可用
			if(bAvailable == false){
				Toast.makeText(this, R.string.check_network,Toast.LENGTH_LONG).show();
			}else{
				if (email.length()==0) {
					Toast.makeText(this, R.string.email_email_not_null,
							Toast.LENGTH_SHORT).show();
				} else {
					//验证码判断
					if ((code == null) || (code.equals(""))) {
						Toast.makeText(this, R.string.code_not_be_null,
								Toast.LENGTH_LONG).show();
						return;
					}

					if ((pinCode == null) || (pinCode.equals(""))) {
						Toast.makeText(this, R.string.code_pic_not_be_null,
								Toast.LENGTH_LONG).show();
						return;
					}
					// A wrong picture code draws a new captcha and clears the field, so the old
					// image cannot be retried.
					if(!pinCode.equals(captcha)){
						Toast.makeText(this, R.string.code_pic_not_be_correct, Toast.LENGTH_LONG).show();
						captchaImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
						captcha = CaptchaGenerator.getInstance().getCode();
						picCodeInput.setText("");
					}else{
						// The email is saved before the reply arrives, so restoreSavedEmail offers
						// it next time even if the bind fails.
						AppManager.getPreferences().putString(CommitMessage.M_EMAIL, email);
						AppManager.getRequestManager().bindEmail(responseHandler, email, code);
					}
				}
			}
			break;
		case R.id.email_btnGetCode:	
			email = emailInput.getText().toString().trim();				//绑定新的邮箱信息
			if (email.length()==0) 
			{
				Toast.makeText(this, R.string.email_email_not_null,Toast.LENGTH_SHORT).show();		//提示放入要发送的邮箱
			} 
			else 
			{
				//邮箱格式判断
				boolean isValidEmail = isValidEmail(email);
				if(isValidEmail == true)
				{
					// When canGetCode is false, as it is during the countdown, the tap is ignored
					// without any message.
					if (canGetCode) 
					{
						//判断是否可以连接网络
						bAvailable = AppManager.getActivityHelper().isNetworkAvailable(this);
						if(bAvailable == false)
						{
							Toast.makeText(this, R.string.check_network,Toast.LENGTH_LONG).show();
						}
						else
						{
							//向邮箱发送信息
							AppManager.getRequestManager().sendCodeAgain(responseHandler, savedEmail, email);	//发送的邮箱为当前的
							getCodeButton.setBackgroundResource(R.drawable.bg_btn_send_msg_pressed);						
							getCodeButton.setClickable(false);
							// The first tick runs after one second, and canGetCode stays false
							// until the countdown ends.
							timerHandler.postDelayed(countdownTask, 1000);
							
							canGetCode = false;
							canSend = false;
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.email_emailcorrect_email_address, Toast.LENGTH_SHORT).show();		//输入邮箱格式不正确
				}
			}
			break;
			
		case R.id.email_imgCode:
			captchaImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
			captcha = CaptchaGenerator.getInstance().getCode();
			break;
		}
	}
	
	/**
	 * Starts at 60 and is reset to 60 when the countdown finishes.
	 */
	private int countdown = 60;
	private boolean canGetCode = true;
	private Handler timerHandler = new Handler();
	private Runnable countdownTask = new Runnable(){
		public void run(){
			if(getCodeButton != null){
				// The decrement comes before the display, so the button shows 59 down to 0 one
				// second apart, then briefly -1 before the label is restored; that is 61 ticks in
				// all.
				countdown--;
				getCodeButton.setText(String.format("%d", countdown));
				if(countdown >=0){
					timerHandler.postDelayed(this, 1000);					
				}else{
					countdown = 60;
					// The reset is wrapped so that an IllegalStateException from the views is only
					// printed.
					try{
						getCodeButton.setText(R.string.email_goto_eamil);		//恢复文字信息
						getCodeButton.setBackgroundResource(R.drawable.bg_btn_send_msg_selector);
						getCodeButton.setClickable(true);
						canGetCode = true;
					}catch (IllegalStateException ex){
						ex.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		
		//初始化内容信息
		initViews();
		
		// Must run after initViews because it writes into emailInput.
		restoreSavedEmail();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		//设置当前窗口
		AppManager.getActivityHelper().setCurrentActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the countdown stops touching the button once the activity is
		// destroyed.
		timerHandler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
