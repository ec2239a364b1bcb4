package com.ralletec.activity;

import static com.ralletec.activity.CheckInTest.account;
import static com.ralletec.activity.CheckInTest.earn;
import static com.ralletec.activity.CheckInTest.field;
import static com.ralletec.activity.CheckInTest.rows;
import static com.ralletec.activity.CheckInTest.started;
import static com.ralletec.activity.CheckInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;

import java.util.List;

/** Jobs 46-57: points and data-volume balances and histories, the earning tasks and the guides. */
public class PointsTest extends AppTestBase {
	/** Opens a tile of the Mine tab. */
	private Activity mineTile(MainActivity main, int tile) {
		main.findViewById(R.id.mine).performClick();
		idle();
		main.findViewById(tile).performClick();
		return follow(main);
	}

	/** The class started by a tap on view id of a, or null. */
	private static String opens(Activity a, int id) {
		started(a);
		a.findViewById(id).performClick();
		List<String> s = started(a);
		return s.isEmpty() ? null : s.get(0);
	}

	/** Job 46: the Mine tab's points tile shows the server's balance and history; "more" loads 30, then 50 rows. */
	@Test
	public void myPointsBalanceAndMore() {
		MainActivity main = loggedIn();
		earn(server, "points", 49);
		Activity points = mineTile(main, R.id.store_linearPoint);
		long golds = field(account(server), "golds");
		waitFor("the balance", () -> text(points, R.id.myPoints_txtPoint).equals(String.valueOf(golds)));
		assertEquals(String.valueOf(golds), AppManager.getPreferences().getString(CommitMessage.M_GOLDS));
		ListView list = (ListView) points.findViewById(R.id.pointlist);
		waitFor("the history", () -> rows(list).size() == 10);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("Earned 49") && rows(list).get(0).endsWith("+49"));
		View more = points.findViewById(R.id.morepoint);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor("30 rows", () -> rows(list).size() == 30);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor("50 rows", () -> rows(list).size() == 50);
		assertTrue(rows(list).get(49), rows(list).get(49).contains("Welcome bonus") && rows(list).get(49).endsWith("+100"));
		assertEquals(View.GONE, more.getVisibility());
	}

	/** Job 46: a failed balance reply shows connect_error. */
	@Test
	public void myPointsServerDown() {
		MainActivity main = loggedIn();
		server.stop();
		Activity points = mineTile(main, R.id.store_linearPoint);
		waitFor("the error", () -> toast().equals(points.getString(R.string.connect_error)));
	}

	/**
	 * Jobs 47-50: the charge button and the "ways to earn" rows open their screens (invite and Facebook alternate
	 * on one counter); the two record screens list their 20 demo rows; charge needs a connection.
	 */
	@Test
	public void myPointsRowsOpenScreens() {
		Activity points = mineTile(loggedIn(), R.id.store_linearPoint);
		assertEquals(ChargeActivity.class.getName(), opens(points, R.id.myPoints_btnCharge));
		assertEquals(InviteFriendsActivity.class.getName(), opens(points, R.id.myPoints_linearLayout_inviteFriends));
		assertEquals("Invite friends", toast());
		assertEquals(CancelWifiShareActivity.class.getName(), opens(points, R.id.myPoints_linearLayout_inviteFriends));
		points.findViewById(R.id.myPoints_linearLayout_SharewithFacebook).performClick();
		Activity conversion = follow(points);
		assertEquals(RecordOfConversionActivity.class, conversion.getClass());
		assertEquals(20, ((ListView) conversion.findViewById(R.id.recordOfConversion_listView)).getAdapter().getCount());
		assertEquals(HotActivity.class.getName(), opens(points, R.id.myPoints_linearLayout_SharewithFacebook));
		assertEquals(EarnRewardsActivity.class.getName(), opens(points, R.id.myPoints_linearLayout_OccupyandShareWifi));
		assertEquals(PrimaryAssaultActivity.class.getName(), opens(points, R.id.myPoints_linearLayout_OpenATreasureChest));
		points.findViewById(R.id.myPoints_linearLayout_ConnectwithWiFiShare).performClick();
		ListView demo = (ListView) follow(points).findViewById(R.id.recordOfPoints_listView);
		assertEquals(20, rows(demo).size());
		assertTrue(rows(demo).get(1).contains("-40$"));

		points.findViewById(R.id.title_imgSetting).performClick();
		assertEquals("tutorial_point_instruction", shadowOf(points).getNextStartedActivity().getStringExtra("task_tag_page"));

		shadowOf((ConnectivityManager) points.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(null, opens(points, R.id.myPoints_btnCharge));
		assertEquals(points.getString(R.string.check_network), toast());
	}

	/** The hot-events and treasure-chest screens open their pages with the session and close. */
	@Test
	public void hotAndChestOpenPages() {
		MainActivity main = loggedIn();
		String session = AppManager.getPreferences().getString(CommitMessage.M_SESSIONID);
		Activity hot = start(HotActivity.class, null);
		assertTrue(hot.isFinishing());
		assertEquals(server.baseUrl() + "/activityCenter/index.html?sessionId=" + session,
				shadowOf(hot).getNextStartedActivity().getStringExtra("url"));
		Activity chest = start(PrimaryAssaultActivity.class, null);
		assertEquals(server.baseUrl() + "/games/box/index.html?sessionId=" + session,
				shadowOf(chest).getNextStartedActivity().getStringExtra("url"));
	}

	/** Job 51: the data tile shows the volume balance and history; "more" reloads the longer history. */
	@Test
	public void dataVolumeBalanceAndMore() {
		MainActivity main = loggedIn();
		earn(server, "volume", 12);
		Activity data = mineTile(main, R.id.store_linearData);
		long volume = field(account(server), "volume");
		// the cached balance shows at once; the screen's own reply replaces it
		waitFor("the balance", () -> String.valueOf(volume).equals(AppManager.getPreferences().getString(CommitMessage.M_VOLUMEBALANCE))
				&& AppManager.getUserSession().getVolumeDisplay().equals(text(data, R.id.myPoints_txtPoint)));
		ListView list = (ListView) data.findViewById(R.id.pointlist);
		waitFor("the history", () -> rows(list).size() == 10);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("+12MB"));
		data.findViewById(R.id.morepoint).performClick();
		waitFor("the longer history", () -> rows(list).size() == 13);
		assertTrue(rows(list).get(12), rows(list).get(12).contains("+500MB"));
		assertEquals(View.GONE, data.findViewById(R.id.morepoint).getVisibility());
	}

	/** Job 52: the online-time screen (opened by its link) lists the time history; its guide is time_instruction. */
	@Test
	public void onlineTimeHistory() {
		MainActivity main = loggedIn();
		Activity time = openLink(main, "OnlineTimeActivity");
		ListView list = (ListView) time.findViewById(R.id.pointlist);
		waitFor("the history", () -> rows(list).size() == 1);
		assertTrue(rows(list).get(0), rows(list).get(0).contains("Welcome bonus") && rows(list).get(0).endsWith("+1h"));
		assertEquals(View.GONE, time.findViewById(R.id.morepoint).getVisibility());
		time.findViewById(R.id.title_txtSetting).performClick();
		assertEquals("time_instruction", shadowOf(time).getNextStartedActivity().getStringExtra("task_tag_page"));
	}

	/**
	 * Job 53: the earn tile lists the server's tasks, unfinished first; each task leads to its screen.
	 */
	@Test
	public void earnRewardsTasks() {
		MainActivity main = loggedIn();
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, launcher);

		Activity earn = mineTile(main, R.id.store_four);
		ListView list = (ListView) earn.findViewById(R.id.listview);
		waitFor("the tasks", () -> rows(list).size() == 6);
		assertEquals("Social Share", rows(list).get(0));
		assertEquals("APP Rate", rows(list).get(4));
		assertEquals(UserInfoActivity.class.getName(), tap(earn, list, 3));
		assertEquals(InviteActivity.class.getName(), tap(earn, list, 1));
		assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity", tap(earn, list, 4));
		assertEquals(TopupPointsActivity.class.getName(), opens(earn, R.id.linearTopup));
		assertEquals(MainActivity.class.getName(), tap(earn, list, 5));
		assertTrue(earn.isFinishing());
		idle();
		assertTrue(((RadioButton) main.findViewById(R.id.nearby)).isChecked());
	}

	private static String tap(Activity a, ListView list, int row) {
		started(a);
		list.performItemClick(null, row, 0);
		List<String> s = started(a);
		return s.isEmpty() ? null : s.get(0);
	}

	/** Job 53 check: without an account the invite tasks ask to log in. */
	@Test
	public void earnRewardsNeedLoginToInvite() {
		MainActivity main = loggedIn();
		Activity earn = mineTile(main, R.id.store_four);
		ListView list = (ListView) earn.findViewById(R.id.listview);
		waitFor("the tasks", () -> rows(list).size() == 6);
		AppManager.getPreferences().remove(CommitMessage.M_MID);
		assertEquals(null, tap(earn, list, 0));
		assertEquals(earn.getString(R.string.login_pre), toast());
	}

	/** Job 54: the honor screen (opened by its link) lists what the account's own requests left, highest first; rows lead on. */
	@Test
	public void earnHonorCounts() throws Exception {
		MainActivity main = loggedIn();
		for (int i = 0; i < 2; i++) // two games: the game page, as the game screens load it
			new java.net.URL(com.ralletec.utils.ServerUrls.getGamesBoxUrl()).openStream().close();
		String pay = ProfileTest.serverCall(server, "action=getUnipayUrl&amount=100").getJSONObject("retObj").getString("chargeUrl");
		new java.net.URL(pay.replace("/unipin.do", "/confirm.do")).openStream().close(); // a paid order
		Activity honor = openLink(main, "EarnHonorActivity");
		ListView list = (ListView) honor.findViewById(R.id.listview);
		waitFor("the counts", () -> rows(list).size() == 4);
		assertEquals("Play A Game X2", rows(list).get(0));
		assertEquals("Buy Anything In Shop X1", rows(list).get(1));
		assertEquals(BillsActivity.class.getName(), tap(honor, list, 1));
		assertEquals(InviteActivity.class.getName(), tap(honor, list, 3));
		list.performItemClick(null, 0, 0);
		idle();
		assertTrue(honor.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.lobby)).isChecked());
	}

	/**
	 * Jobs 55 and 56: the drawer's tutorial lists 13 guides and counts as read on the server; a guide shows its one
	 * page, "1/1", and its button closes it; so does a guide with no art of its own.
	 */
	@Test
	public void tutorialGuides() {
		MainActivity main = loggedIn();
		long before = field(account(server), "golds");
		main.findViewById(R.id.main_tutorial).performClick();
		Activity tutorial = follow(main);
		String list = screenText(tutorial.getWindow().getDecorView());
		assertTrue(list, list.contains("Check in"));
		waitFor("the reading reward", () -> (long) field(account(server), "golds") == before + 20);

		tutorial.findViewById(R.id.noviceTutorial_taskCheckIn).performClick();
		Activity guide = follow(tutorial);
		assertEquals("1/1", text(guide, R.id.page_txtNumber));
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.id_viewpager)).getAdapter().getCount());
		TextView go = (TextView) guide.findViewById(R.id.page_go);
		assertEquals(guide.getString(R.string.email_finish), go.getText().toString());
		go.performClick();
		assertTrue(guide.isFinishing());

		tutorial.findViewById(R.id.noviceTutorial_taskExchange_goods).performClick();
		Activity plain = follow(tutorial);
		assertEquals("1/1", text(plain, R.id.page_txtNumber));
		plain.findViewById(R.id.page_go).performClick();
		assertTrue(plain.isFinishing());
		tutorial.findViewById(R.id.noviceTutorial_Notification).performClick();
		Activity notification = follow(tutorial);
		notification.findViewById(R.id.page_go).performClick();
		assertTrue(notification.isFinishing());
	}

	/** Job 57: the static explanations (opened by their links), and the score screen with the server's balance. */
	@Test
	public void staticExplanationsAndScore() {
		MainActivity main = loggedIn();
		String earn = screenText(openLink(main, "PointsInstructionActivity").getWindow().getDecorView());
		assertTrue(earn, earn.contains("5)") && earn.contains(main.getString(R.string.points_instruction_05)));
		String time = screenText(openLink(main, "OnlineTimeInstructionActivity").getWindow().getDecorView());
		assertTrue(time, time.contains(main.getString(R.string.online_time_instruction_q3)));
		Activity score = openLink(main, "MyscoreActivity");
		long golds = field(account(server), "golds");
		waitFor("the score", () -> text(score, R.id.tv_am_gold).equals(String.valueOf(golds)));
	}
}
