/*
 * Drives the header above the access point list from the current Wi-Fi connection. updateWifiState
 * reads the connection info and switches the header between connected, connecting and disconnected
 * layouts, starting or cancelling the speed tester and timing connects to wifi-id SSIDs. The share
 * button either forwards code 5 to the main handler or looks the SSID up in the local share and
 * server tables before committing a share, and the disconnect button asks for confirmation first.
 * A banner alternates between rotating winner texts and an ad, driven by messages that AdTimer
 * delivers to messageHandler. The speed string kept as AppConstants' current session is written by
 * setSpeed and cleared by resetConnecting.
 */
package com.ralletec.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralletec.ads.AdTimer;
import com.ralletec.hotspot.WifiIdLogin;
import com.ralletec.model.Payload;
import com.ralletec.progressDialog.ConnectDialogManager;
import com.ralletec.progressDialog.DisconnectPromptDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.utils.DisconnectDialog;
import com.ralletec.utils.DisconnectDialog.DisconnectCallback;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Header above the access point list. It shows the current Wi-Fi state (connected, connecting or
 * disconnected) and the share and disconnect buttons. It also has a banner that shows either
 * rotating winner messages or an ad.
 */
public class FreeApListViewHeader extends LinearLayout implements
		View.OnClickListener, ViewSwitcher.ViewFactory {

	private TextView disconnectButton;
	private TextSwitcher winnerSwitcher;
	private TextView shareButton;
	private TextView apNameText;
	private TextView speedText;
	private ImageView connectStateIcon;
	private ProgressBar connectingProgress;
	private LinearLayout hasWifiLayout;
	private LinearLayout winnerLayout;
	/**
	 * updateWifiState replaces a null value with the application context before using it to read
	 * strings.
	 */
	private Context context;
	private AdView adView;
	private int maxWinnerCount = 5;
	/**
	 * Set through setHandler and handed to shareWifi by the share click.
	 */
	private Handler handler = null;
	/**
	 * Static, so every header instance shares one connect timer. A value of 0 means no connect is
	 * being timed, and checkConnectTimeout starts the clock on the first call that sees a wifi-id
	 * SSID.
	 */
	private static Long connectStartTime = new Long(0);
	/**
	 * Created at most once. While it is non-null, checkConnectTimeout no longer shows a prompt
	 * after 30 seconds.
	 */
	DisconnectPromptDialog connectingDialog;
	private String source = "activity";
	ViewGroup headerView;

	public FreeApListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = initView();
		addView(view);
	}

	public FreeApListViewHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up the child views once, registers this object as the click listener for share,
	 * disconnect and the winner text, and loads the two animations the switcher plays each time
	 * its text changes.
	 */
	private ViewGroup initView() {
		headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.ap_listview_header, this, false);
		hasWifiLayout = (LinearLayout) headerView.findViewById(R.id.haswifi);
		shareButton = (TextView) headerView.findViewById(R.id.share);
		connectStateIcon = (ImageView) headerView
				.findViewById(R.id.connect_state);
		connectingProgress = (ProgressBar) headerView
				.findViewById(R.id.connecting_state);
		apNameText = (TextView) headerView.findViewById(R.id.ap_name);

		shareButton.setOnClickListener(this);
		speedText = (TextView) headerView.findViewById(R.id.speed);

		disconnectButton = (TextView) headerView.findViewById(R.id.disconnect);
		disconnectButton.setOnClickListener(this);
		winnerLayout = (LinearLayout) headerView
				.findViewById(R.id.winer_linearlayout);
		winnerSwitcher = (TextSwitcher) headerView
				.findViewById(R.id.winer_message);
		adView = (AdView) headerView.findViewById(R.id.header_adview);
		Animation out = AnimationUtils.loadAnimation(AppManager.getAppContext(),
				R.anim.move_left_out);
		Animation in = AnimationUtils.loadAnimation(AppManager.getAppContext(),
				R.anim.move_right_in);
		winnerSwitcher.setInAnimation(in);
		winnerSwitcher.setOutAnimation(out);
		// The factory builds the switcher's TextViews through makeView. It must be set before
		// showNextWinner calls setText on the switcher.
		winnerSwitcher.setFactory(this);
		winnerSwitcher.setOnClickListener(this);
		return (ViewGroup) headerView;
	}

	public void resetConnectTime() {
		connectStartTime = (long) 0;
	}

	public void logConnection(WifiInfo currentWifiInfo, String ssid,
			String message) {
		if (Logger.isEnabled()) {
			if (ssid.contains("@wifi.id")) {
				ssid = "," + currentWifiInfo.getSSID() + "," + message;
				WifiIdLogin.logSuccess(ssid);
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Called when the Wi-Fi tab is resumed or shown again: redraws the Wi-Fi state and restarts the
	 * winner rotation that the fragment's pause or tab switch stopped.
	 */
	public void onVisible() {
		updateWifiState();
		if (winnerList != null && winnerList.size() != 0) {
			AdTimer.startTimer(messageHandler);
		}
	}

	public void refreshStateFromHandler(Handler handler) {
		updateWifiState();
	}

	/**
	 * Strips quotes from the SSID and looks it up in the share table and the server table. When
	 * neither table has a row, or each has exactly one, the connect dialog opens in hidden mode
	 * instead of sharing. Any other mix uses the share-table cursor, or the server cursor when the
	 * share table is empty. Example: 0 share rows and 2 server rows share from the server row.
	 * Exceptions are printed and swallowed.
	 */
	public void shareWifi(Handler handler, String shareSsid) {
		try {
			String ssid = shareSsid.replace("\"", "");
			Cursor cursor = AppManager.getDatabase().queryRowBySsid(
					DatabaseHelper.sharewifiInfoTable, ssid);
			Cursor server = AppManager.getDatabase().queryRowBySsid(
					DatabaseHelper.serverListTable, ssid);

			// nothing found in either table
			if ((cursor == null || cursor.getCount() == 0)
					&& (server == null || server.getCount() == 0)) {
				ConnectDialogManager dialogManager = new ConnectDialogManager(
						AppManager.getConnectHandler());
				dialogManager.showDialogWithMode(AppManager.getAppContext(), ssid,
						dialogManager.MODE_HIDDEN);

			}
			// exactly one row in each table
			else if ((cursor != null && cursor.getCount() == 1)
					&& (server != null && server.getCount() == 1)) {
				ConnectDialogManager dialogManager = new ConnectDialogManager(
						AppManager.getConnectHandler());
				dialogManager.showDialogWithMode(AppManager.getAppContext(), ssid,
						dialogManager.MODE_HIDDEN);
			}
			else {
				if (cursor == null || cursor.getCount() == 0) {
					cursor = server;
				}

				Toast.makeText(AppManager.getAppContext(), R.string.sharing,
						Toast.LENGTH_LONG).show();

				// The share is committed only when the shared SSID matches the network currently
				// connected. Otherwise share_error follows the sharing toast.
				WifiInfo wifiInfo = AppManager.getWifiAdmin().getConnectionInfo(
						AppManager.getAppContext());
				String shareWifiName = AppManager.getWifiUtils().normalizeSsid(shareSsid);
				String currentWifiName = AppManager.getWifiUtils().normalizeSsid(
						wifiInfo.getSSID());
				// Both names go through normalizeSsid, so the comparison is made on formatted names
				// only.
				if (shareWifiName.equals(currentWifiName)) {
					AppManager.getServerApi().shareWifiCommit(
							AppManager.getConnectHandler(), cursor, wifiInfo);
				} else {
					Toast.makeText(AppManager.getAppContext(), R.string.share_error,
							Toast.LENGTH_LONG).show();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only SSIDs with the wifi-id suffix are timed, and any other SSID resets the clock. Example:
	 * the first call records the start time. A call 35 s later shows the prompt once and resets
	 * the clock to 0, so the next call starts over.
	 */
	public void checkConnectTimeout(String ssid) {
		// checking timeout of connect
		if (ssid.contains(AppConstants.wifiIdSuffix)) {
			if (connectStartTime == 0) {
				connectStartTime = System.currentTimeMillis();
			}
			Logger.log("connecting time = "
					+ (System.currentTimeMillis() - connectStartTime));
			// The 60 s test comes first, so a call more than 60 s after the start resets the clock
			// without showing a prompt.
			if (System.currentTimeMillis() - connectStartTime > 60 * 1000) {
				resetConnectTime();
			} else if (System.currentTimeMillis() - connectStartTime > 30 * 1000) {
				if (connectingDialog == null) {
					connectingDialog = new DisconnectPromptDialog(
							AppManager.getAppContext(), AppConstants.wifiIdSuffix);
					connectingDialog.show();
					resetConnectTime();
				}
			}
		} else {
			connectStartTime = (long) 0;
		}
	}

	public void refreshState(boolean isRecordLog) {
		updateWifiState();
	}

	/**
	 * The close_gprs preference defaults to false. Only when it is true does a connected Wi-Fi
	 * state turn mobile data off, through updateWifiState's connected branch.
	 */
	public void closeGprsIfNeeded() {
		if (AppManager.getPreferences().getBoolean(
				"close_gprs", false)) {
			AppManager.getWifiAdmin().setMobileDataEnabled(
					AppManager.getAppContext(), false);
		}
	}

	/**
	 * A null SSID from getSsid means disconnected. A non-null SSID counts as connected only if
	 * isWifiConnected agrees; otherwise it is treated as still connecting. Any exception is
	 * printed, and the header keeps whatever it showed before.
	 */
	public void updateWifiState() {
		try {
			if (context == null) {
				context = AppManager.getAppContext();
			}
			WifiInfo currentWifiInfo = AppManager.getWifiAdmin()
					.getConnectionInfo(AppManager.getAppContext());
			String currentSsid = AppManager.getWifiUtils()
					.getSsid(currentWifiInfo);
			if (currentSsid != null) {

				setConnected(true);

				// if connect
				if (AppManager.getWifiAdmin().isWifiConnected(
						AppManager.getAppContext())) {
					logConnection(currentWifiInfo, currentSsid, "connected");
					shareButton.setVisibility(View.VISIBLE);
					disconnectButton.setVisibility(View.VISIBLE);
					String preName = context.getResources().getString(
							R.string.connect_pre);
					apNameText.setText(preName + " " + currentSsid);
					Logger.log("wifi state connected");
					connectStateIcon.setVisibility(View.GONE);
					connectingProgress.setVisibility(View.GONE);
					updateShareButton();
					resetConnectTime();
					closeGprsIfNeeded();
					// A session speed already stored by setSpeed is shown again and the tester is
					// cancelled. With no session, a new speed test is started.
					if (AppConstants.getCurrentSession() == null) {
						AppManager.getSpeedTester(AppManager.getAppContext()).start();
					} else {
						AppManager.getSpeedTester(AppManager.getAppContext())
								.cancel();
						setSpeed(AppConstants.getCurrentSession());
					}
				} else {// if connecting
					shareButton.setVisibility(View.GONE);
					disconnectButton.setVisibility(View.GONE);
					connectStateIcon.setVisibility(View.GONE);
					connectingProgress.setVisibility(View.VISIBLE);
					String preName = context.getResources().getString(
							R.string.connecting_pre);
					apNameText.setText(preName + " " + currentSsid);
					Logger.log("wifi state connecting ="+ currentSsid);
					logConnection(currentWifiInfo, currentSsid, "connecting");
					speedText.setText("");
					// Each connecting refresh feeds the timeout check. resetConnecting clears the
					// session speed, so the next successful connect starts a new test.
					checkConnectTimeout(currentSsid);
					resetConnecting();
					AppManager.getSpeedTester(AppManager.getAppContext())
							.resetState();
				}
			} else {// if disconnect

				setConnected(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetConnecting() {
		AppConstants.setCurrentSession(null);
		if (speedText != null) {
			speedText.setText("");
		}
		AppManager.getSpeedTester(AppManager.getAppContext()).cancel();
	}

	public void showDisconnected() {
		shareButton.setVisibility(View.GONE);
		disconnectButton.setVisibility(View.GONE);
		connectingProgress.setVisibility(View.GONE);
		connectStateIcon.setVisibility(View.VISIBLE);
		apNameText.setText(R.string.disconnect_context);
		resetConnecting();

	}

	/**
	 * Uses the same isSharedWifi test as the share click, so the label (labby or share) matches
	 * what a tap will do.
	 */
	public void updateShareButton() {
		// Set the right button for it
		if (AppManager.getWifiAdmin().isSharedWifi(
				AppManager.getAppContext(),
				AppManager.getWifiAdmin().getConnectionInfo(
						AppManager.getAppContext()))) {
			shareButton.setText(R.string.labby);
		} else {
			shareButton.setText(R.string.share);
		}
	}

	/**
	 * Asks AdTimer to deliver code 231, which messageHandler turns into showAd.
	 */
	public void scheduleAdSwitch() {
		AdTimer.startTimerForMessage(messageHandler, 231);
	}

	/**
	 * Makes the same AdTimer.startTimer call on messageHandler as onVisible and setWinnerList.
	 */
	public void cancelAdSwitch() {
		AdTimer.startTimer(messageHandler);
	}

	/**
	 * Public, and read by onVisible, which restarts the rotation only when the list is non-empty.
	 */
	public int winnerIndex = 0;
	public List<Payload> winnerList = new ArrayList<Payload>();

	/**
	 * Shows one list entry per call and hides the ad. winnerIndex wraps to 0 once it reaches the
	 * size, so it stays valid after a shorter list replaces the old one. Example: with size 3 the
	 * entries shown are 0, 1, 2, 0.
	 */
	public void showNextWinner() {
		try {
			if (winnerSwitcher != null) {
				if (winnerList != null && winnerList.size() != 0) {
					if (winnerLayout != null) {
						if (adView != null) {
							adView.setVisibility(View.GONE);
						}
						winnerLayout.setVisibility(View.VISIBLE);
						if (winnerIndex >= winnerList.size()) {
							winnerIndex = 0;
						}
						winnerSwitcher.setText(winnerList.get(winnerIndex).text);
						winnerIndex++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the winner banner and shows the ad view, building and loading a new AdRequest on every
	 * call.
	 */
	public void showAd() {
		if (winnerLayout != null) {
			winnerLayout.setVisibility(View.GONE);
		}
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Built with no Looper, so it runs on the thread that constructs the header. Message 230 shows
	 * the next winner text and 231 shows the ad; other codes are ignored.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 230:
				showNextWinner();
				break;
			case 231:
				showAd();
				break;
			}

		}
	};

	static int initialCount = 1;

	@Override
	public View makeView() {
		TextView tv = new TextView(AppManager.getAppContext());
		tv.setTextSize(16);
		tv.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(params);
		
		return tv;
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.winer_message:
			MessageSender.send(
					AppManager.getMainHandler(),
					5, null);
			break;
		// On a network that is already shared, this sends message 5 to the AP activity, as tapping
		// the winner message does. Otherwise it shares the current SSID without quotes, or shows
		// share_error when the Wi-Fi info or SSID is null. The event is tracked either way.
		case R.id.share:
			if (AppManager.getWifiAdmin().isSharedWifi(
					AppManager.getAppContext(),
					AppManager.getWifiAdmin().getConnectionInfo(AppManager.getAppContext()))) {
				MessageSender.send(
						AppManager.getMainHandler(),
						5, null);
			} else {
				WifiInfo currentWifiInfo = AppManager.getWifiAdmin()
						.getConnectionInfo(AppManager.getAppContext());
				if (currentWifiInfo == null || currentWifiInfo.getSSID() == null) {
					// check wifi information failed and cannot share it
					Toast.makeText(AppManager.getAppContext(),
							R.string.share_error, Toast.LENGTH_SHORT).show();
				} else {
					// The SSID is unquoted here and shareWifi strips quotes again, so either form
					// reaches the table lookup the same way.
					shareWifi(handler,
							currentWifiInfo.getSSID().replace("\"", ""));
				}
			}
			AppManager.trackEvent("Analytics",
					"onclicksharewifi", "Analytics");
			break;
		// The disconnect waits on the dialog. disconnectCallback performs it only when the user
		// confirms.
		case R.id.disconnect:
			AppManager.trackEvent("Analytics",
					"onclickdisablewifi", "Analytics");
			DisconnectDialog disconnect = new DisconnectDialog(AppManager.getAppContext());
			disconnect.setCallback(disconnectCallback);
			disconnect.show();
			break;
		default:
			break;
		}
	}

	/**
	 * On confirm, it drops the Wi-Fi connection, sends code 60 to the connect handler and redraws
	 * the disconnected layout at once.
	 */
	DisconnectCallback disconnectCallback = new DisconnectCallback() {
		@Override
		public void onConfirm() {
			AppManager.getWifiAdmin().disconnect(
					AppManager.getAppContext());
			MessageSender.send(AppManager.getConnectHandler(),
					60, null);
			setConnected(false);
		}
	};

	/**
	 * Stores the speed as the current session only while Wi-Fi is connected, so updateWifiState
	 * can show it again without retesting. Otherwise the text is cleared and the session is left
	 * unchanged. Example: speed "2.1 Mbps" is shown as the speed label followed directly by "2.1
	 * Mbps", with no space added.
	 */
	public void setSpeed(String speed) {
		if (AppManager.getWifiAdmin().isWifiConnected(context)) {
			if (speedText != null) {
				AppConstants.setCurrentSession(speed);
				String preName = context.getResources().getString(
						R.string.speed);
				speedText.setText(preName + speed);
			}
		} else {
			if (speedText != null) {
				speedText.setText("");
			}
		}
	}

	/**
	 * A null or empty list is ignored and the previous list kept. A new list restarts the timer
	 * but leaves winnerIndex as is, and showNextWinner wraps it.
	 */
	public void setWinnerList(List<Payload> list) {
		Logger.log("winner setlist");
		if (list != null && list.size() != 0) {
			winnerList = list;
			AdTimer.startTimer(messageHandler);
		}
	}

	/**
	 * Does nothing when the layout is missing. The false branch also logs and calls
	 * showDisconnected, which hides share and disconnect, shows the disconnected icon and text,
	 * and clears the session speed.
	 */
	public void setConnected(boolean connected){
	      if (hasWifiLayout !=null) {
	       if (connected){
	    	   hasWifiLayout.setVisibility(View.VISIBLE);
		       }else{
		    	  hasWifiLayout.setVisibility(View.VISIBLE);
		    	  Logger.log("wifi state disconnect");
		    	  showDisconnected();
		       }
     }
}
	

}
