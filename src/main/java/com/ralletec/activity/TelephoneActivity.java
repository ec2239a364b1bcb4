/*
 * Binds a phone number to the current account, checked by an SMS code and a captcha drawn on the
 * device. The user picks a country code, whose default is "62", through CCodeActivity under
 * request 382, and then asks for an SMS code. The first request uses SendSMSCode and later ones
 * use sendCodeAgain, and each starts a 60-step countdown on the button. Submitting checks the
 * fields, then calls bindMobile with the country-prefixed number. Server replies come back through
 * messageHandler, where code 34 stores the number and closes the screen.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CaptchaGenerator;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.CountryRepository;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class TelephoneActivity extends Activity implements OnClickListener{
	private TextView titleView,settingText,promptText,lineHideView,countryNameText,countryCodeText;
	private EditText mobileEdit,codeEdit,picCodeEdit;
	private ImageView backImage,picCodeImage,flagImage;
	/**
	 * Expected captcha text; every place that shows a new captcha image also reloads this from the
	 * same generator, so the two stay paired.
	 */
	String picCodeAnswer = null;
	/**
	 * Cleared on any 33 or 43 reply, whatever its content, which switches later code requests to
	 * sendCodeAgain.
	 */
	private boolean firstSend = true;
	/**
	 * Read once, when the activity is constructed, and passed to sendCodeAgain as the account's
	 * existing number.
	 */
	private String currentMobile = AppManager.getAccount().m_mobile;
	private Button codeButton;
	private LinearLayout countryLayout;


	/**
	 * Receives replies for the code requests (33, 43) and the bind request (34); the message obj
	 * is expected to be a JSON string.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage "+msg.what);
			switch (msg.what) {
				case 33:
					showToastOnSuccess(msg.obj, R.string.email_has_phone);
					firstSend = false;
					break;
				case 43:
					showToastOnSuccess(msg.obj, R.string.email_has_phone);
					firstSend = false;
					break;
				case 34:
					handleBindResult(msg.obj, R.string.operation_success, R.string.operation_failed);
					break;
				default:
					break;
			}
		}
	};

	private void initViews(){
		backImage = (ImageView)findViewById(R.id.title_imgBack);
		titleView = (TextView)findViewById(R.id.title_txtTitle);
		titleView.setText(R.string.email_bind_telephone);
		titleView.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		
		settingText = (TextView)findViewById(R.id.title_txtSetting);
		settingText.setText(R.string.feedback_submit);
		settingText.setVisibility(View.VISIBLE);
		settingText.setOnClickListener(this);
		settingText.setBackgroundResource(R.drawable.selector_btn_click_unclick);
		
		mobileEdit = (EditText) findViewById(R.id.email_editEmail);
		mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit = (EditText) findViewById(R.id.email_editCode);
		
		codeButton = (Button) findViewById(R.id.email_btnGetCode);
		codeButton.setOnClickListener(this);
		codeButton.setText(R.string.email_get_code);

		promptText = (TextView) findViewById(R.id.email_txtPrompt);
		promptText.setText(R.string.email_txt_prompt);

		lineHideView = (TextView) findViewById(R.id.email_txtLineHide);

		picCodeEdit = (EditText) findViewById(R.id.email_editPicCode);
		picCodeImage = (ImageView) findViewById(R.id.email_imgCode);

		mobileEdit.setHint(R.string.email_telephone_number);
		picCodeImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
		picCodeAnswer = CaptchaGenerator.getInstance().getCode();
		picCodeImage.setOnClickListener(this);

		countryLayout = (LinearLayout) findViewById(R.id.county_linearCountry);
		countryLayout.setOnClickListener(this);
		flagImage = (ImageView) findViewById(R.id.county_imgFlag);
		countryNameText = (TextView) findViewById(R.id.county_txtCountryName);
		countryCodeText = (TextView) findViewById(R.id.county_txtCountryCode);
	}

	/**
	 * Shows the toast only when the reply's M_SUCCESS value equals M_SUCCESSCODE; a non-string
	 * obj, bad JSON or a missing key is caught and shows nothing.
	 */
	private void showToastOnSuccess(Object obj,int id){
		String objMsg = (String) obj;
		JSONObject json;
		try {
			json = new JSONObject(objMsg);
			if (json.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
			} 	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * On success the number sent with the bind request is stored under M_MOBILE, and the screen
	 * closes. Any failure, including a parse error, shows the id2 toast.
	 */
	private void handleBindResult(Object obj,int id1,int id2){
		String temp = (String) obj;
		try {
			JSONObject json = new JSONObject(temp);
			if (json.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(TelephoneActivity.this, id1, Toast.LENGTH_SHORT).show();
				// pendingMobile was set just before bindMobile was called and already holds the
				// country-code prefix.
				AppManager.getSettings().putString(CommitMessage.M_MOBILE, pendingMobile);
				finish();
			}else {
				Toast.makeText(TelephoneActivity.this, id2, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TelephoneActivity.this, id2, Toast.LENGTH_SHORT).show();
		}
	}

	private int countdown = 60;
	private boolean canSend = true;
	private Handler handler = new Handler();
	/**
	 * Decrements before displaying, so from 60 the first tick shows 59; it reposts while the count
	 * is 0 or more, and on the 61st tick it resets to 60 and re-enables the button, about 61
	 * seconds after the tap.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Guards against the runnable running before the views are found.
			if (codeButton != null) {
				countdown--;
				codeButton.setText(String.format("%d", countdown));
				if (countdown >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					countdown = 60;
					try {
						codeButton.setText(R.string.email_get_code);
						codeButton.setBackgroundResource(R.drawable.bg_btn_send_msg_selector);
						codeButton.setClickable(true);
						canSend = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Replaced by the picker result, which may be null if the extra is absent; the get-code branch
	 * checks for null or empty before use.
	 */
	private String countryCode = "62";
	private String pendingMobile = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored; 382 matches the request code used when the country row is
		// tapped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 382:
					String flagCode = data.getStringExtra("flag");
					countryCode = data.getStringExtra("countrycode");
					String countryName = data.getStringExtra("countryname");
					// When no flag bitmap is found, the previous flag stays and only the code and
					// name update.
					Bitmap flagBitmap = CountryRepository.loadFlag(flagCode);
					if (flagBitmap != null) {
						flagImage.setImageBitmap(flagBitmap);
					}
					countryCodeText.setText(countryCode);
					countryNameText.setText(countryName);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.title_imgBack:
				finish();
				break;
			case R.id.title_txtSetting:
				// Checks run in order: network, number, SMS code, captcha present, captcha match;
				// the first failure shows its toast and stops, and no length check is made here.
				String mobileToBind = mobileEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				String picCode =  picCodeEdit.getText().toString().trim();

				if (!AppManager.getActivityUtils().isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
				}else if (mobileToBind.length() == 0) {
							Toast.makeText(TelephoneActivity.this, R.string.email_phone_not_null, Toast.LENGTH_SHORT).show();
					} else
										if (code==null || code.equals("")) {
								Toast.makeText(TelephoneActivity.this, R.string.code_not_be_null, Toast.LENGTH_LONG).show();
							}else {
										if (picCode==null || picCode.equals("")) {
												Toast.makeText(TelephoneActivity.this, R.string.code_pic_not_be_null, Toast.LENGTH_LONG).show();
										}
										else {
												// A wrong answer replaces the captcha and clears the
												// field, so the user can't retry against the same
												// image.
												if (!picCode.equals(picCodeAnswer)) {
													Toast.makeText(TelephoneActivity.this, R.string.code_pic_not_be_correct, Toast.LENGTH_LONG).show();
													picCodeImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
													picCodeAnswer = CaptchaGenerator.getInstance().getCode();
													picCodeEdit.setText("");
												}else {
														// For example "62" plus "81234567" gives
														// "6281234567", which is sent for binding and kept
														// for storage on success.
														mobileToBind = countryCode+mobileToBind;
														pendingMobile = mobileToBind;
														AppManager.getAccount().bindMobile(messageHandler, mobileToBind, code, 34);
												}
											}
								}
				break;
			case R.id.email_btnGetCode:
				String tempMobile = mobileEdit.getText().toString().trim();
				if (countryCode == null || countryCode.length() == 0) {
					Toast.makeText(this, R.string.select_county_code, Toast.LENGTH_LONG).show();
				} else if (tempMobile.length() <= 7 || tempMobile.length() >= 14) {
					Toast.makeText(this, R.string.email_emailcorrect_phine_number, Toast.LENGTH_SHORT).show();
				} else if (canSend) {
					if (!AppManager.getActivityUtils().isNetworkAvailable(this)) {
						Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
					} else {
						if (firstSend) {
							AppManager.getAccount().SendSMSCode(messageHandler, countryCode+tempMobile);
						} else {
							AppManager.getAccount().sendCodeAgain(messageHandler, currentMobile, countryCode+tempMobile);
						}
						// The button is disabled and the countdown started only after a request is
						// actually sent, not when the network check fails.
						codeButton.setBackgroundResource(R.drawable.bg_btn_send_msg_pressed);
						codeButton.setClickable(false);// button inactive
						handler.postDelayed(countdownTask, 1000);
						canSend = false;
					}
				}
				
				break;
			case R.id.email_imgCode:
				picCodeImage.setImageBitmap(CaptchaGenerator.getInstance().getImage());
				picCodeAnswer = CaptchaGenerator.getInstance().getCode();
				break;
			case R.id.county_linearCountry:
				intent = new Intent(TelephoneActivity.this, CCodeActivity.class);
				startActivityForResult(intent, 382);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityUtils().setCurrentActivity(this);
	}
	@Override
	protected void onDestroy() {
		// Removes any pending tick so the countdown stops touching the button once the screen is
		// gone.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
