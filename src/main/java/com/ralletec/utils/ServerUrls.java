/*
 * Holds the app's server endpoints and storage paths as public static strings, and builds the page
 * URLs that need the current session id or connection details. The session-bound builders read the
 * session id from preferences; when it is absent they ask the session manager for a new session
 * and return null, so callers must handle null and try again once a session exists.
 * getPortalUrlWithMac adds the session id and the access point's BSSID as query parameters.
 * getGoogleAdUrl assembles a conversion-tracking request from the package, version and
 * advertising-id data that AppServices provides.
 */
package com.ralletec.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Environment;

public class ServerUrls {
	
	//API
	public static String apiUrl = "http://api.example:8080/wifi.do";

	public static String shopUrl = "http://shop.example:8090/shop/index.do";
	
	public static String portalUrl = "http://www.site.example/portal/index.html";
	
	public static String apkUploadUrl = "http://api.example:8080/apkupload/";
	
	public static String apkBaseUrl = "http://www.site.example/apks/";
	
	public static String speedTestUrl = "http://speedtest-sgp1.digitalocean.com/10mb.test";
	
	public static String promoteDownloadPrefixUrl = "http://shop.example:8090/promote/download.do?promote_id=";
	
	/**
	 * Static initializers run in textual order, so this copies apiUrl's value at class load;
	 * reassigning apiUrl later leaves defaultApiUrl holding the first value.
	 */
	public static String defaultApiUrl = ServerUrls.apiUrl;
	
	/**
	 * Same as defaultApiUrl: a snapshot of shopUrl taken at class load, not a live alias.
	 */
	public static String defaultShopUrl = ServerUrls.shopUrl;
	
	public static String promoteDownloadUrl = "http://shop.example:8090/promote/download.do";
	
	public static String iconUrl = "http://shop.example:8090/promote/images/icon.png";
	
	public static String unipinPayUrl = "http://shop.example:8090/pay/unipin.do";
	
	public static String serverBaseUrl = "http://api.example:8090";
	
	/**
	 * Resolved once, when the class loads, from the external storage directory; it names the same
	 * folder as UpdateChecker.storageDir.
	 */
	public static String storageDir = Environment.getExternalStorageDirectory() + "/appdata";
	
	public static String eventFilePath = Environment.getExternalStorageDirectory() + "/appdata/.event";
	
	public static String shopBaseUrl = "http://shop.example:8090/";
	
	public static String logoPngUrl = "http://shop.example:8090/resources/system/images/AppLogo.png";
	
	public static String logoJpgUrl = "http://shop.example:8090/resources/system/images/AppLogo2.jpg";
	
	public static String googleAdConversionUrl = "https://www.googleadservices.com/pagead/conversion/";
	
	public static String googleAdConversionId = "YOUR_CONVERSION_ID";
	
	public static String googleAdLabel = "YOUR_CONVERSION_LABEL";
	
	public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.ralletec.wifishareV2";
	
	public static String downloadPagePath = "www.site.example/download.html";
	
	public static String wifiIdApkUrl = "http://www.site.example/apks/wifiid/";
	
	public static String privacyPolicyUrl = "http://www.site.example/privacy/pp.html";	
	
	public static String newsHost = "www.news.example";
	
	public static String microsoftUrl = "https://www.microsoft.com";
	
	public static String googleUrl = "http://www.google.com";
	
	public static String billUrl = "http://shop.example:8090/bill/index.do";
	
	public static String activityCenterUrl = "http://shop.example:8090/activityCenter/index.html?";
	
	public static String eventPuzzleUrl = "http://shop.example:8090/eventPuzzle/getByPeId.do?source=shop&peId=10";
	
	public static String newsJsonUrl = "http://www.news.example/json";

	public static String imageBaseUrl = "http://api.example:8090/images/";

	public static String puzzleImageBaseUrl = "http://shop.example:8090/eventPuzzle/images/";

	public static String spreadUrl = "http://shop.example:8090/promote/download.do?promote_id=";
	

	/**
	 * Returns null, after triggering a session request, when no session id is stored; otherwise it
	 * appends the id to the shop's compete-season page as the sessionId parameter.
	 */
	public static String getCompeteSeasonUrl(){
		String sessionId = AppServices.getPreferences().getString(CommitMessage.M_SESSIONID);
		if (sessionId == null) {
			AppServices.getSessionManager().requestSession();
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(shopBaseUrl + "event/competeSeason/index.html?sessionId=")
			.append(sessionId);
		return sb.toString();
	}
	
	/**
	 * Each value is appended as it is returned, so a null advertising id becomes the text "null"
	 * in rdid; lat is fixed at 0 and referrer at google.
	 */
	public static String getGoogleAdUrl(final Context context){
		
		String packageName = context.getPackageName();
		String appVersion = AppServices.getAppInfo().getVersionName(context);
		String osVersion = AppServices.getAppInfo().getReleaseVersion();
		String sdkVersion = AppServices.getAppInfo().getSdkVersion();
		String advertisingId = AppServices.getAppInfo().getAdvertisingId(context);
		
		String code = googleAdConversionUrl + googleAdConversionId + "/";
		code = code + "?label=" + googleAdLabel;
		code = code + "&rdid=" + advertisingId;
		code = code + "&idtype=advertisingid";
		code = code + "&lat=0";
		code = code + "&bundleid=" + packageName;
		code = code + "&appversion=" + appVersion;
		code = code + "&osversion=" + osVersion;
		code = code + "&sdkVersion=" + sdkVersion;
		code = code + "&referrer=google";
		
		return code;
		
	}
	
	/**
	 * The first parameter decides the separator for the second: with session "abc" and BSSID
	 * "aa:bb" the result is portalUrl?sessionid=abc&mac=aa:bb, with no session it is
	 * portalUrl?mac=aa:bb, and with neither it is portalUrl unchanged.
	 */
	public static String getPortalUrlWithMac(){
		
		String couponUrl = portalUrl;
		
		String sessionId = AppServices.getPreferences().getString(CommitMessage.M_SESSIONID);
		WifiInfo wifiInfo = AppServices.getNetworkHelper().getConnectionInfo(AppServices.getAppContext());
		
		if(sessionId != null){
			couponUrl += "?sessionid=" + sessionId;
		}
		
		if(wifiInfo != null){
			if(couponUrl.contains("?")){
				couponUrl += "&mac=" + wifiInfo.getBSSID();
			} else {
				couponUrl += "?mac=" + wifiInfo.getBSSID();
			}
		}
		
		return couponUrl;
	}

	/**
	 * Null when there is no session (a new one is requested instead); otherwise the games-box page
	 * with the id as sessionId.
	 */
	public static String getGamesBoxUrl() {

		String sessionId = AppServices.getPreferences().getString(CommitMessage.M_SESSIONID);

		String url = null;
		if(sessionId == null){
			AppServices.getSessionManager().requestSession();
		} else {
			url = shopBaseUrl + "games/box/index.html?sessionId="+sessionId;
		}

		return url;

	}

	/**
	 * Same pattern as getGamesBoxUrl, but this page takes the session id in a parameter named id.
	 */
	public static String getGamesSlotUrl() {

		String sessionId = AppServices.getPreferences().getString(CommitMessage.M_SESSIONID);

		String url = null;
		if(sessionId == null){
			AppServices.getSessionManager().requestSession();
		} else {
			url = shopBaseUrl + "games/slot/index.html?id="+sessionId;
		}

		return url;

	}

    /**
     * Same pattern again; the orders page also carries source=shop ahead of the session id.
     */
    public static String getMemberOrdersUrl() {

        String sessionId = AppServices.getPreferences().getString(CommitMessage.M_SESSIONID);

        String url = null;
        if(sessionId == null){
            AppServices.getSessionManager().requestSession();
        } else {
            url = shopBaseUrl + "order/memberOrders.do?source=shop&sessionId="+sessionId;
        }

        return url;

    }
	
}
