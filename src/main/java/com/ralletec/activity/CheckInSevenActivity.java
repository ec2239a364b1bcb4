/*
 * Shows a seven-day check-in streak screen: it loads the user's sign status from the server, marks
 * the days already signed, lists each day's points and lets the user sign in for today. Server
 * replies come back as Message objects on the shared handler, whose what codes route them to the
 * matching on methods: 66 to onSignStatusLoaded, 40 to onSignInResult, 104 to onPointsResult and
 * 24 to the quick-login reply. Status replies are cached in preferences under signContinues,
 * seasonStatus, pointAward and honorAward. refreshRewards and updateDayState read the screen state
 * back from that cache, so it must be written before they run. onResume repeats the login, the
 * loading dialog and the status request each time the screen returns.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.CheckInCongratsDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageCallback;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ShopLauncher;
import com.ralletec.widget.CheckIn7ItemView;
import com.ralletec.wifishareV2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInSevenActivity extends Activity implements OnClickListener {
	private ImageView backImage;
	private TextView titleText;
	private ImageView settingImage;
	/**
	 * The seven day cells in order. highlightDays and showPointValues address them by position 1
	 * to 7, so the layout ids must follow the same order.
	 */
	CheckIn7ItemView dayItem1, dayItem2, dayItem3, dayItem4, dayItem5, dayItem6, dayItem7;
	private HorizontalScrollView scrollView;
	/**
	 * Created on the first showLoading call and reused afterwards; it is dismissed only when
	 * message 24 arrives.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Streak day read back from preferences by updateDayState, where it drives both the
	 * highlighted count and the scroll offset. onSignStatusLoaded declares a local of the same
	 * name, which does not change this field.
	 */
	private int signContinues = 1;
	/**
	 * Most recent congratulation dialog shown after a sign-in; onSignInResult also stores it as
	 * messageCallback.
	 */
	CheckInCongratsDialog rewardDialog;
	/**
	 * Called from onResume rather than onCreate, so the listeners and reward texts are set again
	 * on every return. The refreshRewards call shows the cached rewards before the fresh status
	 * reply arrives.
	 */
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.title_imgEvent);
		backImage.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backImage.setOnClickListener(this);
		settingImage = (ImageView) findViewById(R.id.title_imgSetting);
		settingImage.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.mine_fragment_check_in);

		findViewById(R.id.check_linearChest).setOnClickListener(this);
		findViewById(R.id.check_linearSlost).setOnClickListener(this);
		refreshRewards();
	}

	private void initViews() {
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		findViewById(R.id.btnCheckIn).setOnClickListener(this);
		findViewById(R.id.linearPoint).setOnClickListener(this);
		findViewById(R.id.linearHonor).setOnClickListener(this);
		dayItem1 = (CheckIn7ItemView) findViewById(R.id.checkDay1);
		dayItem2 = (CheckIn7ItemView) findViewById(R.id.checkDay2);
		dayItem3 = (CheckIn7ItemView) findViewById(R.id.checkDay3);
		dayItem4 = (CheckIn7ItemView) findViewById(R.id.checkDay4);
		dayItem5 = (CheckIn7ItemView) findViewById(R.id.checkDay5);
		dayItem6 = (CheckIn7ItemView) findViewById(R.id.checkDay6);
		dayItem7 = (CheckIn7ItemView) findViewById(R.id.checkDay7);

		// Each cell gets the same localized prefix followed by its number, so the third cell shows
		// the prefix plus "3".
		dayItem1.setDay(getResources().getString(R.string.check_in_7_more_day) + "1");
		dayItem2.setDay(getResources().getString(R.string.check_in_7_more_day) + "2");
		dayItem3.setDay(getResources().getString(R.string.check_in_7_more_day) + "3");
		dayItem4.setDay(getResources().getString(R.string.check_in_7_more_day) + "4");
		dayItem5.setDay(getResources().getString(R.string.check_in_7_more_day) + "5");
		dayItem6.setDay(getResources().getString(R.string.check_in_7_more_day) + "6");
		dayItem7.setDay(getResources().getString(R.string.check_in_7_more_day) + "7");

	}

	/**
	 * Starts a quick login whose reply comes back on the handler as message 24, which is where the
	 * dialog is dismissed. The dialog is shown after the request is started.
	 */
	public void showLoading() {
		AppServices.getUserManager().quickLoginWithCode(handler, 24, 20);
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
		}
		loadingDialog.show();

	}

	/**
	 * Marks days 1 through days as signed, so 3 marks the first three cells. Any value outside 1
	 * to 7, including 0, marks nothing. Nothing here unmarks a cell, so earlier marks remain.
	 */
	public void highlightDays(int days) {
		switch (days) {
		case 1:
			dayItem1.markSigned();
			break;
		case 2:
			dayItem1.markSigned();
			dayItem2.markSigned();
			break;
		case 3:
			dayItem1.markSigned();
			dayItem2.markSigned();
			dayItem3.markSigned();
			break;
		case 4:
			dayItem1.markSigned();
			dayItem2.markSigned();
			dayItem3.markSigned();
			dayItem4.markSigned();
			break;
		case 5:
			dayItem1.markSigned();
			dayItem2.markSigned();
			dayItem3.markSigned();
			dayItem4.markSigned();
			dayItem5.markSigned();
			break;
		case 6:
			dayItem1.markSigned();
			dayItem2.markSigned();
			dayItem3.markSigned();
			dayItem4.markSigned();
			dayItem5.markSigned();
			dayItem6.markSigned();
			break;
		case 7:
			dayItem1.markSigned();
			dayItem2.markSigned();
			dayItem3.markSigned();
			dayItem4.markSigned();
			dayItem5.markSigned();
			dayItem6.markSigned();
			dayItem7.markSigned();
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the status reply. On success it caches the rewards and the streak, then redraws from
	 * that cache. A non-success reply redraws from whatever is already cached. Any parse failure,
	 * including a missing key, is only logged.
	 */
	public void onSignStatusLoaded(Object res) {
		try {
			JSONObject obj = new JSONObject((String) res);
			String success = obj.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONObject retObj = obj.getJSONObject(CommitMessage.M_RETOBJ);
				JSONObject pointAward = retObj.getJSONObject("pointAward");
				Boolean seasonStatus = retObj.getBoolean("seasonStatus");
				Boolean currentDayChecked = retObj.getBoolean("todayStatus");
				// honorAward is optional; when it is absent, the previously cached value stays in
				// preferences.
				if (retObj.has("honorAward")) {
					JSONObject honorAward = retObj.getJSONObject("honorAward");
					AppServices.getPreferences().putString("honorAward", honorAward.toString());
				}
				// Maps the server streak onto the 1 to 7 cycle. A streak of 9 gives 9 % 7 = 2, so
				// day 2; a streak of 14 gives 0, which becomes 7 so that the last cell counts as
				// reached.
				int signContinues = retObj.getInt("signContinues") % 7;
				int newDay = signContinues == 0 ? 7 : signContinues;
				AppServices.getPreferences().putInt("signContinues", newDay);
				AppServices.getPreferences().putBoolean("seasonStatus", seasonStatus);
				AppServices.getPreferences().putString("pointAward", pointAward.toString());
				// When today is already checked, updateDayState(true) highlights up to the cached
				// day. Otherwise updateDayState(false) highlights one fewer day and the button
				// gets its clickable background.
				if (currentDayChecked) {
					refreshRewards();
					updateDayState(true);
				} else {
					refreshRewards();
					updateDayState(false);
					findViewById(R.id.btnCheckIn).setBackgroundResource(R.drawable.selector_bg_7_check_in_activity_check);
				}
			} else {
				refreshRewards();
				updateDayState(true);
			}

		} catch (Exception e) {
			Logger.log("mask_ad I am error openTreasureBox2222");
		}

	}

	/**
	 * Expects keys "1" to "7" and labels each cell with "X" followed by the value, so {"3":"20"}
	 * shows X20 on day 3. A missing key throws, which leaves earlier cells updated and later ones
	 * unchanged.
	 */
	public void showPointValues(JSONObject pointAward) {
		try {
			dayItem1.setPoint("X" + pointAward.getString("1"));
			dayItem2.setPoint("X" + pointAward.getString("2"));
			dayItem3.setPoint("X" + pointAward.getString("3"));
			dayItem4.setPoint("X" + pointAward.getString("4"));
			dayItem5.setPoint("X" + pointAward.getString("5"));
			dayItem6.setPoint("X" + pointAward.getString("6"));
			dayItem7.setPoint("X" + pointAward.getString("7"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the day from preferences, defaulting to 1, so it reflects a reply only after
	 * onSignStatusLoaded has stored the day. The argument decides whether today's cell counts: day
	 * 4 with false marks three cells. The scroll target still uses the full day either way.
	 */
	public void updateDayState(boolean currentCheckSuccess) {
		signContinues = AppServices.getPreferences().getInt("signContinues", 1);
		if (currentCheckSuccess) {
			highlightDays(signContinues);
		} else {
			highlightDays(signContinues - 1);
		}
		try {
			// smoothScrollTo takes an absolute position. With 100 px items and day 3, it
			// scrolls to 2*100 + 2*8 = 216 px. getWidth is 0 before layout.
			scrollView.smoothScrollTo(dayItem1.getWidth() * (signContinues - 1) + 8 * (signContinues - 1), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Redraws the point labels from the cached pointAward JSON and hides the honor entry when
	 * seasonStatus is false or not cached. If parsing the cached pointAward throws, the catch ends
	 * the method early and leaves the honor entry's visibility as it was.
	 */
	public void refreshRewards() {
		try {
			String pointAward = AppServices.getPreferences().getString("pointAward");
			showPointValues(new JSONObject(pointAward));
			String retHonorAward = AppServices.getPreferences().getString("honorAward");
			if (retHonorAward != null) {
			}
			// Nothing in this class makes the honor entry visible again once it is hidden here.
			if (!AppServices.getPreferences().getBoolean("seasonStatus", false)) {
				findViewById(R.id.linearHonor).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the sign-in reply. On success it marks today as signed from the cached streak day,
	 * locks the button and shows a dialog with the returned point text and the optional honor
	 * text. A non-success reply changes nothing, and a parse error shows a network error toast.
	 */
	public void onSignInResult(Object res) {
		try {
			JSONObject obj = new JSONObject((String) res);
			String success = obj.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONObject retObj = obj.getJSONObject(CommitMessage.M_RETOBJ);
				String pointAward = retObj.getString("pointAward");
				String honorAward = null;
				if (retObj.has("honorAward")) {
					honorAward = retObj.getString("honorAward");
				}
				updateDayState(true);
				findViewById(R.id.btnCheckIn).setBackgroundResource(R.drawable.selector_bg_7_check_in_noclick_activity_check);
				// Turning clickability off stops further taps from sending more sign-in requests
				// from this screen.
				findViewById(R.id.btnCheckIn).setClickable(false);
				rewardDialog = new CheckInCongratsDialog(this, handler, pointAward, honorAward);
				rewardDialog.show();
				// A later points result (message 104) replaces the dialog text.
				messageCallback = rewardDialog;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	public void onSignInChecked(Object res) {
		try {
			JSONObject obj = new JSONObject((String) res);
			String success = obj.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE)) {

			}

		} catch (Exception e) {
			Logger.log("mask_ad I am error openTreasureBox");
		}
	}

	/**
	 * Handles a points reply and passes one text to messageCallback. messageCallback is set only
	 * after a successful sign-in has shown the dialog, so a reply that arrives before that is
	 * dropped. On success the text is the prefix string, a space, the count, a space and the
	 * suffix string. On a failure code or a parse error the text is the network error string.
	 */
	public void onPointsResult(Object res) {
		try {
			JSONObject obj = new JSONObject((String) res);
			String result = obj.getString(CommitMessage.M_SUCCESS);

			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				String addPoints_cnt = obj.getString(CommitMessage.M_MESSAGE);
				if (messageCallback != null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(getResources().getString(R.string.congratulation_point_pre)).append(" ").append(addPoints_cnt)
							.append(" ").append(getResources().getString(R.string.congratulation_point_end));
					messageCallback.onMessage(buffer.toString());
				}
			} else {
				if (messageCallback != null) {
					String msg = getResources().getString(R.string.network_error);
					messageCallback.onMessage(msg);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (messageCallback != null) {
				String msg = getResources().getString(R.string.network_error);
				messageCallback.onMessage(msg);
			}
			Logger.log("mask_ad I am error openTreasureBox");
		}
	}

	/**
	 * Null until onSignInResult assigns the dialog; after that it holds the latest dialog.
	 */
	MessageCallback messageCallback = null;
	/**
	 * Created together with the activity, so it is bound to that thread's looper and each on
	 * method it calls may touch views directly. Codes with no case are only logged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 106:
				// Code 106 runs the login request and the loading dialog again.
				showLoading();
				break;
			case 40:
				onSignInResult(msg.obj);
				break;
			case 66:
				onSignStatusLoaded(msg.obj);
				break;
			case 105:
				onSignInChecked(msg.obj);
				break;
			case 24:
				// Quick-login reply: the loading dialog is closed before the response is handed to
				// the user manager.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				AppServices.getUserManager().handleLoginResponse(msg.obj, CommitMessage.QUICKLOGIN);
				break;
			case 104:
				onPointsResult(msg.obj);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only builds the layout and the day cells; all data loading waits for onResume.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chenck_in);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each return the activity is recorded as current, then it logs in, shows the loading
		// dialog and requests the sign status.
		AppServices.getAppUtils().setCurrentActivity(this);
		initTitleBar();
		showLoading();
		AppServices.getRequestApi().getPerSignMessage(handler, 66);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.check_linearChest: {
			// A null URL or the literal text "null" shows a network error instead of opening the
			// web view. Otherwise the intent carries the URL under the key "url".
			AppServices.trackEvent("Analytics", "promo", "seven_checkIn_chest");
			String url = ServerUrls.getGamesBoxUrl();
			if (url == null || url.equals("null")) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, OnLineWebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				AppServices.getCurrentContext().startActivity(intent);
			}
			break;
		}
		case R.id.check_linearSlost: {
			AppServices.trackEvent("Analytics", "promo", "seven_checkIn_slost");
			String url = ServerUrls.getGamesSlotUrl();
			if (url == null || url.equals("null")) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, OnLineWebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				AppServices.getCurrentContext().startActivity(intent);
			}
			break;
		}
		case R.id.btnCheckIn: {
			// The reply arrives as message 40 and is handled by onSignInResult.
			AppServices.getRequestApi().signIn(handler, 40);
			break;
		}
		case R.id.linearPoint: {
			AppServices.getAppUtils().openActivity(this, EarnRewardsActivity.class);
			finish();
			break;
		}
		case R.id.linearHonor: {
			// Sends event 1 to the app's event target, opens the season page with the app title,
			// then closes this screen.
			ShopLauncher shopLauncher = new ShopLauncher();
			MessageSender.send(AppServices.getEventTarget(), 1, null);
			String title = getResources().getString(R.string.wifishare);
			shopLauncher.openWebPage(ServerUrls.getCompeteSeasonUrl(), title, true);
			finish();
			break;
		}
		default:
			break;
		}
	}

}
