/*
 * Lets the user top up by one of two payment modes, switched by a radio group: a typed amount that
 * is sent through the app's HTTP API, or one of six preset amounts that open MimopayActivity. For
 * the typed amount, onClick checks the input, shows a loading dialog and requests a pay URL with
 * code 74. The reply comes back to messageHandler, which passes it to handleChargeResponse and
 * then cancels the dialog. A successful reply opens ChargeWebviewActivity with the URL under
 * payUrlKey. initViews must run before any click, because onClick reads the views it assigns.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.mimopay.MimopayActivity;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.MoneyInputWatcher;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class PayModeActivity extends Activity implements OnClickListener {
	/**
	 * Created on the first logged-in pay request and reused after that. The request is sent only
	 * after show(), so by the time messageHandler cancels the dialog it is not null.
	 */
	LoadingDialog progressDialog;
	private ImageView backButton;
	private TextView titleText;
	private RadioGroup payModeGroup;
	private Button uniPinButton;
	private LinearLayout uniPinLayout;
	private LinearLayout mimoPayLayout;
	private EditText moneyEdit;
	private TextView pointText;
	private TextView p1Text;
	private TextView p2Text;
	private TextView p3Text;
	private TextView p4Text;
	private TextView p5Text;
	private TextView p6Text;

	/**
	 * Extra key that carries the charge URL to ChargeWebviewActivity; the receiving screen has to
	 * read this same key.
	 */
	public static String payUrlKey = "pay_url";

	/**
	 * Expects the raw JSON string from the pay URL request. The return object arrives as a JSON
	 * string and is parsed a second time. A non-success code shows the error toast, while any parse
	 * error or missing key shows the network toast.
	 */
	public void handleChargeResponse(Object obj) {
		// If obj is not a String, the cast throws ClassCastException, and the catch below turns
		// that into the network toast.
		String ret = (String) obj;
		try {
			JSONObject jsonObject = new JSONObject(ret);
			if (jsonObject.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				// The return object is itself a JSON string, so it is parsed a second time to
				// reach the charge URL.
				jsonObject = new JSONObject(jsonObject
						.getString(CommitMessage.M_RETOBJ));
				// getString throws JSONException when the key is missing, so a reply without a URL
				// ends in the catch and not at the null check.
				String url = jsonObject.getString(CommitMessage.M_CHARGE_URL);
				if (url == null)
					return;
				Intent i = new Intent();
				i.setClass(this, ChargeWebviewActivity.class);
				i.putExtra(payUrlKey, url);
				startActivity(i);
			} else {
				Toast.makeText(PayModeActivity.this, R.string.add_error,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(PayModeActivity.this, R.string.check_network,
					Toast.LENGTH_LONG).show();
		}
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 74 is handled; messages with any other what value are ignored.
			switch (msg.what) {
			// 74: response to the UniPin pay URL request
			case 74:
				handleChargeResponse(msg.obj);
				// The dialog is cancelled only after the reply is handled, so it stays up while
				// the toast shows or the web view starts.
				progressDialog.cancel();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		// The intent and bundle are built on every click, but only the preset cases use them; the
		// back and pay buttons ignore them.
		Intent intent = new Intent();
		intent.setClass(PayModeActivity.this, MimopayActivity.class);
		Bundle bundle = new Bundle();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		case R.id.payMode_btnUinpin:
			// Trimming means input of only spaces counts as empty and gets the charge_cpoint
			// toast.
			String moneyStr = moneyEdit.getText().toString().trim();
			if (moneyStr == null || moneyStr.length() == 0) {
				Toast.makeText(PayModeActivity.this,
						R.string.charge_cpoint, Toast.LENGTH_LONG)
						.show();
				return;
			}
			int money;
			try {
				// Parsing fails for non-digit text or for values beyond int range, for example
				// "12a" or "99999999999"; both give the same charge_cpoint toast.
				money = Integer.parseInt(moneyStr);
			} catch (NumberFormatException e) {
				Toast.makeText(PayModeActivity.this,
						R.string.charge_cpoint, Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The minimum amount is 100: "99" gets the charge_more_100 toast, while "100" goes on
			// to the request.
			if (money < 100) {
				Toast.makeText(PayModeActivity.this,
						R.string.charge_more_100, Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (AppManager.getLoginManager().isLoggedIn()) {
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(PayModeActivity.this,
							R.style.LoadingDialogStyle);
				}
				progressDialog.show();

				// moneyStr is parsed again here and gives the same value as money, because the
				// earlier parse already succeeded.
				AppManager.getHttpApi().getUnipayUrl(messageHandler,
						Integer.parseInt(moneyStr), 74);
			} else {
				// When the user is not logged in, this click sends no pay request. Only the login
				// call is made, with the main handler and codes 24 and 45.
				AppManager.getLoginManager().quickLoginWithCode(
						AppManager.getMainHandler(),
						24,
						45);
			}
			break;
		// Each preset view uses the same index of AppConstants.amountOptions as its label in
		// initViews, so the array needs at least six entries.
		case R.id.payMode_txtP1:
			bundle.putString(AppConstants.amountKey, AppConstants.amountOptions[0]);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.payMode_txtP2:
			bundle.putString(AppConstants.amountKey, AppConstants.amountOptions[1]);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.payMode_txtP3:
			bundle.putString(AppConstants.amountKey, AppConstants.amountOptions[2]);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.payMode_txtP4:
			bundle.putString(AppConstants.amountKey, AppConstants.amountOptions[3]);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.payMode_txtP5:
			bundle.putString(AppConstants.amountKey, AppConstants.amountOptions[4]);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.payMode_txtP6:
			bundle.putString(AppConstants.amountKey, AppConstants.amountOptions[5]);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_mode);
		// setContentView must come first; otherwise findViewById in initViews finds nothing.
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.charge_pay_mode);
		titleText.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		uniPinLayout = (LinearLayout) findViewById(R.id.payMode_linearUniPin);
		mimoPayLayout = (LinearLayout) findViewById(R.id.payMode_linearMiMoPay);
		uniPinButton = (Button) findViewById(R.id.payMode_btnUinpin);
		uniPinButton.setOnClickListener(this);
		moneyEdit = (EditText) findViewById(R.id.payMode_editMoney);
		pointText = (TextView) findViewById(R.id.payMode_txtPoint);
		// MoneyInputWatcher ties the amount field to pointText; pointText is not read anywhere
		// else in this class.
		moneyEdit.addTextChangedListener(MoneyInputWatcher.create(moneyEdit,
				pointText));
		
        p1Text= (TextView)findViewById(R.id.payMode_txtP1);
        p2Text= (TextView)findViewById(R.id.payMode_txtP2);
        p3Text= (TextView)findViewById(R.id.payMode_txtP3);
        p4Text= (TextView)findViewById(R.id.payMode_txtP4);
        p5Text= (TextView)findViewById(R.id.payMode_txtP5);
        p6Text= (TextView)findViewById(R.id.payMode_txtP6);
        // Each label is the option value followed by "Rp", so an option "10000" shows as
        // "10000Rp".
        p1Text.setText(AppConstants.amountOptions[0]+"Rp");
        p2Text.setText(AppConstants.amountOptions[1]+"Rp");
        p3Text.setText(AppConstants.amountOptions[2]+"Rp");
        p4Text.setText(AppConstants.amountOptions[3]+"Rp");
        p5Text.setText(AppConstants.amountOptions[4]+"Rp");
        p6Text.setText(AppConstants.amountOptions[5]+"Rp");
        p1Text.setOnClickListener(this);
        p2Text.setOnClickListener(this);
        p3Text.setOnClickListener(this);
        p4Text.setOnClickListener(this);
        p5Text.setOnClickListener(this);
        p6Text.setOnClickListener(this);
		payModeGroup = (RadioGroup) findViewById(R.id.payMode_radioBtn);
		// Only changes of the checked radio button swap the panels, so the visibility at start
		// comes from the layout.
		payModeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.payMode_radioBtnUniPin:
					mimoPayLayout.setVisibility(View.GONE);
					uniPinLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.payMode_radioBtnMimoPay:
					uniPinLayout.setVisibility(View.GONE);
					mimoPayLayout.setVisibility(View.VISIBLE);
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(moneyEdit
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
			}
		});

	}
	@Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one with the shared utilities on every resume.
        AppManager.getCommonUtils().setCurrentActivity(this);
    }
}
