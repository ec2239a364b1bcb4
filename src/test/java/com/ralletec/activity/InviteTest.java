package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.GlobalConfig;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

import backend.BackendServer;

/** Jobs 70-79: my invite code and its QR, copy, SMS, sharing, invited friends, entering an inviter's code, scanning. */
public class InviteTest extends AppTestBase {
	/** Calls the replacement server directly, as another user's phone would: name/value pairs, reply as JSON. */
	protected static JSONObject call(BackendServer server, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (InputStream in = new URL(server.baseUrl() + "/wifi.do?" + q).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Another user (a new device) with a nickname; returns the invite code the server gives them. */
	protected static String otherUsersCode(BackendServer server, String device) throws Exception {
		String mid = call(server, "action", "quickLogin", "deviceId", device).getJSONObject("retObj").getString("mid");
		call(server, "action", "setNickname", "mid", mid, "value", "Friend " + device);
		return call(server, "action", "applySpread", "mid", mid).getString("retObj");
	}

	/** Starts the app, waits for the start-up login and shows the Mine tab. */
	protected static View mineTab(MainActivity main) {
		waitFor("the start-up login", () -> AppManager.getPreferences().getString(CommitMessage.M_MID) != null);
		main.findViewById(R.id.mine).performClick();
		idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
	}

	/** Opens a screen the way a web page of the app can: the wifishare://Activity/?Name link. */
	protected Activity openByLink(String name) {
		MainActivity main = startApp();
		waitFor("the start-up login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		AppManager.getUtils().openLinkActivity(main, "wifishare://Activity/?" + name);
		return follow(main);
	}

	private InviteActivity openInvite(MainActivity main) {
		mineTab(main).findViewById(R.id.store_one).performClick();
		InviteActivity invite = (InviteActivity) follow(main);
		TextView code = (TextView) invite.findViewById(R.id.invite_myInviteCode);
		waitFor("the invite code", () -> code.getText().length() == 6);
		return invite;
	}

	static String decodeQr(ImageView view) throws Exception {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The image is a generated code, so it is read as one: the reader's camera-image detector
		// misreads about one generated code in a hundred.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Job 70: the Mine tab's "Share with friends" shows the code the server gave and its QR image. */
	@Test
	public void inviteCodeAndQr() throws Exception {
		InviteActivity invite = openInvite(startApp());
		String code = ((TextView) invite.findViewById(R.id.invite_myInviteCode)).getText().toString();
		assertEquals(code, AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID));
		ImageView qr = (ImageView) invite.findViewById(R.id.urlsccode);
		assertEquals(350, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		assertEquals(GlobalConfig.INVITE_PRE + code, decodeQr(qr));
		waitFor("the friend count", () -> "0".equals(((TextView) invite.findViewById(R.id.invite_myInviteFriends)).getText().toString()));
	}

	/** Jobs 71 and 72: copying puts the invite text and link on the clipboard; SMS opens the messaging app with it. */
	@Test
	public void copyAndSms() {
		InviteActivity invite = openInvite(startApp());
		String code = AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID);
		invite.findViewById(R.id.invite_code).performClick();
		assertEquals(invite.getString(R.string.copy_success), toast());
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.startsWith(invite.getString(R.string.invite_link_title)) && copied.endsWith(code));
		invite.findViewById(R.id.invite_link).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(copied, sms.getStringExtra("sms_body"));
	}

	/** Jobs 70-73 checks: offline, copy and SMS say so; with no answer from the server there is no code to copy or share. */
	@Test
	public void offlineOrNoCode() {
		MainActivity main = startApp();
		View mine = mineTab(main);
		server.stop();
		mine.findViewById(R.id.store_one).performClick();
		InviteActivity invite = (InviteActivity) follow(main);
		invite.findViewById(R.id.invite_code).performClick();
		assertEquals(invite.getString(R.string.check_network), toast());
		invite.findViewById(R.id.invite_share).performClick();
		assertEquals(invite.getString(R.string.network_error), toast());
		assertNull(ShadowDialog.getLatestDialog());

		ConnectivityManager cm = (ConnectivityManager) invite.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		forgetStarted();
		invite.findViewById(R.id.invite_link).performClick();
		assertEquals(invite.getString(R.string.check_network), toast());
		assertNull(shadowOf(invite).getNextStartedActivity());
	}

	/** Job 73: the share sheet; with no client app installed each target says so, Facebook closes the sheet. */
	@Test
	public void shareWithoutClientApps() {
		InviteActivity invite = openInvite(startApp());
		invite.findViewById(R.id.invite_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		int[][] targets = { { R.id.share_linearLine, R.string.ssdk_line_client_inavailable },
				{ R.id.share_linearTwitter, R.string.ssdk_line_client_inavailable },
				{ R.id.share_linearWhatsApp, R.string.share_whatsapp_uninstall },
				{ R.id.share_linearWeChat, R.string.ssdk_wechat_client_inavailable },
				{ R.id.share_linearBBM, R.string.apk_not_install }, { R.id.share_instagram, R.string.apk_not_install } };
		for (int[] t : targets) {
			ShadowToast.reset();
			sheet.findViewById(t[0]).performClick();
			assertEquals(invite.getString(t[1]), toast());
			assertTrue(sheet.isShowing());
		}
		sheet.findViewById(R.id.share_linearPath).performClick();
		assertEquals(invite.getString(R.string.apk_not_install), toast());
		assertFalse(sheet.isShowing());
		invite.findViewById(R.id.invite_share).performClick();
		forgetStarted();
		sheet.findViewById(R.id.share_LinearfaceBook).performClick();
		assertFalse(sheet.isShowing());
		assertNull(shadowOf(invite).getNextStartedActivity());
	}

	/** Job 73: with a client installed the link goes to it through the chooser. */
	@Test
	public void shareThroughInstalledApp() {
		InviteActivity invite = openInvite(startApp());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		invite.findViewById(R.id.invite_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_linearTwitter).performClick();
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", send.getPackage());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith(AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID)));
	}

	/** Job 73 with the speed screen's sheet (ShareDialog2; the screen is opened by its link): no client app, the target's message. */
	@Test
	public void speedShareSheetWithoutClients() {
		WifiSpeedActivity speed = (WifiSpeedActivity) openByLink("WifiSpeedActivity");
		waitFor("the share link", () -> speed.shareUrl != null);
		speed.findViewById(R.id.wifiSpeed_btnShare).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.share_linearWeChat).performClick();
		assertEquals(speed.getString(R.string.ssdk_wechat_client_inavailable), toast());
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.share_linearPath).performClick();
		assertEquals(speed.getString(R.string.apk_not_install), toast());
		assertFalse(sheet.isShowing());
	}

	/** Job 74: friends who joined with my code are listed, then summed per day of the invitation. */
	@Test
	public void invitedFriendsByDay() throws Exception {
		MainActivity main = startApp();
		InviteActivity invite = openInvite(main);
		String code = ((TextView) invite.findViewById(R.id.invite_myInviteCode)).getText().toString();
		for (String device : new String[] { "friend-a", "friend-b" }) {
			otherUsersCode(server, device);
			for (Object u : CheckInTest.<java.util.Map<String, Object>>field(server, "users").values()) // accounts older than the invitations
				CheckInTest.set(u, "created", System.currentTimeMillis() - 3 * 86400000L);
			assertEquals("0", call(server, "action", "addSpreadMessage", "deviceId", device, "code", code).getString("code"));
		}
		invite.findViewById(R.id.inviteMyInvite).performClick();
		MyInvitedActivity mine = (MyInvitedActivity) follow(invite);
		ListView list = (ListView) mine.findViewById(R.id.myInvited_listView);
		waitFor("the invited friends", () -> list.getAdapter().getCount() == 2);
		idle();
		String shown = screenText(mine.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Friend friend-a") && shown.contains("Friend friend-b"));
		assertEquals("2", ((TextView) mine.findViewById(R.id.invite_num)).getText().toString());
		mine.findViewById(R.id.invite_date).performClick();
		MyInviteDateActivity days = (MyInviteDateActivity) follow(mine);
		ListView dayList = (ListView) days.findViewById(R.id.myInvited_listView);
		assertEquals(1, dayList.getAdapter().getCount());
		idle();
		String today = AppManager.getCommonUtils().formatDay(System.currentTimeMillis());
		String day = screenText(dayList);
		assertTrue(day, day.contains("2\n" + today));
	}

	/** Job 75: the help page sends the inviter's code; an unknown code gets the server's refusal. */
	@Test
	public void enterInviterOnHelpPage() throws Exception {
		String friendCode = otherUsersCode(server, "friend-a");
		InviteActivity invite = openInvite(startApp());
		invite.findViewById(R.id.title_imgSetting).performClick();
		InviteHelpInstructionActivity help = (InviteHelpInstructionActivity) follow(invite);
		type(help, R.id.inviteHelpInstruction_editCode, "NOSUCH");
		help.findViewById(R.id.inviteHelpInstruction_btnInvite).performClick();
		waitFor("the refusal", () -> "invite code does not exist".equals(toast()));
		type(help, R.id.inviteHelpInstruction_editCode, friendCode);
		help.findViewById(R.id.inviteHelpInstruction_btnInvite).performClick();
		waitFor("the success", () -> help.getString(R.string.add_success).equals(toast()));
		assertEquals(View.GONE, help.findViewById(R.id.inviteHelpInstruction_editCode).getVisibility());
		assertEquals(CommitMessage.M_SUCCESSCODE, AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_PARENT));
		help.findViewById(R.id.inviteHelpInstruction_btnNext).performClick();
		assertTrue(help.isFinishing());
	}

	/** Job 76 (nothing starts it: opened by its link): an empty code is refused, a right one is added; the help link opens job 75. */
	@Test
	public void invitationCodeScreen() throws Exception {
		String friendCode = otherUsersCode(server, "friend-a");
		InvitationCodeActivity screen = (InvitationCodeActivity) openByLink("InvitationCodeActivity");
		TextView link = (TextView) screen.findViewById(R.id.invitationCode_txtLink);
		Spanned text = (Spanned) link.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
		assertEquals(InviteHelpInstructionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.invitationCode_btnConfirm).performClick();
		assertEquals(screen.getString(R.string.input_code), toast());
		type(screen, R.id.invitationCode_editCode, friendCode);
		screen.findViewById(R.id.invitationCode_btnConfirm).performClick();
		waitFor("the success", () -> screen.isFinishing());
		assertEquals(screen.getString(R.string.add_success), toast());
	}

	/** Job 77 (opened by its link): two pages, and the button leads to the points screen. */
	@Test
	public void inviteFriendsPager() {
		InviteFriendsActivity pager = (InviteFriendsActivity) openByLink("InviteFriendsActivity");
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.inviteFriends_viewPager)).getAdapter().getCount());
		pager.findViewById(R.id.inviteFriends_btnGotoExchanged).performClick();
		assertEquals(MyPointsActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 78 (opened by its link): the scanner opens the camera on its surface; no frame ever arrives; back closes. */
	@Test
	public void scannerWithoutFrames() {
		CaptureActivity scan = (CaptureActivity) openByLink("CaptureActivity");
		assertEquals(scan.getString(R.string.wifiSweep), ((TextView) scan.findViewById(R.id.headerTitle)).getText().toString());
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		idle();
		assertTrue(scan.getCameraManager().isOpen());
		assertNotNull(scan.getCropRect());
		assertNull(ShadowDialog.getLatestDialog());
		scan.findViewById(R.id.headerLeft).performClick();
		assertTrue(scan.isFinishing());
	}

	/** Job 79 (opened by its link): the demo screen shows the QR of its fixed address. */
	@Test
	public void fixedQr() throws Exception {
		ResultActivity result = (ResultActivity) openByLink("ResultActivity");
		assertEquals("www.sharehost.example/scs?FUNCTION=1&tcdd=2", decodeQr((ImageView) result.findViewById(R.id.result_image)));
	}
}
