package com.ralletec.activity;

import static com.ralletec.activity.ProfileTest.click;
import static com.ralletec.activity.ProfileTest.expectToast;
import static com.ralletec.activity.ProfileTest.pick;
import static com.ralletec.activity.ProfileTest.serverCall;
import static com.ralletec.activity.ProfileTest.str;
import static com.ralletec.activity.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 99-106: the cash centre, the payout bank account, a cash-out request and its history. A new
 * account has 100 points, which the server counts as 100000 IDR: exactly the smallest cash-out.
 */
public class CashOutTest extends AppTestBase {
	/** Opens the cash centre from the profile's cash-out row and waits for the server's balance. */
	private Activity openCashCentre() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		forgetStarted();
		main.findViewById(R.id.main_linearUser).performClick();
		Activity profile = follow(main);
		click(profile, R.id.userInfo_linearPointEx);
		Activity centre = follow(profile);
		waitFor("the balance", () -> "100000".equals(text(centre, R.id.uPointCash_txtMoney)));
		return centre;
	}

	private static String text(Object screen, int id) {
		return ((TextView) ProfileTest.find(screen, id)).getText().toString();
	}

	/** The user comes back to the screen: it pauses and resumes. */
	private static void resume(Activity a) {
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		idle();
	}

	/** From the centre without a bank account: the form, a bank from the list, the notice, the saved page. */
	private Activity saveBankAccount(Activity centre) {
		click(centre, R.id.uPointCash_btnCash);
		Activity form = follow(centre);
		assertTrue(form instanceof UPointCashAccountActivity);
		View next = form.findViewById(R.id.upointAccount_btnNext);
		type(form, R.id.upointAccount_editName, "Rina Sari");
		type(form, R.id.upointAccount_editNumber, "1234567890");
		assertFalse(next.isClickable());
		click(form, R.id.upointAccount_linearBank);
		pick(form, follow(form), R.id.bankListView, 11); // BCA
		assertEquals("BCA", text(form, R.id.upointAccount_txtBank));
		assertTrue(next.isClickable());
		click(form, R.id.upointAccount_btnNext);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(text(notice, R.id.dialogInput_txtMessage).startsWith("BCA\nRina Sari\n1234567890\n"));
		click(notice, R.id.dialogInput_btnConfirm);
		waitFor("the saved page", () -> shadowOf(form).peekNextStartedActivity() != null);
		assertFalse(notice.isShowing());
		Activity saved = follow(form);
		assertTrue(saved instanceof UPointAccountSucActivity);
		click(saved, R.id.upointAccount_btnFinish);
		assertTrue(form.isFinishing());
		return follow(saved);
	}

	/** Job 99: the centre shows the server's points and balance, and no pending order. */
	@Test
	public void centreShowsBalance() {
		Activity centre = openCashCentre();
		assertEquals("100", text(centre, R.id.uPointCash_txtPoint));
		assertEquals(View.GONE, centre.findViewById(R.id.uPointCash_linearOrdering).getVisibility());
		assertTrue(centre.findViewById(R.id.uPointCash_btnCash).isClickable());
	}

	/** Jobs 100 and 101: a first account (none to look up) is saved on the server and the saved page goes on to the cash-out form. */
	@Test
	public void bankAccountSaved() {
		Activity centre = openCashCentre();
		Activity apply = saveBankAccount(centre);
		assertTrue(apply instanceof UPointApplyCashActivity);
		assertTrue(AppManager.getPreferences().getBoolean(CommitMessage.M_HAVE_BANK_MSG, false));
		waitFor("the account", () -> "******7890".equals(text(apply, R.id.upointApply_txtCNumber)));
		assertEquals("Rina Sari", text(apply, R.id.upointApply_txtCName));
		assertFalse(org.robolectric.shadows.ShadowToast.showedToast(str(R.string.connect_error))); // the form's look-up found no account yet
	}

	/** Job 102: with an account saved, the account row shows it masked and Next opens the form filled in, which sends the real number. */
	@Test
	public void bankAccountPreviewed() {
		Activity centre = openCashCentre();
		saveBankAccount(centre);
		resume(centre);
		click(centre, R.id.uPointCash_linearAccount);
		Activity preview = follow(centre);
		assertTrue(preview instanceof UPointCashAccountPreviewActivity);
		waitFor("the account", () -> "******7890".equals(text(preview, R.id.upointAccount_editNumber)));
		assertEquals("BCA", text(preview, R.id.upointAccount_txtBank));
		assertEquals("Rina Sari", text(preview, R.id.upointAccount_editName));
		click(preview, R.id.upointAccount_btnNext);
		Activity form = follow(preview);
		waitFor("the form", () -> "Rina Sari".equals(text(form, R.id.upointAccount_editName)));
		click(form, R.id.upointAccount_btnNext);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialogInput_txtMessage).startsWith("BCA\nRina Sari\n1234567890\n"));
	}

	/**
	 * Jobs 103 and 104: amounts outside the limits are refused on the phone, one above the balance by
	 * the server; 100000 is requested, and the centre then shows the pending order.
	 */
	@Test
	public void cashOutRequested() {
		Activity centre = openCashCentre();
		Activity apply = saveBankAccount(centre);
		assertEquals("100", text(apply, R.id.upointApply_txtAllPoint));
		assertEquals("100000", text(apply, R.id.upointApply_txtCanBeCash));
		String[][] refused = { { "", str(R.string.cash_out_limit_11) }, { "99999", str(R.string.cash_out_limit_11) },
				{ "1000000", str(R.string.cash_out_limit_33) }, { "150000", str(R.string.cash_out_limit_22) } };
		for (String[] r : refused) {
			type(apply, R.id.upointApply_editMoney, r[0]);
			click(apply, R.id.upointApply_btnNext);
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals(r[0], r[1], text(prompt, R.id.content));
			click(prompt, R.id.disconnect_btnConfirm);
			assertFalse(prompt.isShowing());
		}
		type(apply, R.id.upointApply_editMoney, "200000");
		click(apply, R.id.upointApply_btnNext);
		expectToast(R.string.cash_blance_not_enough);

		type(apply, R.id.upointApply_editMoney, "100000");
		click(apply, R.id.upointApply_btnNext);
		waitFor("the finish page", () -> shadowOf(apply).peekNextStartedActivity() != null);
		Activity done = follow(apply);
		assertTrue(done instanceof UPointApplyFinishActivity);
		click(done, R.id.upointAccount_btnFinish);
		assertTrue(apply.isFinishing());
		assertTrue(done.isFinishing());

		resume(centre);
		waitFor("the pending order", () -> centre.findViewById(R.id.uPointCash_linearOrdering).getVisibility() == View.VISIBLE);
		assertEquals("100000", text(centre, R.id.order_txtMoney));
		assertEquals(str(R.string.upoint_cash_wait_verify), text(centre, R.id.order_txtStatus));
		assertFalse(centre.findViewById(R.id.uPointCash_btnCash).isClickable());
		waitFor("the new balance", () -> "0".equals(text(centre, R.id.uPointCash_txtMoney)));
	}

	/** Job 105: the history lists the order, once again after a return; with none it shows the empty picture. */
	@Test
	public void historyListsOrders() {
		Activity centre = openCashCentre();
		click(centre, R.id.uPointCash_linearHistory);
		Activity empty = follow(centre);
		assertTrue(empty instanceof UPointCashHistoryActivity);
		waitFor("the empty list", () -> empty.findViewById(R.id.img_bg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.linear_listView).getVisibility());

		Activity apply = saveBankAccount(centre);
		type(apply, R.id.upointApply_editMoney, "100000");
		click(apply, R.id.upointApply_btnNext);
		waitFor("the finish page", () -> shadowOf(apply).peekNextStartedActivity() != null);
		click(centre, R.id.uPointCash_linearHistory);
		Activity history = follow(centre);
		ListView list = (ListView) history.findViewById(R.id.cashHistory_listView);
		waitFor("the order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("100000", text(row, R.id.cashHistoryItem_txtMoney));
		assertEquals(str(R.string.upoint_cash_wait_verify), text(row, R.id.cashHistoryItem_txtStatus));
		assertEquals(View.GONE, history.findViewById(R.id.morepoint).getVisibility());
		ListAdapter shown = list.getAdapter();
		resume(history);
		waitFor("the reload", () -> list.getAdapter() != shown);
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Job 105, more: with a full page of ten orders, "more" asks for a larger page and lists them again. */
	@Test
	public void historyMoreReloads() throws Exception {
		Activity centre = openCashCentre();
		serverCall(server, "action=commitAccountInfo&bankName=BCA&accountName=Rina&accountNumber=1234567890");
		for (int i = 0; i < 10; i++)
			assertEquals("0", serverCall(server, "action=requestCashOut&amount=10000&currency=IDR").getString("code"));
		click(centre, R.id.uPointCash_linearHistory);
		Activity history = follow(centre);
		ListView list = (ListView) history.findViewById(R.id.cashHistory_listView);
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals(View.VISIBLE, history.findViewById(R.id.morepoint).getVisibility());
		ListAdapter first = list.getAdapter();
		click(history, R.id.morepoint);
		waitFor("the larger page", () -> list.getAdapter() != first && list.getAdapter().getCount() == 10);
		assertEquals(View.GONE, history.findViewById(R.id.morepoint).getVisibility());
	}

	/** Job 106 and the limits page: the privacy link opens the policy page; the quota link lists the limits. */
	@Test
	public void privacyAndLimitPages() {
		Activity centre = openCashCentre();
		click(centre, R.id.center_txtUprivacy);
		Activity privacy = follow(centre);
		assertTrue(privacy instanceof UPointPrivacyActivity);
		WebView page = (WebView) privacy.findViewById(R.id.agreementWebView);
		assertEquals(ServerUrls.privacyPolicyUrl, shadowOf(page).getLastLoadedUrl());

		Activity apply = saveBankAccount(centre);
		click(apply, R.id.upointApply_txtQuota);
		Activity limits = follow(apply);
		assertTrue(limits instanceof UPointCashLimitActivity);
		assertTrue(text(limits, R.id.cashLimit_txtRules).contains(str(R.string.cash_out_limit_22)));
	}
}
