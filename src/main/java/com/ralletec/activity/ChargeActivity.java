/*
 * Collects a top-up amount, requests a payment URL from the server and opens it in
 * ChargeWebviewActivity. A valid click shows a loading dialog and calls getUnipayUrl with this
 * activity's handler and message code 74. The handler matches that code, passes the reply to
 * handleChargeResponse and then cancels the dialog. A user who is not logged in goes to quick
 * login through the main handler instead, and no request is made. PAY_URL_KEY is the extra name
 * that both activities share.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class ChargeActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView submitButton;
	private EditText amountInput;
	private Button chargeButton;
	/**
	 * Created on the first accepted charge and reused after that. The handler cancels it, so it
	 * must exist before any code-74 reply arrives, and the click path creates it before sending
	 * the request.
	 */
	LoadingDialog loadingDialog;

	public static String PAY_URL_KEY = "pay_url";

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Must equal the code passed to getUnipayUrl in onClick.
				case 74:
					handleChargeResponse(msg.obj);
					loadingDialog.cancel();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		setupViews();
	}

	private void setupViews() {
		backButton = (ImageView) this.findViewById(R.id.title_imgBack);
		titleView = (TextView) findViewById(R.id.title_txtMidTitle);
		titleView.setText(R.string.unipin_recharge);
		backButton.setOnClickListener(this);
		submitButton = (TextView) this.findViewById(R.id.title_txtSetting);
		submitButton.setVisibility(View.GONE);
		submitButton.setText(R.string.feedback_submit);
		submitButton.setBackgroundResource(R.drawable.selector_btn_click_unclick);
		submitButton.setOnClickListener(this);
		amountInput = (EditText) findViewById(R.id.editCNumber);
		chargeButton = (Button) findViewById(R.id.btnCCharge);
		chargeButton.setOnClickListener(this);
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
			case R.id.btnCCharge:
				String money = amountInput.getText().toString().trim();
				// Checks run in order: empty text, then non-integer text, both showing the same
				// prompt, then amounts below 100 are rejected. For example, "" and "12a" get the
				// prompt, "99" is rejected, and "100" and "150" go on. Trimming strips spaces
				// first, so " 150 " parses.
				if (money == null || money.length() == 0) {
					Toast.makeText(this, R.string.charge_cpoint, Toast.LENGTH_LONG).show();
				} else {
					int mon;
					try {
						mon = Integer.valueOf(money);
					} catch (NumberFormatException e) {
						Toast.makeText(this, R.string.charge_cpoint, Toast.LENGTH_LONG).show();
						// Leaves the switch, so no request is sent for unparsable input.
						break;
					}
					if (mon < 100) {
						Toast.makeText(this, "The amount must be greater than 100", Toast.LENGTH_LONG).show();
					} else {
						if (AppManager.getUserManager().isLoggedIn()) {
							if (loadingDialog == null) {
								loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
							}
							loadingDialog.show();
							// money was already parsed into mon; the string is parsed again here
							// with the same result.
							AppManager.getRequestManager().getUnipayUrl(handler, Integer.parseInt(money), 74);
						} else {
							AppManager.getUserManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	public void handleChargeResponse(Object json) {
		String msg = (String) json;

		try {
			JSONObject all = new JSONObject(msg);
			// The reply must be a JSON string whose success field equals the success code. Its
			// return object is itself a JSON string, parsed a second time to read the pay URL.
			String msgStateCode = all.getString(CommitMessage.M_SUCCESS);
			if (msgStateCode.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONObject obj = new JSONObject(all.getString(CommitMessage.M_RETOBJ));
				String payUrl = obj.getString(CommitMessage.M_CHARGE_URL);
				if (payUrl != null) {
					Intent intent = new Intent();
					intent.setClass(this, ChargeWebviewActivity.class);
					intent.putExtra(PAY_URL_KEY, payUrl);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, R.string.add_error, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.add_error, Toast.LENGTH_LONG).show();
		}

	}

}
