package com.ralletec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.ralletec.AppTestBase;
import com.ralletec.activity.EarnRewardsActivity;
import com.ralletec.activity.OnLineWebViewActivity;
import com.ralletec.activity.SignActivity;
import com.ralletec.activity.TopupPointsActivity;
import com.ralletec.activity.WebViewActivity;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 33, 34 and 123: the Online tab's portal and its links, the time kept on it, the in-app browser. */
public class OnlineTabTest extends AppTestBase {
	private static final String BSSID = "02:1a:11:f0:42:07";

	/** Job 33: the portal loads with the session and the Wi-Fi's MAC; its links open what they name. */
	@Test
	public void portalGreetsTheMemberAndItsLinksOpenWhatTheyName() throws Exception {
		wifiConnection(BSSID);
		MainActivity main = startApp();
		String session = session();
		main.findViewById(R.id.lobby).performClick();
		idle();
		WebView web = (WebView) main.findViewById(R.id.online_webView);
		String portal = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/portal/index.html?sessionid=" + session + "&mac=" + BSSID + "&ver=" + versionCode(), portal);
		String page = fetch(portal);
		assertTrue(page, page.contains("member " + pref(CommitMessage.M_MID)));

		assertEquals(SignActivity.class, opened(web, link(page, "wifishare://Activity/")));
		assertEquals(EarnRewardsActivity.class, opened(web, link(page, "wifishare://earnrewards")));
		assertEquals(TopupPointsActivity.class, opened(web, link(page, "wifishare://topup")));
		String offers = link(page, "redirect.");
		assertEquals(OnLineWebViewActivity.class, opened(web, offers));
		assertEquals(MainActivity.class, opened(web, link(page, "wifishare://MainPage/?MineFragment")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(((RadioButton) main.findViewById(R.id.mine)).isChecked());
	}

	/** Job 33: a plain link loads in place, the home icon brings the portal back, a load error shows the local page. */
	@Test
	public void otherLinksLoadInPlaceHomeReloadsAndErrorsShowTheLocalPage() throws Exception {
		MainActivity main = startApp();
		String session = session();
		main.findViewById(R.id.lobby).performClick();
		idle();
		WebView web = (WebView) main.findViewById(R.id.online_webView);
		String portal = shadowOf(web).getLastLoadedUrl();
		String shop = link(fetch(portal), "/shop/");
		forgetStarted();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop));
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());
		waitFor("the new session that a plain link asks for", () -> !session.equals(pref(CommitMessage.M_SESSIONID)));
		page(main, 1).findViewById(R.id.title_imgSetting).performClick();
		assertEquals(portal.replace(session, pref(CommitMessage.M_SESSIONID)), shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shop);
		assertEquals("file:///android_asset/online_error_404.html", shadowOf(web).getLastLoadedUrl());
		main.getAssets().open("online_error_404.html").close();
	}

	/** Job 34: a stay on the Online tab is recorded when the tab is left, and uploaded on the next Wi-Fi connection. */
	@Test
	public void timeOnTheTabIsRecordedAndUploaded() throws Exception {
		MainActivity main = startApp();
		session();
		assertEquals(0, onlineTimeRows());
		main.findViewById(R.id.lobby).performClick();
		idle();
		Thread.sleep(20); // the user stays on the tab
		main.findViewById(R.id.nearby).performClick();
		idle();
		try (Cursor c = AppManager.getDatabase().queryTable(DatabaseHelper.onlineTimeTable)) {
			assertTrue(c.moveToFirst());
			long start = Long.parseLong(c.getString(c.getColumnIndex("starttime")));
			long end = Long.parseLong(c.getString(c.getColumnIndex("endtime")));
			assertTrue(start + " " + end, end - start >= 20 && end <= System.currentTimeMillis());
			assertEquals(1, c.getCount());
		}
		// The last upload was two minutes ago; the next connection uploads what was kept.
		AppManager.getPreferences().putString("wifi_submit_time", String.valueOf(System.currentTimeMillis() - 120000));
		wifiConnection(BSSID);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
		waitFor("the online time upload", () -> onlineTimeRows() == 0);
	}

	/** Job 123: a "redirect." link of the portal opens the in-app browser on it, whose links are routed as the portal's. */
	@Test
	public void redirectLinkOpensTheBrowserWhoseLinksAreRouted() throws Exception {
		MainActivity main = startApp();
		session();
		main.findViewById(R.id.lobby).performClick();
		idle();
		WebView portal = (WebView) main.findViewById(R.id.online_webView);
		String offers = link(fetch(shadowOf(portal).getLastLoadedUrl()), "redirect.");
		shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, offers);
		Activity browser = follow(main);
		WebView web = (WebView) browser.findViewById(R.id.onlinewebView);
		assertEquals(offers, shadowOf(web).getLastLoadedUrl());
		String page = fetch(offers);
		assertTrue(page, page.contains("Offers for member " + pref(CommitMessage.M_MID)));

		assertEquals(EarnRewardsActivity.class, opened(web, link(page, "wifishare://earnrewards")));
		String shop = link(page, "/shop/");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop));
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());
		assertEquals(MainActivity.class, opened(web, link(page, "wifishare://MainPage/?OnlineFragment")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(((RadioButton) main.findViewById(R.id.lobby)).isChecked());

		browser.findViewById(R.id.title_imgEvent).performClick();
		assertTrue(browser.isFinishing());
	}

	/**
	 * Job 123's rules: a URL without scheme gets http://, even with "http" in its name, a missing one leaves the page blank; "redirect." links and
	 * links the page opens by script go to a new WebViewActivity, which loads its links in place. Opened with the
	 * intent its callers build.
	 */
	@Test
	public void browserAddsTheSchemeAndOpensRedirectsInANewPage() throws Exception {
		startApp();
		session();
		String offers = server.baseUrl() + "/portal/redirect.html";
		Activity browser = start(OnLineWebViewActivity.class, urlIntent(OnLineWebViewActivity.class, offers.substring(7)));
		WebView web = (WebView) browser.findViewById(R.id.onlinewebView);
		assertEquals(offers, shadowOf(web).getLastLoadedUrl());

		assertEquals(WebViewActivity.class, opened(web, offers + "?again"));
		shadowOf(web).setHitTestResult(null); // no tap: the page navigates by itself
		String shop = server.baseUrl() + "/shop/index.do";
		assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop));
		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		Activity page = start(WebViewActivity.class, next);
		WebView second = (WebView) page.findViewById(R.id.onlinewebView);
		assertEquals(shop, shadowOf(second).getLastLoadedUrl());
		assertTrue(shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, offers));
		assertEquals(offers, shadowOf(second).getLastLoadedUrl());
		assertEquals(TopupPointsActivity.class, opened(second, link(fetch(shop), "wifishare://topup")));

		Intent none = new Intent(app(), OnLineWebViewActivity.class).putExtras(new Bundle());
		Activity blank = start(OnLineWebViewActivity.class, none);
		assertNull(shadowOf((WebView) blank.findViewById(R.id.onlinewebView)).getLastLoadedUrl());

		Activity named = start(OnLineWebViewActivity.class, urlIntent(OnLineWebViewActivity.class, "httpbin.example/get"));
		assertEquals("http://httpbin.example/get", shadowOf((WebView) named.findViewById(R.id.onlinewebView)).getLastLoadedUrl());
	}

	// ---- helpers, also used by MineTabTest

	protected static String pref(String key) {
		return AppManager.getPreferences().getString(key);
	}

	/** Waits for the start-up quick login and returns its session. */
	protected static String session() {
		waitFor("the quick login", () -> pref(CommitMessage.M_SESSIONID) != null);
		return pref(CommitMessage.M_SESSIONID);
	}

	protected static String versionCode() throws Exception {
		return String.valueOf(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode);
	}

	/** The tab fragment's view at index (0 Wi-Fi, 1 Online, 2 Mine). */
	protected static android.view.View page(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		return f.getView();
	}

	/** What the WebView (or the server) shows at url, fetched as the WebView would. */
	protected static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertEquals(url, 200, c.getResponseCode());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The first link of the page whose address contains part. */
	protected static String link(String page, String part) {
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			String href = m.group(1).replace("&amp;", "&");
			if (href.contains(part))
				return href;
		}
		throw new AssertionError("no link with " + part + " in " + page);
	}

	/** Taps a link in web as the WebView would and returns the activity it opened. */
	protected static Class<?> opened(WebView web, String link) throws Exception {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing opened by " + link, next);
		if (next.getComponent() == null)
			return null;
		Class<?> c = Class.forName(next.getComponent().getClassName());
		if (c == OnLineWebViewActivity.class || c == WebViewActivity.class)
			assertEquals(link, next.getStringExtra("url"));
		return c;
	}

	protected static Intent urlIntent(Class<?> type, String url) {
		Bundle b = new Bundle();
		b.putString("url", url);
		return new Intent(app(), type).putExtras(b);
	}

	private static void wifiConnection(String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Cafe");
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static int onlineTimeRows() {
		try (Cursor c = AppManager.getDatabase().queryTable(DatabaseHelper.onlineTimeTable)) {
			return c.getCount();
		}
	}
}
