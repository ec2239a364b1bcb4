package com.ralletec.fragment;

import static com.ralletec.fragment.OnlineTabTest.fetch;
import static com.ralletec.fragment.OnlineTabTest.link;
import static com.ralletec.fragment.OnlineTabTest.opened;
import static com.ralletec.fragment.OnlineTabTest.page;
import static com.ralletec.fragment.OnlineTabTest.pref;
import static com.ralletec.fragment.OnlineTabTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.activity.QuestionActivity;
import com.ralletec.activity.TopupPointsActivity;
import com.ralletec.ad.AdGallery;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Jobs 36-40: the Mine tab's balances, event banners, in-tab web page, store and prefetches. */
public class MineTabTest extends AppTestBase {
	/** Job 36: the tab shows the golds and data volume the server holds now. */
	@Test
	public void balancesComeFromTheServer() throws Exception {
		MainActivity main = startApp();
		String session = session();
		// points earned elsewhere since the start: a check-in made on the server
		assertEquals("0", api("signIn", "sessionId", session).getString("code"));
		JSONObject account = api("getGolds", "sessionId", session).getJSONObject("retObj");
		main.findViewById(R.id.mine).performClick();
		View tab = page(main, 2);
		waitFor("the new balance", () -> text(tab, R.id.store_txtPoint).equals(account.optString("golds") + " Gold"));
		assertEquals(account.getString("volumeBalance") + "MB", text(tab, R.id.store_txtData));
	}

	/**
	 * Jobs 37 and 38: the server's events are the banners; a tap opens the event in the tab's web page, titled, where
	 * links load in place and Back walks the page's history, then returns to the menu.
	 */
	@Test
	public void bannerOpensTheEventPageAndBackWalksItsHistory() throws Exception {
		MainActivity main = startApp();
		String first = session();
		main.findViewById(R.id.mine).performClick();
		waitFor("the tab's login", () -> !first.equals(pref(CommitMessage.M_SESSIONID)));
		String session = pref(CommitMessage.M_SESSIONID);
		View tab = page(main, 2);
		ViewPager banners = (ViewPager) tab.findViewById(R.id.store_slideshowView).findViewById(R.id.viewPager);
		JSONArray events = api("requestEvents", "sessionId", session).getJSONArray("retObj");
		waitFor("the banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == events.length());

		banners.findViewById(0).performClick();
		idle();
		assertEquals(View.GONE, tab.findViewById(R.id.mine_layout).getVisibility());
		assertEquals("WiFi Share", text(tab, R.id.title_txtMidTitle));
		WebView web = (WebView) tab.findViewById(R.id.webView_message);
		String event = shadowOf(web).getLastLoadedUrl();
		assertEquals(events.getJSONObject(0).getString("eventUrl") + "&MID=" + pref(CommitMessage.M_MID) + "&sessionId=" + session, event);
		shadowOf(web).pushEntryToHistory(event);
		String season = server.baseUrl() + "/event/competeSeason/index.html";
		fetch(season);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, season));
		assertEquals(season, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(season);

		tab.findViewById(R.id.title_txtSetting).performClick();
		assertEquals(event, web.getOriginalUrl());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mine_webView_layout).getVisibility());
		forgetStarted();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mine_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.mine_webView_layout).getVisibility());
		assertNull("Back left the app", shadowOf(main).getNextStartedActivity());
	}

	/** Job 37's rule: offline, the banners come from the cache, which keeps them 2 s only. */
	@Test
	public void offlineBannersComeFromTheCacheForTwoSeconds() throws Exception {
		MainActivity main = startApp();
		session();
		main.findViewById(R.id.mine).performClick();
		ViewPager online = (ViewPager) page(main, 2).findViewById(R.id.viewPager);
		waitFor("the banners", () -> online.getAdapter() != null);
		int shown = online.getAdapter().getCount();
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		MainActivity again = start(MainActivity.class, null);
		again.findViewById(R.id.mine).performClick();
		ViewPager cached = (ViewPager) page(again, 2).findViewById(R.id.viewPager);
		assertEquals(shown, cached.getAdapter().getCount());

		Thread.sleep(2100);
		MainActivity later = start(MainActivity.class, null);
		later.findViewById(R.id.mine).performClick();
		assertNull(((ViewPager) page(later, 2).findViewById(R.id.viewPager)).getAdapter());
	}

	/** Job 39: the store opens in the tab with the session, titled with the golds (reached as the "ShopPage" ad target). */
	@Test
	public void storeOpensWithTheSession() throws Exception {
		MainActivity main = startApp();
		String session = session();
		new AdGallery(main).openTarget("ShopPage");
		idle();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		View tab = page(main, 2);
		String store = shadowOf((WebView) tab.findViewById(R.id.webView_message)).getLastLoadedUrl();
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		assertEquals(server.baseUrl() + "/shop/index.do?sessionId=" + session + "&source=shop&v=" + version, store);
		assertEquals("Store  Gold:" + pref(CommitMessage.M_GOLDS), text(tab, R.id.title_txtMidTitle));
		String shop = fetch(store);
		assertTrue(shop.contains("Member " + pref(CommitMessage.M_MID)));

		WebView web = (WebView) tab.findViewById(R.id.webView_message);
		assertEquals(TopupPointsActivity.class, opened(web, link(shop, "wifishare://topup")));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=" + app().getPackageName()));
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString(), play.getDataString().endsWith("details?id=" + app().getPackageName()));
	}

	/** Job 39's rule: with no session the store is not opened; the user is told, and a new session is asked for. */
	@Test
	public void storeWithoutSessionAsksForOne() throws Exception {
		MainActivity main = startApp();
		session();
		com.ralletec.utils.AppManager.getPreferences().remove(CommitMessage.M_SESSIONID);
		new AdGallery(main).openTarget("ShopPage");
		idle();
		assertEquals("Getting the data failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		session();
	}

	/** Job 40: on the tab, the questionnaire and the wifi.id card are fetched and kept. */
	@Test
	public void questionnaireAndCardAreFetchedAndKept() throws Exception {
		MainActivity main = startApp();
		String session = session();
		main.findViewById(R.id.mine).performClick();
		waitFor("the questionnaire", () -> pref(QuestionActivity.questionsKey) != null);
		String version = api("getQuestionVersion", "sessionId", session).getString("retObj");
		assertEquals(version, pref(QuestionActivity.questionVersionKey));
		assertEquals(version, new JSONObject(pref(QuestionActivity.questionsKey)).getJSONObject("retObj").getString("version"));
		waitFor("the wifi.id card", () -> pref(CommitMessage.M_WIFI_ID_ALL_MESSAGE) != null);
		JSONObject card = api("getCardPark", "sessionId", session, "type", CommitMessage.M_WIFI_ID).getJSONObject("retObj");
		assertEquals(card.getString("cardSn"), new JSONObject(pref(CommitMessage.M_WIFI_ID_ALL_MESSAGE)).getString("cardSn"));
	}

	/** Job 40's rule: the questionnaire is fetched again only when the server's version differs from the kept one. */
	@Test
	public void questionnaireIsFetchedOnlyForAnotherVersion() {
		MainActivity main = startApp();
		session();
		ShopFragment shop = (ShopFragment) ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager))
				.getAdapter()).getItem(2);
		assertTrue(shop.needsUpdate("3", null));
		assertTrue(shop.needsUpdate("3", "2"));
		assertFalse(shop.needsUpdate("3", "3"));
		assertFalse(shop.needsUpdate(" ", "3"));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** One request to the server's API, as another client of the same account would send it. */
	private JSONObject api(String action, String... fields) throws Exception {
		StringBuilder body = new StringBuilder("action=" + action);
		for (int i = 0; i < fields.length; i += 2)
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/wifi.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
