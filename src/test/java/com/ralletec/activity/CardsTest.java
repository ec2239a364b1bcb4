package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.progressDialog.WifiIdDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * "My wifi cards": nothing in the present code shows the NoticeDialog that leads to the screen, so the first visit opens it by
 * its wifishare://Activity/?MyCardActivity link; that visit is handed a wifi.id card and shows the NoticeDialog, whose button
 * opens the screen again.
 */
public class CardsTest extends AppTestBase {
	private ListView list;

	private MyCardActivity openCards() {
		MainActivity main = startApp();
		waitFor("the start-up login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		AppManager.getUtils().openLinkActivity(main, "wifishare://Activity/?MyCardActivity");
		MyCardActivity first = (MyCardActivity) follow(main);
		waitFor("the wifi.id card", () -> AppManager.getPreferences().getString(CommitMessage.M_WIFI_ID_ALL_MESSAGE) != null);
		idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.noticeDialog_btn).performClick();
		assertFalse(notice.isShowing());
		MyCardActivity cards = (MyCardActivity) follow(first);
		list = (ListView) cards.findViewById(R.id.myCard_listView);
		waitFor("the card list", () -> frame() && list.getChildCount() == 1);
		return cards;
	}

	/** Lets a frame pass, so that lists lay out the rows of new data. */
	private static boolean frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return true;
	}

	private static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void confirmDelete() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The card the server handed out is listed with its number and password, copied by its number, and deleted after a confirm. */
	@Test
	public void cardsListedCopiedDeleted() throws Exception {
		MyCardActivity cards = openCards();
		JSONObject card = new JSONObject(AppManager.getPreferences().getString(CommitMessage.M_WIFI_ID_ALL_MESSAGE));
		View row = list.getChildAt(0);
		String shown = screenText(row);
		assertTrue(shown, shown.contains(card.getString("cardSn")) && shown.contains(card.getString("cardPwd")));
		row.findViewById(R.id.mycard_copy).performClick();
		assertEquals(cards.getString(R.string.copy_success), toast());
		ClipboardManager clip = (ClipboardManager) cards.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(card.getString("cardSn"), clip.getPrimaryClip().getItemAt(0).getText().toString());

		row.findViewById(R.id.myCard_item_btnDelete).performClick();
		confirmDelete();
		waitFor("the delete", () -> cards.getString(R.string.mycard_delete_success).equals(toast()));
		assertTrue(AppManager.getPreferences().getBoolean(CommitMessage.M_DELETE_WIFIID, false));
		waitFor("the empty list", () -> cards.findViewById(R.id.data_list).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	/** A delete the server refuses (the card was deleted meanwhile, from another phone of the account) says so. */
	@Test
	public void deleteRefused() throws Exception {
		MyCardActivity cards = openCards();
		String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
		String token = InviteTest.call(server, "action", "getCard", "mid", mid).getJSONArray("retObj").getJSONObject(0).getString("PACK_ITEM_ID");
		InviteTest.call(server, "action", "deleteCard", "mid", mid, "packItemId", token);
		list.getChildAt(0).findViewById(R.id.myCard_item_btnDelete).performClick();
		confirmDelete();
		waitFor("the refusal", () -> cards.getString(R.string.mycard_delete_fail).equals(toast()));
	}

	/** The "illustration" title and a tap on the wifi.id card open the wifi.id explanation. */
	@Test
	public void wifiIdExplanation() {
		MyCardActivity cards = openCards();
		cards.findViewById(R.id.titleRight_txtSetting).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof WifiIdDialog && d.isShowing());
		assertEquals(CommitMessage.M_WIFI_ID + " " + cards.getString(R.string.wifi_id_title),
				((TextView) d.findViewById(R.id.wifiidtitle)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		assertFalse(d.isShowing());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
	}
}
