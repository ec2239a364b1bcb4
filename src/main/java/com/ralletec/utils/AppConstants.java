package com.ralletec.utils;

import android.os.Environment;

import java.util.HashMap;

/**
 * Folders, JSON and preference keys, and the small pieces of shared state the screens use.
 */
public class AppConstants {
	/** Base folder on external storage; the same as ServerUrls.storageDir. */
	public static String appDir = Environment.getExternalStorageDirectory() + "/appdata";
	/** Folder of the user's icon. */
	public static String picDir = appDir + "/.pic";
	/** Folder of the identity-card photo; ends with "/". */
	public static String adDir = appDir + "/.ad/";

	public static String wifiIdSuffix = "@wifi.id";

	/** Top-up presets in Rp for the six buttons of the payment screen. */
	public static String[] amountOptions = { "10000", "20000", "50000", "100000", "500000", "1000000" };
	public static String amountKey = "amount";

	/** Keys of the JSON handed to the Mine tab to open a web page. */
	public static String urlKey = "url";
	public static String titleKey = "title";
	public static String backKey = "back";
	public static String showMenuKey = "showMenu";

	public static String shopAdUKey = "shopAdUrl";
	public static String shopAdImgPathKey = "shopAdImgPath";
	public static String shopLogoKey = "shopLogo";
	public static String shopAdUrlKey = "shopUrl";
	public static String adsKey = "ads";
	public static String ssidKey = "ssid";
	public static String macKey = "mac";

	/** Preference keys. */
	public static String shopMenuKey = "shop_menu";
	public static String showGiftBagKey = "show_gift_bag";
	public static String showGiftBagMessageKey = "show_gift_bag_message";
	public static String updateApkTimeKey = "update_apk_time";
	public static String adFirstkey = "ad_first";
	public static String appRunningKey = "app_running";
	public static String connectWifiIdFlagKey = "connect_wifiid_flag";
	public static String allEventKey = "all_event";
	public static String eventMessageKey = "event_message_";

	/** Notification extras and ids. */
	public static String activityKey = "activity";
	public static String EVENT_MESSAGE = "event_message";
	public static int port = 5000;

	/** Key of the update notes in the parsed version file. */
	public static String describeKey = "describe";

	/** Ages after which the wifi.id accounts are fetched again. */
	public static long WIFI_ID_SAVE_TIMEOUT = 24 * 60 * 60 * 1000L;
	public static long WIFI_ID_USED_TIMEOUT = 60 * 60 * 1000L;
	public static int onlineAccountsType = 1;

	/** 1 while a wifi.id account fetch is running. */
	public static int counter = 0;
	/** True until the first start of MainActivity has run its one-time work. */
	public static boolean enabled = true;
	/** Set when the app was opened from an http link, which is kept in sessionId. */
	public static boolean flag = false;
	public static String sessionId;

	/** SSIDs already tried by "try the next Wi-Fi". */
	public static HashMap<String, String> paramsMap = new HashMap<String, String>();
	/** SSID to MAC of the server's Wi-Fi networks. */
	public static HashMap<String, String> serverWifiMacs = new HashMap<String, String>();

	/** Bonus types: points, online time, data volume. */
	public static int bonusTypePoints = 1;
	public static int bonusTypeTime = 2;
	public static int bonusTypeData = 3;

	/** Event states: new, opened, finished. */
	public static int eventStateNew = 1;
	public static int eventStateOpened = 2;
	public static int eventStateFinished = 3;

	private static String currentSession;

	/** The last measured speed text; null means measure again. */
	public static String getCurrentSession() {
		return currentSession;
	}

	public static void setCurrentSession(String speed) {
		currentSession = speed;
	}
}
