/*
 * Binds a mobile number as the first step of a multi-step flow: the user asks for an SMS code,
 * enters it, and the number and code are sent to the server. Replies arrive on messageHandler,
 * where what 33 and 43 answer code requests and 34 answers the bind. After a successful bind the
 * full number is stored and UidProgressSecondPicActivity opens. getFullMobile joins country code
 * and number for each request, and a 60-second countdown gated by canRequestCode spaces code
 * requests. fillSavedData fills the fields from the stored number, and a "finish_one_two_three"
 * broadcast closes the screen.
 */
package com.ralletec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.MoneyInputWatcher;
import com.ralletec.utils.Logger;
import com.ralletec.widget.UPointView;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class UidProgressFirstTelActivity extends Activity implements OnClickListener {
	private ImageView backImage;
	private EditText telEdit, countryCodeEdit, codeEdit;
	private TextView titleText, skipText;
	private Button getCodeButton, nextButton;
	private UPointView progressPoint;
	boolean loadedFlag = true;
	/**
	 * Default country code; getFullMobile also overwrites this field with the whole joined number.
	 */
	String countryCode = "62";
	LoadingDialog loadingDialog;
	private boolean isFirstCodeRound = true;// 第一次获取验证码
	/**
	 * Read once when the activity is constructed, and passed to sendCodeAgain as the earlier
	 * number.
	 */
	private String originalMobile = AppManager.getRequestManager().m_mobile;
	private TelFinishReceiver finishReceiver;

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 34:
				handleBindResult(msg.obj);
				break;
			// Cases 33 and 43 both clear isFirstCodeRound whether or not the reply was a success,
			// so every later request goes through sendCodeAgain.
			case 33:
				showResultToast(msg.obj, R.string.email_has_phone);
				isFirstCodeRound = false;
				break;
			case 43:
				showResultToast(msg.obj, R.string.email_has_phone);
				isFirstCodeRound = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理服务器返回内容并跳转
	 * @param msg
	 */
	private void handleBindResult(Object msg) {
		// Unlike the address step, a parse failure here also shows operation_failed.
		String response = (String) msg;
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			JSONObject json = new JSONObject(response);
			String success = json.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(UidProgressFirstTelActivity.this,
						R.string.operation_success, Toast.LENGTH_SHORT).show();
				// Saved with the country code in front, the layout fillSavedData splits back
				// apart.
				AppManager.getPreferences().putString(CommitMessage.M_MOBILE, getFullMobile());
				AppManager.getActivityHelper().openActivity(AppManager.getContext(),
						UidProgressSecondPicActivity.class);

			} else {
				Toast.makeText(UidProgressFirstTelActivity.this,
						R.string.operation_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(UidProgressFirstTelActivity.this,
					R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}

	}

	// 显示处理结果
	private void showResultToast(Object msg, int stringResId) {
		// Only a success reply shows a toast; failures and unparsable replies are silent apart
		// from the log.
		String response = (String) msg;
		Logger.log("----" + response);
		try {
			JSONObject json = new JSONObject(response);
			String success = json.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(UidProgressFirstTelActivity.this, stringResId,
						Toast.LENGTH_SHORT).show();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seconds left before another code can be requested; canRequestCode stays false while the
	 * countdown runs.
	 */
	private int countdownSeconds = 60;
	private boolean canRequestCode = true;

	// 倒计时
	private Handler countdownHandler = new Handler();
	/**
	 * Ticks once a second: decrements and shows the count, and reposts itself while the count is
	 * zero or more. Once the count drops below zero it resets to 60 and restores the button's
	 * text, background and clickability.
	 */
	private Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (getCodeButton != null) {
				countdownSeconds--;
				getCodeButton.setText(String.format("%d", countdownSeconds));
				if (countdownSeconds >= 0) {
					countdownHandler.postDelayed(this, 1000);
				} else {
					countdownSeconds = 60;
					try {
						getCodeButton.setText(R.string.email_get_code);
						getCodeButton
								.setBackgroundResource(R.drawable.bg_btn_send_msg_selector);
						getCodeButton.setClickable(true);
						canRequestCode = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	// 初始化
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.uid_step1_uinfo);
		backImage.setOnClickListener(this);

		telEdit = (EditText) findViewById(R.id.uidFirst_editTel);
		countryCodeEdit = (EditText) findViewById(R.id.uidFirst_editCountyC);
		codeEdit = (EditText) findViewById(R.id.uidFirst_editCode);
		getCodeButton = (Button) findViewById(R.id.uidFirst_btnGetCode);
		nextButton = (Button) findViewById(R.id.uidFirst_btnNext);
		skipText = (TextView) findViewById(R.id.skip);
		skipText.setOnClickListener(this);

		telEdit.setOnClickListener(this);
		codeEdit.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		// Both buttons start unclickable; each is handed to the watcher of the field it depends
		// on.
		getCodeButton.setClickable(false);
		nextButton.setOnClickListener(this);
		nextButton.setClickable(false);

		progressPoint = (UPointView) findViewById(R.id.uidFirst_progress);
		progressPoint.showStep1();

		telEdit.addTextChangedListener(MoneyInputWatcher.create(telEdit, getCodeButton));
		codeEdit.addTextChangedListener(MoneyInputWatcher.create(codeEdit, nextButton));

		finishReceiver = new TelFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_one_two_three");
		this.registerReceiver(finishReceiver, filter);

	}

	/**
	 * Splits the stored number into its first two characters as country code and the rest as
	 * number, e.g. "628123456789" gives "62" and "8123456789". A failure, such as a string shorter
	 * than two characters, is printed and leaves the fields unfilled.
	 */
	public void fillSavedData() {
		try {
			String mobile = AppManager.getPreferences().getString(CommitMessage.M_MOBILE);
			String storedCountryCode = mobile.substring(0, 2);
			String newMobile = mobile.substring(2, mobile.length());
			countryCodeEdit.setText(storedCountryCode);
			if (mobile != null) {
				telEdit.setText(newMobile);
				skipText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取完整手机号
	public String getFullMobile() {
		// Falls back to "62" only when the country field is empty, then appends the trimmed
		// number: "62" and "8123456789" give "628123456789".
		if (countryCodeEdit.getText().length() == 0) {
			countryCode = "62";
		} else {
			countryCode = countryCodeEdit.getText().toString().trim();
		}
		countryCode += telEdit.getText().toString().trim();
		return countryCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		case R.id.skip:
			AppManager.getActivityHelper().openActivity(AppManager.getContext(), UidProgressSecondPicActivity.class);
			break;
		case R.id.uidFirst_btnNext:
			String smsCode = codeEdit.getText().toString().trim();
			// The dialog is shown before the request, and handleBindResult dismisses it when the
			// reply arrives.
			loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
			loadingDialog.show();
			AppManager.getRequestManager().bindMobile(messageHandler, getFullMobile(),
					smsCode, 34);
			break;
		case R.id.uidFirst_btnGetCode:
			// 获取验证码
			countryCode = getFullMobile();
			// Accepts 8 to 13 characters including the country code: "62" plus "812345" passes,
			// "62" plus "81234" does not.
			if (!(countryCode.length() > 7 && countryCode.length() < 14)) {
				Toast.makeText(this, R.string.email_emailcorrect_phine_number,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A tap during the countdown does nothing, since canRequestCode stays false until the
			// runnable resets it.
			if (canRequestCode) {
				boolean isNetworkAvaliable = AppManager.getActivityHelper()
						.isNetworkAvailable(this);
				if (isNetworkAvaliable) {
					if (isFirstCodeRound) {
						AppManager.getRequestManager().SendSMSCode(messageHandler,
								countryCode);
					} else {
						AppManager.getRequestManager().sendCodeAgain(
								messageHandler, originalMobile, countryCode);
					}

					getCodeButton
							.setBackgroundResource(R.drawable.bg_btn_coner_grey_c3);
					getCodeButton.setClickable(false);
					// The first tick runs a second later and shows 59.
					countdownHandler.postDelayed(countdownRunnable, 1000);
					canRequestCode = false;

				} else {
					Toast.makeText(UidProgressFirstTelActivity.this,
							R.string.check_network, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shares the action with the address step, so one broadcast closes both.
	 */
	class TelFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if (mAction.equals("finish_one_two_three")) {
				finish();
			}
		}
	}

	/*--------------------------------  <生命周期>  --------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uid_first_tel);
		initViews();
		fillSavedData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		// Removes pending ticks so the runnable stops rescheduling itself once the activity is
		// destroyed.
		countdownHandler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityHelper().setCurrentActivity(UidProgressFirstTelActivity.this);
	}
	/*--------------------------------  </生命周期>  --------------------------------*/

}
