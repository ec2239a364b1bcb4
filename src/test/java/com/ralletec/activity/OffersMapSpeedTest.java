package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 122, 124 and 125: local offers, the hotspot map and the speed test. */
public class OffersMapSpeedTest extends AppTestBase {

	private static void locateAt(double lat, double lng) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
		assertNotNull(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}

	/** Shares a located Wi-Fi as the app's account, as the Wi-Fi tab would. */
	private void share(String ssid, double lat, double lng) throws Exception {
		String body = "action=shareWifiCommit&sessionId=" + AppManager.getPreferences().getString(CommitMessage.M_SESSIONID)
				+ "&ssid=" + URLEncoder.encode(ssid, "UTF-8") + "&password=secret123&lat=" + lat + "&lng=" + lng;
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/wifi.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":\"0\""));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> reports(String action) {
		try {
			Field f = server.getClass().getDeclaredField("reports");
			f.setAccessible(true);
			List<Map<String, Object>> out = new ArrayList<>();
			synchronized (server) {
				for (Map<String, Object> r : (List<Map<String, Object>>) f.get(server))
					if (action.equals(r.get("action")))
						out.add(r);
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(int id) {
		return app().getString(id);
	}

	private LocalOffersActivity openOffers(MainActivity main) {
		main.findViewById(R.id.mine).performClick();
		idle();
		main.findViewById(R.id.store_three).performClick();
		return (LocalOffersActivity) follow(main);
	}

	/** Job 122: offers near the location, nearest first, and a tap opens the offer's page. */
	@Test
	public void localOffersSortedByDistance() {
		locateAt(-6.2000, 106.8166);
		LocalOffersActivity offers = openOffers(loggedIn());
		ListView list = offers.findViewById(R.id.listview);
		waitFor("the offers", () -> list.getAdapter().getCount() == 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 3000);
		String rows = screenText(list);
		assertTrue(rows, rows.matches("(?s)Coffee corner\n10% off any drink\n\\d+ M\nNoodle house\n.*"));
		assertEquals(offers.offers.get(0).distance + " M", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());
		assertTrue(offers.offers.get(0).distance < offers.offers.get(1).distance);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(OnLineWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/shop/index.do?offer=2", page.getStringExtra("url"));
	}

	/** Job 122: without a location fix, or without a session, no offers are asked for. */
	@Test
	public void localOffersNeedLocationAndSession() {
		ServerUrls.apiUrl = "http://127.0.0.1:1/wifi.do"; // no login, so no session
		MainActivity main = startApp();
		LocalOffersActivity noFix = openOffers(main);
		waitFor("the location failure", () -> text(R.string.open_local).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) noFix.findViewById(R.id.listview)).getAdapter().getCount());

		locateAt(-6.2, 106.8);
		openOffers(main);
		waitFor("the session check", () -> text(R.string.login_pre).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 124: the map (opened by a wifishare://Activity link) marks the location and the server's hotspots. */
	@Test
	public void mapShowsServerHotspots() throws Exception {
		MainActivity main = loggedIn();
		share("CafeNet", -6.2001, 106.8167);
		share("LibraryWifi", -6.1754, 106.8272);
		locateAt(-6.2, 106.8);
		AppManager.getCommonUtils().openLinkActivity(main, "wifishare://Activity/?GoogleMap");
		GoogleMap map = (GoogleMap) follow(main);
		waitFor("the hotspot markers", () -> map.markers.size() == 2);
		assertEquals("CafeNet", map.markers.get(0).ssid);
		assertEquals("LibraryWifi", map.markers.get(1).ssid);
		assertNotNull(map.map);
		Field f = map.map.getClass().getDeclaredField("markers");
		f.setAccessible(true);
		assertEquals(3, ((List<?>) f.get(map.map)).size()); // my location and the two hotspots
	}

	private WifiSpeedActivity openSpeedTest(MainActivity main) {
		AppManager.getCommonUtils().openLinkActivity(main, "wifishare://Activity/?WifiSpeedActivity");
		return (WifiSpeedActivity) follow(main);
	}

	/** Job 125: the speed test (opened by a link) measures the server's file, reports it and shares it. */
	@Test
	public void speedTestMeasuresServerFile() {
		WifiSpeedActivity s = openSpeedTest(loggedIn());
		View hint = s.findViewById(R.id.wifiSpeed_linearDowhat);
		waitFor("the measurement", () -> hint.getVisibility() == View.VISIBLE);
		String speed = ((TextView) s.findViewById(R.id.Speed_text)).getText().toString();
		assertEquals(s.formatSpeed(s.averageSpeed), speed);
		assertTrue(s.averageSpeed > 0);
		assertTrue(((TextView) s.findViewById(R.id.wifiSpeed_txtDowhat)).getText().toString()
				.startsWith(text(R.string.cur_speed) + " " + speed + "\n"));
		assertTrue(s.findViewById(R.id.start_button).isClickable());
		waitFor("the speed report", () -> {
			for (Map<String, Object> r : reports("commitSpeedInfo"))
				if (String.valueOf(s.averageSpeed).equals(r.get("speed")))
					return true;
			return false;
		});
		waitFor("the share link", () -> s.shareUrl != null);
		s.findViewById(R.id.wifiSpeed_btnShare).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_txtCancel));
		assertTrue(s.shareUrl.endsWith(AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID)));
	}

	/** Job 125: offline the test does not start; without a share link, sharing is refused. */
	@Test
	public void speedTestOfflineAndNoShareLink() {
		MainActivity main = loggedIn();
		ServerUrls.apiUrl = "http://127.0.0.1:1/wifi.do"; // the share link cannot be had
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WifiSpeedActivity s = openSpeedTest(main);
		assertEquals(text(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(s.findViewById(R.id.start_button).isClickable());
		ShadowToast.reset();
		s.findViewById(R.id.wifiSpeed_btnShare).performClick();
		assertEquals(text(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
