/*
 * Resets the payment password after the user proves access to the stored email or mobile through a
 * sent code. The spinner picks the channel, and the get-code button requests a code and starts a
 * countdown that blocks repeat requests. The submit text checks the code, a locally generated
 * picture captcha and the matching new password, then calls resetPayPassword. Replies arrive on
 * responseHandler as JSON with a success field. onCreate must build the contact type list before
 * the views, because the spinner adapter and the contact values read it.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.CountryRepository;
import com.ralletec.utils.CaptchaGenerator;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForgetPayPasswordActivity extends Activity implements OnClickListener{
	
	private ImageView titleBackImage;
	private TextView  titleMidText;
	private TextView  titleSettingText;
	/**
	 * Holds two entries: the email label at index 0 and the telephone label at index 1. The
	 * spinner shows them, and initContactValues reads them by index.
	 */
	private List<String> contactTypes;
	private ArrayAdapter<String> typeAdapter;
	private Spinner   typeSpinner;
	private ImageView   captchaImage;
	private ImageView countryFlagImage;
	private TextView countryNameText;
	private TextView countryCodeText;
	private Button    getCodeButton;
	/**
	 * Holds emailContact or mobileContact, compared by value. It stays null until the spinner
	 * reports its first selection.
	 */
	private String selectedContact;//get selected contact method
	private String emailContact;
	private String mobileContact;

	private EditText codeEdit;
	private EditText captchaEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private TextView wayText;
	private LinearLayout countryLayout;
	
	/**
	 * The text of the captcha image currently shown. Every refresh reads a new image and code
	 * together, so the typed value is checked against the latest pair.
	 */
	String captchaCode = null;
	private String lastCode = null;
	
	/**
	 * These flags are cleared by certain replies. phoneFree chooses between SendSMSCode and
	 * sendCodeAgain when a mobile code is requested.
	 */
	private boolean emailFree = true;
	private boolean phoneFree = true;
	
	/**
	 * Dispatches replies by msg.what and ignores other values. The free flags are cleared after
	 * the toast whatever the reply contained, so one reply with what 33 or 43 switches later
	 * mobile requests to sendCodeAgain. Only 38 goes to finishResetOnSuccess, which can close the
	 * screen.
	 */
	Handler responseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			Logger.log("handlemessage "+msg.what);
			switch(msg.what){
			case 33:
				showPhoneCheckResult(msg.obj,R.string.email_has_phone,R.string.email_has_phone_fail);
				phoneFree = false;
				break;
			case 35:
				showResultToast(msg.obj,R.string.email_has_email,R.string.email_has_email_fail);
				emailFree = false;				
				break;	
			case 38 :
				finishResetOnSuccess(msg.obj,R.string.operation_success,R.string.operation_failed);	
				break;
			case 43 :
				showResultToast(msg.obj, R.string.operation_success, R.string.operation_failed);
				emailFree = false;
				phoneFree = false;
				break;
				
			default:break;
			
			}
			
		}
	};
	
		

	

	private List<String> loadContactTypes() {
		contactTypes=new ArrayList<String>();
		contactTypes.add(getResources().getString(R.string.email_email));
		contactTypes.add(getResources().getString(R.string.email_telephone));
		return contactTypes;
	}
	
	/**
	 * Shows successMessageId only for the success code. Any other parsed result, or a cast or parse
	 * failure, shows failureMessageId.
	 */
	private void showResultToast(Object response, int successMessageId, int failureMessageId){
		String msg = (String) response;
		try {
			JSONObject replyJson = new JSONObject(msg);
			String resultString = replyJson.getString(CommitMessage.M_SUCCESS);
			if(resultString.equals(CommitMessage.M_SUCCESSCODE))
			{
				Toast.makeText(this, successMessageId, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, failureMessageId, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, failureMessageId, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Must run after loadContactTypes. With fewer than two entries, get would throw
	 * IndexOutOfBoundsException.
	 */
	private void initContactValues(){
		emailContact = contactTypes.get(0);
		mobileContact = contactTypes.get(1);
	}
	

	/**
	 * Uses the same parse as showResultToast: the success message appears only for an exact
	 * success code, and the failed message for any other value or a parse failure.
	 */
	private void showPhoneCheckResult(Object response, int successMessageId, int failedId)
	{
		String msg = (String) response;
		try {
			JSONObject replyJson = new JSONObject(msg);
			String resultString = replyJson.getString(CommitMessage.M_SUCCESS);
			if(resultString.equals(CommitMessage.M_SUCCESSCODE))
			{
				Toast.makeText(this, successMessageId, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, failedId, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, failedId, Toast.LENGTH_SHORT).show();
		}
	}
	
	private int countdownSeconds=60;
	/**
	 * Guards the get-code branch in onClick together with setClickable(false), so a new request
	 * cannot start while the countdown runs.
	 */
	private boolean canRequestCode=true;
	private Handler timerHandler = new Handler();
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (getCodeButton == null)
				return;
			countdownSeconds--;
			getCodeButton.setText(String.format("%d", countdownSeconds));
			// Each tick decrements and then shows the number. From 60 it shows 59 down to 0; the
			// next tick reaches -1, resets to 60 and restores the button, about 61 seconds after
			// the request.
			if (countdownSeconds >= 0) {
				timerHandler.postDelayed(this, 1000);
			} else {
				countdownSeconds = 60;
				try {
					// The restored label depends on the channel selected when the countdown ends,
					// not when the request was made.
					if (selectedContact.equals(emailContact)) {
						getCodeButton.setText(R.string.email_goto_eamil);
					} else {
						getCodeButton.setText(R.string.email_get_code);
					}
					getCodeButton
							.setBackgroundResource(R.drawable.bg_btn_send_msg_selector);
					getCodeButton.setClickable(true);
					canRequestCode = true;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private String countryCode= "62";
	
	private void initViews(){
		titleBackImage = (ImageView) findViewById(R.id.title_imgBack);
		titleBackImage.setOnClickListener(this);
		titleMidText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleMidText.setText(R.string.reset_psd);
		titleMidText.setVisibility(View.VISIBLE);
		titleSettingText = (TextView) findViewById(R.id.title_txtSetting);
		titleSettingText.setText(R.string.feedback_submit);
		titleSettingText.setVisibility(View.VISIBLE);
		titleSettingText.setOnClickListener(this);
		titleSettingText.setBackgroundResource(R.drawable.selector_btn_click_unclick);
		
		countryFlagImage = (ImageView) findViewById(R.id.county_imgFlag);
		countryNameText = (TextView) findViewById(R.id.county_txtCountryName);
		countryCodeText = (TextView) findViewById(R.id.county_txtCountryCode);
		
		typeSpinner = (Spinner) findViewById(R.id.forget_payPsd_spinner);
		// The adapter shares the contactTypes list, so contactTypes must already be built at this
		// line.
		typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contactTypes);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		
		
		
		countryLayout = (LinearLayout) findViewById(R.id.bindEmail_linearCountry);
		countryLayout.setOnClickListener(this);
		// The country row starts hidden. onClick still handles it and opens the picker with
		// request 383 if it is shown.
		countryLayout.setVisibility(View.GONE);
		
		
		// A Spinner also calls this after layout for its initial position, so selectedContact
		// becomes emailContact before the user can tap. By then getCodeButton, bound a few lines
		// below, is already set.
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares by label text, so only the entry equal to emailContact takes the email
				// branch; every other position is treated as mobile.
				if(contactTypes.get(position).equals(emailContact))
				{
					selectedContact = emailContact;
					getCodeButton.setText(R.string.email_goto_eamil);
				}
				else
				{
					selectedContact = mobileContact;
					getCodeButton.setText(R.string.email_get_code);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
		captchaImage = (ImageView) findViewById(R.id.forget_payPsd_imgCode);
		captchaImage.setOnClickListener(this);
		getCodeButton = (Button) findViewById(R.id.forget_payPsd_btnGetCode);
		getCodeButton.setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.forget_payPsd_editCode);
		captchaEdit = (EditText) findViewById(R.id.forget_payPsd_editPicCode);
		passwordEdit = (EditText) findViewById(R.id.forget_payPsd_editPsdInput);
		confirmEdit = (EditText) findViewById(R.id.forget_payPsd_editPsdConfirm);
		wayText = (TextView) findViewById(R.id.forget_payPsd_way);

		// The image and code are read as a pair from the generator. Each refresh below repeats
		// both calls in this order.
		captchaImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
		captchaCode = CaptchaGenerator.getInstance().getCode();
	}
	
	private void finishResetOnSuccess(Object on, int successMessageId,int failureMessageId)
	{
		// Unlike the other reply handlers, a parse failure here only prints the stack trace and
		// shows no toast.
		String msg = (String) on;
		try {
			JSONObject replyJson = new JSONObject(msg);
			String resultString = replyJson.getString(CommitMessage.M_SUCCESS);
			if(resultString.equals(CommitMessage.M_SUCCESSCODE))
			{
				Toast.makeText(this, successMessageId, Toast.LENGTH_SHORT).show();
				// finish only schedules the close, so the store write of M_SECPASSWORD that
				// follows still runs on success.
				this.finish();
				AppManager.getUserStore().putString(CommitMessage.M_SECPASSWORD, CommitMessage.M_SUCCESSCODE);
			}
			else{
				Toast.makeText(this, failureMessageId, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is read, so cancelling the picker leaves the previous country and
		// code in place.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 383:
				String countryFlagString = data.getStringExtra("flag");
				countryCode = data.getStringExtra("countrycode");
				String countryNameString = data.getStringExtra("countryname");
				Bitmap countryFlag = CountryRepository.loadFlag(countryFlagString);
				if(countryFlag!=null)
				{
					countryFlagImage.setImageBitmap(countryFlag);
				}
				countryCodeText.setText(countryCode);
				countryNameText.setText(countryNameString);
				break;
			default:break;
			
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.title_imgBack:
			this.finish();
			break;
		case R.id.title_txtSetting:
			String codeString = codeEdit.getText().toString().trim();
			String captchaString = captchaEdit.getText().toString().trim();
			String psdString = passwordEdit.getText().toString().trim();
			String confirmString = confirmEdit.getText().toString().trim();
			if(!AppManager.getAppHelper().isNetworkAvailable(this))
			{
				Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
				return ;
			}
			// The checks run in order and stop at the first failure: code, captcha, password, then
			// confirmation.
			if(codeString==null||codeString.length()==0)
			{
				Toast.makeText(this, R.string.code_not_be_null, Toast.LENGTH_SHORT).show();
			}else if(captchaString==null)
			{
				Toast.makeText(this, R.string.code_pic_not_be_null, Toast.LENGTH_SHORT).show();
			}else if(!captchaString.equals(captchaCode))
			{
				Toast.makeText(this, R.string.code_pic_not_be_correct, Toast.LENGTH_SHORT).show();
				captchaImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
				captchaCode = CaptchaGenerator.getInstance().getCode();
				captchaEdit.setText("");
			}else if(psdString==null||psdString.length()==0)
			{
				Toast.makeText(this, R.string.pas_not_null, Toast.LENGTH_SHORT).show();
			}else if(!psdString.equals(confirmString))
			{
				Toast.makeText(this, R.string.pas_not_same, Toast.LENGTH_SHORT).show();
			}else
			{
				String accountString = null;
				// The account sent comes from the user API field for the chosen channel, not from
				// any field on this screen.
				if(selectedContact.equals(emailContact))
				{
					accountString = AppManager.getUserApi().m_email;
				}else
				{
					accountString = AppManager.getUserApi().m_mobile;
				}
				AppManager.getUserApi().resetPayPassword(responseHandler,accountString,codeString,psdString);
			}
			break;
		case R.id.bindEmail_linearCountry:
			Intent countryCodeIntent=new Intent(ForgetPayPasswordActivity.this,CCodeActivity.class);
			startActivityForResult(countryCodeIntent, 383);
			break;
		case R.id.forget_payPsd_btnGetCode:
			String mail=AppManager.getUserApi().m_email;
			if(!AppManager.getAppHelper().isNetworkAvailable(this))
			{
				Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
				return ;
			}
			// When canRequestCode is false the click does nothing. An empty stored address or
			// number returns before the countdown starts, so the button stays usable.
			if (canRequestCode) {
				if (selectedContact.equals(emailContact)) {
					String email = AppManager.getUserStore().getString(CommitMessage.M_EMAIL);
					if (email == null||email.length()==0) {
						Toast.makeText(this, R.string.email_email_not_null,
								Toast.LENGTH_LONG).show();
						return ;
					}
					AppManager.getUserApi().sendCodeAgain(responseHandler, mail, email);
				} else {
					String mobileString = AppManager.getUserStore().getString(CommitMessage.M_MOBILE);
					if (mobileString == null || mobileString.length() == 0) {
						Toast.makeText(this, R.string.email_phone_not_null,
								Toast.LENGTH_LONG).show();
						return;
					}
					// phoneFree starts true and is cleared by replies 33 or 43. After that, mobile
					// requests go through sendCodeAgain instead of SendSMSCode.
					if (this.phoneFree) {
						AppManager.getUserApi().SendSMSCode(responseHandler, mobileString);
					} 
					else {
						AppManager.getUserApi().sendCodeAgain(responseHandler,
								AppManager.getUserApi().m_mobile, mobileString);
					}
				}
				
				getCodeButton
						.setBackgroundResource(R.drawable.bg_btn_send_msg_pressed);
				getCodeButton.setClickable(false);
				// The first tick runs one second later. canRequestCode is cleared in the same
				// click, before any reply arrives.
				timerHandler.postDelayed(countdownTask, 1000);
				canRequestCode = false;
			}
			break;
		case R.id.forget_payPsd_imgCode:
			captchaImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
			captchaCode = CaptchaGenerator.getInstance().getCode();
			break;
			default :break;
			
		}
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_password);
		
		loadContactTypes();
		initContactValues();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppHelper().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so countdownTask does not touch the button of a destroyed
		// activity.
		timerHandler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
