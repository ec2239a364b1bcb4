package com.ralletec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 16-32: the Wi-Fi tab. The radio is Android's WifiManager / ConnectivityManager under
 * Robolectric's shadows: a test sets what the system scans and reports and sends the broadcasts
 * Android sends; the app's own code reads them unchanged.
 */
public class WifiTabTest extends AppTestBase {
	static final String CAFE_MAC = "00:11:22:33:44:55";
	static final String HOME_MAC = "00:aa:bb:cc:dd:ee";

	MainActivity main;

	// ---- the system's Wi-Fi

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	static ConnectivityManager net() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static ScanResult ap(String ssid, String bssid, boolean secured, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = secured ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
		r.level = level;
		return r;
	}

	static void scan(ScanResult... results) {
		shadowOf(wifi()).setScanResults(new ArrayList<>(Arrays.asList(results)));
	}

	static void radio(String ssid, String bssid, SupplicantState state) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID(bssid);
		}
		shadowOf(info).setSupplicantState(state);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	static void network(NetworkInfo.State state) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(net()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		// without Wi-Fi the phone is on mobile data
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(net()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(net()).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? ni : mobile);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
		idle();
	}

	/** The phone joins ssid, as Android reports it. */
	static void joined(String ssid, String bssid) {
		radio(ssid, bssid, SupplicantState.COMPLETED);
		network(NetworkInfo.State.CONNECTED);
	}

	/** The Wi-Fi connection is gone. */
	static void dropped() {
		radio(null, null, SupplicantState.DISCONNECTED);
		network(NetworkInfo.State.DISCONNECTED);
	}

	static void supplicant(String ssid, String bssid, SupplicantState state, int error) {
		radio(ssid, bssid, state);
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
		idle();
	}

	static void connecting(String ssid) {
		supplicant(ssid, CAFE_MAC, SupplicantState.ASSOCIATING, 0);
	}

	/** The access point refused the password (WifiManager.ERROR_AUTHENTICATING). */
	static void wrongPassword(String ssid, String bssid) {
		supplicant(ssid, bssid, SupplicantState.DISCONNECTED, 1);
	}

	static WifiConfiguration saved(String ssid) {
		for (WifiConfiguration c : wifi().getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\""))
				return c;
		return null;
	}

	// ---- the app

	ConnectFragment tab() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		return (ConnectFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
	}

	View view(int id) {
		return tab().rootView.findViewById(id);
	}

	String header() {
		return screenText(view(R.id.ap_header));
	}

	/** The list's rows as the adapter draws them, one text block each. */
	List<String> rows() {
		ListView list = (ListView) view(R.id.view_wifiList);
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			out.add(screenText(a.getView(i, null, list)).trim());
		return out;
	}

	View row(int position) {
		ListView list = (ListView) view(R.id.view_wifiList);
		return list.getAdapter().getView(position, null, list);
	}

	void tapRow(String ssid) {
		List<String> rows = rows();
		ListView list = (ListView) view(R.id.view_wifiList);
		list.performItemClick(row(rows.indexOf(ssid)), rows.indexOf(ssid), 0);
		idle();
	}

	/** Taps the list's refresh icon. */
	void refresh() {
		row(0).findViewById(R.id.refreshWifi).performClick();
		idle();
	}

	String s(int id) {
		return main.getString(id);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText() {
		Dialog d = dialog();
		return d != null && d.isShowing() ? screenText(d.getWindow().getDecorView()) : "";
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/** Runs the clock on too, for work the app posts with a delay (the 1.5 s re-add of a network). */
	static void waitLater(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	/** Lets the replies of requests already sent arrive, where the test checks that nothing changes. */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	MainActivity startLoggedIn() {
		main = startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		return main;
	}

	static int count(String table, String where, String... args) {
		Cursor c = AppManager.getDatabase().getReadableDatabase().query(table, null, where, args, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	static String value(String table, String column, String where, String... args) {
		Cursor c = AppManager.getDatabase().getReadableDatabase().query(table, new String[] { column }, where, args, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	static String pref(String key) {
		return AppManager.getPreferences().getString(key);
	}

	// ---- the server, as other phones use it

	String api(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/wifi.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Another user shares a Wi-Fi from their own phone. */
	void otherUserShares(String ssid, String bssid, String password) throws Exception {
		String session = new JSONObject(api("action=quickLogin&deviceId=other-phone")).getString("message");
		JSONObject r = new JSONObject(api("action=shareWifiCommit&sessionId=" + session + "&ssid=" + enc(ssid) + "&bssid=" + enc(bssid)
				+ "&password=" + enc(password)));
		assertEquals("0", r.getString("code"));
	}

	// ---- jobs

	/** Job 16: the header follows the radio: not connected, connecting, connected with the measured speed. */
	@Test
	public void headerShowsStateAndSpeed() {
		main = startApp();
		assertTrue(header().contains(s(R.string.disconnect_context)));
		connecting("Cafe");
		assertTrue(header(), header().startsWith(s(R.string.connecting_pre) + " Cafe"));
		assertEquals(View.VISIBLE, view(R.id.connecting_state).getVisibility());
		assertEquals(View.GONE, view(R.id.share).getVisibility());
		joined("Cafe", CAFE_MAC);
		assertTrue(header(), header().startsWith(s(R.string.connect_pre) + " Cafe\n" + s(R.string.share) + "\n"));
		assertEquals(View.VISIBLE, view(R.id.disconnect).getVisibility());
		waitFor("the speed test", () -> ((TextView) view(R.id.speed)).getText().toString().matches("Speed: [0-9.]+(KB|MB)/S"));
	}

	/** Job 17: with Wi-Fi off the tab offers to turn it on, and shows the list once it is on. */
	@Test
	public void turnWifiOn() {
		wifi().setWifiEnabled(false);
		main = startApp();
		assertEquals(View.VISIBLE, view(R.id.wifi_disabled).getVisibility());
		assertEquals(View.GONE, view(R.id.freewifilistid).getVisibility());
		view(R.id.ap_disabled_open).performClick();
		assertTrue(wifi().isWifiEnabled());
		assertEquals(View.VISIBLE, view(R.id.ap_disabled_opening).getVisibility());
		waitFor("the list", () -> view(R.id.wifi_disabled).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, view(R.id.freewifilistid).getVisibility());
		assertTrue(header().contains(s(R.string.disconnect_context)));
		assertEquals(View.GONE, view(R.id.share).getVisibility());
		assertEquals(View.GONE, view(R.id.disconnect).getVisibility());
	}

	/** Job 18: refreshing shows the scanned networks and hands the passwords the server shares to the system. */
	@Test
	public void refreshFetchesSharedPasswords() throws Exception {
		scan(ap("Cafe", CAFE_MAC, true, -60), ap("Open1", "00:11:22:33:44:66", false, -40), ap("Home", HOME_MAC, true, -85));
		startLoggedIn();
		otherUserShares("Cafe", CAFE_MAC, "cafepass1");
		refresh();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.refreshWifiProgress).getVisibility());
		waitFor("the shared password", () -> saved("Cafe") != null);
		assertEquals("\"cafepass1\"", saved("Cafe").preSharedKey);
		assertEquals("cafepass1", value(DatabaseHelper.serverListTable, "password", "ssid = ?", "Cafe"));
		assertNull(saved("Home"));
		List<String> rows = rows();
		assertEquals(Arrays.asList("Open1", s(R.string.password_wifi), "Cafe", "Home"), rows.subList(1, 5));
		waitFor("the refresh to end", () -> row(0).findViewById(R.id.refreshWifi).getVisibility() == View.VISIBLE);
	}

	/** Job 18's rows: the wifi.id row leads to the rewards, the password row's "?" explains. */
	@Test
	public void listRows() {
		scan(ap("Cafe", CAFE_MAC, true, -60));
		startLoggedIn();
		refresh();
		List<String> rows = rows();
		assertEquals(s(R.string.lbl_no_free_wifi_nearby), rows.get(1));
		row(rows.indexOf(s(R.string.password_wifi))).findViewById(R.id.wifi_list_request).performClick();
		assertTrue(dialogText().contains(s(R.string.password_question)));
		scan(ap("@wifi.id", "00:00:00:00:00:01", false, -45), ap("Cafe", CAFE_MAC, true, -60));
		waitFor("the refresh to end", () -> row(0).findViewById(R.id.refreshWifi).getVisibility() == View.VISIBLE);
		refresh();
		View wifiId = row(1);
		assertEquals(View.VISIBLE, wifiId.findViewById(R.id.listap_icon).getVisibility());
		wifiId.findViewById(R.id.getmore).performClick();
		assertEquals("com.ralletec.activity.EarnRewardsActivity",
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 19: a password the server gave for a network in range is joined by the 10 s check. */
	@Test
	public void autoJoinServerPasswords() throws Exception {
		otherUserShares("Cafe", CAFE_MAC, "cafepass1");
		scan(ap("Cafe", CAFE_MAC, true, -60));
		// the check runs every 10 s; the test does not wait that long
		java.lang.reflect.Field period = ConnectFragment.class.getDeclaredField("checkPeriod");
		period.setAccessible(true);
		period.set(null, 200L);
		startLoggedIn();
		refresh();
		waitFor("the join", () -> "0".equals(value(DatabaseHelper.serverListTable, "status", "ssid = ?", "Cafe")));
		assertEquals("\"cafepass1\"", saved("Cafe").preSharedKey);
		tab().stopTimer();
	}

	/** Job 20: a secured network of the list is joined with a typed password. */
	@Test
	public void connectWithTypedPassword() {
		scan(ap("Cafe", CAFE_MAC, true, -60));
		startLoggedIn();
		refresh();
		tapRow("Cafe");
		Dialog d = dialog();
		assertEquals("Cafe", ((TextView) d.findViewById(R.id.inputpstitle)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_capdl_share).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.nopassword).getVisibility());
		click(d, R.id.bt_capdl_connect);
		assertEquals(s(R.string.passwordEmpty), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.password)).setText(" cafepass1 ");
		click(d, R.id.bt_capdl_connect);
		assertFalse(d.isShowing());
		waitLater("the join", () -> saved("Cafe") != null);
		assertEquals("\"cafepass1\"", saved("Cafe").preSharedKey);
		assertEquals(saved("Cafe").networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals("cafepass1", value(DatabaseHelper.sharewifiInfoTable, "password", "ssid = ?", "Cafe"));
	}

	/** Job 20's checks: a refused network config is told; an SSID the system calls unknown opens nothing. */
	@Test
	public void typedPasswordRefused() {
		scan(ap("Cafe", CAFE_MAC, true, -60), ap("unknown-ap", HOME_MAC, true, -70));
		startLoggedIn();
		refresh();
		tapRow("unknown-ap");
		assertNull(dialog());
		tapRow("Cafe");
		shadowOf(wifi()).setAddNetworkFailure();
		((EditText) dialog().findViewById(R.id.password)).setText("cafepass1");
		click(dialog(), R.id.bt_capdl_connect);
		waitLater("the refusal", () -> s(R.string.passwordError).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(DatabaseHelper.sharewifiInfoTable, null));
	}

	/** Job 21: the second refusal of a password asks; "ask for password" gets it from the server. */
	@Test
	public void wrongPasswordAsksServer() throws Exception {
		scan(ap("Cafe", CAFE_MAC, true, -60), ap("Home", HOME_MAC, true, -70));
		startLoggedIn();
		otherUserShares("Cafe", CAFE_MAC, "cafepass1");
		wrongPassword("Cafe", CAFE_MAC);
		assertNull(dialog());
		assertEquals(1, count(DatabaseHelper.wifiUsedTimeTable, "ssid = ? AND value = ?", "Cafe", "wifi_cant_connect"));
		wrongPassword("Cafe", CAFE_MAC);
		Dialog d = dialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.nopassword).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.bt_next_connect).getVisibility());
		click(d, R.id.nopassword);
		assertEquals(s(R.string.connect_get_server_wifi), ShadowToast.getTextOfLatestToast());
		waitLater("the server's password", () -> saved("Cafe") != null);
		assertEquals("\"cafepass1\"", saved("Cafe").preSharedKey);
		assertEquals(saved("Cafe").networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals("cafepass1", value(DatabaseHelper.serverListTable, "password", "ssid = ?", "Cafe"));
	}

	/** Job 21's checks: offline, or a network nobody shared, ends in an error. */
	@Test
	public void askForPasswordFails() {
		scan(ap("Cafe", CAFE_MAC, true, -60));
		startLoggedIn();
		wrongPassword("Cafe", CAFE_MAC);
		wrongPassword("Cafe", CAFE_MAC);
		assertEquals(View.GONE, dialog().findViewById(R.id.bt_next_connect).getVisibility());
		shadowOf(net()).setActiveNetworkInfo(null);
		click(dialog(), R.id.nopassword);
		assertEquals(s(R.string.get_server_wifi_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		network(NetworkInfo.State.DISCONNECTED);
		int toasts = ShadowToast.shownToastCount();
		click(dialog(), R.id.nopassword);
		waitFor("the server's answer", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertTrue(ShadowToast.showedToast(s(R.string.connect_get_server_wifi)));
		assertEquals(s(R.string.get_server_wifi_error), ShadowToast.getTextOfLatestToast());
		assertNull(saved("Cafe"));
	}

	/** Job 21: "try next" joins the next saved network in range. */
	@Test
	public void tryNextNetwork() {
		scan(ap("Cafe", CAFE_MAC, true, -60), ap("Home", HOME_MAC, true, -70));
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		int homeId = wifi().addNetwork(home);
		startLoggedIn();
		wrongPassword("Cafe", CAFE_MAC);
		wrongPassword("Cafe", CAFE_MAC);
		click(dialog(), R.id.bt_next_connect);
		assertFalse(dialog().isShowing());
		assertEquals(homeId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	/** Job 22: sharing the joined network: the password dialog, then the share on reconnect, the puzzle news. */
	@Test
	public void shareCurrentWifi() {
		scan(ap("Home", HOME_MAC, true, -50));
		startLoggedIn();
		joined("Home", HOME_MAC);
		view(R.id.share).performClick();
		Dialog d = dialog();
		assertEquals(View.GONE, d.findViewById(R.id.ll_capdl_share).getVisibility());
		((EditText) d.findViewById(R.id.password)).setText("homepass1");
		click(d, R.id.bt_capdl_connect);
		waitLater("the join", () -> saved("Home") != null);
		dropped();
		joined("Home", HOME_MAC);
		waitFor("the share", () -> s(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialogText().contains("puzzle piece 1 of 3"));
		assertEquals(s(R.string.labby), ((TextView) view(R.id.share)).getText().toString());
		view(R.id.share).performClick();
		idle();
		assertTrue(((RadioButton) main.findViewById(R.id.lobby)).isChecked());
	}

	/** Job 22's check: a network the server already has is not shared twice. */
	@Test
	public void shareKnownWifiRefused() throws Exception {
		otherUserShares("Cafe", CAFE_MAC, "cafepass1");
		scan(ap("Cafe", CAFE_MAC, true, -60));
		startLoggedIn();
		refresh();
		waitFor("the server's passwords", () -> count(DatabaseHelper.serverListTable, null) == 1);
		joined("Cafe", CAFE_MAC);
		view(R.id.share).performClick();
		assertEquals(s(R.string.sharing), ShadowToast.getTextOfLatestToast());
		waitFor("the refusal", () -> s(R.string.share_error_exist).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 23: disconnecting drops the Wi-Fi and records the time used (no location fix: no coordinates). */
	@Test
	public void disconnectRecordsUsedTime() {
		startLoggedIn();
		joined("Home", HOME_MAC);
		view(R.id.disconnect).performClick();
		assertTrue(dialogText().contains(s(R.string.disconnect_wifi_prompt)));
		click(dialog(), R.id.disconnect_btnConfirm);
		assertTrue(header().contains(s(R.string.disconnect_context)));
		assertEquals(1, count(DatabaseHelper.wifiUsedTimeTable, "ssid = ? AND mac = ? AND value = ?", "Home", HOME_MAC, "wifi_connect"));
		assertNull(value(DatabaseHelper.wifiUsedTimeTable, "latitude", "ssid = ?", "Home"));
		dropped();
		assertEquals(1, count(DatabaseHelper.wifiUsedTimeTable, null));
	}

	/** Job 23's check: a session longer than 5 hours is not stored. */
	@Test
	public void overlongSessionNotStored() {
		startLoggedIn();
		joined("Home", HOME_MAC);
		AppManager.getUsedWifiRecord().usedTime = String.valueOf(System.currentTimeMillis() - 5 * 3600 * 1000L - 2000);
		dropped();
		assertEquals(0, count(DatabaseHelper.wifiUsedTimeTable, null));
	}

	/** Job 24: connecting to @wifi.id for over 30 s offers to reconnect, once. */
	@Test
	public void wifiIdConnectingTooLong() throws Exception {
		WifiConfiguration wifiId = new WifiConfiguration();
		wifiId.SSID = "\"@wifi.id\"";
		int id = wifi().addNetwork(wifiId);
		main = startApp();
		connecting("@wifi.id");
		assertNull(dialog());
		// 31 s pass: the header's start stamp is moved back rather than waited for
		java.lang.reflect.Field start = com.ralletec.widget.FreeApListViewHeader.class.getDeclaredField("connectStartTime");
		start.setAccessible(true);
		start.set(null, System.currentTimeMillis() - 31000);
		connecting("@wifi.id");
		Dialog d = dialog();
		assertTrue(dialogText().contains(s(R.string.network_reconnect)));
		click(d, R.id.disconnect_btnConfirm);
		assertFalse(d.isShowing());
		assertEquals(id, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertFalse(tab().delayDone);
		start.set(null, System.currentTimeMillis() - 31000);
		connecting("@wifi.id");
		assertTrue(dialog() == d);
	}

	/** Job 25: the winners ticker rotates, a tap opens the Online tab; no winners shows the banner. */
	@Test
	public void winnersTicker() {
		main = startApp();
		// Reply 107 (the winner list): its request is missing from the code, so the test delivers the reply.
		tab().handler.obtainMessage(107, "{\"code\":\"1\",\"retObj\":null}").sendToTarget();
		idle();
		assertEquals(View.VISIBLE, view(R.id.header_adview).getVisibility());
		assertEquals(View.GONE, view(R.id.winer_linearlayout).getVisibility());
		tab().handler.obtainMessage(107, "{\"code\":\"0\",\"retObj\":[\"Ann won 50 points\",\"Bob won 1 hour\"]}").sendToTarget();
		waitFor("the ticker", () -> ticker().contains("Ann won 50 points"));
		assertEquals(View.GONE, view(R.id.header_adview).getVisibility());
		tab().handler.obtainMessage(107, "{\"code\":\"1\",\"retObj\":null}").sendToTarget();
		waitFor("the next winner", () -> ticker().contains("Bob won 1 hour"));
		view(R.id.winer_message).performClick();
		idle();
		assertTrue(((RadioButton) main.findViewById(R.id.lobby)).isChecked());
	}

	/**
	 * The ticker's texts. Robolectric's shadow of ViewAnimator keeps its own child index, not the
	 * switcher's, so the text last set is read whichever child holds it.
	 */
	String ticker() {
		android.view.ViewGroup ts = (android.view.ViewGroup) view(R.id.winer_message);
		return ((TextView) ts.getChildAt(0)).getText() + "\n" + ((TextView) ts.getChildAt(1)).getText();
	}

	/** The user earns 50 points away from the Wi-Fi tab (a share from the same account). */
	void earnElsewhere() throws Exception {
		assertEquals("0", new JSONObject(api("action=shareWifiCommit&sessionId=" + pref(CommitMessage.M_SESSIONID)
				+ "&ssid=Office&bssid=00:01:02:03:04:05&password=officepass")).getString("code"));
	}

	/** Job 26: on connect the golds are fetched and the stored used and online times uploaded. */
	@Test
	public void bookkeepingOnConnect() throws Exception {
		startLoggedIn();
		earnElsewhere();
		joined("Home", HOME_MAC);
		waitFor("the golds", () -> "150".equals(pref(CommitMessage.M_GOLDS)));
		assertEquals(AppManager.getWifiUtils().getToday(), pref(com.ralletec.utils.AppConstants.updateApkTimeKey));
		dropped();
		long now = System.currentTimeMillis();
		AppManager.getOnlineTimeRecorder().record(String.valueOf(now - 60000), String.valueOf(now), "Home", HOME_MAC, 0);
		String old = String.valueOf(now - 61000);
		AppManager.getPreferences().putString(ConnectFragment.wifiSubmitTimeKey, old);
		joined("Home", HOME_MAC);
		waitFor("the uploads", () -> count(DatabaseHelper.wifiUsedTimeTable, null) == 0 && count(DatabaseHelper.onlineTimeTable, null) == 0);
		assertTrue(Long.parseLong(pref(ConnectFragment.wifiSubmitTimeKey)) >= now);
	}

	/** Job 26's check: uploads that fail are kept for the next connection. */
	@Test
	public void failedUploadsKept() {
		startLoggedIn();
		joined("Home", HOME_MAC);
		dropped();
		String old = String.valueOf(System.currentTimeMillis() - 61000);
		AppManager.getPreferences().putString(ConnectFragment.wifiSubmitTimeKey, old);
		server.stop();
		joined("Home", HOME_MAC);
		settle();
		assertEquals(1, count(DatabaseHelper.wifiUsedTimeTable, null));
		assertEquals(old, pref(ConnectFragment.wifiSubmitTimeKey));
	}

	/** Job 27: a joined network is committed once a day; the reply brings its shop ads (job 29), shown until it drops. */
	@Test
	public void commitJoinedNetworkAndShopAd() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		startLoggedIn();
		TextView ad = (TextView) view(R.id.connect_ad);
		assertEquals("WiFiShare", ad.getText().toString());
		joined("Cafe", CAFE_MAC);
		waitFor("the shop ads", () -> count(DatabaseHelper.connectedShopAdTable, "ssid = ?", "Cafe") == 2);
		assertEquals(1, count(DatabaseHelper.usedListTable, "ssid = ?", "Cafe"));
		String bg = value(DatabaseHelper.connectedShopAdTable, "bg_path", "mad_id = 11");
		String logo = value(DatabaseHelper.connectedShopAdTable, "img_path", "mad_id = 12");
		assertTrue(new java.io.File(bg).length() > 0);
		assertTrue(new java.io.File(logo).length() > 0);
		assertEquals(server.baseUrl() + "/shop/index.do?ad=11", value(DatabaseHelper.connectedShopAdTable, "logo", "mad_id = 11"));
		waitFor("the shop ad shown", () -> ad.getText().toString().matches("Welcome to this hotspot|Top up points"));
		assertTrue(ad.getCompoundDrawables()[0] != null);
		forgetStarted();
		ad.performClick();
		String url = shadowOf(app()).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.baseUrl() + "/shop/index.do?ad=") + "1[12]"));
		dropped();
		assertEquals("WiFiShare", ad.getText().toString());
		ad.performClick();
		assertEquals("com.ralletec.activity.NoviceTutorialActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		joined("Cafe", CAFE_MAC);
		settle();
		assertEquals(1, count(DatabaseHelper.usedListTable, null));
	}

	/** Job 28: the 5th connection asks to rate the app; not loving it leads to the suggestion page. */
	@Test
	public void rateUsOnFifthConnection() {
		startLoggedIn();
		for (int i = 0; i < 4; i++) {
			joined("Home", HOME_MAC);
			dropped();
		}
		assertNull(dialog());
		joined("Home", HOME_MAC);
		Dialog d = dialog();
		assertTrue(dialogText().contains(s(R.string.love_wifishare)));
		click(d, R.id.disconnect_btnCancel);
		assertTrue(dialogText().contains(s(R.string.some_suggest)));
		click(d, R.id.disconnect_btnConfirm);
		assertFalse(d.isShowing());
		assertEquals("com.ralletec.activity.MyQuestionActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		dropped();
		joined("Home", HOME_MAC);
		assertTrue(dialog() == d && !d.isShowing());
	}

	/** Job 28's check: the suggestion page needs a network. */
	@Test
	public void rateUsOffline() {
		startLoggedIn();
		AppManager.getPreferences().putInt("scorewificonnected", 4);
		joined("Home", HOME_MAC);
		Dialog d = dialog();
		click(d, R.id.disconnect_btnCancel);
		shadowOf(net()).setActiveNetworkInfo(null);
		click(d, R.id.disconnect_btnConfirm);
		assertEquals(s(R.string.check_network), ShadowToast.getTextOfLatestToast());
	}

	/** Raises the gift bag: a password the server gave is refused (job 21 with a stored server password). */
	void raiseGiftBag() throws Exception {
		otherUserShares("Cafe", CAFE_MAC, "cafepass1");
		scan(ap("Cafe", CAFE_MAC, true, -60));
		startLoggedIn();
		refresh();
		waitFor("the server's passwords", () -> count(DatabaseHelper.serverListTable, null) == 1);
		wrongPassword("Cafe", CAFE_MAC);
		wrongPassword("Cafe", CAFE_MAC);
		click(dialog(), R.id.nopassword);
		assertNull(ShadowToast.getTextOfLatestToast());
		waitLater("the re-added network", () -> shadowOf(wifi()).getLastEnabledNetwork() != null);
		assertEquals(saved("Cafe").networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals(View.GONE, view(R.id.giftbag).getVisibility());
		wrongPassword("Cafe", CAFE_MAC);
		assertEquals(View.VISIBLE, view(R.id.giftbag).getVisibility());
	}

	/** Job 30: the gift bag, opened on Wi-Fi, gives a bonus. */
	@Test
	public void openGiftBag() throws Exception {
		raiseGiftBag();
		joined("Home", HOME_MAC);
		view(R.id.giftbagimage).performClick();
		assertEquals(View.GONE, view(R.id.giftbag).getVisibility());
		Dialog gift = dialog();
		click(gift, R.id.open);
		waitFor("the bonus", () -> dialog() != gift);
		assertFalse(gift.isShowing());
		assertTrue(dialogText(), dialogText().startsWith(s(R.string.congratulation_point_pre)));
		assertFalse(AppManager.getPreferences().getBoolean(com.ralletec.utils.AppConstants.showGiftBagKey, true));
	}

	/** Job 30's check: without Wi-Fi the bag asks to find a shared Wi-Fi nearby. */
	@Test
	public void giftBagWithoutWifi() throws Exception {
		raiseGiftBag();
		dropped();
		view(R.id.giftbagimage).performClick();
		assertTrue(dialogText().contains(s(R.string.nearby_wifi_prompt)));
		click(dialog(), R.id.disconnect_btnConfirm);
		assertFalse(dialog().isShowing());
		waitFor("the nearby Wi-Fi", () -> pref("connect_get_nearby_wifi") != null);
	}

	/** Job 30's checks: cancel puts the bag back; when today's gifts are gone the bag says so. */
	@Test
	public void giftBagCancelAndRunOut() throws Exception {
		raiseGiftBag();
		joined("Home", HOME_MAC);
		view(R.id.giftbagimage).performClick();
		click(dialog(), R.id.cancel);
		assertEquals(View.VISIBLE, view(R.id.giftbag).getVisibility());
		String session = pref(CommitMessage.M_SESSIONID);
		for (int i = 0; i < 3; i++)
			api("action=BonusFailConnect&sessionId=" + session + "&ssid=Shop" + i + "&mac=" + i);
		view(R.id.giftbagimage).performClick();
		Dialog gift = dialog();
		click(gift, R.id.open);
		waitFor("the refusal", () -> dialog() != gift);
		assertTrue(dialogText().contains(s(R.string.giftcountout)));
	}

	/** Job 31: with the wifi.id card network in range, the tab asks the server for a card. */
	@Test
	public void cardCheck() {
		scan(ap("@wifi.id", "00:00:00:00:00:01", false, -45));
		startLoggedIn();
		// the check runs once per start of the tab; this start was logged in already
		main = startApp();
		waitFor("the card", () -> pref(CommitMessage.M_WIFI_ID_ALL_MESSAGE) != null);
		assertTrue(pref(CommitMessage.M_WIFI_ID_ALL_MESSAGE).contains("WID-000101"));
	}

	/** Job 32: the tab, when shown, fetches the golds and starts the location, which the used-time records carry. */
	@Test
	public void locationOnTabShown() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-6.2);
		here.setLongitude(106.8);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		startLoggedIn();
		earnElsewhere();
		main.findViewById(R.id.lobby).performClick();
		main.findViewById(R.id.nearby).performClick();
		waitFor("the golds", () -> "150".equals(pref(CommitMessage.M_GOLDS)));
		joined("Home", HOME_MAC);
		dropped();
		assertEquals("-6.2", value(DatabaseHelper.wifiUsedTimeTable, "latitude", "ssid = ?", "Home"));
		assertEquals("106.8", value(DatabaseHelper.wifiUsedTimeTable, "longitude", "ssid = ?", "Home"));
	}
}
