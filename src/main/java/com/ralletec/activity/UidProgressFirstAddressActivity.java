/*
 * Collects a user's real name, city and address as the first step of a multi-step flow, then opens
 * UidProgressSecondPicActivity. onCreate builds the views, registers a broadcast receiver and
 * fills the fields from stored preferences. The city comes back from UPointChooseCity through
 * onActivityResult. Pressing next either skips the request, when the trimmed fields match the
 * stored values, or sends them through the request manager. That reply arrives on messageHandler
 * as what 23 and is parsed by handleCommitResult. A "finish_one_two_three" broadcast closes the
 * screen.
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
import android.widget.LinearLayout;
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

public class UidProgressFirstAddressActivity extends Activity implements OnClickListener {
	private ImageView backImage, settingImage;
	private EditText nameEdit, addressEdit;
	private TextView titleText, skipText, cityText;
	private UPointView progressPoint;
	private LinearLayout cityLayout;
	private Button nextButton;
	boolean loadedFlag = true;
	LoadingDialog loadingDialog;
	/**
	 * Values read from preferences by fillSavedData and kept here; the next button compares the
	 * trimmed inputs with them to decide whether a commit is needed.
	 */
	String savedAddress = "", savedName = "", savedCity = "";
	private AddressFinishReceiver finishReceiver;

	/**
	 * Request code for the city picker; onActivityResult matches it with the literal 100, so both
	 * must change together.
	 */
	public final int requestCode = 100 ;
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 23:
				handleCommitResult(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.title_imgEvent);
		backImage.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backImage.setOnClickListener(this);
		settingImage = (ImageView) findViewById(R.id.title_imgSetting);
		settingImage.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.uid_step1_uinfo);
		nameEdit = (EditText) findViewById(R.id.uidFirst_editName);
		cityLayout = (LinearLayout) findViewById(R.id.uidFirst_linearCity);
		cityText = (TextView) findViewById(R.id.uidFirst_txtCity);
		addressEdit = (EditText) findViewById(R.id.uidFirst_editAddress);
		nextButton = (Button) findViewById(R.id.uidFirst_btnNext);
		skipText = (TextView) findViewById(R.id.skip);
		skipText.setOnClickListener(this);

		nameEdit.setOnClickListener(this);
		cityLayout.setOnClickListener(this);

		addressEdit.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Next starts unclickable; the same three fields and this button are handed to each
		// watcher below.
		nextButton.setClickable(false);

		progressPoint = (UPointView) findViewById(R.id.uidFirst_progress);
		progressPoint.showStep1();

		nameEdit.addTextChangedListener(MoneyInputWatcher
				.create(nameEdit, cityText, addressEdit, nextButton));
		cityText.addTextChangedListener(MoneyInputWatcher
				.create(nameEdit, cityText, addressEdit, nextButton));
		addressEdit.addTextChangedListener(MoneyInputWatcher
				.create(nameEdit, cityText, addressEdit, nextButton));

		// Registered here and unregistered in onDestroy, so onDestroy relies on initViews having
		// run.
		finishReceiver = new AddressFinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_one_two_three");
		this.registerReceiver(finishReceiver, filter);

	}

	/**
	 * Fills the three fields from preferences and keeps the read values for the unchanged-data
	 * check in onClick; a null value leaves its field as laid out. The skip link appears only when
	 * both address and city were stored, and any exception is printed and leaves the remaining
	 * fields unfilled.
	 */
	public void fillSavedData() {
		try {
			savedAddress = AppManager.getPreferences().getString(CommitMessage.M_ADDRESS);
			savedName = AppManager.getPreferences().getString(CommitMessage.M_REALNAME);
			savedCity = AppManager.getPreferences().getString(CommitMessage.M_CITY);
			if (savedAddress != null) {
				addressEdit.setText(savedAddress);
			}
			if (savedName != null) {
				nameEdit.setText(savedName);
			}
			if (savedCity != null) {
				cityText.setText(savedCity);
			}
			if (savedAddress != null && addressEdit != null && savedCity != null) {
				skipText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the reply to commitPersonMessage: when M_SUCCESS equals M_SUCCESSCODE the next step
	 * opens, otherwise the server's M_MESSAGE is shown. A missing key makes getString throw, which
	 * is only printed, so the user then sees no toast.
	 */
	public void handleCommitResult(Object msg) {

		String response = (String) msg;
		try {
			// The dialog is dismissed before parsing, so a malformed response still clears it.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			JSONObject json = new JSONObject(response);
			String success = json.getString(CommitMessage.M_SUCCESS);
			String message = json.getString(CommitMessage.M_MESSAGE);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				AppManager.getActivityHelper().openActivity(AppManager.getContext(),
						UidProgressSecondPicActivity.class);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets one broadcast close this step; the Tel step listens for the same action, so both close
	 * together.
	 */
	class AddressFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if (mAction.equals("finish_one_two_three")) {
				finish();
			}
		}
	}


	/*--------------------------------  <生命周期>------ --------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uid_first_address);
		initViews();
		fillSavedData();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.uidFirst_linearCity:
			intent = new Intent(this, UPointChooseCity.class);
			startActivityForResult(intent, requestCode);
			break;
		case R.id.skip:
			// Skip opens the next step without sending anything.
			AppManager.getActivityHelper().openActivity(AppManager.getContext(), UidProgressSecondPicActivity.class);
			break;
		case R.id.uidFirst_btnNext:
			// Trimmed before comparing, so " abc " typed in matches a stored "abc".
			String nameData = nameEdit.getText().toString().trim();
			String cityData = cityText.getText().toString().trim();
			String addressData = addressEdit.getText().toString().trim();
			// A null saved value never equals the input, so a field missing from preferences
			// always forces a commit.
			try {
				// Unchanged data: skip the commit and go straight to the next step
				if (nameData.equals(savedName) && cityData.equals(savedCity)
						&& addressData.equals(savedAddress)) {
					AppManager.getActivityHelper().openActivity(AppManager.getContext(),
							UidProgressSecondPicActivity.class);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new dialog is made per commit; handleCommitResult dismisses only the latest one.
			loadingDialog = new LoadingDialog(this,
					R.style.LoadingDialogStyle);
			// The reply comes back to messageHandler with what 23.
			AppManager.getRequestManager().commitPersonMessage(messageHandler, nameData,
					cityData, addressData,
					23);
			loadingDialog.show();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as the helper's current activity each time it returns to the
		// foreground.
		AppManager.getActivityHelper().setCurrentActivity(UidProgressFirstAddressActivity.this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择的城市
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				String cityName = data.getStringExtra("bankName");
				cityText.setText(cityName);

				break;
			default:
				break;
			}
		}
	}
	/*--------------------------------  </生命周期>------ --------------------------------*/

}
