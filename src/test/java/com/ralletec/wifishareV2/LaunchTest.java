package com.ralletec.wifishareV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.activity.CheckInSevenActivity;
import com.ralletec.activity.CustomizeSettingsActivity;
import com.ralletec.activity.FAQActivity;
import com.ralletec.activity.MaskActivity;
import com.ralletec.activity.MyQuestionActivity;
import com.ralletec.activity.NoviceTutorialActivity;
import com.ralletec.activity.ShareWifiListActivity;
import com.ralletec.activity.UserInfoActivity;
import com.ralletec.adapter.FragmentListAdapter;
import com.ralletec.progressDialog.DeviceChoiceDialog;
import com.ralletec.service.StartupThread;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.FacebookShare;
import com.ralletec.utils.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.BackendServer;

/** Jobs 1-15: the start, the main shell, its drawer and its start-up work. */
public class LaunchTest extends AppTestBase {
	/** Job 1 and 3: the launcher opens MainActivity with three tabs, and the start-up sync logs in. */
	@Test
	public void launchShowsTabsAndLogsIn() {
		MainActivity main = startApp();
		assertTrue(((RadioButton) main.findViewById(R.id.nearby)).isChecked());
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
	}

	/** Job 2: on the first run a cover opens; a short pull springs back, a long one lets the user in for good. */
	@Test
	public void firstRunCoverOpensWhenPulledUpFarEnough() {
		MainActivity main = startApp();
		// the cover's arrow slides for ever: frames run only as the clock goes on
		ShadowChoreographer.setPaused(true);
		Activity cover = follow(main);
		assertTrue(cover instanceof MaskActivity);
		View door = cover.findViewById(R.id.myImage);
		frames(cover, 5, () -> door.getHeight() > 0);

		pull(door, door.getHeight() / 5);
		frames(cover, 40, () -> door.getScrollY() == 0);
		assertEquals(0, door.getScrollY());
		assertFalse(cover.isFinishing());
		assertNull(AppManager.getPreferences().getString(AppConstants.adFirstkey));

		pull(door, door.getHeight() / 2);
		frames(cover, 40, cover::isFinishing);
		assertTrue(cover.isFinishing());
		assertEquals(AppConstants.adFirstkey, AppManager.getPreferences().getString(AppConstants.adFirstkey));
	}

	/** Job 3: a push registration id the device already holds is sent to the server at start. */
	@Test
	public void startupSendsThePushIdToTheServer() {
		pushId("APA91b-device-42");
		startApp();
		waitFor("the push id on the server", () -> serverRecords("sendGCMIDS").contains("APA91b-device-42"));
	}

	/** Job 3, check: an id of 5 characters or fewer is not sent. */
	@Test
	public void startupKeepsAShortPushIdToItself() throws Exception {
		pushId("abcde");
		startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof StartupThread)
				t.join(15000);
		assertTrue(serverRecords("sendGCMIDS").isEmpty());
	}

	/** Job 4: a user who checked in today gets the streak cached and the start-up ads asked for. */
	@Test
	public void startAfterTodaysCheckInCachesTheStreakAndAsksForAds() throws Exception {
		String session = serverLogin(AppManager.getCommonUtils().getAdvertisingId(RuntimeEnvironment.getApplication()), null);
		assertEquals("0", serverCall("signIn", "sessionId", session).getString("code"));
		startApp();
		// the cover has not been pulled yet, so only the check-in state asks for the ads
		waitFor("the ad list", () -> AppManager.getPreferences().getString(CommitMessage.M_AD) != null);
		assertEquals(1, AppManager.getPreferences().getInt("signContinues", 0));
		assertTrue(AppManager.getPreferences().getBoolean("seasonStatus", false));
		assertEquals(50, new JSONObject(AppManager.getPreferences().getString("pointAward")).getInt("7"));
	}

	/** Job 5: the served ads are downloaded and shown; a tap on a web ad opens it in the Mine tab. */
	@Test
	public void startupAdCarouselShowsTheServedAdsAndOpensATappedOne() throws Exception {
		MainActivity main = startWithAds();
		Dialog carousel = carouselDialog();
		RadioGroup dots = (RadioGroup) carousel.findViewById(R.id.home_pop_gallery_mark);
		assertEquals(2, dots.getChildCount());

		AdapterView<?> gallery = (AdapterView<?>) carousel.findViewById(R.id.gallerypop);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		String page = server.baseUrl() + "/activityCenter/index.html?MID=" + AppManager.getUserSession().getUserId() + "&sessionId=";
		waitFor("the ad page", () -> minePage(main) != null && minePage(main).startsWith(page));
		assertFalse(carousel.isShowing());
		assertTrue(((RadioButton) main.findViewById(R.id.mine)).isChecked());
	}

	/** Job 5: the dismiss button closes the carousel. */
	@Test
	public void adCarouselClosesOnDismiss() throws Exception {
		startWithAds();
		Dialog carousel = carouselDialog();
		carousel.findViewById(R.id.btnDismiss).performClick();
		idle();
		assertFalse(carousel.isShowing());
	}

	/** Job 6: the event images are fetched at start and each event becomes an unread notice. */
	@Test
	public void startupPrefetchesEventImages() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startApp();
		waitFor("the event images", () -> AppManager.getEventManager().getUnreadCount() == 2);
		assertTrue(AppManager.getPreferences().getBoolean(AppConstants.eventMessageKey + "2.png", false));
	}

	/** Job 7: the bottom tabs switch the pages. */
	@Test
	public void tabsSwitchThePages() {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		int[] tabs = { R.id.lobby, R.id.mine, R.id.nearby };
		int[] pages = { 1, 2, 0 };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(pages[i], pager.getCurrentItem());
		}
	}

	/** Job 8: the title icon opens the drawer with the account id; its entries open their screens. */
	@Test
	public void drawerShowsTheAccountAndOpensItsEntries() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getUserSession().getUserId() != null);
		openDrawer(main);
		assertEquals("ID: " + AppManager.getUserSession().getUserId(), text(main, R.id.main_txtMid));
		assertEquals(View.GONE, main.findViewById(R.id.btn_account).getVisibility());

		int[] entries = { R.id.main_sign, R.id.main_settings, R.id.main_linearUser, R.id.main_tutorial,
				R.id.main_mySharedWiFi, R.id.main_contact_us, R.id.main_faq };
		Class<?>[] screens = { CheckInSevenActivity.class, CustomizeSettingsActivity.class, UserInfoActivity.class,
				NoviceTutorialActivity.class, ShareWifiListActivity.class, MyQuestionActivity.class, FAQActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.main_rate_us).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("id=" + main.getPackageName()));

		main.findViewById(R.id.main_close).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
		View left = main.findViewById(R.id.main_linearLeft);
		frames(main, 60, () -> !drawer.isDrawerOpen(left));
		assertFalse(drawer.isDrawerOpen(left));
	}

	/** Job 8, check: "contact us" without a connection only says to check the network. */
	@Test
	public void contactUsOfflineAsksToCheckTheNetwork() {
		MainActivity main = startApp();
		openDrawer(main);
		offline();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.main_contact_us).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Job 9: without a connection nobody is logged in, so the drawer offers the Facebook button; the sign-in
	 * fails (no Facebook here) and nothing is bound, as no account id is stored.
	 */
	@Test
	public void facebookButtonWithoutAnAccountReportsBindFail() {
		offline();
		MainActivity main = startApp();
		openDrawer(main);
		View button = main.findViewById(R.id.btn_account);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		idle();
		assertEquals("Bind fail", ShadowToast.getTextOfLatestToast());

		FacebookShare fb = AppManager.getFacebookHelper();
		fb.commitFacebookLogin(fb.handler, "fb-1", "null", "null", "null", "null", "null", "Ann");
		assertNull(AppManager.getPreferences().getString("facebookuid"));
	}

	/**
	 * Job 9: the profile the Graph request hands on (the stand-in signs nobody in, so the test hands it
	 * on) binds the account and the drawer shows the name; a second Facebook account is refused.
	 */
	@Test
	public void facebookProfileBindsTheAccountAndASecondOneIsRefused() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getUserSession().getUserId() != null);
		FacebookShare fb = AppManager.getFacebookHelper();
		fb.commitFacebookLogin(fb.handler, "fb-1", "01/31/1990", "female", "ann@example.org", "en_US", "link", "Ann");
		waitFor("the bind", () -> AppManager.getUserSession().isFacebookLoggedIn());
		assertEquals("Ann", text(main, R.id.main_uName));

		fb.commitFacebookLogin(fb.handler, "fb-2", "null", "null", "null", "null", "null", "Bob");
		waitFor("the refusal", () -> main.getString(R.string.binded_anther_facebook).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 10: with two accounts on one Facebook profile the user picks which one this phone keeps. */
	@Test
	public void deviceChoiceDialogSwitchesToTheChosenAccount() throws Exception {
		String other = serverLogin("phone-b", "Pixel B");
		serverCall("facebookLoginforAllMessage", "sessionId", other, "fbId", "fb-1", "name", "Ann");
		String otherMid = serverCall("getGolds", "sessionId", other).getJSONObject("retObj").getString("mid");
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getUserSession().getUserId() != null);
		FacebookShare fb = AppManager.getFacebookHelper();
		fb.commitFacebookLogin(fb.handler, "fb-1", "null", "null", "null", "null", "null", "Ann");
		waitFor("the account list", () -> ShadowDialog.getLatestDialog() instanceof DeviceChoiceDialog);
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView list = (ListView) choice.findViewById(R.id.choiceListView);
		assertEquals(2, list.getCount());

		choice.findViewById(R.id.choice_id_save).performClick();
		idle();
		assertEquals(main.getString(R.string.please_choice_id), ShadowToast.getTextOfLatestToast());
		assertTrue(choice.isShowing());

		list.performItemClick(list.getChildAt(1), 1, 0);
		choice.findViewById(R.id.choice_id_save).performClick();
		idle();
		Dialog warn = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.phonemodle) + ":Pixel B\n" + main.getString(R.string.mine_Gold) + ":100",
				((TextView) warn.findViewById(R.id.userinfo)).getText().toString());
		warn.findViewById(R.id.choice_save).performClick();
		waitFor("the chosen account", () -> otherMid.equals(AppManager.getUserSession().getUserId()));
	}

	/** Job 11: an http link handed to the running app opens the Online tab; other links are ignored. */
	@Test
	public void httpLinkOpensTheOnlineTab() {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wifishare://MainPage/?OnlineFragment")));
		idle();
		assertEquals(0, pager.getCurrentItem());

		String link = "http://shop.example/promo?id=7";
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.lobby)).isChecked());
		assertEquals(link, AppConstants.sessionId);
	}

	/** Job 12: a push payload logs in again and then opens the tab or event page it names. */
	@Test
	public void pushPayloadOpensWhatItNames() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getUserSession().getSessionId() != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("message", "personal"));
		waitFor("the Mine tab", () -> pager.getCurrentItem() == 2);
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("message", "wifi"));
		waitFor("the Wi-Fi tab", () -> pager.getCurrentItem() == 0);

		String event = server.baseUrl() + "/activityCenter/index.html?event=1";
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("message", "event").putExtra("title", "Week")
				.putExtra("url", event));
		waitFor("the event page", () -> pager.getCurrentItem() == 2);
		// the page carries the account and a session (the Mine tab may log in again meanwhile)
		String page = event + "&MID=" + AppManager.getUserSession().getUserId() + "&sessionId=";
		waitFor("the event page", () -> minePage(main) != null && minePage(main).startsWith(page));
	}

	/** Job 13: Wi-Fi going off and coming on replaces the status notification. */
	@Test
	public void wifiStatusNotificationFollowsTheConnection() {
		MainActivity main = startApp();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		idle();
		Notification off = shadowOf(nm).getNotification(1518);
		assertEquals(R.layout.layout_connected_notificationdis, off.contentView.getLayoutId());
		assertEquals(main.getString(R.string.conect_wifi_notifi_message_off), off.tickerText.toString());

		connectWifi(main, "CafeNet");
		Notification on = shadowOf(nm).getNotification(1518);
		assertEquals(R.layout.layout_connected_notification, on.contentView.getLayoutId());
		View shown = on.contentView.apply(main, new FrameLayout(main));
		assertEquals("CafeNet", ((TextView) shown.findViewById(R.id.notification_txt)).getText().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(on.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Job 14: Back on the main screen sends the app home without closing it; in a Mine tab page it closes the page. */
	@Test
	public void backKeepsTheAppRunningAndClosesAMinePageFirst() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getUserSession().getSessionId() != null);
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("message", "event").putExtra("title", "Week")
				.putExtra("url", server.baseUrl() + "/activityCenter/index.html"));
		waitFor("the event page", () -> minePage(main) != null);
		shadowOf(main).clearNextStartedActivities();
		back(main);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_layout).getVisibility());

		back(main);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	/**
	 * Job 15: on the "md" channel the start-up fetches a wifi.id pool account and stores it; once the
	 * account was used (nothing in the code marks that, so the test does) the next Wi-Fi connection reports
	 * it and the app stops asking.
	 */
	@Test
	public void wifiIdAccountIsFetchedAndItsUseReported() {
		// the install referrer named the "md" source
		prefs().edit().putString("referrer_source", CommitMessage.M_MD).commit();
		MainActivity main = startApp();
		waitFor("the wifi.id account", () -> AppManager.getPreferences().getString("wifiidusername") != null);
		assertEquals("pool0001", AppManager.getPreferences().getString("wifiidusername"));
		assertEquals("kq83nd", AppManager.getPreferences().getString("wifiidpassword"));
		assertEquals("@wifi.id", AppManager.getPreferences().getString(CommitMessage.M_USERSPNAME));

		AppManager.getPreferences().putString("needConmitWaid", AppManager.getPreferences().getString("waid"));
		connectWifi(main, "CafeNet");
		waitFor("the use report", () -> AppManager.getPreferences().getString("needConmitWaid") == null);
		assertTrue(AppManager.getPreferences().getLong("wifiidUsedTime", 0L) > 0);
	}

	// ---- helpers

	/** The app's preferences, before the app has started. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ralletec", Context.MODE_PRIVATE);
	}

	/** The push registration id this device already holds, registered with the server before. */
	protected static void pushId(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
				.putString("regId", id).putBoolean("onServer", true).commit();
	}

	/** The system reports this app's task on top. */
	protected static void appOnTop() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	protected static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Joins the Wi-Fi network ssid as the system reports it. */
	protected static void connectWifi(Context context, String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		idle();
	}

	/**
	 * Starts the app after the cover was pulled open, with the app on top, over a slow link: the ad images
	 * come only once the ad list is stored, and the main thread waits until both are saved, so the first
	 * "downloaded" message shows all the served ads. Returns once the carousel shows.
	 */
	protected MainActivity startWithAds() throws Exception {
		prefs().edit().putString(AppConstants.adFirstkey, AppConstants.adFirstkey).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		appOnTop();
		CountDownLatch gate = new CountDownLatch(1);
		String images = ServerUrls.imageBaseUrl;
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", ex -> {
			try {
				gate.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.getResponseHeaders().set("Location", images + ex.getRequestURI().getPath().substring(1));
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		slow.start();
		ServerUrls.imageBaseUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		try {
			MainActivity main = startApp();
			waitFor("the ad list", () -> AppManager.getPreferences().getString(CommitMessage.M_AD) != null);
			waitFor("the quick login", () -> AppManager.getUserSession().getSessionId() != null);
			gate.countDown();
			long end = System.currentTimeMillis() + 15000;
			while (!(AppManager.getPreferences().getBoolean("1.png", false) && AppManager.getPreferences().getBoolean("2.png", false))) {
				assertTrue("timed out waiting for the ad images", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			waitFor("the carousel", () -> carouselDialog() != null);
			return main;
		} finally {
			slow.stop(0);
		}
	}

	protected static Dialog carouselDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.gallerypop) != null)
				return d;
		return null;
	}

	/** The page the Mine tab shows, or null. */
	protected static String minePage(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		View mine = ((FragmentListAdapter) pager.getAdapter()).getItem(2).getView();
		WebView web = mine == null ? null : (WebView) mine.findViewById(R.id.webView_message);
		return web == null || !web.isShown() ? null : shadowOf(web).getLastLoadedUrl();
	}

	protected static void openDrawer(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		((FragmentListAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.title_imgSetting).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
		View left = main.findViewById(R.id.main_linearLeft);
		frames(main, 60, () -> drawer.isDrawerOpen(left));
		assertTrue(drawer.isDrawerOpen(left));
	}

	protected static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Runs up to n frames of 16 ms, drawing the window as the screen would, until done holds. */
	protected static void frames(Activity a, int n, BooleanSupplier done) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	/** A finger pulls the view up by dy pixels and lets go. */
	protected static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y - dy, 0));
	}

	/** Another client's call to the server; fields are name/value pairs. */
	protected JSONObject serverCall(String action, String... fields) throws Exception {
		StringBuilder body = new StringBuilder("action=" + action);
		for (int i = 0; i + 1 < fields.length; i += 2)
			if (fields[i + 1] != null)
				body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/wifi.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Logs a device in on the server (creating its account) and returns the session id. */
	protected String serverLogin(String deviceId, String phoneModel) throws Exception {
		return serverCall("quickLogin", "deviceId", deviceId, "phoneModel", phoneModel).getString("message");
	}

	/** The values the server recorded for a reporting action (the push id for sendGCMIDS). */
	@SuppressWarnings("unchecked")
	protected List<String> serverRecords(String action) {
		try {
			Field f = BackendServer.class.getDeclaredField("reports");
			f.setAccessible(true);
			List<String> out = new ArrayList<>();
			synchronized (server) {
				for (Map<String, Object> r : (List<Map<String, Object>>) f.get(server))
					if (action.equals(r.get("action")))
						out.add(String.valueOf(r.get("regId")));
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
