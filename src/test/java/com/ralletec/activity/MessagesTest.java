package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.fragment.ShopFragment;
import com.ralletec.service.NotificationService;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 65-69: the events list, gift codes, "who invited me", the notification centre and event notifications. */
public class MessagesTest extends AppTestBase {
	private AllMessageActivity openEvents(MainActivity main) {
		InviteTest.mineTab(main).findViewById(R.id.store_two).performClick();
		return (AllMessageActivity) follow(main);
	}

	private static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into the dialog's code field and confirms (the gift-code and the inviter dialogs share these ids). */
	private static Dialog enter(String code) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.whoInvitedMe_edit)).setText(code);
		d.findViewById(R.id.whoInvitedMe_btn).performClick();
		return d;
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.invite_message)).getText().toString();
	}

	/** Job 65: Promo lists the server's events; a tap opens the event's page in the Mine tab. */
	@Test
	public void eventsListFromServer() {
		MainActivity main = startApp();
		AllMessageActivity events = openEvents(main);
		ListView list = (ListView) events.findViewById(R.id.allMessage_listView);
		waitFor("the events", () -> list.getAdapter().getCount() == 2);
		idle();
		String shown = screenText(list);
		assertTrue(shown, shown.contains("Share Wi-Fi week") && shown.contains("Check-in season"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(events.isFinishing());
		assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		ShopFragment mine = (ShopFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(2);
		String url = mine.getArgs().optString(AppConstants.urlKey);
		assertTrue(url, url.contains("/activityCenter/index.html?event=1") && url.contains("&MID=" + AppManager.getPreferences().getString(CommitMessage.M_MID)));
		assertEquals(url, url.indexOf("MID="), url.lastIndexOf("MID="));
	}

	/** Job 66: a gift code adds its points or its surfing time (in hours and minutes); a wrong one gets the server's refusal; an empty one is not sent. */
	@Test
	public void redeemGiftCode() {
		AllMessageActivity events = openEvents(startApp());
		long golds = Long.parseLong(AppManager.getPreferences().getString(CommitMessage.M_GOLDS));
		events.findViewById(R.id.gift_code).performClick();
		Dialog d = enter("");
		assertEquals(events.getString(R.string.input_pertukanran), toast());
		enter("NOSUCHCODE");
		waitFor("the refusal", () -> message(d).equals(events.getString(R.string.input_correct_cd_key)));
		enter("welcome100");
		TextView result = (TextView) d.findViewById(R.id.cd_key_ret);
		waitFor("the congratulations", () -> result.getVisibility() == View.VISIBLE);
		assertEquals(events.getString(R.string.congratulation_point_pre) + " 100 " + events.getString(R.string.congratulation_point_end),
				result.getText().toString());
		waitFor("the account refresh", () -> String.valueOf(golds + 100).equals(AppManager.getPreferences().getString(CommitMessage.M_GOLDS)));
		d.findViewById(R.id.whoInvitedMe_btn).performClick();
		assertFalse(d.isShowing());
		events.findViewById(R.id.gift_code).performClick();
		Dialog time = enter("hour2024");
		TextView timeResult = (TextView) time.findViewById(R.id.cd_key_ret);
		waitFor("the surfing time", () -> timeResult.getVisibility() == View.VISIBLE);
		assertEquals(events.getString(R.string.congratulation_time_pre) + " 1h  " + events.getString(R.string.congratulation_time_end),
				timeResult.getText().toString());
	}

	/** Job 67: "who invited me" takes a friend's code once; empty or "0..." codes and unknown codes are refused. */
	@Test
	public void enterInviterCode() throws Exception {
		String first = InviteTest.otherUsersCode(server, "friend-a"), second = InviteTest.otherUsersCode(server, "friend-b");
		AllMessageActivity events = openEvents(startApp());
		events.findViewById(R.id.invited_friend).performClick();
		Dialog d = enter("0" + first);
		assertEquals(events.getString(R.string.who_invite_me_invite_code_not_null), toast());
		enter("NOSUCH");
		waitFor("the refusal", () -> message(d).equals(events.getString(R.string.invite_no_exist)));
		enter(first);
		waitFor("the success", () -> !d.isShowing());
		assertEquals(events.getString(R.string.add_success), toast());
		assertEquals(CommitMessage.M_SUCCESSCODE, AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_PARENT));
		events.findViewById(R.id.invited_friend).performClick();
		Dialog again = enter(second);
		waitFor("the server's message", () -> !again.isShowing());
		assertEquals("you have already been invited", toast());
	}

	/** Jobs 65-67 checks: offline the screen says so and neither dialog opens. */
	@Test
	public void offline() {
		MainActivity main = startApp();
		InviteTest.mineTab(main);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowDialog.reset();
		AllMessageActivity events = openEvents(main);
		assertEquals(events.getString(R.string.check_network), toast());
		for (int id : new int[] { R.id.gift_code, R.id.invited_friend }) {
			ShadowToast.reset();
			events.findViewById(id).performClick();
			assertEquals(events.getString(R.string.check_network), toast());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Job 68: the bell lists the downloaded events as notices; a tap shows the event's page and marks it read. */
	@Test
	public void notificationCentre() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = startApp();
		waitFor("the start-up login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		// Nothing in the present code asks for the event list whose reply (26) MainActivity stores as notices (job 6): sent here as that caller would.
		AppManager.getEventApi().requestEvents(AppManager.getUtils().getLanguage(), AppManager.getMainHandler(), 26);
		waitFor("the notices", () -> AppManager.getEventManager().getUnreadCount() == 2);
		main.findViewById(R.id.title_imgEvent).performClick();
		NotificationActivity centre = (NotificationActivity) follow(main);
		ListView list = (ListView) centre.findViewById(R.id.mListView);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(1, AppManager.getEventManager().getUnreadCount());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.linearWebView).getVisibility());
		String url = shadowOf((WebView) centre.findViewById(R.id.mWebview)).getLastLoadedUrl();
		assertTrue(url, url.contains("MID=" + AppManager.getPreferences().getString(CommitMessage.M_MID)) && url.contains("sessionId="));
		assertEquals(url, url.indexOf("MID="), url.lastIndexOf("MID="));
		centre.findViewById(R.id.title_imgEvent).performClick();
		assertEquals(View.GONE, centre.findViewById(R.id.linearWebView).getVisibility());
		assertEquals(centre.getString(R.string.notice_theme), ((TextView) centre.findViewById(R.id.title_txtTitle)).getText().toString());
		centre.findViewById(R.id.title_imgEvent).performClick();
		assertTrue(centre.isFinishing());
	}

	/** Job 69: the start broadcast starts the event service, which posts each server event once; a tap opens the events list. */
	@Test
	public void pushedEventBecomesNotification() throws Exception {
		startApp();
		Intent started;
		do
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (started != null && !NotificationService.class.getName().equals(started.getComponent().getClassName()));
		assertTrue("the event service was not started", started != null);
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notifications", () -> shadowOf(nm).size() == 2);
		Notification n = shadowOf(nm).getNotification(AppConstants.port + 1);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AllMessageActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Share Wi-Fi week", new JSONObject(tap.getStringExtra(AppConstants.EVENT_MESSAGE)).getString("eventName"));

		// When it stops it asks to be started again; on the app's next start the restarted service shows no event twice.
		nm.cancelAll();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
			;
		service.destroy();
		idle();
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		start(MainActivity.class, null);
		AppManager.getPreferences().remove(CommitMessage.M_EVENT_CONTEXT);
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 2);
		waitFor("the event list again", () -> AppManager.getPreferences().getString(CommitMessage.M_EVENT_CONTEXT) != null);
		idle();
		assertEquals(0, shadowOf(nm).size());
	}
}
