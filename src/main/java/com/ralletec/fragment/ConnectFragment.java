package com.ralletec.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.activity.NotificationActivity;
import com.ralletec.ads.AdItem;
import com.ralletec.data.WifiUsedRecord;
import com.ralletec.hotspot.ApInfo;
import com.ralletec.model.Payload;
import com.ralletec.model.TimeRange;
import com.ralletec.progressDialog.AppScoreDialog;
import com.ralletec.progressDialog.ConnectDialogManager;
import com.ralletec.progressDialog.NearbyWifiDialog;
import com.ralletec.progressDialog.NewsDialog;
import com.ralletec.progressDialog.OpenGiftDialog;
import com.ralletec.progressDialog.GiftResultDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.utils.ImageStorage;
import com.ralletec.utils.LocationHelper;
import com.ralletec.utils.Logger;
import com.ralletec.utils.LocationSettingsDialog;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.TrafficStatsHelper;
import com.ralletec.utils.UpdateChecker;
import com.ralletec.widget.FreeApListViewHeader;
import com.ralletec.widget.FreeWiFiList;
import com.ralletec.wifishareV2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFragment extends Fragment implements View.OnClickListener {
	private static long checkPeriod = 10 * 1000;
	private static long retryDelay = 10 * 1000;
	private static long refreshInterval = 5 * 60 * 1000;
	public static String wifiSubmitTimeKey = "wifi_submit_time";
	private TextView titleNumText;
	private static RelativeLayout.LayoutParams defaultLayoutParams = null;
	public Thread connectThread;
	private FreeApListViewHeader apListHeader;
	private FreeWiFiList wifiList;
	public View rootView;
	com.ralletec.service.CardCheckThread shareService;
	AppScoreDialog scoreDialog;

	RelativeLayout giftBagLayout;
	TextView giftBagImage;
	ImageView settingImage;
	ImageView eventImage;
	OpenGiftDialog giftDialog;
	NearbyWifiDialog nearbyWifiDialog;
	GiftResultDialog bonusDialog;

	public Boolean pendingFlag = false;
	public Boolean nearbyEnabled = true;
	public Boolean delayDone = true;
	private int retryCount = 0;

	private Timer timer;
	TimerTask timerTask;
	public static HashMap<String, String> downloadingAds = new HashMap<String, String>();

	public List<Payload> winnerList = new ArrayList<Payload>();

	// column names of the cached wifi records
	String ssidKey = "ssid";
	String macKey = "mac";
	String usedTimeKey = "used_time";
	String dataTrafficKey = "dataTraffic";
	String latitudeKey = "latitude";
	String longitudeKey = "longitude";
	String valueKey = "value";
	String madIdKey = "mad_id";
	String countKey = "count";
	String timeKey = "time";
	String clickTimesKey = "click_times";

	/**
	 * This handler has no explicit looper, so it uses the looper of the thread that creates the
	 * fragment. Background threads post to it so that views are changed on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 3:
				showWifiList((View) msg.obj);
				break;
			case 4:
				refreshWifiList();
				break;
			case 6:
				onWifiBroadcast(msg.obj);
				break;
			case 7:
				setNearbyEnabled(true);
				// The fetch is re-armed before calling it, otherwise fetchServerPasswords would
				// skip after its first run.
				fetchServerPasswords();

				if (Logger.isDebug()) {
					new com.ralletec.service.StartupThread(handler).start();
				}
				refreshWifiList();
				break;
			case 8:
				connectServerWifi(msg.obj, true);
				break;
			case 9:
				dealServerWifiResult(msg.obj);
				break;
			case 10:
				connectServerWifi(msg.obj, false);
				break;
			case 12:
				onWifiSelected(msg.obj);
				break;
			case 13:
				hideHeaderList();
				refreshWifiList();
				break;
			case 14:
				checkReady();
				break;
			case 15:
				resetFlagAfter(50 * 1000);
				break;
			case 16:
				refreshDisabledView();
				break;
			case 17:
				initWifiHeader();
				break;
			case 18:
				dealWifiIdMessageResult(msg.obj);
				break;
			case 19:
				dealCardParkResult(msg.obj);
				break;
			case 21:
				dealGoldResult(msg.obj);
				break;
			case 23:
				dealShareResult(msg.obj);
				break;
			case 50:
				dealBonusResult(msg.obj);
				break;
			case 51:
				setGiftBagVisibility(View.VISIBLE);
				break;
			case 52:
				dealNearbyWifiResult(msg.obj);
				break;
			case 53:
				dealUsedWifiResult(msg.obj);
				break;
			case 54:
				dealShopResult(msg.obj);
				break;
			case 55:
				showWifiListLoading();
				break;
			case 56:
				hideWifiListLoading();
				break;
			case 59:
				dealWifiUsedTimeResult(msg.obj);
				break;
			case 60:
				commitUsedRecord();
				// The usage record is committed before the ads are cleared.
				AppManager.getAdManager().clearAds();
				Logger.log("showshop disconnect viewHeader ="
						+ String.valueOf(apListHeader));
				break;
			case 61:
				dealShopAdTimeResult(msg.obj);
				break;
			case 100: {
				final int num = AppManager.getNotificationCounter()
						.getUnreadCount();
				if (num > 0) {
					titleNumText.setVisibility(View.VISIBLE);
					titleNumText.setText("" + num);
				} else {
					titleNumText.setVisibility(View.GONE);
				}
				break;
			}
			case 102:
				new LocationSettingsDialog(AppManager.getContext(), handler)
						.show();
				break;
			case 107:
				handleWinnerList(msg.obj);
				break;
			case 201:
				dealCardUsedResult(msg.obj);
				break;
			case 215:
				dealOnlineTimeResult(msg.obj);
				break;
			case 226:
				showSpeed(msg.obj);
				break;
			case 227:
				dealStatisticsResult(msg.obj);
				break;
			case 1001:
				setHeaderEnabled(false);
				refreshWifiList();
				break;
			case 1002:
				// The connected flow. loadConnectionInfo sets the usage start time that the
				// disconnect case (60) later commits.
				retryCount = 0;
				AppManager.getUserManager().quickLoginIfLoggedOut(
						AppManager.getMainHandler(), 24);
				AppManager.getServerApi().getGoldForM10(handler, 21);

				setHeaderEnabled(true);
				refreshWifiList();
				loadConnectionInfo();
				checkShowScore();
				checkWifiChanged();
				commitWaid();
				AppManager.getStatistics().commitRecords();
				break;
			case 1003:
				// The SSID-change work runs once until the controller's handled flag is reset, but
				// the statistic is recorded on every broadcast.
				if (!AppManager.getWifiController().isSsidChangeHandled(
						AppManager.getContext())) {
					AppManager.getWifiController().setSsidChangeHandled(
							AppManager.getContext());
					onBroadcastSsidChanged(msg.obj);
					refreshWifiList();
				}

				AppManager.getStatistics().recordSsidChange();

				break;
			case 1004:
				resetFlagAfter(30 * 1000);
				hideHeader();
				refreshWifiList();
				break;
			default:
				break;
			}
		}
	};

	private void downloadAd(final String serverPath, final String imgUrl,
			final String current_ssid, final String ssid_title,
			final String logo, final int ad_id, final int mIsDefault) {
		Thread downloadImgThread = new Thread(new Runnable() {

			@SuppressWarnings("resource")
			@Override
			public void run() {
				ByteArrayOutputStream bs = null;
				// downloadingAds is static and keyed by the ad id as text, so a second request for
				// an id already in flight is dropped. The entry is removed in finally, so a failed
				// download can be retried.
				if (downloadingAds.get(String.valueOf(ad_id)) != null) {
					Logger.log("showshop --------------------xxxx- "
							+ ad_id);
				} else {
					// Both old image files are deleted first, so a failed download leaves no stale
					// image for dealShopResult to pick up.
					if (ImageStorage.fileExists(ImageStorage.shopAdDirectory
							+ "/" + ad_id + ".png")) {
						ImageStorage
								.deleteFile(ImageStorage.shopAdDirectory
										+ "/" + ad_id + ".png");
					}
					if (ImageStorage.fileExists(ImageStorage.shopAdDirectory
							+ "/" + ad_id + "bg.png")) {
						ImageStorage
								.deleteFile(ImageStorage.shopAdDirectory
										+ "/" + ad_id + "bg.png");
					}
					downloadingAds.put(String.valueOf(ad_id),
							String.valueOf(ad_id));
					try {
						int i;

						URL url2 = null;
						// An imgUrl longer than 2 characters selects the background image, saved
						// as "<id>bg.png". Otherwise serverPath is fetched and saved as
						// "<id>.png".
						if (imgUrl != null && imgUrl.length() > 2) {
							url2 = new URL(ServerUrls.shopBaseUrl + imgUrl);
						} else {
							url2 = new URL(ServerUrls.shopBaseUrl + serverPath);
						}

						bs = new ByteArrayOutputStream();
						byte[] byte1 = new byte[1024];
						HttpURLConnection uc = (HttpURLConnection) url2
								.openConnection();
						InputStream is = uc.getInputStream();
						while ((i = is.read(byte1)) != -1) {
							bs.write(byte1, 0, i);
						}
						byte[] bc = bs.toByteArray();
						Logger.log("showshop --------------------xxxx-"
								+ bc.length + ",ad_id =" + ad_id
								+ ",ssid =" + current_ssid);

						Bitmap bitMap = BitmapFactory.decodeByteArray(bc,
								0, bc.length);

						if (imgUrl != null && imgUrl.length() > 2) {
							ImageStorage.saveShopBackgroundImage(bitMap,
									ad_id);
						} else {
							ImageStorage.saveShopAdImage(bitMap, ad_id);
						}

						JSONObject shopedAd = new JSONObject();
						shopedAd.put(CommitMessage.M_SSID, current_ssid);
						shopedAd.put(AppConstants.shopAdImgPathKey,
								ImageStorage.shopAdDirectory + "/" + ad_id
										+ "bg.png");
						shopedAd.put(AppConstants.shopLogoKey,
								ImageStorage.shopAdDirectory + "/" + ad_id
										+ ".png");
						shopedAd.put(CommitMessage.M_USED_WIFI_TITLE,
								ssid_title);
						shopedAd.put(CommitMessage.M_USED_WIFI_IS_DEFAULT,
								mIsDefault);

						shopedAd.put(AppConstants.shopAdUrlKey, logo);
						shopedAd.put(CommitMessage.M_USED_WIFI_MAD_ID,
								ad_id);

						String now = AppManager.getWifiUtils().getToday();

						// The row always records both file paths, whichever one was downloaded.
						// dealShopResult checks which file actually exists.
						AppManager.getDatabase().insertConnectedShopAd(
								current_ssid, ssid_title,
								ImageStorage.shopAdDirectory + "/" + ad_id
										+ ".png", logo,
								ImageStorage.shopAdDirectory + "/" + ad_id
										+ "bg.png", now, ad_id, mIsDefault,
								"", "");
						Logger.log("showshop done--------------------xxxx-");

						// Message 54 runs dealShopResult on the handler's thread, which lets it
						// touch views.
						MessageSender.send(handler, 54, shopedAd);

					} catch (Exception e) {
						e.printStackTrace();
						Logger.log("show shop error" + e.getMessage());
					} finally {
						if (downloadingAds != null)
							downloadingAds.remove(String.valueOf(ad_id));

						if (bs != null) {
							try {
								bs.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}

				}
			}
		});

		downloadImgThread.start();
	}

	private void initWifiViews(View rootView) {

		Logger.log("connectfragment initView");
		if (AppManager.getWifiController()
				.isWifiEnabled(AppManager.getContext())) {

			apListHeader = (FreeApListViewHeader) rootView
					.findViewById(R.id.ap_header);
			apListHeader.setHandler(handler);
			wifiList = (FreeWiFiList) rootView
					.findViewById(R.id.view_wifiList);
			wifiList.setHandler(handler);
			ImageView footImg = (ImageView) rootView
					.findViewById(R.id.refreshBottem);
			wifiList.setTopView(footImg);

		} else {
			showWifiDisabled(rootView);
		}

		giftBagImage = (TextView) rootView.findViewById(R.id.giftbagimage);
		giftBagImage.setOnClickListener(this);
	}

	private void showPizzaPopup() {
		try {
			WifiInfo wifiInfo = AppManager.getWifiController()
					.getConnectionInfo(AppManager.getContext());
			String ssid = AppManager.getWifiUtils().getSsid(wifiInfo);
			if (ssid != null) {
				AdItem adItem = new AdItem();
				adItem.fillAndShow(
						R.drawable.mc, null, "MC", getActivity(),
						"http://ads.example/promo/index.html", true, adItem.dealNotify);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadConnectionInfo() {
		try {
			WifiInfo info = AppManager.getWifiController().getConnectionInfo(
					AppManager.getContext());
			if (info != null) {

				currentSsid = AppManager.getWifiUtils().normalizeSsid(
						info.getSSID());
				currentBssid = info.getBSSID();

			} else {

				// This fallback stores the SSID exactly as the system reports it, without
				// normalizeSsid.
				WifiManager wifiMgr = (WifiManager) getActivity()
						.getSystemService(Context.WIFI_SERVICE);

				currentSsid = wifiMgr.getConnectionInfo().getSSID();
				currentBssid = wifiMgr.getConnectionInfo().getBSSID();
			}

			// On first use the submit time is seeded with now, so nothing is uploaded until a
			// later connect more than 60 s on. The time only moves forward in
			// dealWifiUsedTimeResult on success, so a failed upload is retried on the next
			// connect.
			String commitStrTime = AppManager.getPreferences().getString(
					wifiSubmitTimeKey);
			long now = System.currentTimeMillis();
			if (commitStrTime == null || commitStrTime.equals("null")) {
				commitStrTime = String.valueOf(now);

				AppManager.getPreferences().putString(wifiSubmitTimeKey,
						commitStrTime);
			}
			Logger.log("commitDate --?-" + now + " " + commitStrTime);
			// upload the cached records once the last successful commit is over a minute old
			if (now - Long.parseLong(commitStrTime) > 60 * 1000) {
				Logger.log("commitDate --> 30mins--");
				List<WifiUsedRecord> mUsedWiFiTimeList = new ArrayList<WifiUsedRecord>();
				Cursor cursor = AppManager.getDatabase().queryTable(
						DatabaseHelper.wifiUsedTimeTable);
				if (cursor != null && cursor.getCount() != 0
						&& cursor.moveToFirst()) {
					do {
						WifiUsedRecord wifiUsedTime = new WifiUsedRecord();
						wifiUsedTime.ssid = cursor.getString(cursor
								.getColumnIndex(ssidKey));
						wifiUsedTime.mac = cursor.getString(cursor
								.getColumnIndex(macKey));
						wifiUsedTime.usedTime = cursor.getString(cursor
								.getColumnIndex(usedTimeKey));
						wifiUsedTime.dataTraffic = cursor.getString(cursor
								.getColumnIndex(dataTrafficKey));
						wifiUsedTime.latitude = cursor.getString(cursor
								.getColumnIndex(latitudeKey));
						wifiUsedTime.longitude = cursor.getString(cursor
								.getColumnIndex(longitudeKey));
						wifiUsedTime.value = cursor.getString(cursor
								.getColumnIndex(valueKey));
						mUsedWiFiTimeList.add(wifiUsedTime);
						Logger.log("commitDate --****--wifiUsedTime ssid="
								+ wifiUsedTime.ssid + " " + "mac="
								+ wifiUsedTime.mac + " " + "time="
								+ wifiUsedTime.usedTime);
					} while (cursor.moveToNext());
				}
				cursor.close();

				if (mUsedWiFiTimeList != null && mUsedWiFiTimeList.size() > 0) {
					Logger.log("commitDate mUsedWiFiTimeList size = "
							+ mUsedWiFiTimeList.size());
					AppManager.getServerApi().commitUsedWifiTime(handler,
							mUsedWiFiTimeList, 59);
				} else {
					Logger.log("commitDate mUsedWiFiTimeList ==null");
				}

				Cursor cursorOnline = AppManager.getDatabase().queryTable(
						DatabaseHelper.onlineTimeTable);

				List<TimeRange> onlineTimeList = new ArrayList<TimeRange>();
				if (cursorOnline != null && cursorOnline.getCount() != 0
						&& cursorOnline.getCount() != -1
						&& cursorOnline.moveToFirst()) {
					do {
						TimeRange item = new TimeRange();
						// starttime and endtime are stored as text. A non-numeric value throws,
						// and the empty catch below then also skips the session reset that
						// follows.
						item.startTime = Long.valueOf(cursorOnline
								.getString(cursorOnline
										.getColumnIndex("starttime")));
						item.endTime = Long.valueOf(cursorOnline
								.getString(cursorOnline
										.getColumnIndex("endtime")));
						onlineTimeList.add(item);
					} while (cursorOnline.moveToNext());
				}

				if (onlineTimeList != null && onlineTimeList.size() > 0) {
					Logger.log("commitDate mShopAdShowList size = "
							+ onlineTimeList.size());
					AppManager.getServerApi().PostOnlineTime(handler,
							onlineTimeList, 215);
				} else {
					Logger.log("commitDate onlineTimeList ==null");
				}

				cursorOnline.close();
			}

			// This starts a new usage record at the current time. commitUsedRecord reads it when
			// the disconnect message (60) arrives.
			AppManager.getApSession().setSsid("");
			usedWifiRecord = AppManager.getUsedWifiRecord();
			usedWifiRecord.ssid = currentSsid;
			usedWifiRecord.mac = currentBssid;
			usedWifiRecord.usedTime = String.valueOf(now);
		} catch (Exception e) {
		}
	}

	private void commitUsedRecord() {
		if (usedWifiRecord != null) {
			try {
				long now = System.currentTimeMillis();
				String preTime = usedWifiRecord.usedTime;

				// The duration is in seconds, measured from the start time set in
				// loadConnectionInfo. A session longer than 5 hours (18000 s) is not stored. For
				// example, a start of 1,000,000 ms and a now of 1,090,000 ms gives 90 s.
				long useTime = (now - Long.parseLong(preTime)) / 1000;

				if (preTime != null && !preTime.equals("0")
						&& useTime <= 60 * 60 * 5) {

					Logger.log("wifiUsedTime :" + useTime);
					String netTraffic = "";
					Long mobileRxBytes = new TrafficStatsHelper()
							.getMobileRxBytes();
					ApInfo apInfo = AppManager.getApSession().getApInfo();
					// Traffic is only recorded when the snapshot is non-zero and the counter has
					// grown. Otherwise it stays "". For example, 5,000,000 now minus 3,000,000 at
					// the snapshot stores "2000000".
					if (apInfo != null && mobileRxBytes > apInfo.rxBytes
							&& apInfo.rxBytes.longValue() != 0) {
						netTraffic = String.valueOf((mobileRxBytes
								.longValue() - apInfo.rxBytes.longValue()));
					}

					LocationHelper.LocationInfo locationInfo = LocationHelper
							.getLocation(AppManager.getContext());
					// A latitude of exactly 0 is treated as no fix, and both coordinates are
					// stored as null.
					if (locationInfo == null || locationInfo.latitude == 0) {
						usedWifiRecord.longitude = null;
						usedWifiRecord.latitude = null;
					} else {
						usedWifiRecord.longitude = String
								.valueOf(locationInfo.longitude);
						usedWifiRecord.latitude = String
								.valueOf(locationInfo.latitude);
					}
					// Clearing the AP info and the record makes a repeated disconnect message a
					// no-op instead of a duplicate row.
					AppManager.getApSession().setApInfo(null);
					AppManager.getDatabase().insertWifiUsedTime(
							usedWifiRecord.ssid, String.valueOf(useTime),
							usedWifiRecord.mac, netTraffic,
							usedWifiRecord.latitude,
							usedWifiRecord.longitude, "wifi_connect");

					usedWifiRecord = null;
					AppManager.setUsedWifiRecord((WifiUsedRecord) null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshDisabledView() {
		try {
			final boolean wifiApOn = AppManager.getWifiController()
					.isWifiEnabled(AppManager.getContext());
			final View view = rootView;
			if (view != null && !wifiApOn) {
				showWifiDisabled(view);
			}
		} catch (Exception e) {

		}
	}

	private void initWifiHeader() {
		try {
			final boolean wifiApOn = AppManager.getWifiController()
					.isWifiEnabled(AppManager.getContext());
			final View view = rootView;
			if (view != null && wifiApOn) {

				apListHeader = (FreeApListViewHeader) view
						.findViewById(R.id.ap_header);
				apListHeader.setHandler(handler);
				wifiList = (FreeWiFiList) view
						.findViewById(R.id.view_wifiList);
				wifiList.setHandler(handler);
				ImageView footImg = (ImageView) view
						.findViewById(R.id.refreshBottem);
				wifiList.setTopView(footImg);

			}
		} catch (Exception e) {
		}

	}

	private void dealShopResult(Object ret) {
		try {
			if (Logger.isDemoMode()) {
				showPizzaPopup();

				return;
			}
			JSONObject jsonRet = (JSONObject) ret;
			WifiInfo info = AppManager.getWifiController()
					.getConnectionInfo(AppManager.getContext());
			String current_ssid = AppManager.getWifiUtils().getSsid(info);
			String ssid = jsonRet.getString(CommitMessage.M_SSID);
			// The ad arrives from the download thread, possibly after the network changed. It is
			// shown only if the device is still on the SSID it was fetched for.
			if (ssid != null && ssid.equals(current_ssid)) {
				AdItem adItem = new AdItem();
				adItem.name = jsonRet
						.getInt(CommitMessage.M_USED_WIFI_MAD_ID);
				final String logo = jsonRet.getString(AppConstants.shopLogoKey);
				adItem.url = jsonRet.getString(AppConstants.shopAdUrlKey);
				adItem.title = jsonRet
						.getString(CommitMessage.M_USED_WIFI_TITLE);
				String pathBg = jsonRet
						.getString(AppConstants.shopAdImgPathKey);
				int mIsDefault = jsonRet
						.getInt(CommitMessage.M_USED_WIFI_IS_DEFAULT);
				// The background image takes priority over the logo. If neither file exists, the
				// ad is shown with no image.
				if (ImageStorage.fileExists(pathBg)) {
					adItem.bitmap = BitmapFactory.decodeFile(pathBg);
					adItem.enabled = true;
				} else {
					if (ImageStorage.fileExists(logo)) {
						adItem.bitmap = BitmapFactory
								.decodeFile(logo);
						adItem.enabled = false;
					}
				}

				// is_default 0 maps to a hidden ad, and any other value maps to a banner.
				if (mIsDefault == 0) {
					adItem.type = adItem.KIND_HIDDEN;
				} else {
					adItem.type = adItem.KIND_BANNER;
				}
				adItem.extra = adItem.MODE_DOUBLE;
				AppManager.getAdManager().showAd(adItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("showshop error" + e.getMessage());
		}
	}

	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (handler != null) {

						connectSavedWifis();
						Logger.log("startTimer ");

					}
				}
			};
			// The first run is after 10 s and then every 10 s. The null check on timerTask stops a
			// second schedule while one is active.
			timer.schedule(timerTask, checkPeriod, checkPeriod);
		}
	}

	/**
	 * delayDone stays false for `time` ms. The finally block sets it back to true even if the
	 * sleep is interrupted.
	 */
	public void resetFlagAfter(final int time) {
		delayDone = false;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					delayDone = true;
				}

			}
		};
		t.start();
	}

	public void initTitleBar(final View view) {
		settingImage = (ImageView) view.findViewById(R.id.title_imgSetting);
		settingImage.setImageResource(R.drawable.selector_bg_popup_menu);
		settingImage.setOnClickListener(this);
		eventImage = (ImageView) view.findViewById(R.id.title_imgEvent);
		eventImage.setOnClickListener(this);

		titleNumText = (TextView) view.findViewById(R.id.title_txtNum);
		final int num = AppManager.getNotificationCounter()
				.getUnreadCount();
		if (num > 0) {
			titleNumText.setVisibility(View.VISIBLE);
			titleNumText.setText("" + num);
		} else {
			titleNumText.setVisibility(View.GONE);
		}
	}

	public void setNearbyEnabled(final Boolean bool) {
		nearbyEnabled = bool;
	}

	public void handleWinnerList(final Object msg) {
		try {
			String res = (String) msg;
			JSONObject obj = new JSONObject(res);
			if (obj.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				JSONArray retobj = obj.getJSONArray(CommitMessage.M_RETOBJ);
				winnerList.clear();
				for (int i = 0; i < retobj.length(); i++) {
					String str = retobj.getString(i);
					Payload item = new Payload();
					item.text = str;
					winnerList.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even on failure. Since winnerList is only cleared on success, a failed
			// call keeps showing the previous winners, or the empty state if there were none.
			if (winnerList.size() != 0 && apListHeader != null) {
				apListHeader.setWinnerList(winnerList);
			} else if (apListHeader != null) {
				apListHeader.showAd();
			}

		}
	}

	public void connectServerWifi(final Object obj, final boolean fromNet) {
		try {
			String res = (String) obj;
			JSONObject jsonRes = new JSONObject(res);
			if (jsonRes.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				JSONObject jsonMsg = new JSONObject(
						jsonRes.getString(CommitMessage.M_RETOBJ));
				final String ssid = jsonMsg.getString(CommitMessage.M_SSID);
				final String password = jsonMsg
						.getString(CommitMessage.M_PASSWORD);
				final String mac_address = jsonMsg
						.getString(CommitMessage.M_MACADDRESS);

				// The existing configuration is removed now and re-added 1500 ms later on this
				// thread's looper.
				AppManager.getWifiController().removeNetwork(
						AppManager.getContext(), ssid);

				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						int net = AppManager.getWifiController().addNetwork(
								AppManager.getContext(), ssid, password);
						// The password is stored even when addNetwork fails. The network is
						// enabled only when a valid id (not -1) came back.
						AppManager.getDatabase().saveServerItem(
								ssid, password, mac_address, -1);
						if (net != -1) {
							AppManager.getWifiController().enableNetwork(
									AppManager.getContext(), net);
						}

					}
				}, 1500);

				// This runs immediately, before the delayed add.
				refreshWifiList();

			} else if (fromNet) {
				Toast.makeText(AppManager.getContext(),
						R.string.get_server_wifi_error, Toast.LENGTH_LONG)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void connectServerWifis(final List<ServerWifi> wifis) {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Every server network is saved, but it is only added to the system when the scan
				// currently sees its SSID, comparing normalized names.
				for (int i = 0; i < wifis.size(); i++) {
					ServerWifi wifi = wifis.get(i);

					AppManager.getDatabase().saveServerItem(wifi.ssid,
							wifi.password, wifi.mac, -1);
					List<ScanResult> scanResults = AppManager
							.getWifiController().getScanResults(
									AppManager.getContext());
					for (int m = 0; m < scanResults.size(); m++) {
						ScanResult ap = scanResults.get(m);
						String ssid_1 = AppManager.getWifiUtils()
								.normalizeSsid(ap.SSID);
						String ssid_2 = AppManager.getWifiUtils()
								.normalizeSsid(wifi.ssid);
						if (ssid_1.equals(ssid_2)) {
							AppManager.getWifiController().addNetwork(
									AppManager.getContext(), wifi.ssid,
									wifi.password);
							break;
						}
					}

					// The wifi list is asked to refresh once per network handled.
					MessageSender.send(AppManager.getWifiListHandler(), 4,
							null);
				}
			}
		};
		t.run();
	}

	public void parseAdItem(final JSONObject item, final String ssid) {
		try {
			int callBackMode = item
					.getInt(CommitMessage.M_USED_WIFI_IS_DEFAULT);
			final String title = item
					.getString(CommitMessage.M_USED_WIFI_TITLE);
			final String logo = item
					.has(CommitMessage.M_USED_WIFI_MERCHANT_LOGO) ? item
					.getString(CommitMessage.M_USED_WIFI_MERCHANT_LOGO) : null;
			final String url = item
					.getString(CommitMessage.M_USED_WIFI_AD_URL);
			final String imgUrl = item
					.has(CommitMessage.M_USED_WIFI_AD_IMAGE_URL) ? item
					.getString(CommitMessage.M_USED_WIFI_AD_IMAGE_URL) : null;
			final int ad_id = item.getInt(CommitMessage.M_USED_WIFI_MAD_ID);
			showShopAd(ssid, title, url, logo, imgUrl, ad_id, callBackMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHeaderEnabled(final boolean b) {
		if (apListHeader != null
				&& AppManager.getWifiController().isWifiEnabled(
						AppManager.getContext())) {

			apListHeader.refreshState(b);
		}
	}

	public boolean shouldPromptPassword(final WifiInfo info) {
		try {
			String ssid = AppManager.getWifiUtils().getSsid(info);

			// Entries are keyed by the SSID from getSsid and are never removed here. The same map
			// is handed to the connect dialog, so counts survive across dialogs.
			PasswordPrompt pre = passwordPrompts.get(ssid);
			if (pre == null) {
				pre = new PasswordPrompt();
			}
			int countStr = pre.count;
			Logger.log("need show pw countStr = " + countStr + ",isServerPW = "
					+ pre.serverPw);
			pre.count = ++countStr;
			pre.ssid = ssid;
			pre.bssid = info.getBSSID();
			passwordPrompts.put(ssid, pre);

			// Every call, prompted or not, stores a "wifi_cant_connect" row with no time or
			// traffic, but only when both SSID and BSSID are known.
			if (ssid != null && pre.bssid != null) {
				AppManager.getDatabase().insertWifiUsedTime(
						ssid,
						null,
						pre.bssid,
						null,
						null,
						null,
						"wifi_cant_connect");
			}
			// serverPw is one-shot. It is cleared before the gift bag is shown, so one
			// server-password failure raises the bag once.
			if (pre.serverPw) {
				pre.serverPw = false;
				Logger.log("need show pw countStr  ssid ");
				JSONObject json = new JSONObject();
				json.put(AppConstants.ssidKey, ssid);
				json.put(AppConstants.macKey, info.getBSSID());
				Logger.log("need show pw countStr  ssid = " + ssid + ",mac = "
						+ currentBssid);
				AppManager.getPreferences().putBoolean(
						AppConstants.showGiftBagKey, true);
				AppManager.getPreferences().putString(
						AppConstants.showGiftBagMessageKey, json.toString());
				setGiftBagVisibility(View.VISIBLE);
			}
			// pre.count was incremented above, so this is true on every second failed-connect
			// broadcast for the same SSID. For example, the first call moves count from 0 to 1 and
			// returns false, and the second moves it to 2 and returns true.
			if (countStr % 2 == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean recordUsedSsid(final String ssid) {

		String now = AppManager.getWifiUtils().getToday();
		Cursor cursor = AppManager.getDatabase().queryByDateOrSsid(
				DatabaseHelper.usedListTable, null, now);
		// Same daily reset as showShopAd: the used list is emptied when it holds no row for today.
		if (cursor == null || cursor.getCount() == 0) {
			AppManager.getDatabase()
					.clearTable(DatabaseHelper.usedListTable);
		}
		cursor.close();

		Cursor c = AppManager.getDatabase().queryByDateOrSsid(
				DatabaseHelper.usedListTable, ssid, null);
		// This returns true only the first time an SSID is seen today, so a used network is
		// committed at most once per SSID per day.
		if (c == null || c.getCount() == 0) {

			Logger.log("used ssid =" + ssid + ",time = " + now);
			AppManager.getDatabase().insertUsedList(ssid, now);

			c.close();
			return true;
		}

		return false;
	}

	public boolean showShopAd(final String should_current_ssid,
			final String ssid_title, final String logo, final String inurl,
			final String url, final int ad_id, final int mIsDefault) {
		Cursor cursor = null;
		try {
			String now = AppManager.getWifiUtils().getToday();
			cursor = AppManager.getDatabase().queryByDateOrSsid(
					DatabaseHelper.connectedShopAdTable, null, now);
			// The table only keeps today's rows. When no row carries today's date, the whole table
			// is cleared, which resets it once per day.
			if (cursor == null || cursor.getCount() == 0) {
				AppManager.getDatabase().clearTable(
						DatabaseHelper.connectedShopAdTable);
			}
			cursor.close();
			cursor = AppManager.getDatabase().queryByMadId(
					DatabaseHelper.connectedShopAdTable, ad_id);
			// An unknown ad id starts a download. For a known id, only default ads (1) get an
			// extra row for this SSID, and the rest return false.
			if (cursor == null || cursor.getCount() == 0) {
				Logger.log("used ssid =" + should_current_ssid + ",download ad_id = "
						+ ad_id);
				downloadAd(inurl, url, should_current_ssid, ssid_title, logo,
						ad_id, mIsDefault);
			} else {
				if (cursor == null || mIsDefault != 1) {
					return false;
				}
				Cursor cursor1 = AppManager.getDatabase().queryByMadIdAndSsid(
						DatabaseHelper.connectedShopAdTable, ad_id,
						should_current_ssid);
				if (cursor1 == null || cursor1.getCount() == 0) {
					Logger.log("showshop --------------------xxxx-"
							+ ",ad_id =" + ad_id + ",ssid ="
							+ should_current_ssid);
					AppManager.getDatabase().insertConnectedShopAd(
							should_current_ssid, ssid_title,
							ImageStorage.shopAdDirectory + "/" + ad_id
									+ ".png",
							logo,
							ImageStorage.shopAdDirectory + "/" + ad_id
									+ "bg.png",
							now, ad_id, mIsDefault, "", "");

				}
				cursor1.close();
			}
			cursor.close();
			return true;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
			Logger.log("showshop --------------------error");
			return false;
		}

	}

	/**
	 * This runs on the Timer thread. Each scanned SSID with a disconnected server entry is added,
	 * and its status is set to 0 only when the add succeeded.
	 */
	public void connectSavedWifis() {
		try {
			List<ScanResult> scanResults = AppManager.getWifiController()
					.getScanResults(AppManager.getContext());
			if (scanResults != null)
				for (int i = 0; i < scanResults.size(); i++) {
					ScanResult ap = scanResults.get(i);
					String ssid = AppManager.getWifiUtils().normalizeSsid(
							ap.SSID);
					Cursor cursor = AppManager.getDatabase()
							.queryDisconnectedBySsid(
									DatabaseHelper.serverListTable, ssid);
					if (cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						String password = cursor
								.getString(cursor
										.getColumnIndex("password"));
						int netId = AppManager.getWifiController()
								.addNetwork(AppManager.getContext(), ssid,
										password);
						if (netId != -1) {
							AppManager
									.getDatabase()
									.updateServerStatus(
											DatabaseHelper.serverListTable,
											0,
											ssid);

						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGiftBagVisibility(int visibility) {
		try {

			// This is looked up on each call. Any failure, such as before onCreateView has run, is
			// only logged.
			giftBagLayout = (RelativeLayout) rootView
					.findViewById(R.id.giftbag);

			giftBagLayout.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showWifiDisabled(final View view) {
		if (view != null) {
			// The disabled layout replaces the header and list. Its open button enables wifi and
			// waits for it to come on.
			AppManager.getWifiController().refreshState(
					AppManager.getContext());
			final LinearLayout header = (LinearLayout) view
					.findViewById(R.id.wifi_header);
			final RelativeLayout disabledLayout = (RelativeLayout) view
					.findViewById(R.id.wifi_disabled);
			final RelativeLayout mainfreewifi = (RelativeLayout) view
					.findViewById(R.id.freewifilistid);

			disabledLayout.setVisibility(View.VISIBLE);
			header.setVisibility(View.GONE);
			mainfreewifi.setVisibility(View.GONE);

			final ImageView open_wifi_btn = (ImageView) view
					.findViewById(R.id.ap_disabled_status);
			open_wifi_btn.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) view
					.findViewById(R.id.ap_disabled_opening);
			pb.setVisibility(View.GONE);
			Button openBtn = (Button) view.findViewById(R.id.ap_disabled_open);
			openBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					openAp(view);
				}

			});
		}
	}

	/**
	 * The records are cleared only on the success code, so a failed upload keeps them for the next
	 * attempt. The same applies to the other upload results below.
	 */
	public void dealStatisticsResult(Object json) {
		String res = (String) json;
		Logger.log("--dealStatistics back--" + res);
		try {
			JSONObject obj = new JSONObject(res);
			if (obj.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				AppManager.getStatistics().clearRecords();

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Both are nulled because a cancelled Timer cannot take new tasks. The next startTimer builds
	 * fresh ones.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Leaving the Wi-Fi tab stops what onPause stops: the saved-network timer and the header's
	 * winner rotation. setUserVisibleHint(true) starts them again.
	 */
	public void onTabHidden() {
		stopTimer();
		com.ralletec.ads.AdTimer.stopTimer();
	}

	public void openAp(View view) {

		AppManager.getWifiController().enableWifi(
				AppManager.getContext());
		view.findViewById(R.id.ap_disabled_status).setVisibility(View.GONE);
		ProgressBar pb = (ProgressBar) view
				.findViewById(R.id.ap_disabled_opening);
		// The spinner stays until waitForConnect sends message 3.
		pb.setVisibility(View.VISIBLE);
		waitForConnect(view);
	}

	public void showSpeed(final Object obj) {
		try {
			Logger.log("speed obj = " + obj);
			if (apListHeader != null) {
				apListHeader.setSpeed((String) obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void commitWaid() {
		String waid = AppManager.getPreferences().getString(
				"needConmitWaid");
		String userId = AppManager.getUserManager().getUserId();
		if (userId != null && waid != null) {
			AppManager.getServerApi().usedWiFiWAID(
					AppManager.getMainHandler(), userId, waid,
					217);
		}
	}

	public void showWifiList(View view) {
		final RelativeLayout disabledLayout = (RelativeLayout) view
				.findViewById(R.id.wifi_disabled);
		final LinearLayout header = (LinearLayout) view
				.findViewById(R.id.wifi_header);
		final RelativeLayout mainfreewifi = (RelativeLayout) view
				.findViewById(R.id.freewifilistid);
		disabledLayout.setVisibility(View.GONE);
		header.setVisibility(View.VISIBLE);
		mainfreewifi.setVisibility(View.VISIBLE);
		initWifiViews(rootView);
	}

	public void dealShopAdTimeResult(Object json) {
		String res = (String) json;
		Logger.log("--shopAdShowTime back--" + res);
		try {
			JSONObject obj = new JSONObject(res);
			if (obj.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				AppManager.getDatabase().clearTable(
						DatabaseHelper.shopAdShowTimeTable);
			}

		} catch (Exception e) {

		}

	}

	public void checkWifiChanged() {

		String NowTime = AppManager.getWifiUtils().getToday();
		String previousTime = AppManager.getPreferences().getString(
				AppConstants.updateApkTimeKey);
		// The date strings are compared, so the update check runs at most once per calendar day.
		if (previousTime == null
				|| (previousTime != null && !previousTime.equals(NowTime))) {
			new UpdateChecker(AppManager.getContext())
					.checkForUpdate(false);
			AppManager.getPreferences().putString(
					AppConstants.updateApkTimeKey, NowTime);
		}

	}

	public void waitForConnect(final View view) {
		connectThread = new Thread() {
			@Override
			public void run() {

				// This polls once a second, up to 100 times, until the state is 3
				// (WIFI_STATE_ENABLED).
				int i = 100;

				while (i > 0) {
					i--;

					int wifiState = AppManager.getWifiController()
							.getWifiState(AppManager.getContext());

					if (wifiState == WifiManager.WIFI_STATE_ENABLED) {

						try {
							Thread.currentThread();
							// After wifi turns on, the thread waits 2 s before switching the UI
							// back to the list.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The view goes through the handler (message 3) because this is a
						// background thread and views must be changed on the UI thread.
						MessageSender.send(handler, 3, view);

						if (!AppManager.getUserManager().isLoggedIn()) {
							AppManager.getUserSession().quickLoginIfLoggedOut(AppManager.getMainHandler(), 24);
						} else {
							refreshWifi();
						}

						break;
					} else {
						try {
							Thread.currentThread();
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		};
		connectThread.start();
	}

	public void dealOnlineTimeResult(Object msg) {
		String res = (String) msg;
		Logger.log("--postOlineTime back--" + res);
		try {
			JSONObject obj = new JSONObject(res);
			if (obj.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				AppManager.getDatabase().clearTable(
						DatabaseHelper.onlineTimeTable);
			}

		} catch (Exception e) {

		}

	}

	public void checkShowScore() {
		boolean isShowApp = AppManager.getPreferences().getBoolean(
				"IsShowAppScore", false);
		if (!isShowApp) {
			int recordWiFiTime = AppManager.getPreferences().getInt(
					"scorewificonnected", 0);
			Logger.log("recordWiFiTime = " + recordWiFiTime);
			recordWiFiTime += 1;
			// The stored count only reaches 4. The fifth connection shows the dialog and sets
			// IsShowAppScore, after which counting stops.
			if (recordWiFiTime >= 5) {
				if (scoreDialog == null)
					scoreDialog = new AppScoreDialog(AppManager.getContext());
				scoreDialog.showLovePrompt();
				scoreDialog.show();
				AppManager.getPreferences().putBoolean(
						"IsShowAppScore", true);
			} else {
				AppManager.getPreferences().putInt(
						"scorewificonnected", recordWiFiTime);
			}
		}

	}

	public void dealWifiUsedTimeResult(Object msg) {

		String res = (String) msg;
		Logger.log("wifiUsedTime dealback--" + res);
		try {
			JSONObject obj = new JSONObject(res);
			if (obj.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				AppManager.getDatabase().clearTable(
						DatabaseHelper.wifiUsedTimeTable);

				// Moving the submit time here delays the next upload by the 60 s window checked in
				// loadConnectionInfo.
				AppManager.getPreferences().putString(wifiSubmitTimeKey,
						String.valueOf(System.currentTimeMillis()));
			}

		} catch (Exception e) {

		}
	}

	public void refreshWifi() {
		AppManager.getWifiLogin().tryAutoLogin(AppManager.getContext());

	}

	public void dealUsedWifiResult(Object res) {
		try {
			Logger.log("showshop dealUsedWiFi");
			String strObj = (String) res;
			JSONObject retJson = new JSONObject(strObj);
			if (Logger.isDebug()) {
			}
			Logger.log("showshop retjson =" + retJson);
			String success = retJson.getString(CommitMessage.M_SUCCESS);

			// Code 2009 is accepted the same as the normal success code.
			if (success.equals(CommitMessage.M_SUCCESSCODE_2009)
					|| success.equals(CommitMessage.M_SUCCESSCODE)) {

				JSONObject retobjJ = new JSONObject(
						retJson.getString(CommitMessage.M_RETOBJ));
				String ssid = retobjJ.getString(CommitMessage.m_ssid);

				JSONArray adsJson = retobjJ.getJSONArray(AppConstants.adsKey);

				// the first ad with is_default == 0 goes first, then all the others
				for (int i = 0; i < adsJson.length(); i++) {
					JSONObject obj = adsJson.getJSONObject(i);
					int callBackMode = obj
							.getInt(CommitMessage.M_USED_WIFI_IS_DEFAULT);
					if (callBackMode == 0) {
						parseAdItem(obj, ssid);
						break;
					}

				}

				// The second pass only takes ads with is_default != 0, so any is_default == 0 ad
				// after the first one is dropped. At most one hidden ad is used per response.
				for (int i = 0; i < adsJson.length(); i++) {
					JSONObject obj = adsJson.getJSONObject(i);
					int callBackMode = obj
							.getInt(CommitMessage.M_USED_WIFI_IS_DEFAULT);
					if (callBackMode != 0) {
						parseAdItem(obj, ssid);

					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void checkReady() {
		if (delayDone) {
		}
	}

	public void dealNearbyWifiResult(Object msg) {
		try {
			JSONObject jsonRes = new JSONObject((String) msg);
			if (jsonRes.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				// The time and BSSID of the last successful fetch are kept. Each returned network
				// is saved with status -1.
				AppManager.getPreferences().putString(
						"connect_get_nearby_wifi",
						String.valueOf(System.currentTimeMillis()));
				WifiInfo info = AppManager.getWifiController()
						.getConnectionInfo(AppManager.getContext());
				if (info != null) {
					AppManager.getPreferences().putString(
							"perGetNearbyWifi", info.getBSSID());
				} else {
					AppManager.getPreferences().putString(
							"perGetNearbyWifi", (String) null);
				}

				JSONArray jsonArray = jsonRes
						.getJSONArray(CommitMessage.M_RETOBJ);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					AppManager.getDatabase().saveServerItem(
							item.getString(CommitMessage.M_SSID),
							item.getString(CommitMessage.M_PASSWORD),
							item.getString(CommitMessage.M_MACADDRESS),
							-1);
				}
			}

		} catch (Exception e) {
		}

	}

	public void fetchServerPasswords() {
		// The fetch runs once while the flag is set. If the scan list is null, the flag stays on
		// and the next call retries. Message 7 re-arms it.
		if (nearbyEnabled) {
			List<ScanResult> scanResults = AppManager.getWifiController()
					.getScanResults(AppManager.getContext());
			if (scanResults != null) {
				AppManager.getServerApi()
						.getALLServerPW(handler, scanResults, 9);
				setNearbyEnabled(false);
			}
		}
	}

	public void dealBonusResult(Object res) {
		try {
			JSONObject resJson = new JSONObject((String) res);
			String success = resJson.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				AppManager.getPreferences().putBoolean(
						AppConstants.showGiftBagKey, false);
				setGiftBagVisibility(View.GONE);
				if (giftDialog != null)
					giftDialog.dismiss();
				JSONObject obj = resJson.getJSONObject(CommitMessage.M_RETOBJ);
				int type = obj.getInt(CommitMessage.M_BONUSTYPE);

				String bonus = obj.getString(CommitMessage.M_BONUS);
				if (bonusDialog == null)
					bonusDialog = new GiftResultDialog(
							AppManager.getContext());

				if (type == AppConstants.bonusTypeTime) {
					String pre = getResources().getString(
							R.string.congratulation_time_pre);
					String end = getResources().getString(
							R.string.congratulation_time_end);
					// Only bonusTypeTime formats the bonus as a duration. bonusTypeData uses the same
					// time texts but shows the raw value.
					bonus = AppManager.getWifiUtils().formatDuration(bonus, false);
					bonusDialog.setResultText(pre + " " + bonus
							+ " " + end);
					Logger.log("bonus =" + pre + " " + bonus
							+ " " + end);
					bonusDialog.setResultType(type);
					bonusDialog.show();
				} else if (type == AppConstants.bonusTypePoints) {
					String pre = getResources().getString(
							R.string.congratulation_point_pre);
					String end = getResources().getString(
							R.string.congratulation_point_end);

					bonusDialog.setResultText(pre + " " + bonus
							+ " " + end);
					Logger.log("bonus =" + pre + " " + bonus
							+ " " + end);
					bonusDialog.setResultType(type);
					bonusDialog.show();
				} else if (type == AppConstants.bonusTypeData) {
					String pre = getResources().getString(
							R.string.congratulation_time_pre);
					String end = getResources().getString(
							R.string.congratulation_time_end);
					bonusDialog.setResultText(pre + " " + bonus
							+ " " + end);
					Logger.log("bonus =" + pre + " " + bonus
							+ " " + end);
					bonusDialog.setResultType(type);
					bonusDialog.show();
				}

			} else if (success.equals(com.ralletec.utils.CommitMessage.M_SUCCESSCODE_ERROR_1028)) {
				AppManager.getPreferences().putBoolean(
						AppConstants.showGiftBagKey, false);
				setGiftBagVisibility(View.GONE);
				if (giftDialog != null)
					giftDialog.dismiss();

				if (bonusDialog == null)
					bonusDialog = new GiftResultDialog(
							AppManager.getContext());
				String bonusStr = AppManager.getContext()
						.getResources().getString(R.string.giftcountout);
				Logger.log("bonus  error");
				bonusDialog.setResultText(bonusStr);
				bonusDialog.setResultType(0);
				bonusDialog.setOpenButtonText(R.string.red_i_see);
				bonusDialog.show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(AppManager.getContext(), R.string.network_error,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * This tracks, per SSID, how many failed-connect broadcasts were seen and whether a server
	 * password was involved.
	 */
	public class PasswordPrompt {
		public String ssid;
		public String bssid;
		public int count = 0;
		public boolean serverPw = false;
	}

	HashMap<String, PasswordPrompt> passwordPrompts = new HashMap<String, PasswordPrompt>();

	public void refreshWifiList() {
		if (wifiList != null) {
			wifiList.refresh();
		}

	}

	/**
	 * This holds one network from the server password response.
	 */
	public class ServerWifi {
		String ssid;
		String mac;
		String password;
	}

	public void dealServerWifiResult(final Object msg) {
		try {
			JSONObject jsonMsg = new JSONObject((String) msg);
			if (jsonMsg.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				JSONArray resArray = jsonMsg
						.getJSONArray(CommitMessage.M_RETOBJ);
				List<ServerWifi> wifis = new ArrayList<ServerWifi>();
				for (int i = 0; i < resArray.length(); i++) {
					JSONObject jsonWifi = resArray.getJSONObject(i);

					ServerWifi wifi = new ServerWifi();
					wifi.ssid = jsonWifi
							.getString(CommitMessage.M_SSID);
					wifi.mac = jsonWifi
							.getString(CommitMessage.M_MACADDRESS);
					wifi.password = jsonWifi
							.getString(CommitMessage.M_PASSWORD);

					wifis.add(wifi);
					// This is keyed by SSID, so a later entry with the same SSID overwrites the
					// MAC.
					AppConstants.serverWifiMacs.put(wifi.ssid, wifi.mac);

				}
				connectServerWifis(wifis);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showWifiListLoading() {
		if (wifiList != null) {
			wifiList.showLoading();
		}

	}

	public void dealGoldResult(final Object msg) {
		try {
			JSONObject res = new JSONObject((String) msg);
			if (res.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				String gold = res
						.getString(CommitMessage.M_RETOBJ);
				String old = AppManager.getPreferences()
						.getString(CommitMessage.M_GOLDS);
				// The value is stored, and the list refreshed (message 4), only when the gold
				// value changed.
				if (!gold.equals(old)) {
					AppManager.getPreferences().putString(
							CommitMessage.M_GOLDS, gold);

					MessageSender.send(handler, 4, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void hideWifiListLoading() {
		if (wifiList != null) {
			wifiList.hideLoading();
		}
	}

	public void dealWifiIdMessageResult(final Object msg) {
		try {
			JSONObject obj = new JSONObject((String) msg);
			String success = obj.getString(CommitMessage.M_SUCCESS);
			// Error 7009 still carries a result object, which is stored like a success.
			if (success.equals(CommitMessage.M_SUCCESSCODE)
					|| success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7009)) {
				JSONObject retobj = obj.getJSONObject(CommitMessage.M_RETOBJ);
				AppManager.getPreferences().putString(
						CommitMessage.M_WIFI_ID_ALL_MESSAGE, retobj.toString());
			}
		} catch (Exception e) {

		}
	}

	public void hideHeaderList() {
		if (apListHeader != null
				&& AppManager.getWifiController().isWifiEnabled(
						AppManager.getContext())) {
			apListHeader.updateWifiState();
		}
	}

	public void onWifiBroadcast(final Object msg) {
		try {
			WifiInfo info = (WifiInfo) msg;
			String ssid = AppManager.getWifiUtils().getSsid(info);
			if (ssid != null) {

				WifiInfo connectingInfo = AppManager.getWifiController()
						.getConnectionInfo(AppManager.getContext());

				Logger.log("BroadcastReceive = " + connectingInfo);

				// "0x" is reported while the connection is still being set up, so no prompt is
				// shown yet.
				if (connectingInfo != null && connectingInfo.getSSID() != null
						&& connectingInfo.getSSID().equals("0x")) {
					// still connecting, no prompt
				} else if (shouldPromptPassword(info)) {
					ConnectDialogManager dialog = AppManager
							.getConnectDialog(handler);
					dialog.setWifiStates(passwordPrompts);
					dialog.showDialogWithMode(
							AppManager.getContext(), ssid,
							dialog.MODE_NO_PASSWORD);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideHeader() {
		Logger.log("viewGone  ");
		if (apListHeader != null) {
			apListHeader.setConnected(false);
		}
	}

	public void onWifiSelected(final Object msg) {
		if (msg != null) {
			String ssid = (String) msg;
			// Android reports SSIDs wrapped in double quotes, so these are removed before
			// comparing.
			ssid = ssid.replace("\"", "");
			ssid = AppManager.getWifiUtils().normalizeSsid(ssid);
			if (AppManager.getWifiUtils().normalizeSsid(ssid) != null) {
				AppManager.getSsidTracker().setSsid(ssid);
				AppManager.getWifiLogin();
				// The wifiId check is an exact match, while the portal and web logins compare
				// case-insensitively.
				if (ssid.equals(com.ralletec.hotspot.WifiIdLogin.wifiIdSuffix)) {
					AppManager.getApSession().onWifiIdSelected();
				}
				if (ssid.equalsIgnoreCase(AppManager.getPortalLogin().primarySsid)
						|| ssid.equalsIgnoreCase(AppManager.getPortalLogin().secondarySsid)) {
					AppManager.getPortalLogin().login();
				}
				if (ssid.equalsIgnoreCase(AppManager.getWebLogin().hotspotSsid)) {

					AppManager.getWebLogin().start();
				}

				final String selectedSsid = ssid;
				Thread commitThread = new Thread() {
					public void run() {
						try {
							final boolean sharePending = AppManager.getWifiUtils()
									.isPendingShare(selectedSsid);
							String current_ssid = selectedSsid;
							// A pending share is committed once and the pending flag is cleared,
							// so the next selection takes the normal path.
							if (sharePending) {
								Cursor cursor = AppManager.getDatabase()
										.queryRowBySsid(
												DatabaseHelper.sharewifiInfoTable,
												selectedSsid);
								WifiInfo info = AppManager.getWifiController()
										.getConnectionInfo(AppManager.getContext());
								AppManager.getServerApi().shareWifiCommit(
										handler, cursor, info);
								AppManager.getWifiUtils().setPendingShare(false, null);
								cursor.close();
							} else {
								Cursor cursor1 = AppManager.getDatabase()
										.queryRowBySsid(
												DatabaseHelper.sharewifiInfoTable,
												selectedSsid);
								final WifiInfo info = AppManager.getWifiController()
										.getConnectionInfo(AppManager.getContext());
								Logger.log("wifiInfo info = " + info);
								current_ssid = AppManager.getWifiUtils().getSsid(
										info);
								// The SSID actually connected is re-read here, and the commit only
								// happens on its first use today.
								if (current_ssid != null
										&& recordUsedSsid(current_ssid)) {
									// When the share table has a row for this SSID, its password
									// is committed as well as the usage.
									if (cursor1 == null
											|| cursor1.getCount() == 0) {
										AppManager.getServerApi()
												.CommitUsedWifi(handler,
														AppManager.getContext(),
														info);
									} else {
										AppManager.getServerApi()
												.CommitUsedWifi(
														handler,
														AppManager.getContext(),
														info);
										AppManager
												.getServerApi()
												.CommitUsedWifiPW(
														handler,
														AppManager.getContext(),
														cursor1, info);

									}
									cursor1.close();
								} else {
									Logger.log("used this ssid is commited");
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				commitThread.start();
			}

		}

	}

	public void onBroadcastSsidChanged(final Object msg) {
		if (msg != null) {
			String obj = (String) msg;
			obj = obj.replace("\"", "");
			Logger.log("BroadcastReceiver ssid= " + obj);

			hideHeader();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgSetting:
			MessageSender.send(AppManager.getMainHandler(), 103, null);
			break;

		case R.id.title_imgEvent:
			AppManager.trackEvent("Analytics", "notification", "Analytics");
			AppManager.getWifiUtils().openActivity(
					AppManager.getContext(),
					NotificationActivity.class);
			break;

		case R.id.giftbagimage:
			if (!AppManager.getWifiController()
					.isWifiConnected(AppManager.getContext())) {
				if (nearbyWifiDialog == null)
					nearbyWifiDialog = new NearbyWifiDialog(
							AppManager.getContext(), handler);
				nearbyWifiDialog.show();
			} else {
				String ssid = null;
				String mac = null;
				// Missing or unparsable stored JSON leaves ssid and mac null.
				try {
					String jsonStr = AppManager.getPreferences()
							.getString(AppConstants.showGiftBagMessageKey);
					JSONObject json = new JSONObject(jsonStr);
					ssid = json.getString(AppConstants.ssidKey);
					mac = json.getString(AppConstants.macKey);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog is built once, with the ssid and mac read on the first click. Later
				// clicks reuse those values.
				if (giftDialog == null) {
					giftDialog = new OpenGiftDialog(
							AppManager.getContext(), handler, ssid, mac);

				}
				giftDialog.show();

			}

			// The bag is hidden after either dialog opens.
			setGiftBagVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	String currentSsid;
	String currentBssid;
	public WifiUsedRecord usedWifiRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log("connectView  onCreateView==="
				+ getUserVisibleHint());
		rootView = inflater.inflate(R.layout.connect_layout, container, false);
		checkReady();
		// The fragment's handler is registered globally so that other parts post their results
		// here.
		AppManager.setConnectHandler(handler);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The ad timer is stopped only if the header was bound.
		if (apListHeader != null) {
			com.ralletec.ads.AdTimer.stopTimer();
		}

		Logger.log("ConnectFragment onpause");
		stopTimer();
		commitWaid();
	}

	@Override
	public void onResume() {
		Logger.log("connectView  onResume==="
				+ getUserVisibleHint());
		Logger.log("connectView ===" + rootView);
		// Views are re-bound on every resume, since wifi may have been switched on or off in the
		// meantime.
		initWifiViews(rootView);
		initTitleBar(rootView);
		AppManager.getAdManager().resume();
		super.onResume();
		Logger.log("ConnectFragment onResume");
		if (apListHeader != null) {
			apListHeader.onVisible();
		}
	}

	@Override
	public void onStop() {
		super.onPause();
		Logger.log("ConnectFragment onStop");
		stopTimer();
	}

	public void dealShareResult(Object res) {
		try {
			JSONObject resObj = new JSONObject((String) res);
			String success = resObj
					.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(AppManager.getContext(), R.string.share_success,
						Toast.LENGTH_LONG).show();
				JSONObject retObj = resObj
						.getJSONObject(CommitMessage.M_RETOBJ);
				String puzzleImage = retObj.getString("puzzleImage");
				String puzzleMessage = AppManager.getServerApi().decodeTwice(
						retObj.getString("puzzleMessage"));
				// Android's getString returns a JSON null as the text "null", so that value counts
				// as no image.
				if (puzzleImage != null && !puzzleImage.equals("null")) {
					NewsDialog dialog = new NewsDialog(AppManager.getContext(),
							ServerUrls.puzzleImageBaseUrl
									+ puzzleImage, puzzleMessage);
					dialog.showDialog();
				}

			} else if (success
					.equals(CommitMessage.M_SUCCESSCODE_ERROR2)) {
				Toast.makeText(AppManager.getContext(), R.string.share_error_exist,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(AppManager.getContext(), R.string.share_error,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void dealCardUsedResult(Object res) {
		try {
			String str = (String) res;
			JSONObject json = new JSONObject(str);
			if (json.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				AppManager.getPreferences().putBoolean(
						com.ralletec.utils.CommitMessage.M_CARD_USEDRET, true);

			} else {
				AppManager.getPreferences().putBoolean(
						com.ralletec.utils.CommitMessage.M_CARD_USEDRET, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A response that cannot be parsed is recorded as not used.
			AppManager.getPreferences().putBoolean(
					com.ralletec.utils.CommitMessage.M_CARD_USEDRET, false);
		}

	}

	public void dealCardParkResult(Object obj) {
		try {
			String a = obj.toString();
			JSONObject json = new JSONObject(a);
			String ret = json.getString("return");
			// On "1" the card is marked used and the stored card id is reported. The reply comes
			// back as message 201.
			if (ret.equals("1")) {
				String cardid = AppManager.getPreferences().getString(
						com.ralletec.utils.CommitMessage.M_CARDID);
				AppManager.getPreferences().putBoolean(
						com.ralletec.utils.CommitMessage.M_CARD_ISUSED, true);
				AppManager.getServerApi().usedCardPark(
						handler, AppManager.getUserManager().getUserId(),
						201, cardid);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.log("setUserVisibleHint");
		super.setUserVisibleHint(isVisibleToUser);
		Logger.log("connectView === isVisibleToUser -= " + isVisibleToUser);
		// Becoming visible starts the 10 s saved-network timer. The card check thread is started
		// only once per fragment.
		if (isVisibleToUser) {
			startTimer();
			fetchServerPasswords();
			if (shareService == null) {
				shareService = new com.ralletec.service.CardCheckThread(handler);
				shareService.start();
			}

			AppManager.getServerApi().getGoldForM10(handler, 21);
			commitWaid();
			LocationHelper.initLocation(AppManager.getContext());
			if (apListHeader != null)
				apListHeader.onVisible();
		}

	}
}
