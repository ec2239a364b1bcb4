package com.ralletec.activity;

import static com.ralletec.activity.CheckInTest.account;
import static com.ralletec.activity.CheckInTest.earn;
import static com.ralletec.activity.CheckInTest.field;
import static com.ralletec.activity.CheckInTest.started;
import static com.ralletec.activity.CheckInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.mimopay.MimopayActivity;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 58-64: top-up with a preset or typed amount, the payment page, the bills centre and the pay screens. */
public class TopUpTest extends AppTestBase {
	private Activity mineTile(MainActivity main, int tile) {
		main.findViewById(R.id.mine).performClick();
		idle();
		main.findViewById(tile).performClick();
		return follow(main);
	}

	/** Runs the tap, then waits for the activity it makes a start. */
	private static Intent next(Activity a, Runnable tap) {
		started(a);
		tap.run();
		AtomicReference<Intent> next = new AtomicReference<>();
		waitFor("an activity to start", () -> next.updateAndGet(i -> i != null ? i : shadowOf(a).getNextStartedActivity()) != null);
		return next.get();
	}

	/** Picks a preset amount of the top-up popup, then taps "top up now". */
	private static void topUp(View screen, int preset) {
		screen.findViewById(R.id.topup_linearEnterAmount).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(preset).performClick();
		screen.findViewById(R.id.topup_linearTopupNow).performClick();
	}

	/** The server's newest payment order. */
	private Map<String, Object> lastOrder() {
		synchronized (server) {
			List<Map<String, Object>> orders = field(server, "payOrders");
			return orders.get(orders.size() - 1);
		}
	}

	/** What the web view shows for url (the test stands for its engine). */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The "Pay now" link of the payment page at url, which shows a waiting order. */
	private static String payNowLink(String url) throws Exception {
		String html = fetch(url);
		assertTrue(html, html.contains("waiting for payment"));
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		assertTrue(m.find());
		return m.group(1).replace("&amp;", "&");
	}

	/** Asserts that intent opens the payment page of the server's newest order, of amount. */
	private void assertPayPage(Intent pay, long amount) {
		assertEquals(ChargeWebviewActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(amount, (long) lastOrder().get("amount"));
		String url = pay.getStringExtra("pay_url");
		assertTrue(url, url.startsWith(server.baseUrl() + "/pay/unipin.do?orderId=" + lastOrder().get("orderId") + "&sessionId="));
	}

	/**
	 * Jobs 59 and 61: the Mine tab's top-up picks a preset amount; the server's payment page opens, and paying
	 * there adds the points; Back goes through the page history and the earn-rewards link leaves.
	 */
	@Test
	public void topUpWithPreset() throws Exception {
		Activity topup = mineTile(loggedIn(), R.id.store_six);
		long golds = field(account(server), "golds");
		Intent pay = next(topup, () -> topUp(topup.getWindow().getDecorView(), R.id.topupPoints_1W));
		assertEquals("10000", ((TextView) topup.findViewById(R.id.topup_txtBtn1)).getText().toString());
		assertPayPage(pay, 10000);

		Activity page = start(ChargeWebviewActivity.class, pay);
		WebView web = (WebView) page.findViewById(R.id.webViewCharge);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(pay.getStringExtra("pay_url"), url);
		String payNow = payNowLink(url);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payNow);
		assertEquals(payNow, shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(payNow).contains("paid"));
		assertEquals(golds + 10000, (long) field(account(server), "golds"));

		shadowOf(web).setCanGoBack(true); // the engine's history now holds the order page
		page.findViewById(R.id.title_imgBack).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(!page.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wifishare://earnrewards");
		assertEquals(EarnRewardsActivity.class.getName(), started(page).get(0));
		assertTrue(page.isFinishing());
	}

	/** Job 59 checks: no amount is refused; without an account the tap logs in instead of paying. */
	@Test
	public void topUpRefusals() {
		Activity topup = mineTile(loggedIn(), R.id.store_six);
		topup.findViewById(R.id.topup_linearTopupNow).performClick();
		assertEquals(topup.getString(R.string.charge_cpoint), toast());

		AppManager.getPreferences().remove(CommitMessage.M_MID);
		started(topup);
		topUp(topup.getWindow().getDecorView(), R.id.topupPoints_100W);
		waitFor("the login", () -> AppManager.getPreferences().getString(CommitMessage.M_MID) != null);
		assertTrue(started(topup).isEmpty());
		synchronized (server) {
			assertTrue(((List<?>) field(server, "payOrders")).isEmpty());
		}
	}

	/** Job 60: My Points' charge button takes a typed number of points (a number field); empty or under 100 is refused. */
	@Test
	public void chargeTypedAmount() {
		MainActivity main = loggedIn();
		main.findViewById(R.id.mine).performClick();
		idle();
		main.findViewById(R.id.store_linearPoint).performClick();
		Activity points = follow(main);
		points.findViewById(R.id.myPoints_btnCharge).performClick();
		Activity charge = follow(points);
		EditText amount = (EditText) charge.findViewById(R.id.editCNumber);
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, amount.getInputType());
		View button = charge.findViewById(R.id.btnCCharge);
		button.performClick();
		assertEquals(charge.getString(R.string.charge_cpoint), toast());
		amount.setText("99");
		button.performClick();
		assertEquals("The amount must be greater than 100", toast());
		amount.setText("150");
		assertPayPage(next(charge, button::performClick), 150);
	}

	/** Job 61: the top-up link of the payment page opens top-up and closes; the close button closes. */
	@Test
	public void payPageLinks() {
		loggedIn();
		Activity page = start(ChargeWebviewActivity.class, new Intent().putExtra("pay_url", server.baseUrl() + "/pay/unipin.do"));
		WebView web = (WebView) page.findViewById(R.id.webViewCharge);
		started(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wifishare://topup");
		assertEquals(TopupPointsActivity.class.getName(), started(page).get(0));
		assertTrue(page.isFinishing());

		Activity other = start(ChargeWebviewActivity.class, new Intent().putExtra("pay_url", server.baseUrl() + "/pay/unipin.do"));
		other.findViewById(R.id.btnClose).performClick();
		assertTrue(other.isFinishing());
	}

	/**
	 * Job 58: the Mine tab's bills tile shows the server's gold in the first tab's title, the bills page with the
	 * session, the member orders in the third tab, and top-up in the second.
	 */
	@Test
	public void billsTabs() {
		MainActivity main = loggedIn();
		earn(server, "points", 1);
		BillsActivity bills = (BillsActivity) mineTile(main, R.id.store_five);
		RadioButton gold = (RadioButton) bills.findViewById(R.id.bills_radioBtn1);
		long golds = field(account(server), "golds");
		waitFor("the gold", () -> gold.getText().toString().equals("Gold:" + golds));
		String bill = shadowOf((WebView) bills.firstFragment.getView().findViewById(R.id.bill_webView)).getLastLoadedUrl();
		assertTrue(bill, bill.startsWith(server.baseUrl() + "/bill/index.do?sessionId="));
		assertTrue(bill, bill.contains("&source=shop&versionname="));

		((RadioButton) bills.findViewById(R.id.bills_radioBtn3)).setChecked(true);
		idle();
		String orders = shadowOf((WebView) bills.thirdFragment.getView().findViewById(R.id.bill_webView)).getLastLoadedUrl();
		assertTrue(orders, orders.startsWith(server.baseUrl() + "/order/memberOrders.do?source=shop&sessionId="));

		((RadioButton) bills.findViewById(R.id.bills_radioBtn2)).setChecked(true);
		idle();
		assertPayPage(next(bills, () -> topUp(bills.secondFragment.getView(), R.id.topupPoints_10W)), 100000);
	}

	/**
	 * Job 62: the pay-mode screen (opened by its link) takes a typed UniPin amount, shown as points, with the same
	 * refusals; a MimoPay preset opens MimoPay, whose payment page settles the order and credits it.
	 */
	@Test
	public void payModeProviders() throws Exception {
		MainActivity main = loggedIn();
		Activity pay = openLink(main, "PayModeActivity");
		EditText money = (EditText) pay.findViewById(R.id.payMode_editMoney);
		View unipin = pay.findViewById(R.id.payMode_btnUinpin);
		unipin.performClick();
		assertEquals(pay.getString(R.string.charge_cpoint), toast());
		money.setText("50");
		unipin.performClick();
		assertEquals(pay.getString(R.string.charge_more_100), toast());
		money.setText("12345678901"); // more than an int holds
		unipin.performClick();
		assertEquals(pay.getString(R.string.charge_cpoint), toast());
		money.setText("250");
		assertEquals("250", ((TextView) pay.findViewById(R.id.payMode_txtPoint)).getText().toString());
		assertPayPage(next(pay, unipin::performClick), 250);

		((RadioButton) pay.findViewById(R.id.payMode_radioBtnMimoPay)).setChecked(true);
		pay.findViewById(R.id.payMode_txtP1).performClick();
		Activity mimo = follow(pay);
		assertEquals(MimopayActivity.class, mimo.getClass());
		assertTrue(mimo.isFinishing());
		String url = shadowOf(mimo).getNextStartedActivity().getStringExtra("pay_url");
		assertTrue(url, url.startsWith(server.baseUrl() + "/pay/mimopay.do?amount=10000&sessionId="));
		long golds = field(account(server), "golds");
		assertTrue(fetch(payNowLink(url)).contains("paid"));
		assertEquals(golds + 10000, (long) field(account(server), "golds"));
	}

	/** Job 63: the UniPin form (opened by its link): a row's popup sets that row; "next" does nothing. */
	@Test
	public void unipinForm() {
		MainActivity main = loggedIn();
		Activity unipin = openLink(main, "UnipinActivity");
		unipin.findViewById(R.id.unipin_linearSum).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.message_txtSystemMessage).performClick();
		assertEquals(unipin.getString(R.string.system_message), text(unipin, R.id.unipin_txtSum));
		started(unipin);
		unipin.findViewById(R.id.unipin_btnNext).performClick();
		assertTrue(started(unipin).isEmpty());
		assertEquals(unipin.getString(R.string.system_message), text(unipin, R.id.unipin_txtSum));
	}

	/** Job 64: the mall screen (opened by its link) shows the shop in the Mine tab and closes; without a session it fails and closes. */
	@Test
	public void mallOpensShop() {
		MainActivity main = loggedIn();
		Activity mall = openLink(main, "MallActivity");
		idle();
		assertTrue(mall.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.mine)).isChecked());
		String shop = shadowOf((WebView) main.findViewById(R.id.webView_message)).getLastLoadedUrl();
		assertTrue(shop, shop.startsWith(server.baseUrl() + "/shop/index.do?sessionId=") && shop.endsWith("&source=shop"));

		AppManager.getPreferences().remove(CommitMessage.M_SESSIONID);
		Activity failed = openLink(main, "MallActivity");
		assertEquals(failed.getString(R.string.get_message_error), toast());
		assertTrue(failed.isFinishing());
		waitFor("a new session", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
	}
}
