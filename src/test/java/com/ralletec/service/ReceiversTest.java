package com.ralletec.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 128-130: the install referrer, the Wi-Fi events and the home key. */
public class ReceiversTest extends AppTestBase {

	/** How many times the app wrote a debug line containing text. */
	private static int logged(String text) {
		int n = 0;
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("WiFiShare"))
			if (i.msg.contains(text))
				n++;
		return n;
	}

	/** How many times a handler of the app took message what (they log each one). */
	private static int handled(int what) {
		int n = 0;
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("WiFiShare"))
			if (i.msg.equals("handlemessage " + what))
				n++;
		return n;
	}

	/** A field of the replacement server's state. */
	private Object serverState(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@SuppressWarnings("unchecked")
	private boolean serverReported(String action, String key, String value) throws Exception {
		synchronized (server) {
			for (Map<String, Object> r : (List<Map<String, Object>>) serverState(server, "reports"))
				if (action.equals(r.get("action")) && value.equals(r.get(key)))
					return true;
		}
		return false;
	}

	private static void installReferrer(String referrer) {
		app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app().getPackageName()).putExtra("referrer", referrer));
		idle();
	}

	/** Job 128: the referrer is reported, its source becomes the promote id of the first login, a numeric campaign invites. */
	@Test
	public void installReferrerReportedAndUsedAtLogin() throws Exception {
		AppManager.setContext(app()); // as MyApplication.onCreate does; the test base puts back an older one
		String referrer = "utm_source%3Dpartner%26utm_campaign%3D12345";
		installReferrer(referrer);
		assertEquals("partner", AppManager.getPreferences().getString("referrer_source"));
		assertEquals(1, logged("&ea=install"));
		waitFor("the referrer report", () -> {
			try {
				return serverReported("commitLog", "referrer", referrer);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		Object user = ((Map<?, ?>) serverState(server, "users")).values().iterator().next();
		assertEquals("partner", serverState(user, "channel"));

		// a friend's code in a referrer that comes once the account exists invites
		String friend = api("action=quickLogin&deviceId=friend").getJSONObject("retObj").getString("mid");
		installReferrer("utm_source%3Dpartner%26utm_campaign%3D" + api("action=applySpread&mid=" + friend).getString("retObj"));
		waitFor("the invitation", () -> {
			try {
				return friend.equals(serverState(user, "parentMid"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	private org.json.JSONObject api(String query) throws Exception {
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/wifi.do?" + query).openStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Job 128: a campaign that is not a number does not invite; boot-completed does nothing. */
	@Test
	public void nonNumericCampaignAndBootAreIgnored() {
		AppManager.setContext(app()); // as MyApplication.onCreate does; the test base puts back an older one
		installReferrer("utm_source%3Dmail%26utm_campaign%3Dspring");
		assertEquals("mail", AppManager.getPreferences().getString("referrer_source"));
		assertEquals(0, logged("&ea=install"));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		idle();
		assertEquals(1, logged("action_boot INSTALL ="));
	}

	private static void wifiState(int state) {
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(state == WifiManager.WIFI_STATE_ENABLED);
		app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	private static void wifiConnected(String ssid, boolean connected) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net));
		idle();
	}

	private static CharSequence lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1).tickerText;
	}

	/** Job 129: Wi-Fi off, on, connected and disconnected reach the notification and the Wi-Fi tab; mobile data changes do not count. */
	@Test
	public void wifiEventsReachTheScreen() {
		MainActivity main = startApp();
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEquals(main.getString(R.string.conect_wifi_notifi_message_off), lastNotification());
		assertEquals(View.VISIBLE, main.findViewById(R.id.wifi_disabled).getVisibility());
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(1, handled(17));

		wifiConnected("HomeNet", true);
		assertEquals(main.getString(R.string.conect_wifi_notifi_message), lastNotification());
		assertEquals(1, handled(1002));
		assertEquals(1, handled(12));
		wifiConnected("HomeNet", true); // the same state again is not news
		assertEquals(1, handled(1002));
		wifiConnected("HomeNet", false);
		assertEquals(main.getString(R.string.conect_wifi_notifi_message_off), lastNotification());
		assertEquals(1, handled(60));

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
		idle();
		wifiConnected("HomeNet", true); // mobile data does not hide the Wi-Fi connection
		assertEquals(2, handled(1002));
	}

	/** Job 129: every 4th scan refreshes the list; supplicant states; nothing while another app is in front. */
	@Test
	public void scansSupplicantAndBackground() {
		startApp();
		for (int i = 0; i < 9; i++) {
			app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			idle();
			assertEquals(i < 4 ? 0 : i < 8 ? 1 : 2, handled(13));
		}

		wifiConnected("HomeNet", true);
		shadowOf(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSupplicantState(SupplicantState.ASSOCIATING);
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		idle();
		assertEquals(1, handled(1001));
		shadowOf(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSupplicantState(SupplicantState.DISCONNECTED);
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 1));
		idle();
		assertEquals(1, handled(1003));
		assertEquals(1, handled(14));
		assertEquals(1, handled(6));

		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(0, handled(17));
	}

	/** Job 130: the home key is counted in analytics; the recent-apps key is not. */
	@Test
	public void homeKeyIsTracked() {
		startApp();
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		idle();
		assertEquals(0, logged("&ea=appleave"));
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertEquals(1, logged("&ea=appleave"));
		assertEquals(1, logged("&el=onback"));
	}
}
