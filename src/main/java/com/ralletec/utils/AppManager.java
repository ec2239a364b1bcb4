package com.ralletec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.ads.AdQueue;
import com.ralletec.data.WifiUsedRecord;
import com.ralletec.hotspot.BiznetPortal;
import com.ralletec.hotspot.PortalLogin;
import com.ralletec.hotspot.WifiIdLogin;
import com.ralletec.progressDialog.ConnectDialogManager;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.service.NotificationService;
import com.ralletec.share.ShareHelper;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.MyApplication;
import com.ralletec.wifishareV2.R;

/**
 * Static holder of the app's shared objects. AppServices and AppGlobals extend it, so the three
 * hubs hand out the same instances. Getters that stand for the same thing return one object.
 */
public class AppManager {
	private static Context context;
	private static Activity activity;
	private static Activity currentActivity;

	private static Handler mainHandler;
	private static Handler connectHandler;
	private static Handler onlineHandler;
	private static Handler shopHandler;
	private static Handler currentHandler;
	private static Handler userInfoHandler;

	private static SettingsStore settingsStore;
	private static AppUtils appUtils;
	private static UserSession userSession;
	private static FlagStore flagStore;
	private static FacebookShare facebookShare;
	private static SpeedTester speedTester;
	private static AdQueue adQueue;
	private static WifiIdLogin wifiIdLogin;
	private static BiznetPortal biznetPortal;
	private static LoadingDialog loadingDialog;
	private static ConnectDialogManager connectDialog;
	private static WifiHelper wifiHelper;
	private static DatabaseHelper database;
	private static SessionData sessionData;
	private static ShareHelper shareHelper;
	private static QuestionStore questionStore;
	private static EventStore eventStore;
	private static WifiStatistics statistics;
	private static PortalLogin portalLogin;
	private static WifiUsedRecord usedWifiRecord;
	private static RequestManager requestManager;
	private static ServiceManager serviceManager;

	/** Runs before the first screen reads preferences and helpers: keeps the first Context given. */
	public static void init(Context ctx) {
		if (context == null && ctx != null) {
			context = ctx;
		}
		init();
	}

	/** Creates the shared helpers that are still missing. */
	public static void init() {
		getPreferences();
		getCommonUtils();
		getUserManager();
		getWifiHelper();
		getRequestManager();
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}

	/** The activity that resumed last; read by getCurrentActivity(). */
	public static void addActivity(Activity act) {
		currentActivity = act;
	}

	public static void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	public static void setConnectHandler(Handler handler) {
		connectHandler = handler;
	}

	public static void setOnlineHandler(Handler handler) {
		onlineHandler = handler;
	}

	public static void setShopHandler(Handler handler) {
		shopHandler = handler;
	}

	public static void setCurrentHandler(Handler handler) {
		currentHandler = handler;
	}

	public static void setUserInfoHandler(Handler handler) {
		userInfoHandler = handler;
	}

	public static void setConnectDialogManager(ConnectDialogManager manager) {
		connectDialog = manager;
	}

	public static void setSessionData(SessionData data) {
		sessionData = data;
	}

	public static void setUsedWifiRecord(WifiUsedRecord record) {
		usedWifiRecord = record;
	}

	/** Sends an analytics event hit; a failure never reaches the caller. */
	public static void trackEvent(String category, String action, String label) {
		try {
			MyApplication.getInstance(getAppContext()).sendHit(new HitBuilders.EventBuilder()
					.setCategory(category).setAction(action).setLabel(label).build());
		} catch (Exception e) {
			Logger.log("trackEvent failed: " + e);
		}
	}

	// ---- Context and activities

	public static Context getContext() {
		return context;
	}

	public static Context getAppContext() {
		return context;
	}

	public static Context getCurrentContext() {
		return currentActivity != null ? currentActivity : context;
	}

	public static Resources getAppResources() {
		return context.getResources();
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static MainActivity getMainActivity() {
		return MainActivity.getInstance();
	}

	// ---- Handlers

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static Handler getHonorHandler() {
		return mainHandler;
	}

	public static Handler getEventTarget() {
		return mainHandler;
	}

	public static Handler getTipsHandler() {
		return mainHandler;
	}

	public static Handler getConnectHandler() {
		return connectHandler;
	}

	public static Handler getUiHandler() {
		return connectHandler;
	}

	public static Handler getWifiHandler() {
		return connectHandler;
	}

	public static Handler getWifiListHandler() {
		return connectHandler;
	}

	public static Handler getGiftHandler() {
		return connectHandler;
	}

	public static Handler getSpeedHandler() {
		return connectHandler;
	}

	/** The lobby (online tab) handler; AppServices and AppGlobals hide it with their own. */
	public static Handler getHandler() {
		return onlineHandler;
	}

	public static Handler getPushHandler() {
		return onlineHandler;
	}

	public static Handler getMemberHandler() {
		return shopHandler;
	}

	public static Handler getCurrentHandler() {
		return currentHandler;
	}

	public static Handler getUserInfoHandler() {
		return userInfoHandler;
	}

	// ---- SettingsStore

	public static synchronized SettingsStore getPreferences() {
		if (settingsStore == null) {
			settingsStore = new SettingsStore();
		}
		return settingsStore;
	}

	public static SettingsStore getSettingsStore() {
		return getPreferences();
	}

	public static SettingsStore getUserPrefs() {
		return getPreferences();
	}

	public static SettingsStore getUserStore() {
		return getPreferences();
	}

	public static SettingsStore getSettings() {
		return getPreferences();
	}

	public static SettingsStore getMessageStore() {
		return getPreferences();
	}

	// ---- AppUtils

	public static synchronized AppUtils getCommonUtils() {
		if (appUtils == null) {
			appUtils = new AppUtils();
		}
		return appUtils;
	}

	public static AppUtils getUtils() {
		return getCommonUtils();
	}

	public static AppUtils getAppUtils() {
		return getCommonUtils();
	}

	public static AppUtils getActivityHelper() {
		return getCommonUtils();
	}

	public static AppUtils getNavigator() {
		return getCommonUtils();
	}

	public static AppUtils getAppHelper() {
		return getCommonUtils();
	}

	public static AppUtils getActivityUtils() {
		return getCommonUtils();
	}

	public static AppUtils getActivityManager() {
		return getCommonUtils();
	}

	public static AppUtils getActivityTracker() {
		return getCommonUtils();
	}

	public static AppUtils getAppInfo() {
		return getCommonUtils();
	}

	public static AppUtils getDeviceInfo() {
		return getCommonUtils();
	}

	public static AppUtils getLanguageHelper() {
		return getCommonUtils();
	}

	public static AppUtils getTimeFormatter() {
		return getCommonUtils();
	}

	public static AppUtils getToastHelper() {
		return getCommonUtils();
	}

	public static AppUtils getApkHelper() {
		return getCommonUtils();
	}

	public static AppUtils getProtocolHelper() {
		return getCommonUtils();
	}

	public static AppUtils getNetworkChecker() {
		return getCommonUtils();
	}

	public static AppUtils getNetworkState() {
		return getCommonUtils();
	}

	public static AppUtils getWifiUtils() {
		return getCommonUtils();
	}

	// ---- UserSession

	public static synchronized UserSession getUserManager() {
		if (userSession == null) {
			userSession = new UserSession();
		}
		return userSession;
	}

	public static UserSession getLoginManager() {
		return getUserManager();
	}

	public static UserSession getUserSession() {
		return getUserManager();
	}

	public static UserSession getUser() {
		return getUserManager();
	}

	public static UserSession getUserHelper() {
		return getUserManager();
	}

	public static UserSession getUserInfo() {
		return getUserManager();
	}

	public static UserSession getAccountManager() {
		return getUserManager();
	}

	// ---- FlagStore

	public static synchronized FlagStore getLaunchChecker() {
		if (flagStore == null) {
			flagStore = new FlagStore();
		}
		return flagStore;
	}

	public static FlagStore getUserStatus() {
		return getLaunchChecker();
	}

	// ---- FacebookShare

	public static synchronized FacebookShare getFacebookHelper() {
		if (facebookShare == null) {
			facebookShare = new FacebookShare();
		}
		return facebookShare;
	}

	public static FacebookShare getFacebookShare() {
		return getFacebookHelper();
	}

	// ---- other existing helpers

	public static synchronized SpeedTester getSpeedTester(Context ctx) {
		if (speedTester == null) {
			speedTester = new SpeedTester(ctx);
		}
		return speedTester;
	}

	public static UpdateChecker getUpdateChecker() {
		return new UpdateChecker(getContext());
	}

	public static synchronized AdQueue getAdManager() {
		if (adQueue == null) {
			adQueue = new AdQueue();
		}
		return adQueue;
	}

	public static synchronized WifiIdLogin getWifiLogin() {
		if (wifiIdLogin == null) {
			wifiIdLogin = new WifiIdLogin();
		}
		return wifiIdLogin;
	}

	public static synchronized BiznetPortal getWebLogin() {
		if (biznetPortal == null) {
			biznetPortal = new BiznetPortal();
		}
		return biznetPortal;
	}

	public static synchronized LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext(), R.style.LoadingDialogStyle);
		}
		return loadingDialog;
	}

	public static synchronized ConnectDialogManager getConnectDialog(Handler handler) {
		if (connectDialog == null) {
			connectDialog = new ConnectDialogManager(handler);
		}
		return connectDialog;
	}

	// ---- WifiHelper

	public static synchronized WifiHelper getWifiHelper() {
		if (wifiHelper == null) {
			wifiHelper = new WifiHelper();
		}
		return wifiHelper;
	}

	public static WifiHelper getWifiController() {
		return getWifiHelper();
	}

	public static WifiHelper getWifiAdmin() {
		return getWifiHelper();
	}

	public static WifiHelper getNetworkUtils() {
		return getWifiHelper();
	}

	public static WifiHelper getNetworkManager() {
		return getWifiHelper();
	}

	public static WifiHelper getNetworkHelper() {
		return getWifiHelper();
	}

	// ---- DatabaseHelper

	public static synchronized DatabaseHelper getDatabase() {
		if (database == null) {
			database = new DatabaseHelper(getContext());
		}
		return database;
	}

	public static DatabaseHelper getDbManager() {
		return getDatabase();
	}

	public static DatabaseHelper getOnlineTimeRecorder() {
		return getDatabase();
	}

	public static DatabaseHelper getNotificationStore() {
		return getDatabase();
	}

	public static DatabaseHelper getNotificationCounter() {
		return getDatabase();
	}

	public static DatabaseHelper getMessageCenter() {
		return getDatabase();
	}

	public static DatabaseHelper getEventManager() {
		return getDatabase();
	}

	// ---- new helpers

	public static synchronized SessionData getApSession() {
		if (sessionData == null) {
			sessionData = new SessionData();
		}
		return sessionData;
	}

	public static SessionData getSsidTracker() {
		return getApSession();
	}

	public static synchronized ShareHelper getShareHelper() {
		if (shareHelper == null) {
			shareHelper = new ShareHelper();
		}
		return shareHelper;
	}

	public static ShareHelper getShareManager() {
		return getShareHelper();
	}

	public static synchronized QuestionStore getQuestionStore() {
		if (questionStore == null) {
			questionStore = new QuestionStore();
		}
		return questionStore;
	}

	public static synchronized EventStore getEventHelper() {
		if (eventStore == null) {
			eventStore = new EventStore();
		}
		return eventStore;
	}

	public static synchronized WifiStatistics getStatistics() {
		if (statistics == null) {
			statistics = new WifiStatistics();
		}
		return statistics;
	}

	public static synchronized PortalLogin getPortalLogin() {
		if (portalLogin == null) {
			portalLogin = new PortalLogin();
		}
		return portalLogin;
	}

	public static synchronized WifiUsedRecord getUsedWifiRecord() {
		if (usedWifiRecord == null) {
			usedWifiRecord = new WifiUsedRecord();
		}
		return usedWifiRecord;
	}

	public static synchronized ServiceManager getSyncManager() {
		if (serviceManager == null) {
			serviceManager = new ServiceManager();
		}
		return serviceManager;
	}

	public static ServiceManager getServiceManager() {
		return getSyncManager();
	}

	/** Starts the event sync service, and drops the language-bound helpers. */
	public static class ServiceManager {
		/** The event service polls the server for notices (the "wifishareeventservice" pokes it). */
		public void start() {
			try {
				context.startService(new Intent(context, NotificationService.class));
			} catch (Exception e) {
				Logger.log("sync service not started: " + e);
			}
		}

		/** Helpers holding texts or views of the old language are built again on next use. */
		public void reset() {
			synchronized (AppManager.class) {
				speedTester = null;
				loadingDialog = null;
				connectDialog = null;
				sessionData = null;
			}
		}
	}

	// ---- request layer: one RequestManager behind every request getter

	public static synchronized RequestManager getRequestManager() {
		if (requestManager == null) {
			requestManager = new RequestManager();
		}
		return requestManager;
	}

	public static RequestManager getApi() {
		return getRequestManager();
	}

	public static RequestManager getServerApi() {
		return getRequestManager();
	}

	public static RequestManager getUserApi() {
		return getRequestManager();
	}

	public static RequestManager getApiClient() {
		return getRequestManager();
	}

	public static RequestManager getHttpAccessor() {
		return getRequestManager();
	}

	public static RequestManager getHttpApi() {
		return getRequestManager();
	}

	public static RequestManager getRequestService() {
		return getRequestManager();
	}

	public static RequestManager getRequester() {
		return getRequestManager();
	}

	public static RequestManager getCashApi() {
		return getRequestManager();
	}

	public static RequestManager getPointsApi() {
		return getRequestManager();
	}

	public static RequestManager getEventApi() {
		return getRequestManager();
	}

	public static RequestManager getAccount() {
		return getRequestManager();
	}

	public static RequestManager getReportClient() {
		return getRequestManager();
	}

	public static RequestManager getReporter() {
		return getRequestManager();
	}

	public static RequestManager getShareReporter() {
		return getRequestManager();
	}

	public static RequestManager getCommitManager() {
		return getRequestManager();
	}

	public static RequestManager getRequestApi() {
		return getRequestManager();
	}

	public static RequestManager getUrlHelper() {
		return getRequestManager();
	}

	public static RequestManager getSessionManager() {
		return getRequestManager();
	}

	public static RequestManager getEventReporter() {
		return getRequestManager();
	}
}
