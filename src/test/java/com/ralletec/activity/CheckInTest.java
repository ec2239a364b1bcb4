package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.ralletec.AppTestBase;
import com.ralletec.fragment.CalendarFragment;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import backend.BackendServer;

/** Jobs 41-45: the seven-day check-in and the old calendar check-in. */
public class CheckInTest extends AppTestBase {
	// ---- helpers shared with PointsTest and TopUpTest

	/** Wraps owner's Handler field so a test can wait for replies: the set collects the handled whats. */
	static Set<Integer> replies(Object owner, String field) {
		try {
			Field f = owner.getClass().getDeclaredField(field);
			f.setAccessible(true);
			Handler orig = (Handler) f.get(owner);
			Set<Integer> seen = Collections.synchronizedSet(new HashSet<>());
			f.set(owner, new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					orig.handleMessage(m);
					seen.add(m.what);
				}
			});
			return seen;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A private field of the replacement server or of one of its rows. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The server's account of this device (the only one). */
	static Object account(BackendServer server) {
		Map<String, Object> users = field(server, "users");
		return users.values().iterator().next();
	}

	/** Past earnings: times rows of kind (points, volume or time) credited on the server. */
	static void earn(BackendServer server, String kind, int times) {
		try {
			Object u = account(server);
			Method credit = BackendServer.class.getDeclaredMethod("credit", u.getClass(), String.class, long.class, String.class,
					String.class);
			credit.setAccessible(true);
			synchronized (server) {
				for (int i = 1; i <= times; i++)
					credit.invoke(server, u, kind, (long) i, "Earned " + i, "test");
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of every row of a list, through its adapter. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.add(screenText(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
		return out;
	}

	/** The class names of all activities started and not yet followed (the last started first). */
	static List<String> started(Activity a) {
		List<String> out = new ArrayList<>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			out.add(i.getComponent() != null ? i.getComponent().getClassName() : String.valueOf(i.getData()));
		return out;
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	// ---- check-in

	/** The drawer's check-in entry; waits for the screen's login and sign status replies. */
	private CheckInSevenActivity openCheckIn(MainActivity main) {
		started(main);
		main.findViewById(R.id.main_sign).performClick();
		ActivityController<CheckInSevenActivity> c = Robolectric.buildActivity(CheckInSevenActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		Set<Integer> seen = replies(c.get(), "handler");
		c.start().postCreate(null).resume().visible();
		waitFor("the sign status", () -> seen.contains(24) && seen.contains(66));
		return c.get();
	}

	private static String dayText(Activity a, int id) {
		return ((TextView) a.findViewById(id).findViewById(R.id.txtDay)).getText().toString();
	}

	private static Dialog checkIn(CheckInSevenActivity check) {
		Set<Integer> seen = replies(check, "handler");
		check.findViewById(R.id.btnCheckIn).performClick();
		waitFor("the check-in reply", () -> seen.contains(40));
		return ShadowDialog.getLatestDialog();
	}

	/** Jobs 41 and 42: the drawer's entry shows the strip with the server's rewards; checking in shows the points given. */
	@Test
	public void checkInToday() {
		MainActivity main = loggedIn();
		CheckInSevenActivity check = openCheckIn(main);
		long golds = field(account(server), "golds");
		TextView day7 = (TextView) check.findViewById(R.id.checkDay7).findViewById(R.id.txtPoint);
		assertEquals("X50", day7.getText().toString());
		assertEquals("Day 1", dayText(check, R.id.checkDay1));
		assertEquals(View.VISIBLE, check.findViewById(R.id.linearHonor).getVisibility());

		Dialog d = checkIn(check);
		assertTrue(d.isShowing());
		String text = screenText(d.getWindow().getDecorView());
		assertTrue(text, text.contains("Congratulations! You got 5 points"));
		assertTrue(text, text.contains(check.getString(R.string.check_in_honor_award, "1")));
		assertEquals("", dayText(check, R.id.checkDay1));
		assertEquals("Day 2", dayText(check, R.id.checkDay2));
		assertFalse(check.findViewById(R.id.btnCheckIn).isClickable());
		assertEquals(golds + 5, (long) field(account(server), "golds"));

		// Back on the screen later the same day: today shows as signed, and a second check-in gives nothing.
		d.findViewById(R.id.disconnect_btnConfirm).performClick();
		check.finish();
		CheckInSevenActivity again = openCheckIn(main);
		assertEquals("", dayText(again, R.id.checkDay1));
		checkIn(again);
		assertTrue(again.rewardDialog == null);
		assertEquals(golds + 5, (long) field(account(server), "golds"));
	}

	/** A streak of six days up to yesterday: six days are marked, and today is the seventh with its award. */
	@Test
	public void streakReachesTheSeventhDay() {
		MainActivity main = loggedIn();
		// the main screen's own status reply comes first, or it would overwrite the one below
		waitFor("the main screen's sign status", () -> AppManager.getPreferences().getInt("signContinues", 0) != 0);
		Object u = account(server);
		synchronized (server) {
			set(u, "streak", 6);
			set(u, "lastSignDay", LocalDate.now().toEpochDay() - 1);
		}
		CheckInSevenActivity check = openCheckIn(main);
		assertEquals("", dayText(check, R.id.checkDay6));
		assertEquals("Day 7", dayText(check, R.id.checkDay7));
		String text = screenText(checkIn(check).getWindow().getDecorView());
		assertTrue(text, text.contains("You got 50 points"));
		assertEquals("", dayText(check, R.id.checkDay7));
	}

	/** Without a season the honor row is hidden and the congratulations name points only. */
	@Test
	public void noSeasonHidesHonor() {
		synchronized (server) {
			Map<String, Object> config = field(server, "config");
			config.put("seasonHonor", new ArrayList<>());
		}
		CheckInSevenActivity check = openCheckIn(loggedIn());
		assertEquals(View.GONE, check.findViewById(R.id.linearHonor).getVisibility());
		String text = screenText(checkIn(check).getWindow().getDecorView());
		assertTrue(text, text.contains("You got 5 points"));
		assertFalse(text, text.contains(check.getString(R.string.check_in_honor_award, "1")));
	}

	/** Job 43: the chest and slot rows open the game pages with the session; without one, a toast and a new session. */
	@Test
	public void chestAndSlotOpenGames() {
		CheckInSevenActivity check = openCheckIn(loggedIn());
		String session = AppManager.getPreferences().getString(CommitMessage.M_SESSIONID);
		check.findViewById(R.id.check_linearChest).performClick();
		Intent game = shadowOf(check).getNextStartedActivity();
		assertEquals(OnLineWebViewActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/games/box/index.html?sessionId=" + session, game.getStringExtra("url"));
		check.findViewById(R.id.check_linearSlost).performClick();
		assertEquals(server.baseUrl() + "/games/slot/index.html?id=" + session,
				shadowOf(check).getNextStartedActivity().getStringExtra("url"));

		AppManager.getPreferences().remove(CommitMessage.M_SESSIONID);
		check.findViewById(R.id.check_linearChest).performClick();
		assertEquals(check.getString(R.string.network_error), toast());
		assertFalse(started(check).contains(OnLineWebViewActivity.class.getName()));
		waitFor("a new session", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
	}

	/** Job 44: "my points" opens the earning tasks and closes; "honor" shows the season page in the Mine tab. */
	@Test
	public void jumpToEarnAndSeason() {
		MainActivity main = loggedIn();
		CheckInSevenActivity check = openCheckIn(main);
		check.findViewById(R.id.linearPoint).performClick();
		assertEquals(EarnRewardsActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		assertTrue(check.isFinishing());

		check = openCheckIn(main);
		check.findViewById(R.id.linearHonor).performClick();
		idle();
		assertTrue(check.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.mine)).isChecked());
		WebView page = (WebView) main.findViewById(R.id.webView_message);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/event/competeSeason/index.html?sessionId="));
	}

	/**
	 * Job 45: the old calendar screen (nothing starts it: opened by its wifishare://Activity link) marks this
	 * month's check-ins and lists the check-in points, once today's check-in is stored under "sign".
	 */
	@Test
	public void calendarShowsCheckIns() {
		MainActivity main = loggedIn();
		checkIn(openCheckIn(main)).dismiss();
		SimpleDateFormat f = new SimpleDateFormat("d");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String day = f.format(new Date());
		// Only the calendar's own check-in (which no button sends) stores the day under "sign".
		AppManager.getPreferences().putString("sign", day.length() == 1 ? "0" + day : day);
		AppManager.getNavigator().openLinkActivity(main, "wifishare://Activity/?SignActivity");
		Activity sign = follow(main);
		ListView points = (ListView) sign.findViewById(R.id.pointlist);
		waitFor("the check-in points", () -> points.getAdapter() != null);
		assertEquals(1, rows(points).size());
		assertTrue(rows(points).get(0), rows(points).get(0).contains("+5"));
		idle();
		Button today = null;
		int cell = 0;
		for (int i = 1; i <= 42; i++) {
			Button b = (Button) sign.findViewById(sign.getResources().getIdentifier("sign_btn" + i, "id", sign.getPackageName()));
			if (b != null && b.getText().toString().equals(day) && b.isShown()) {
				today = b;
				cell = i;
			}
		}
		assertTrue("today's cell", today != null);
		assertEquals(Color.parseColor("#ff333333"), today.getCurrentTextColor());
		// The grid starts on Sunday, so day d of this month sits in the cell of its weekday.
		Calendar first = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1 + Integer.parseInt(day), cell);

		// A turn of the device rebuilds the screen and its calendar page.
		ActivityController<? extends Activity> turned = Robolectric.buildActivity(sign.getClass(), sign.getIntent()).setup();
		turned.recreate();
		idle();
		assertEquals(day, text(turned.get(), today.getId()));
		turned.pause().stop().destroy();
	}

	/** The calendar lays out any month: day 1 under its weekday, and the month's own last day. */
	@Test
	public void calendarLaysOutAnyMonth() {
		String[][] months = { { "2026", "06", "31", "30" }, { "2026", "02", "29", "" }, { "2028", "02", "31", "29" },
				{ "2028", "02", "32", "" }, { "2024", "02", "33", "29" } };
		for (String[] month : months) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new CalendarFragment(month[0], month[1], "01", month[1], new ArrayList<String>()))
					.commit();
			host.getSupportFragmentManager().executePendingTransactions();
			int id = host.getResources().getIdentifier("sign_btn" + month[2], "id", host.getPackageName());
			assertEquals(month[0] + "-" + month[1], month[3], text(host, id));
		}
	}
}
