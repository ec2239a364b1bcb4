/*
 * Runs the app's main screen: a three-page tab pager with a left drawer, plus one Handler that
 * receives integer-coded messages from request managers, background threads and helpers, and
 * routes each code to a parser or a UI action. Network replies arrive as JSON strings in msg.obj
 * and are checked against a success code before being used or written to shared preferences. Ad
 * images are downloaded on worker threads, recorded under a preference key of id plus file suffix,
 * and shown later from local storage in a dialog. onCreate must register the context, activity and
 * handler with AppManager before anything else, and build the views before any handler code that
 * touches them. Static fields carry download timings, the event-download state and the live
 * instance between threads and callers.
 */
package com.ralletec.wifishareV2;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ralletec.ad.AdDialog;
import com.ralletec.ad.AdItem;
import com.ralletec.activity.CheckInSevenActivity;
import com.ralletec.activity.CustomizeSettingsActivity;
import com.ralletec.activity.FAQActivity;
import com.ralletec.activity.MaskActivity;
import com.ralletec.activity.MyQuestionActivity;
import com.ralletec.activity.NoviceTutorialActivity;
import com.ralletec.activity.ShareWifiListActivity;
import com.ralletec.activity.UserInfoActivity;
import com.ralletec.adapter.FragmentListAdapter;
import com.ralletec.fragment.ConnectFragment;
import com.ralletec.fragment.NestRadioGroup;
import com.ralletec.fragment.OnlineFragment;
import com.ralletec.fragment.ShopFragment;
import com.ralletec.model.DeviceAccount;
import com.ralletec.progressDialog.DeviceChoiceDialog;
import com.ralletec.progressDialog.NoticeDialog;
import com.ralletec.service.StartupThread;
import com.ralletec.service.SystemWifiStateListener;
import com.ralletec.share.ShareHelper;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CheckInCongratsDialog;
import com.ralletec.utils.CheckInDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ImageStorage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.view.UnScrollableViewpager;
import com.ralletec.widget.CircleImgHead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tab fragments and drawer and handles its own tab clicks. Most work runs on the main
 * thread through the handler field, while image downloads and the foreground check run on
 * short-lived threads.
 */
public class MainActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * One shared toast that showNetworkToast reuses, so a new network result replaces the text on
	 * screen instead of queuing another toast.
	 */
	public static Toast networkToast = null;
	private DrawerLayout drawer;
	private LinearLayout leftDrawer;

	/**
	 * Set in onCreate and returned by getInstance, so it points at the most recently created
	 * instance even if that instance has finished.
	 */
	private static MainActivity instance;

	private NestRadioGroup tabGroup;
	private UnScrollableViewpager viewPager;
	/**
	 * Built in initViews in the order nearby, lobby, mine, so pager indexes 0, 1 and 2 always mean
	 * those three fragments.
	 */
	private ArrayList<Fragment> fragments;
	NoticeDialog noticeDialog;
	private ConnectFragment nearbyFragment;
	private OnlineFragment lobbyFragment;
	private ShopFragment mineFragment;
	/**
	 * Created at most once per activity in showMaskAd, and showMaskAd does nothing while it is
	 * non-null, so later calls never build or show a second ad dialog.
	 */
	AdDialog adCarousel = null;

	/**
	 * Held so onDestroy can unregister the same receiver object that registerWifiReceiver
	 * registered.
	 */
	private SystemWifiStateListener wifiStateListener = null;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker;

	TextView midText, nameText;
	LoginButton loginButton;
	CircleImgHead userPic;

	public static boolean pendingFlag = false;
	/**
	 * 0 when no event-image download is running, 1 while one is; dealDownloadEvent sets 1 and the
	 * download thread sets 0 again when it ends.
	 */
	public static int downloadEventState = 0;
	/**
	 * Written by downloadImage on its worker thread and read by showAdIfQuick; both start at the
	 * class-load time, so their difference is 0 until a download runs.
	 */
	public static Long startDownloadTime = System.currentTimeMillis();
	public static Long endDownloadTime = System.currentTimeMillis();

	CheckInCongratsDialog treasureDialog;
	DeviceChoiceDialog accountDialog;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Codes not listed fall through to the empty default.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int message_what = msg.what;
			Logger.log("handlemessage " + message_what);
			switch (message_what) {
			// Posted by downloadImage after an ad image is saved; the ad is shown only if that
			// download was fast enough.
			case 58:
				showAdIfQuick();
				break;
			case 123123:
				Logger.log("mask_ad connect");
				// Takes the window out of full screen and reapplies the status bar style.
				setFullScreen(false);
				AppManager.getCommonUtils().applyStatusBar(MainActivity.this);
				break;
			case 40:
				openTreasureBox(msg.obj);
				break;

			case 30:
				dealWifiIdList(msg.obj);
				break;

			// Reply to the quick login started in handleExtras. Login data is stored first so
			// dealGcm can append the user id and session to event URLs.
			case 218:
				Logger.log("dealgcm");
				AppManager.getUserManager().handleLoginResponse(msg.obj,
						CommitMessage.QUICKLOGIN);
				dealGcm(gcmExtras);
				break;

			case 24:
				// Stores the quick-login reply and then starts a wifi id sync whose replies go to
				// the handler kept by AppManager.
				AppManager.getUserManager().handleLoginResponse(msg.obj,
						CommitMessage.QUICKLOGIN);

				AppManager.getUserManager().syncWifiId(
						AppManager.getMainHandler());
				break;
			case 229:
				AppManager.getUserManager().handleLoginResponse(msg.obj,
						CommitMessage.QUICKLOGIN);
				// The sign-in status reply to this request comes back as code 66 and is handled by
				// dealSignIn.
				AppManager.getRequestManager().getPerSignMessage(handler, 66);
				AppManager.getUserManager().syncWifiId(
						AppManager.getMainHandler());
				break;
			case 66:
				dealSignIn(msg.obj);
				break;
			case 228:
				// Asks for a fresh ad list and, without waiting for it, shows whatever ads are
				// already stored locally.
				AppManager.getRequestManager().reqAd(
						AppManager.getMainHandler());

				showMaskAd();

				break;
			case 65:
				// Saves the login reply without the follow-up steps that the 24 and 229 cases run.
				AppManager.getUserManager().saveLoginResponse(msg.obj,
						CommitMessage.QUICKLOGIN, false);
				break;
			case 90:
				hideTabs();
				break;

			case 206:
				showNetworkToast(msg.obj);
				break;

			case 1:
				// Code 1 selects the third tab; index 2 is the mine fragment given the order set
				// up in initViews.
				closeDrawer();
				RadioButton button = (RadioButton) findViewById(R.id.mine);
				button.setChecked(true);
				viewPager.setCurrentItem(2);
				break;
			case 5:
				closeDrawer();
				RadioButton lobbyButton = (RadioButton) findViewById(R.id.lobby);
				if (lobbyButton != null)
					lobbyButton.setChecked(true);
				viewPager.setCurrentItem(1);
				// Calls the fragment's onResume directly so the lobby page reloads its content
				// even though the fragment lifecycle has not changed.
				if (lobbyFragment != null)
					lobbyFragment.onResume();
				break;
			case 103:
				// drawer is null when initViews never ran, for example when onCreate took the
				// first-start branch, so the layout is inflated here and onResume is called before
				// the drawer is looked up.
				if (drawer == null) {
					setContentView(R.layout.base_tab_activity_layout);
					setFullScreen(false);
					AppManager.getCommonUtils().applyStatusBar(MainActivity.this);
					onResume();
					drawer = (DrawerLayout) findViewById(R.id.main_drawer);
				}
				drawer.openDrawer(leftDrawer);
				break;

			case 204:
				closeDrawer();
				// Passes msg.obj to the mine fragment and refreshes it without switching tabs.
				if (mineFragment != null) {
					mineFragment.setVisible(true);
					mineFragment.setArgs(msg.obj);
					mineFragment.onResume();
				}
				break;

			case 205:
				closeDrawer();
				RadioButton nearbyButton = (RadioButton) findViewById(R.id.nearby);
				nearbyButton.setChecked(true);
				viewPager.setCurrentItem(0);
				break;

			case 202:
				closeDrawer();
				RadioButton mineButton = (RadioButton) findViewById(R.id.mine);
				// Starts MainActivity again through openActivity and then points this instance at
				// the mine page with the given arguments.
				relaunch();
				if (mineFragment != null) {
					mineFragment.setVisible(true);
					mineFragment.setArgs(msg.obj);
				}
				if (mineButton != null)
					mineButton.setChecked(true);
				viewPager.setCurrentItem(2);
				break;
			case 211:
				if (lobbyFragment != null) {
				}
				break;

			case 80:
				// arg1 is 0 for a connected state; any other value builds the disconnected
				// notification.
				updateNotification(msg.arg1);
				break;

			case 22:
				// Only dismisses the dialog; adCarousel keeps its reference, so showMaskAd will
				// not show ads again from this instance.
				if (adCarousel != null)
					adCarousel.dismiss();
				break;
			case 20:
				dealFacebookBind(msg.obj);
				// Runs after the bind reply is handled, so the drawer shows the new login state.
				refreshUserInfo();
				break;

			case 89:
				showTabs();
				break;

			case 219:
				hideTabs();
				break;

			case 220:
				showTabs();
				break;

			case 73:
				downloadAds(msg.obj);
				break;
			case 216:
				dealAccounts(msg.obj);
				break;
			case 217:
				dealWifiIdUsed(msg.obj);
				break;
			case 26:
				dealDownloadEvent(msg.obj);
				break;
			case 9999:
				// msg.obj must be non-null, because its toString text becomes the toast message.
				Toast.makeText(MainActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the Notification first and then sets its public icon, ticker, content view and intent
	 * fields directly. Cancelling and re-posting under the fixed notificationId keeps a single
	 * wifi notification that is replaced on each update.
	 */
	private void updateNotification(int i) {
		WifiInfo connectInfo = AppManager.getWifiHelper().getConnectionInfo(
				AppManager.getContext());
		// The SSID text is shown only in the connected layout; the disconnected layout shows a
		// fixed string instead.
		String status = AppManager.getCommonUtils().getSsid(connectInfo);
		// 0: connected, otherwise disconnected
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				AppManager.getContext());
		Notification notification = builder.build();

		final Intent intent = new Intent(this, MainActivity.class);

		RemoteViews remoteViews = null;
		if (i == 0) {
			notification.icon = R.drawable.icon;

			remoteViews = new RemoteViews(getPackageName(),
					R.layout.layout_connected_notification);
			notification.tickerText = getResources().getString(
					R.string.conect_wifi_notifi_message);
			remoteViews.setTextViewText(R.id.notification_txt, status);
			remoteViews.setImageViewResource(R.id.notification_img,
					R.drawable.icon);

		} else {
			notification.icon = R.drawable.icon_gray;

			remoteViews = new RemoteViews(getPackageName(),
					R.layout.layout_connected_notificationdis);
			notification.tickerText = getResources().getString(
					R.string.conect_wifi_notifi_message_off);
			remoteViews.setTextViewText(R.id.notification_txt, getResources()
					.getString(R.string.conect_wifi_notifi_message_off));
			remoteViews.setImageViewResource(R.id.notification_img,
					R.drawable.icon_gray);

		}

		notification.contentView = remoteViews;
		// The same fixed id serves as the PendingIntent request code, and FLAG_UPDATE_CURRENT
		// updates any existing PendingIntent with that code instead of creating another.
		notification.contentIntent = PendingIntent.getActivity(
				AppManager.getContext(), notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setAutoCancel(false);

		NotificationManager mNotificationManager = (NotificationManager) AppManager
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
		mNotificationManager.notify(notificationId, notification);

	}

	/**
	 * true sets both the fullscreen and no-limits window flags and false clears both, so the two
	 * always change together.
	 */
	private void setFullScreen(boolean flag) {
		if (flag) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public static MainActivity getInstance() {
		return instance;
	}

	private void initStub() {
	}

	/**
	 * Expects retobj to be a string that holds a JSON array. For each ad, the local key is the ad
	 * id plus the URL suffix from the last dot: id 12 with file "a/b.png" gives "12.png". Only ads
	 * without a stored true flag under that key are downloaded, and the full list is saved whether
	 * or not the downloads succeed.
	 */
	private void downloadAds(Object obj) {

		String re = (String) obj;
		try {
			JSONObject messageObj = new JSONObject(re);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONArray adsObj = new JSONArray(
						messageObj.getString(CommitMessage.M_RETOBJ));

				for (int i = 0; i < adsObj.length(); i++) {
					JSONObject obj1 = adsObj.getJSONObject(i);
					int aduid = obj1.getInt(CommitMessage.M_AD_ID);
					String pic = obj1.getString(CommitMessage.M_AD_FILE_URI);
					String url = ServerUrls.imageBaseUrl + pic;
					// A URL with no dot makes lastIndexOf return -1 and substring throw; the catch
					// below then ends the loop and the list is not saved.
					String suffixStr = url.substring(url.lastIndexOf("."),
							url.length());
					Logger.log("isExist ad111");
					boolean isExist = AppManager.getPreferences().getBoolean(
							aduid + suffixStr, false);

					if (!isExist) {
						downloadImage(url, aduid + suffixStr);
					}

				}

				saveAdList(adsObj);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows ads only from local data: the list saved by saveAdList, filtered to entries whose
	 * image is both flagged and present on disk and whose expiry is still ahead. Entries not
	 * flagged start a download, and each successful download posts code 58, which can bring the
	 * flow back here.
	 */
	private void showMaskAd() {

		Logger.log("mask_ad ss");

		String infoTag = getIntent().getStringExtra("language_tag");

		// Skips ads only when the launching intent carries language_tag equal to
		// "language_tag_value"; a missing extra or any other value allows them.
		if (infoTag == null
				|| (infoTag != null && !infoTag.equals("language_tag_value"))) {
			if (adCarousel == null) {
				try {

					if (ImageStorage.fileExists(ImageStorage.adDirectory)) {

						JSONArray normalAds = new JSONArray(AppManager
								.getPreferences().getString(CommitMessage.M_AD));
						ArrayList<AdItem> localAppImageUrlList = new ArrayList<AdItem>();

						for (int i = 0; i < normalAds.length(); i++) {
							JSONObject obj = normalAds.getJSONObject(i);
							int aduid = obj.getInt(CommitMessage.M_AD_ID);
							String pic = obj
									.getString(CommitMessage.M_AD_FILE_URI);
							String url = ServerUrls.imageBaseUrl + pic;

							String suffixStr = url.substring(
									url.lastIndexOf("."), url.length());

							int adviewtype = obj
									.getInt(CommitMessage.M_AD_ACTION_TYPE);

							Logger.log("isExist ad");
							boolean isExist = AppManager.getPreferences()
									.getBoolean(aduid + suffixStr, false);
							// A stored flag whose file has since been deleted neither shows the ad
							// nor starts a new download.
							if (isExist) {
								String adurl = obj
										.getString(CommitMessage.M_AD_URL);
								long curhours = System.currentTimeMillis();
								Long endhours = obj
										.getLong(CommitMessage.M_AD_EXPIRE_TIME);

								boolean isExist1 = ImageStorage
										.fileExists(ImageStorage.adDirectory + "/"
												+ aduid + suffixStr);

								Logger.log("isExist=" + isExist1 + ",path="
										+ ImageStorage.adDirectory + "/" + aduid
										+ suffixStr);

								// The expiry is compared with currentTimeMillis, so it is treated
								// as epoch milliseconds: an expiry 5000 ms from now gives 5000 > 0
								// and the ad is kept.
								if (endhours - curhours > 0 && isExist1) {
									localAppImageUrlList.add(new AdItem(
											ImageStorage.adDirectory + "/" + aduid
													+ suffixStr, adurl, "",
											adviewtype));
								}
							}

							else {
								downloadImage(url, aduid + suffixStr);
							}
						}
						// No dialog is created when no ad passes the checks, so adCarousel stays
						// null and a later call can try again.
						if (localAppImageUrlList.size() != 0) {
							if (adCarousel == null)
								adCarousel = new AdDialog(this,
										localAppImageUrlList);
							adCarousel.show();
						}

					}

				} catch (Exception e0) {
					e0.printStackTrace();
				}
			}
		}
	}

	/**
	 * Switches the drawer header between the Facebook id text and the login button. The id line is
	 * written only when a user id exists, so an earlier value stays on screen otherwise.
	 */
	private void refreshUserInfo() {

		if (AppManager.getUserManager().isLoggedIn()) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(AppManager.getUserManager().getFacebookId());
			loginButton.setVisibility(View.GONE);
		} else {
			nameText.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		}
		if (AppManager.getUserManager().getUserId() != null)
			midText.setText("ID: " + AppManager.getUserManager().getUserId());
	}

	/**
	 * Uses user_icon.jpg in picDir when it decodes. A decode failure falls back to the default
	 * avatar, and a toast is shown first when free storage is under 200 KB.
	 */
	private void loadUserIcon() {
		Bitmap bitmap = null;
		if (ImageStorage.fileExists(AppConstants.picDir)) {
			try {
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(AppConstants.picDir
							+ "/user_icon.jpg");
					if (bitmap != null) {
						userPic.setImgHead(bitmap);
					} else {
						if (AppManager.getCommonUtils().getAvailableStorageKb() < 200) {
							Toast.makeText(MainActivity.this,
									R.string.memory_is_full,
									Toast.LENGTH_SHORT).show();
						}
						userPic.setImgHead(R.drawable.default_avatar);
					}
				}
			} catch (Exception e) {
				userPic.setImgHead(R.drawable.default_avatar);
				e.printStackTrace();
			}
		} else {
			userPic.setImgHead(R.drawable.default_avatar);
		}
	}

	/**
	 * Does nothing when the drawer has not been inflated or is already closed.
	 */
	private void closeDrawer() {

		try {

			if (drawer != null && drawer.isDrawerOpen(leftDrawer))
				drawer.closeDrawer(leftDrawer);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the cached ad only when the last recorded download took under 10000 ms. For example,
	 * start 5000 and end 12000 give 7000, which passes. The top activity must also be the
	 * invitation screen, this activity, or a class outside the "com.ralletec" prefix, and the
	 * pager must not be on page 1.
	 */
	private void showAdIfQuick() {

		try {

			// Uses the CommonUtils version of the lookup, not this class's method. A null result
			// makes contains throw, and the catch below skips the ad.
			String topname = AppManager.getCommonUtils().getTopActivityName(
					MainActivity.this);

			Logger.log("startDownloadTime = " + startDownloadTime
					+ ",endDownloadTime=" + endDownloadTime + ",total = "
					+ (endDownloadTime - startDownloadTime) + "," + topname);

			Logger.log("startDownloadTime pager= "
					+ viewPager.getCurrentItem());

			if ((endDownloadTime - startDownloadTime) < 10000) {

				if ((topname.contains(invitationActivityName)
						|| topname.contains(mainActivityName) || !topname
							.contains("com.ralletec"))) {

					if (viewPager.getCurrentItem() != 1) {
						showMaskAd();
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Reads only the first running task. A null list gives null, but an empty list makes get(0)
	 * throw. Since Android 5.0, getRunningTasks returns only the caller's own tasks.
	 */
	public String getTopActivityName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			return f.getClassName();
		} else
			return null;
	}

	/**
	 * Registers on AppManager's context, which onCreate sets to this activity before this method
	 * runs. The extra string actions are the network-state, scan-results, supplicant-state and
	 * connectivity broadcasts.
	 */
	public void registerWifiReceiver() {
		Context mContext = AppManager.getContext();
		wifiStateListener = new SystemWifiStateListener();
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(wifiStateListener, filter);
	}

	/**
	 * Push extras held until the quick-login reply arrives as code 218, when dealGcm reads them.
	 */
	public Bundle gcmExtras;

	/**
	 * Stores the extras and starts a quick login whose reply comes back as handler code 218.
	 */
	public void handleExtras(Bundle intent) {
		gcmExtras = intent;
		AppManager.getUserManager().quickLoginWithCode(handler, 218, 45);
	}

	/**
	 * Shared by updateNotification for the notify id and the PendingIntent request code.
	 */
	private final int notificationId = 1518;

	/**
	 * Checked in insertion order on each back-key release; the first listener that returns true
	 * consumes the key. No method removes entries.
	 */
	private ArrayList<BackKeyListener> backKeyListeners = new ArrayList<BackKeyListener>();

	public interface BackKeyListener {

		boolean handleBackKey(KeyEvent event);

	}

	public void addBackKeyListener(BackKeyListener listener) {
		backKeyListeners.add(listener);
	}

	/**
	 * On success, shows the congratulations dialog with pointAward and honorAward (null when
	 * absent) after disabling the check-in days if a CheckInDialog is attached. On a failed code
	 * or any parse error, requests ads and shows the cached ones instead.
	 */
	public void openTreasureBox(Object obj) {
		try {
			JSONObject messageObj = new JSONObject((String) obj);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {

				JSONObject jsonobj = messageObj
						.getJSONObject(CommitMessage.M_RETOBJ);

				String golds = jsonobj.getString("pointAward");

				String honors = null;
				if (jsonobj.has("honorAward"))
					honors = jsonobj.getString("honorAward");

				if (treasureListener != null) {
					treasureListener.disableDays();
				}
				treasureDialog = new CheckInCongratsDialog(MainActivity.this,
						handler, golds, honors);
				treasureDialog.show();
			} else {
				Logger.log("mask_ad  fail I am error openTreasureBox");
				AppManager.getRequestManager().reqAd(
						AppManager.getMainHandler());
				showMaskAd();
			}
		} catch (Exception e) {

			Logger.log("mask_ad I am error openTreasureBox2222");

			e.printStackTrace();

			AppManager.getRequestManager().reqAd(AppManager.getMainHandler());
			showMaskAd();
		}
	}

	/**
	 * Any string containing "http" sets AppConstants.flag and is stored whole in
	 * AppConstants.sessionId. A null or non-http value leaves both unchanged.
	 */
	public void setExternalUrl(String flag) {
		Logger.log("SetIsExternalFrom url====" + flag);
		if (flag != null && flag.contains("http")) {
			Logger.log("SetIsExternalFrom url====");
			AppConstants.flag = true;
			AppConstants.sessionId = flag;
		}
	}

	/**
	 * Reads the whole response into memory in 1024-byte chunks on a new thread and saves it as a
	 * bitmap under path. Only a successful save sets the preference flag keyed by path and posts
	 * code 58. Failures are only printed, so the image is fetched again the next time an ad list
	 * is handled.
	 */
	public void downloadImage(final String url, final String path) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				URL urls;
				HttpURLConnection connection;
				InputStream is;
				ByteArrayOutputStream out = null;
				try {

					urls = new URL(url);
					out = new ByteArrayOutputStream();

					// The start and end times are static and shared, so with parallel downloads
					// showAdIfQuick sees whichever thread wrote last.
					startDownloadTime = System.currentTimeMillis();
					byte[] buffer = new byte[1024];
					int len;
					connection = (HttpURLConnection) urls.openConnection();
					is = connection.getInputStream();
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}

					endDownloadTime = System.currentTimeMillis();

					byte[] data = out.toByteArray();
					Logger.log("--------------------xxxx-" + data.length);

					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					boolean ret = ImageStorage.saveAdImage(bitmap, path);
					Logger.log("isExist ret =" + ret + ",path = " + path);

					if (ret) {
						AppManager.getPreferences().putBoolean(path, true);
						MessageSender.send(handler, 58, null);
					}

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	/**
	 * Stores the raw array under M_AD; showMaskAd parses this same string back.
	 */
	public void saveAdList(JSONArray adsObj) {

		AppManager.getPreferences().putString(CommitMessage.M_AD,
				adsObj.toString());
	}

	public String getAppPackage(Context context) {
		return context.getPackageName();
	}

	/**
	 * Logs the Base64 of the SHA-1 digest of each signing certificate, the key-hash form that
	 * Facebook login setup uses.
	 */
	public void printKeyHash() {
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest message = MessageDigest.getInstance("SHA");
				message.update(signature.toByteArray());
				Logger.log("KeyHash:"
						+ Base64.encodeToString(message.digest(), Base64.DEFAULT));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "event" shares the URL with the user id and session appended, using "?" or "&" depending on
	 * whether a query already exists. For example, "/e?x=1" with id 7 and session s becomes
	 * "/e?x=1&MID=7&sessionId=s". "wifi" and "personal" switch tabs through codes 205 and 1. A
	 * null bundle or message throws and is swallowed.
	 */
	public void dealGcm(Bundle msg) {

		try {
			String gcmMesageType = msg.getString("message");
			if (gcmMesageType.equals("event")) {
				String title = msg.getString("title");
				String url = msg.getString("url");

				if (AppManager.getUserManager().getUserId() != null) {
					Logger.log("dealGcm url = " + url);
					if (url.contains("?")) {
						url = url + "&MID=" + AppManager.getUserManager().getUserId()
								+ "&sessionId="
								+ AppManager.getUserManager().getSessionId();
					} else {
						url = url + "?MID=" + AppManager.getUserManager().getUserId()
								+ "&sessionId="
								+ AppManager.getUserManager().getSessionId();
					}
					Logger.log("dealGcm url 2= " + url);

				}

				ShareHelper.sendShare(url, title);
			} else if (gcmMesageType.equals("wifi")) {

				MessageSender.send(handler, 205, null);

			} else if (gcmMesageType.equals("personal")) {

				MessageSender.send(handler, 1, null);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Stores the sign-in streak, season status, point award and optional honor award in
	 * preferences. Ads are shown only when todayStatus is true, or when the reply fails or cannot
	 * be parsed.
	 */
	public void dealSignIn(Object obj) {
		try {
			JSONObject messageObj = new JSONObject((String) obj);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {

				JSONObject treasureObj = messageObj
						.getJSONObject(CommitMessage.M_RETOBJ);

				JSONObject pointAward = treasureObj
						.getJSONObject("pointAward");

				Boolean seasonStatus = treasureObj
						.getBoolean("seasonStatus");

				Boolean todayStatus = treasureObj
						.getBoolean("todayStatus");

				if (treasureObj.has("honorAward")) {
					JSONObject honorAward = treasureObj
							.getJSONObject("honorAward");
					AppManager.getPreferences().putString("honorAward",
							honorAward.toString());
				}

				// For example, 9 becomes 2, while 14 and 0 both become 7.
				int signContinues = treasureObj.getInt("signContinues");

				// map the streak onto a 1..7 day cycle
				if (signContinues == 0 || signContinues % 7 == 0)
					signContinues = 7;
				else {
					signContinues = signContinues % 7;
				}

				AppManager.getPreferences().putInt("signContinues",
						signContinues);
				AppManager.getPreferences().putBoolean("seasonStatus",
						seasonStatus);
				AppManager.getPreferences().putString("pointAward",
						pointAward.toString());

				if (todayStatus) {
					AppManager.getRequestManager().reqAd(
							AppManager.getMainHandler());
					showMaskAd();
				}

			} else {
				Logger.log("mask_ad  fail I am error openTreasureBox");
				AppManager.getRequestManager().reqAd(
						AppManager.getMainHandler());
				showMaskAd();
			}
		} catch (Exception e) {

			Logger.log("mask_ad I am error openTreasureBox2222");

			e.printStackTrace();
			AppManager.getRequestManager().reqAd(AppManager.getMainHandler());
			showMaskAd();
		}
	}

	/**
	 * Fetches each event image on one background thread, naming it eventMessageKey + petid +
	 * suffix. It downloads when the file is missing or its preference flag is unset, and only a
	 * successful save registers the event. One try wraps the whole loop, so the first failure
	 * skips all remaining events.
	 */
	public void downloadEventImages(final JSONArray eventObj) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				URL urls;
				HttpURLConnection connection;
				InputStream is;
				String pic, url;
				ByteArrayOutputStream out = null;
				try {
					for (int i = 0; i < eventObj.length(); i++) {
						JSONObject obj = eventObj.getJSONObject(i);
						int petid = obj.getInt("petid");
						pic = obj.getString("eventImage");

						// Event images come from serverBaseUrl, while ad images use imageBaseUrl.
						url = ServerUrls.serverBaseUrl + pic;
						String suffixStr = url.substring(url.lastIndexOf("."),
								url.length());
						String imgName = AppConstants.eventMessageKey + petid
								+ suffixStr;
						boolean isExist = ImageStorage.fileExists(ImageStorage.eventDirectory
								+ "/" + imgName);
						boolean downloadRet = AppManager.getPreferences()
								.getBoolean(imgName, false);

						Logger.log("event E00001 isExistss =" + isExist
								+ ",imgName = " + imgName + ",downloadRet = "
								+ downloadRet);
						if (!isExist || !downloadRet) {

							urls = new URL(url);
							out = new ByteArrayOutputStream();

							byte[] buffer = new byte[1024];
							int len;
							connection = (HttpURLConnection) urls
									.openConnection();
							is = connection.getInputStream();
							while ((len = is.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}

							byte[] data = out.toByteArray();
							Logger.log("downloadEvent --------------------xxxx-"
									+ data.length);
							Bitmap bitmap = BitmapFactory.decodeByteArray(data,
									0, data.length);
							boolean ret = ImageStorage.saveEventImage(bitmap,
									imgName);
							Logger.log("downloadEvent isExist ret =" + ret
									+ ",path = " + imgName);

							if (ret) {
								AppManager.getPreferences().putBoolean(imgName,
										true);
								AppManager.getEventManager().addEvent(obj);
							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				// Runs after success or failure, which lets the next dealDownloadEvent start a new
				// download.
				downloadEventState = 0;
			}
		}).start();

	}

	/**
	 * Any string containing "http" posts code 5 to open the lobby tab and then code 211 carrying
	 * the URL under shopAdUKey. The return value tells onCreate whether a URL was taken, and in
	 * that case onCreate skips its ad request.
	 */
	public boolean loadUrlOnline(String flag) {
		boolean flags = false;
		if (flag != null && flag.contains("http")) {
			try {

				JSONObject obj = new JSONObject();
				obj.put(AppConstants.shopAdUKey, flag);
				Logger.log("dealURLToOnLine load url====" + flag);
				MessageSender.send(AppManager.getMainHandler(), 5, null);
				MessageSender.send(AppManager.getMainHandler(), 211, obj);

				flags = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flags;
	}

	/**
	 * A success reply with more than one account opens a device chooser. One or zero accounts
	 * clears local data and stores the reply as a Facebook login. Error 1009 and any other code
	 * log out of Facebook; only 1009 and parse errors also show a toast.
	 */
	public void dealFacebookBind(Object obj) {
		try {
			JSONObject messageObj = new JSONObject((String) obj);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONArray arrayObj = messageObj
						.getJSONArray(CommitMessage.M_RETOBJ);

				if (arrayObj != null && arrayObj.length() > 1) {
					List<DeviceAccount> accts = new ArrayList<DeviceAccount>();
					for (int i = 0; i < arrayObj.length(); i++) {
						JSONObject object = arrayObj.getJSONObject(i);

						DeviceAccount account = new DeviceAccount();
						account.deviceId = object
								.getString(CommitMessage.M_DEVICEID);
						account.phoneModel = object
								.getString(CommitMessage.M_PHONEMODEL);
						account.golds = object
								.getString(CommitMessage.M_GOLDS);
						account.mid = object.getString(CommitMessage.M_MID);

						account.fbUserId = object
								.getString(CommitMessage.M_FBUSERID);
						accts.add(account);
					}

					accountDialog = new DeviceChoiceDialog(
							AppManager.getContext(), accts, handler,
							R.style.ActionSheetDialogStyle);
					accountDialog.show();
				} else {
					AppManager.getUserManager().clearUserData();
					AppManager.getUserManager().handleLoginResponse(obj,
							CommitMessage.FACEBOOKLOGIN);
					AppManager.getUserManager().syncWifiId(
							AppManager.getMainHandler());
					AppManager.getUserManager().setFacebookLogin();
				}

			} else if (successCode
					.equals(CommitMessage.M_SUCCESSCODE_ERROR_1009)) {
				AppManager.getFacebookHelper().logout();
				Toast.makeText(AppManager.getContext(),
						R.string.binded_anther_facebook, Toast.LENGTH_SHORT)
						.show();
			} else {
				AppManager.getFacebookHelper().logout();
			}
			Logger.log("update =" + obj);
		} catch (JSONException e) {
			AppManager.getFacebookHelper().logout();
			Toast.makeText(AppManager.getContext(), R.string.bind_facebook_fail,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Must run after setContentView. The fragments are added in pager order, the drawer views are
	 * looked up before refreshUserInfo and loadUserIcon use them, and the click listeners read
	 * drawer only when clicked, so assigning it later is fine.
	 */
	public void initViews() {
		Logger.log("mainactivity initview");
		tabGroup = (NestRadioGroup) findViewById(R.id.tab_container);
		viewPager = (UnScrollableViewpager) findViewById(R.id.view_pager);

		tabGroup.setOnCheckedChangeListener(new TabCheckListener());
		nearbyFragment = new ConnectFragment();
		lobbyFragment = new OnlineFragment();
		mineFragment = new ShopFragment();
		fragments = new ArrayList<Fragment>();

		fragments.add(nearbyFragment);
		fragments.add(lobbyFragment);
		fragments.add(mineFragment);

		FragmentListAdapter mAdapter = new FragmentListAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(0);

		((RadioButton) findViewById(R.id.nearby)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.lobby)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.mine)).setOnClickListener(this);

		findViewById(R.id.main_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						drawer.closeDrawer(leftDrawer);
					}
				});

		findViewById(R.id.main_sign).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.getCommonUtils().openActivity(
								AppManager.getActivity(),
								CheckInSevenActivity.class);

					}
				});

		findViewById(R.id.main_settings).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.getCommonUtils().openActivity(
								AppManager.getActivity(),
								CustomizeSettingsActivity.class);
					}
				});

		findViewById(R.id.main_linearUser).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.getCommonUtils().openActivity(
								AppManager.getActivity(),
								UserInfoActivity.class);

					}
				});

		findViewById(R.id.main_tutorial).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.trackEvent("Analytics", "NewbieGuide",
								"Analytics");
						AppManager.getCommonUtils().openActivity(
								AppManager.getContext(),
								NoviceTutorialActivity.class);

					}
				});

		findViewById(R.id.main_mySharedWiFi).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.getCommonUtils().openActivity(
								AppManager.getContext(),
								ShareWifiListActivity.class);
					}
				});

		// A second listener on the same view replaces the one set above, so only this one runs.
		findViewById(R.id.main_tutorial).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.trackEvent("Analytics", "NewbieGuide",
								"Analytics");
						AppManager.getCommonUtils().openActivity(
								AppManager.getContext(),
								NoviceTutorialActivity.class);

					}
				});

		findViewById(R.id.main_contact_us).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.trackEvent("Analytics", "feedback",
								"Analytics");
						// Opens the question screen only when a network is available; otherwise
						// only a toast appears.
						if (!AppManager.getWifiUtils().isNetworkAvailable(
								AppManager.getContext())) {
							Toast.makeText(AppManager.getContext(),
									R.string.check_network, Toast.LENGTH_SHORT)
									.show();
						} else
							AppManager.getCommonUtils().openActivity(
									AppManager.getContext(),
									MyQuestionActivity.class);

					}
				});

		findViewById(R.id.main_rate_us).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.trackEvent("Analytics", "Rate_Us",
								"Analytics");
						AppManager.getCommonUtils().openMarket();

					}
				});

		findViewById(R.id.main_faq).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.trackEvent("Analytics", "FAQ", "Analytics");
						AppManager.getCommonUtils().openActivity(
								AppManager.getContext(), FAQActivity.class);

					}
				});

		drawer = (DrawerLayout) findViewById(R.id.main_drawer);
		leftDrawer = (LinearLayout) findViewById(R.id.main_linearLeft);
		userPic = (CircleImgHead) findViewById(R.id.main_userPic);
		userPic.hidePic();
		midText = (TextView) findViewById(R.id.main_txtMid);
		nameText = (TextView) findViewById(R.id.main_uName);
		loginButton = (LoginButton) findViewById(R.id.btn_account);
		refreshUserInfo();
		loadUserIcon();

		// Refreshes the header each time the drawer opens, so login changes made elsewhere appear.
		drawer.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerOpened(View arg0) {

				refreshUserInfo();
			}

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerClosed(View arg0) {

			}

		});
	}

	/**
	 * Starts an event-image download only when the reply succeeds and no download is running.
	 * Setting the state to 1 before starting the thread means a second reply arriving meanwhile is
	 * ignored.
	 */
	public void dealDownloadEvent(Object obj) {
		String re = (String) obj;
		try {
			JSONObject messageObj = new JSONObject(re);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);
			Logger.log("E00001  DownlaodEventState = " + downloadEventState);
			if (successCode.equals(CommitMessage.M_SUCCESSCODE)
					&& downloadEventState == 0) {

				downloadEventState = 1;
				JSONArray adsObj = messageObj
						.getJSONArray(CommitMessage.M_RETOBJ);
				downloadEventImages(adsObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On back-key release, registered listeners get the first chance. Otherwise the home screen is
	 * launched and the activity is left running, not finished. Every other event goes to super but
	 * is still reported as consumed. Since the back release never reaches super, onBackPressed is
	 * not triggered from here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Iterator iter = backKeyListeners.iterator();
			while (iter.hasNext()) {
				BackKeyListener listener = (BackKeyListener) iter.next();
				if (listener.handleBackKey(event))
					return true;
			}

			AppManager.trackEvent("Analytics", "appleave", "onback");

			// send the app to the background instead of finishing it
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);

			return true;
		} else {
			super.dispatchKeyEvent(event);
			return true;
		}
	}

	/**
	 * Sets the pager's bottom margin to zero so it fills the space the tab bar used. The cast
	 * requires the pager's parent to be a RelativeLayout.
	 */
	public void hideTabs() {
		if (viewPager != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			params.bottomMargin = 0;
			viewPager.setLayoutParams(params);
			tabGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports every parsed reply. Only a success clears the pending-commit marker and records when
	 * the wifi id was used, and parse errors are ignored silently.
	 */
	public void dealWifiIdUsed(Object obj) {
		String re = (String) obj;
		try {
			JSONObject messageObj = new JSONObject(re);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);

			AppManager.getReporter().report(messageObj, null, null, 23);

			if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {
				AppManager.getPreferences().remove("needConmitWaid");
				AppManager.getPreferences().putLong("wifiidUsedTime",
						System.currentTimeMillis());
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Restores the 60 dp bottom margin that keeps the pager clear of the visible tab bar.
	 */
	public void showTabs() {
		if (viewPager != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			params.bottomMargin = AppManager.getCommonUtils().dpToPx(
					AppManager.getContext(), 60.0F);
			viewPager.setLayoutParams(params);
			tabGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On success, stores the wifi id credentials, network name, waid and save time together. The
	 * used-time marker is cleared whenever the reply parses, and AppConstants.counter is reset to
	 * 0 on every path. A parse failure is reported with code 112 and the raw text.
	 */
	public void dealAccounts(Object obj) {
		String re = (String) obj;

		try {
			JSONObject messageObj = new JSONObject(re);

			AppManager.getReporter().report(messageObj, "dealAccounts",
					"dealAccounts", 111);
			String successCode = messageObj.getString(CommitMessage.M_SUCCESS);

			if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {

				JSONObject usedWAID = messageObj
						.getJSONObject(CommitMessage.M_RETOBJ);

				String uName = usedWAID.getString(CommitMessage.M_USERNAME);
				String uPwd = usedWAID.getString(CommitMessage.M_USERPASSWORD);
				String ssid = usedWAID.getString(CommitMessage.M_USERSPNAME);
				Long saveTime = usedWAID.getLong(CommitMessage.M_SEND_TIME);
				String waid = usedWAID.getString("waid");

				if (uName != null && uPwd != null && ssid != null) {
					AppManager.getPreferences().putString("wifiidusername",
							uName);
					AppManager.getPreferences().putString("wifiidpassword",
							uPwd);
					AppManager.getPreferences().putString(
							CommitMessage.M_USERSPNAME, ssid);
					AppManager.getPreferences().putString("waid", waid);
					AppManager.getPreferences().putLong("wifiidsavetime",
							saveTime);
				}

			}
			AppManager.getPreferences().remove("wifiidUsedTime");

		} catch (Exception e) {
			e.printStackTrace();
			JSONObject messageObj = new JSONObject();
			AppManager.getReporter().report(messageObj, obj.toString(),
					"dealAccounts", 112);
		}
		AppConstants.counter = 0;

	}

	/**
	 * Opens MainActivity through openActivity without finishing this instance.
	 */
	public void relaunch() {
		AppManager.getCommonUtils().openActivity(MainActivity.this,
				MainActivity.class);

	}

	/**
	 * Does nothing unless wifi is connected. A success code shows network_success and any other
	 * code shows network_problem in the shared toast, while a JSON error shows a separate new
	 * toast.
	 */
	public void showNetworkToast(Object obj) {
		try {
			if (AppManager.getWifiHelper().isWifiConnected(MainActivity.this)) {
				JSONObject messageObj = new JSONObject((String) obj);
				if (messageObj.getString(CommitMessage.M_SUCCESS).equals(
						CommitMessage.M_SUCCESSCODE)) {
					if (networkToast == null) {
						networkToast = Toast.makeText(
								MainActivity.this.getApplicationContext(),
								R.string.network_success, Toast.LENGTH_LONG);
					} else {
						networkToast.setText(R.string.network_success);
						networkToast.setDuration(Toast.LENGTH_LONG);
					}
					networkToast.show();
				} else {
					if (networkToast == null) {
						networkToast = Toast.makeText(
								MainActivity.this.getApplicationContext(),
								R.string.network_problem, Toast.LENGTH_LONG);
					} else {
						networkToast.setText(R.string.network_problem);
						networkToast.setDuration(Toast.LENGTH_LONG);
					}
					networkToast.show();
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(MainActivity.this, R.string.network_problem,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Treats error 7009 like success and stores retobj for later readers. The notice dialog is
	 * only created, never shown here, and only once the first-show flag has been set to false.
	 */
	public void dealWifiIdList(Object obj) {
		try {
			JSONObject objInfo = new JSONObject((String) obj);
			String success = objInfo.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE)
					|| success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7009)) {
				JSONObject data = objInfo
						.getJSONObject(CommitMessage.M_RETOBJ);
				AppManager.getPreferences().putString(
						CommitMessage.M_WIFI_ID_ALL_MESSAGE, data.toString());
				if (AppManager.getPreferences().getBoolean(
						CommitMessage.M_FRISTSHOWDIALOG, true)) {
				} else {
					if (noticeDialog == null)
						noticeDialog = new NoticeDialog(MainActivity.this);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the top activity's class name with this app's package name by prefix. With package
	 * "com.ralletec.wifishareV2" and top class "com.ralletec.activity.FAQActivity", the prefix
	 * does not match and the result is false.
	 */
	public boolean isAppInForeground() {

		String packagename = getAppPackage(MainActivity.this);

		String name = getTopActivityName(MainActivity.this);
		if (packagename != null && name != null
				&& name.startsWith(packagename))
			return true;

		return false;
	}

	/**
	 * showAdIfQuick matches these with contains against the top activity's class name.
	 */
	public String invitationActivityName = "com.ralletec.activity.InvitationCodeActivity";
	public String mainActivityName = "com.ralletec.wifishareV2.MainActivity";

	/**
	 * Passes every result on to the Facebook helper so a login started from the drawer button can
	 * finish.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		super.onActivityResult(arg0, arg1, arg2);
		AppManager.getFacebookHelper().handleActivityResult(arg0, arg1, arg2);

	}

	/**
	 * Tab clicks only record analytics and refresh content; page switching is done by
	 * TabCheckListener. The mine tab also reloads its page when the pager is already at index 2.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nearby:
			AppManager.trackEvent("Analytics", "wifiListPage", "Analytics");
			break;
		case R.id.lobby:
			if (lobbyFragment != null) {

			}
			AppManager.trackEvent("Analytics", "onlinePage", "Analytics");
			break;
		case R.id.mine:
			AppManager.trackEvent("Analytics", "personalPage", "Analytics");
			if (mineFragment != null) {
				mineFragment.refreshView();
				mineFragment.fetchQuestions();
				if (viewPager.getCurrentItem() == 2) {
					mineFragment.reloadPage();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set first because the helpers called below read the context, activity and handler from
		// AppManager.
		AppManager.setContext(MainActivity.this);
		AppManager.setActivity(this);
		AppManager.setMainHandler(handler);
		// Resets the stored event time to "0" before the broadcast below.
		AppManager.getPreferences().putString("notification_event_time",
				Long.toString(0));
		try {
			Intent iNotification = new Intent("wifishareeventservice");
			sendBroadcast(iNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppManager.getCommonUtils().setLocale(MainActivity.this,
				AppManager.getPreferences().getString("language"));

		instance = this;

		// On the first start of a version, only the instruction screen opens and this activity
		// finishes without inflating views, registering receivers or calling initViews.
		if (AppManager.getLaunchChecker().isFirstStartOfVersion(MainActivity.this)) {

			AppManager.getCommonUtils().openActivity(MainActivity.this,
					com.ralletec.activity.InstructionActivity.class);

			finish();
		} else {

			Logger.init();
			printKeyHash();

			String url = getIntent().getDataString();
			setExternalUrl(url);

			AppManager.getFacebookHelper().init(savedInstanceState);

			this.setContentView(R.layout.base_tab_activity_layout);
			setFullScreen(false);
			AppManager.getCommonUtils().applyStatusBar(this);
			initViews();

			registerWifiReceiver();
			// AppConstants.enabled is static and cleared right after, so the startup thread,
			// update check and sync start only once for each process, however many times the
			// activity is recreated.
			if (AppConstants.enabled) {
				new StartupThread(handler).start();

				AppManager.getUpdateChecker().checkForUpdate(false);
				AppManager.getSyncManager().start();

				AppConstants.enabled = false;
			}

			licenseCallback = new LicenseResultHandler();
			String deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

			licenseChecker = new LicenseChecker(
					this,
					new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
							deviceId)),
					"YOUR_LICENSE_PUBLIC_KEY");

			if (AppManager.getLaunchChecker().isFlagSet()
					&& AppManager.getWifiHelper().isWifiEnabled(
							AppManager.getContext())
					&& !AppManager.getWifiHelper().isWifiConnected(
							AppManager.getContext())) {
			}

			initStub();

			String flag = AppManager.getPreferences().getString(
					AppConstants.adFirstkey);
			// Ads are requested only when no external URL was loaded and the stored ad flag equals
			// adFirstkey. When the flag was never stored, MaskActivity is opened further down
			// instead.
			if (!loadUrlOnline(url) && flag != null
					&& flag.equals(AppConstants.adFirstkey)) {
				Logger.log("wifishare reqad");
				AppManager.getRequestManager().reqAd(handler);
			}

			Logger.log("url=======" + url);

			// Any extras on the launch intent start the quick-login and push handling flow.
			Bundle intent = getIntent().getExtras();

			if (intent != null) {
				handleExtras(intent);

			}

			registerReceiver(homeKeyReceiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			AppManager.getFacebookHelper().setHandler(handler);

			if (flag == null)
				AppManager.getCommonUtils().openActivity(
						AppManager.getContext(), MaskActivity.class);

		}

	}

	/**
	 * License check callbacks; each one only logs and leaves the screen as it is.
	 */
	private class LicenseResultHandler implements LicenseCheckerCallback {

		@Override
		public void allow(int arg0) {
			Logger.log("allow");

			if (MainActivity.this.isFinishing()) {

			} else {

			}

		}

		@Override
		public void dontAllow(int arg0) {

			Logger.log("allow dontAllow");
			if (MainActivity.this.isFinishing()) {

				return;
			}

		}

		@Override
		public void applicationError(int arg0) {
			Logger.log("allow applicationError");

			if (MainActivity.this.isFinishing()) {

			} else {

			}

		}

	}

	/**
	 * The wifi receiver is unregistered at most once because the field is cleared afterwards.
	 * Errors are logged, not rethrown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppManager.trackEvent("Analytics", "appleave", "onDestroy");
		AppManager.getFacebookHelper().release();
		try {

			if (wifiStateListener != null) {

				unregisterReceiver(wifiStateListener);
				wifiStateListener = null;
			}
		} catch (Exception e2) {
			Logger.log(e2.getMessage());
		}

		if (licenseChecker != null) {
			licenseChecker.onDestroy();
		}

	}

	/**
	 * Takes URL and push data from the new intent. setIntent is not called, so getIntent elsewhere
	 * still returns the original launch intent, and super runs only when there are no extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		String url = intent.getDataString();
		setExternalUrl(url);
		loadUrlOnline(url);
		Logger.log("onNewIntent url=======" + url);

		Bundle extras = intent.getExtras();

		if (extras != null) {
			handleExtras(extras);
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		Logger.log("mainActivity onpause");
	}

	/**
	 * Refreshes the drawer header each time. When the last onStop check found the app not in the
	 * foreground, the launch analytics events are sent again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getCommonUtils().setCurrentActivity(this);

		AppManager.getFacebookHelper().reset();

		loadUserIcon();
		refreshUserInfo();
		boolean flag = AppManager.getPreferences().getBoolean(
				AppConstants.appRunningKey, false);
		if (!flag) {
			Logger.log("MainActivity onlauncher");
			AppManager.trackEvent("Analytics", "WifiShareLauncher",
					"Analytics");
			AppManager.trackEvent("Analytics",
					"WifiShareLauncherAndBackgroundRun", "Analytics");
		}

	}

	/**
	 * Sleeps 1000 ms on the main thread and then checks on a new thread whether the top activity
	 * still belongs to this package. The result is stored in appRunningKey for onResume to read.
	 */
	@Override
	protected void onStop() {
		Logger.log("MainActivity onStop");
		super.onStop();

		try {
			Thread.sleep(1000);
			new Thread() {

				@Override
				public void run() {
					boolean flag = isAppInForeground();
					Logger.log("MainActivity onStop = " + flag);
					AppManager.getPreferences().putBoolean(
							AppConstants.appRunningKey, flag);
				}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS. Only the "homekey" reason records a
	 * leave event; "recentapps" and other reasons do nothing.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					AppManager.trackEvent("Analytics", "appleave", "onback");
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
				}
			}
		}
	};

	CheckInDialog treasureListener = null;

	/**
	 * Maps each tab id to a pager page without animation. Moving to the lobby or mine tab tells
	 * the nearby fragment it is hidden, but selecting nearby sends it no matching call.
	 */
	private class TabCheckListener implements NestRadioGroup.TabSelectListener {
		@Override
		public void onCheckedChanged(NestRadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.nearby:
				viewPager.showPage(0, false);
				break;
			case R.id.lobby:
				viewPager.showPage(1, false);
				if (nearbyFragment != null)
					nearbyFragment.onTabHidden();
				break;
			case R.id.mine:
				viewPager.showPage(2, false);
				if (nearbyFragment != null)
					nearbyFragment.onTabHidden();
				break;
			default:
				break;
			}
		}
	}

}
