package com.ralletec.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Jobs 126 and 127: the wifi.id and Biznet hotspot logins, started by connecting to their Wi-Fi,
 * against the replacement server's captive-portal pages (ServerUrls.googleUrl and microsoftUrl).
 */
public class PortalLoginTest extends AppTestBase {

	/** Android reports a Wi-Fi connection to ssid: the connection info, the network state and its broadcast. */
	protected static void wifiConnected(String ssid, boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net));
		idle();
	}

	/** Plays the WebView's part: loads its last URL, keeps the cookies the page sets and reports the page finished. */
	private static void webViewLoads(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.getInputStream().readAllBytes();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
				for (String cookie : h.getValue())
					CookieManager.getInstance().setCookie(url, cookie);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	/** Job 126: connecting to @wifi.id logs in at the portal with the member's user name and keeps its cookie and ipc. */
	@Test
	public void wifiIdLoginAtPortal() throws Exception {
		MainActivity main = loggedIn();
		wifiConnected("@wifi.id", true);
		WifiIdLogin login = AppManager.getWifiLogin();
		WebView view = main.findViewById(R.id.wifiidhy);
		waitFor("the portal page", () -> (server.baseUrl() + "/portal/wifiid/").equals(shadowOf(view).getLastLoadedUrl())
				&& login.ipcValue != null);
		assertEquals(server.baseUrl() + "/portal/wifiid/login.do?ipc=127.0.0.1", login.loginUrl);
		webViewLoads(view);
		waitFor("the portal login", () -> server.portalLogins().size() == 1);
		String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
		String user = server.portalLogins().get(0);
		assertTrue(user, user.matches("wifiid mid" + mid + "A\\d{5}@sharespot@hypernet@isp"));
		assertTrue(AppManager.getPreferences().getString("wifiid_cookies").startsWith("portal="));
		assertEquals("127.0.0.1", AppManager.getPreferences().getString("wifiid_ipc"));

		// online already, the probe names no login page: the app says the internet is not available
		wifiConnected("@wifi.id", false);
		wifiConnected("@wifi.id", true);
		waitFor("the tip", () -> main.getString(R.string.network_problem).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.portalLogins().size());
	}

	/** Job 126: without time left and with the wifi.id flag cleared (no premium), no login is tried. */
	@Test
	public void wifiIdNeedsTimeBalance() {
		MainActivity main = loggedIn();
		AppManager.getUserStatus().clearFlag(); // only a login that fails twice clears it
		AppManager.getPreferences().putString(CommitMessage.M_TIMEBALANCE, "0");
		wifiConnected("@wifi.id", true);
		assertEquals(main.getString(R.string.point_not_enough), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf((WebView) main.findViewById(R.id.wifiidhy)).getLastLoadedUrl());
	}

	/** Job 127: connecting to BiznetHotspot follows the portal's n-button link, which logs the client in. */
	@Test
	public void biznetLoginAtPortal() {
		MainActivity main = loggedIn();
		wifiConnected("BiznetHotspot", true);
		waitFor("the portal login", () -> server.portalLogins().contains("biznet 127.0.0.1"));
		assertTrue(BiznetPortal.loginUrl.startsWith(server.baseUrl() + "/portal/biznet/login.do?token="));
		WebView view = main.findViewById(R.id.wifiidhy);
		waitFor("the login page in the web view", () -> BiznetPortal.loginUrl.equals(shadowOf(view).getLastLoadedUrl()));
	}
}
