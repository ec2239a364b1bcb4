package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs 112-121: settings, blacklist, shared Wi-Fi, language, about, FAQ, update and rating. */
public class SettingsTest extends AppTestBase {

	@Override
	protected MainActivity loggedIn() {
		MainActivity main = super.loggedIn();
		drainStarted();
		return main;
	}

	/** Every activity started and not yet followed, oldest first. */
	protected static List<Intent> drainStarted() {
		List<Intent> out = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
			out.add(0, i);
		return out;
	}

	private static boolean startedClass(List<Intent> intents, Class<?> type) {
		for (Intent i : intents)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return true;
		return false;
	}

	/** Sends one request to the server as the app's account (the way another screen of the app would). */
	protected String api(String action, String... kv) throws Exception {
		StringBuilder body = new StringBuilder("action=" + action + "&sessionId="
				+ AppManager.getPreferences().getString(CommitMessage.M_SESSIONID));
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/wifi.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The requests of one action the server recorded as reports. */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> reports(String action) throws Exception {
		Field f = server.getClass().getDeclaredField("reports");
		f.setAccessible(true);
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (server) {
			for (Map<String, Object> r : (List<Map<String, Object>>) f.get(server))
				if (action.equals(r.get("action")))
					out.add(r);
		}
		return out;
	}

	/** Whether the app wrote the line to its debug log. */
	protected static boolean logged(String line) {
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("WiFiShare"))
			if (i.msg.equals(line))
				return true;
		return false;
	}

	private static String layoutText(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return screenText(list);
	}

	private static String text(int id) {
		return app().getString(id);
	}

	private CustomizeSettingsActivity openSettings(MainActivity main) {
		main.findViewById(R.id.main_settings).performClick();
		return (CustomizeSettingsActivity) follow(main);
	}

	private static CompoundButton switchOf(Activity a, int row) {
		return a.findViewById(row).findViewById(R.id.mineItem2_check);
	}

	/** Job 112: the close-data switch is stored and read back by every screen that shows it (other rows: jobs 113-117). */
	@Test
	public void closeDataSwitchIsStored() {
		MainActivity main = loggedIn();
		CustomizeSettingsActivity s = openSettings(main);
		assertTrue(screenText(s.getWindow().getDecorView()).contains("Version:2.0"));
		CompoundButton sw = switchOf(s, R.id.generalSettings_closeData);
		assertFalse(sw.isChecked());
		sw.performClick();
		assertTrue(AppManager.getPreferences().getBoolean("close_gprs", false));
		assertTrue(switchOf(openSettings(main), R.id.generalSettings_closeData).isChecked());
		// the other screens of job 121 read the same key
		assertTrue(switchOf(openLink(main, "GeneralSettingsActivity"), R.id.generalSettings_closeData).isChecked());
		assertTrue(switchOf(openLink(main, "WifiSettingActivity"), R.id.close_connect).isChecked());
		sw.performClick();
		assertFalse(AppManager.getPreferences().getBoolean("close_gprs", true));
		// its icon opens the FAQ
		s.findViewById(R.id.generalSettings_closeData).findViewById(R.id.mineItem2_imgIcon).performClick();
		assertTrue(startedClass(drainStarted(), FAQActivity.class));
	}

	/** Job 121: the alternative screens store their switches under the keys the others read. */
	@Test
	public void alternativeSettingsSwitchesShareKeys() {
		MainActivity main = loggedIn();
		Activity general = openLink(main, "GeneralSettingsActivity");
		switchOf(general, R.id.generalSettings_wifiSmartConnect).performClick();
		switchOf(general, R.id.generalSettings_autoConnect).performClick();
		assertTrue(AppManager.getPreferences().getBoolean("close_auto_wifi_connect", false));
		assertTrue(AppManager.getPreferences().getBoolean("auto_conntect", false));
		assertTrue(switchOf(openLink(main, "AutoWifiSettingActivity"), R.id.switch_auto_connect).isChecked());
		Activity wifi = openLink(main, "WifiSettingActivity");
		assertTrue(switchOf(wifi, R.id.auto_connect).isChecked());
		switchOf(wifi, R.id.auto_connect).performClick();
		assertFalse(switchOf(openLink(main, "GeneralSettingsActivity"), R.id.generalSettings_autoConnect).isChecked());
	}

	/** Job 121: the old settings screen refuses sharing without an account and contact offline. */
	@Test
	public void oldSettingsScreenChecks() {
		MainActivity main = startApp();
		Activity s = openLink(main, "SettingsActivity");
		AppManager.getPreferences().remove(CommitMessage.M_MID);
		s.findViewById(R.id.settings_share).performClick();
		assertEquals(text(R.string.login_pre), ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drainStarted();
		s.findViewById(R.id.settings_contact).performClick();
		assertEquals(text(R.string.check_network), ShadowToast.getTextOfLatestToast());
		assertTrue(drainStarted().isEmpty());
	}

	/** Job 113: the blacklist lists its SSIDs, deletes one per tap and shows the empty view at the end. */
	@Test
	public void blacklistDeletesRows() {
		MainActivity main = loggedIn();
		for (String ssid : new String[] { "CafeNet", "Airport" }) {
			ContentValues v = new ContentValues();
			v.put("ssid", ssid);
			AppManager.getDbManager().getWritableDatabase().insert(DatabaseHelper.blacklistTable, null, v);
		}
		CustomizeSettingsActivity s = openSettings(main);
		s.findViewById(R.id.generalSettings_blackList).performClick();
		Activity b = follow(s);
		ListView list = b.findViewById(R.id.blacklist);
		assertEquals("CafeNet\nAirport\n", layoutText(list));
		list.getChildAt(0).findViewById(R.id.black_delete).performClick();
		assertEquals("Airport\n", layoutText(list));
		list.getChildAt(0).findViewById(R.id.black_delete).performClick();
		assertEquals("", layoutText(list));
		Activity again = follow(openSettingsAndClick(main, R.id.generalSettings_blackList));
		assertEquals(View.GONE, again.findViewById(R.id.blacklist).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.view_empty_balck).getVisibility());
	}

	private Activity openSettingsAndClick(MainActivity main, int row) {
		CustomizeSettingsActivity s = openSettings(main);
		s.findViewById(row).performClick();
		return s;
	}

	/** Job 114: my shared Wi-Fi comes from the server with a header row; none shows the empty view. */
	@Test
	public void mySharedWifiFromServer() throws Exception {
		MainActivity main = loggedIn();
		main.findViewById(R.id.main_mySharedWiFi).performClick();
		Activity empty = follow(main);
		waitFor("the empty reply", () -> logged("handlemessage 22"));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.view_empty).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.data_list_view).getVisibility());

		assertTrue(api("shareWifiCommit", "ssid", "HomeNet", "password", "secret123").contains("\"code\":\"0\""));
		main.findViewById(R.id.main_mySharedWiFi).performClick();
		Activity a = follow(main);
		ListView list = a.findViewById(R.id.data_list_view);
		waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(text(R.string.ssid_name) + "\n" + text(R.string.connect_count) + "\nHomeNet\n0\n", layoutText(list));
		assertEquals(View.GONE, a.findViewById(R.id.view_empty).getVisibility());
	}

	/** Job 115: the cancel-share page is information only. */
	@Test
	public void cancelShareIsInformationOnly() {
		Activity c = follow(openSettingsAndClick(loggedIn(), R.id.generalSettings_cancelWiFiShare));
		assertEquals(View.GONE, c.findViewById(R.id.cancenWifiShare_btnRecommend).getVisibility());
		c.findViewById(R.id.title_txtSetting).performClick();
		assertTrue(c.isFinishing());
	}

	/** Job 116: choosing a language stores it, sets the locale and restarts the main screen. */
	@Test
	public void languageChangeRestartsMain() {
		MainActivity main = loggedIn();
		LanguageActivity l = (LanguageActivity) follow(openSettingsAndClick(main, R.id.generalSettings_language));
		assertEquals(View.VISIBLE, l.findViewById(R.id.en).findViewById(R.id.mineItem_imgGo).getVisibility());
		l.findViewById(R.id.in).performClick();
		assertEquals("in", AppManager.getPreferences().getString("language"));
		assertEquals(new Locale("in"), AppManager.getAppContext().getResources().getConfiguration().locale);
		assertTrue(main.isFinishing());
		assertTrue(l.isFinishing());
		List<Intent> started = drainStarted();
		assertTrue(startedClass(started, LanguageActivity.class));
		Intent restart = started.get(0);
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("language_tag_value", restart.getStringExtra("language_tag"));
		// the reopened screen ticks the new language
		LanguageActivity again = start(LanguageActivity.class, null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.in).findViewById(R.id.mineItem_imgGo).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.en).findViewById(R.id.mineItem_imgGo).getVisibility());
	}

	/** Job 117: about shows the version; the agreement is the local page of the language. */
	@Test
	public void aboutAndAgreementPages() {
		MainActivity main = loggedIn();
		Activity about = follow(openSettingsAndClick(main, R.id.generalSettings_aboutWiFiShare));
		assertEquals("2.0", ((TextView) about.findViewById(R.id.aboutWifiShare_txtVersion)).getText().toString());
		about.findViewById(R.id.aboutWiFiShare_linearUserAgreement).performClick();
		Activity en = follow(about);
		assertEquals("file:///android_asset/user_service_agreement_en.html",
				shadowOf((WebView) en.findViewById(R.id.agreementWebView)).getLastLoadedUrl());
		AppManager.getPreferences().putString("language", "in");
		about.findViewById(R.id.aboutWiFiShare_linearUserAgreement).performClick();
		Activity in = follow(about);
		assertEquals("file:///android_asset/user_service_agreement_in.html",
				shadowOf((WebView) in.findViewById(R.id.agreementWebView)).getLastLoadedUrl());
	}

	/** Job 117: the intro closes from its last page only when the agreement box is ticked. */
	@Test
	public void introClosesOnlyWhenAgreed() {
		MainActivity main = loggedIn();
		Activity about = follow(openSettingsAndClick(main, R.id.generalSettings_aboutWiFiShare));
		about.findViewById(R.id.aboutWiFiShare_linearInstruction).performClick();
		Activity intro = follow(about);
		CheckBox agree = intro.findViewById(R.id.guide_ux_cb);
		agree.setChecked(false);
		intro.findViewById(R.id.button).performClick();
		assertFalse(intro.isFinishing());
		agree.setChecked(true);
		intro.findViewById(R.id.button).performClick();
		assertTrue(intro.isFinishing());
		// seen from the settings, it does not open the main screen again
		assertFalse(startedClass(drainStarted(), MainActivity.class));
	}

	/** Job 118: the FAQ shows its ten questions and answers; the unreached copy shows nine. */
	@Test
	public void faqShowsTenEntries() {
		MainActivity main = loggedIn();
		main.findViewById(R.id.main_faq).performClick();
		Activity faq = follow(main);
		String shown = screenText(faq.getWindow().getDecorView());
		int[] q = { R.string.fqa_q_1, R.string.fqa_q_2, R.string.fqa_q_3, R.string.fqa_q_4, R.string.fqa_q_5, R.string.fqa_q_6,
				R.string.fqa_q_7, R.string.fqa_q_8, R.string.fqa_q_9, R.string.fqa_q_10 };
		for (int id : q)
			assertTrue(shown.contains(text(id)));
		assertTrue(shown.contains(text(R.string.fqa_a_10)));
		Activity fresh = openLink(main, "FreshdeskActivity");
		String copy = screenText(fresh.getWindow().getDecorView());
		assertTrue(copy.contains(text(R.string.normal_question)));
		assertTrue(copy.contains(text(R.string.fqa_q_9)));
		assertFalse(copy.contains(text(R.string.fqa_q_10)));
	}

	private void installedVersion(int code) throws Exception {
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		info.versionCode = code;
		info.setLongVersionCode(code);
	}

	/** Job 119: an older installed app finds the update in the server's version file; update opens the store. */
	@Test
	public void updateFoundInVersionFile() throws Exception {
		MainActivity main = loggedIn();
		installedVersion(0);
		CustomizeSettingsActivity s = openSettings(main);
		int before = ShadowDialog.getShownDialogs().size();
		s.findViewById(R.id.generalSettings_checkUpdate).performClick();
		waitFor("the update dialog", () -> ShadowDialog.getShownDialogs().size() > before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.describe_context) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Faster hotspot list\nDaily check-in rewards",
				((TextView) d.findViewById(R.id.describe_context)).getText().toString());
		drainStarted();
		d.findViewById(R.id.disconnect_btnConfirm).performClick();
		assertFalse(d.isShowing());
		List<Intent> started = drainStarted();
		assertEquals(1, started.size());
		assertEquals("https://play.google.com/store/apps/details?id=com.ralletec.wifishareV2", started.get(0).getDataString());
	}

	/** Job 119: the same version says so (manual check); offline the check is refused. */
	@Test
	public void noUpdateAndOffline() {
		MainActivity main = loggedIn();
		CustomizeSettingsActivity s = openSettings(main);
		s.findViewById(R.id.generalSettings_checkUpdate).performClick();
		waitFor("the answer", () -> text(R.string.soft_update_no).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		s.findViewById(R.id.generalSettings_checkUpdate).performClick();
		assertEquals(text(R.string.check_network), ShadowToast.getTextOfLatestToast());
	}

	/** Job 120: rate us opens the Play Store app and reports it, or the web store when the app is missing. */
	@Test
	public void rateUsOpensStore() throws Exception {
		MainActivity main = loggedIn();
		main.findViewById(R.id.main_rate_us).performClick();
		List<Intent> web = drainStarted();
		assertEquals(Intent.ACTION_VIEW, web.get(0).getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.ralletec.wifishareV2", web.get(0).getDataString());
		assertTrue(reports("appRate").isEmpty());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.vending";
		ri.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, ri);
		main.findViewById(R.id.main_rate_us).performClick();
		Intent store = drainStarted().get(0);
		assertEquals("market://details?id=com.ralletec.wifishareV2", store.getDataString());
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		waitFor("the rating report", () -> {
			try {
				return reports("appRate").size() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
