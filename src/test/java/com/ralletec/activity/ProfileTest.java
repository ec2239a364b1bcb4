package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CaptchaGenerator;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import backend.BackendServer;

/** Jobs 80-93: the profile, its edit dialogs, binding an e-mail or a phone, rebinding and the pay password. */
public class ProfileTest extends AppTestBase {
	// ---- helpers, also used by IdentityTest and CashOutTest

	/** Starts the app, waits for its quick login and opens the profile from the drawer. */
	protected Activity openProfile() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		forgetStarted();
		main.findViewById(R.id.main_linearUser).performClick();
		return follow(main);
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(Object screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	static View find(Object screen, int id) {
		if (screen instanceof View)
			return ((View) screen).findViewById(id);
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
	}

	/** Clicks the view with a fresh toast log. */
	static void click(Object screen, int id) {
		ShadowToast.reset();
		find(screen, id).performClick();
		idle();
	}

	/** Waits until the latest toast shows the string (replies come from the server). */
	static void expectToast(int id) {
		String want = str(id);
		try {
			waitFor(want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(want, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Taps the item of the open ActionSheet (or other dialog) that shows the string. */
	static void tapText(int textId) {
		View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(textId));
		assertTrue("no item " + str(textId), v != null);
		ShadowToast.reset();
		v.performClick();
		idle();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The account as the server holds it (getGolds answers the full user object). */
	static JSONObject serverUser(BackendServer server) throws Exception {
		return serverCall(server, "action=getGolds").getJSONObject("retObj");
	}

	/** Sends a request of the app's protocol in the app's session, as another of the user's devices would. */
	static JSONObject serverCall(BackendServer server, String query) throws Exception {
		URL url = new URL(server.baseUrl() + "/wifi.do?" + query + "&sessionId="
				+ AppManager.getPreferences().getString(CommitMessage.M_SESSIONID));
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Taps the row of the picker (followed from the caller) and hands its result back to the caller. */
	static void pick(Activity caller, Activity picker, int listId, int row) {
		ListView list = (ListView) picker.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** Answers the gallery pick the activity asked for with a picture file, as the gallery would. */
	static void galleryReturns(Activity caller, int width, int height) throws Exception {
		IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		assertEquals(381, req.requestCode);
		File f = File.createTempFile("gallery", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(caller).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idle();
	}

	static String captcha() {
		return CaptchaGenerator.getInstance().getCode();
	}

	/** The old profile screen, which wires the e-mail, phone, rebind and pay-password rows. */
	private Activity openOldProfile() {
		Activity profile = openProfile();
		return openLink(profile, "UserInfoChangeActivity");
	}

	/** Binds the e-mail through EmailActivity, opened from the old profile; returns to the old profile. */
	private void bindEmail(Activity old, String email) {
		click(old, R.id.userInfo_linearEmail);
		Activity screen = follow(old);
		type(screen, R.id.email_editEmail, email);
		click(screen, R.id.email_btnGetCode);
		expectToast(R.string.email_has_email);
		type(screen, R.id.email_editCode, server.sentCode(email));
		type(screen, R.id.email_editPicCode, captcha());
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.operation_success);
		assertTrue(screen.isFinishing());
	}

	// ---- jobs

	/** Job 80: the drawer's profile entry shows the server's account id and review status; offline it says so. */
	@Test
	public void profileShowsAccount() {
		Activity profile = openProfile();
		assertTrue(profile instanceof UserInfoActivity);
		String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
		String text = screenText(profile.getWindow().getDecorView());
		assertTrue(text, text.contains("ID\n" + mid + "\n"));
		assertEquals(str(R.string.uid_not_finish), ((TextView) profile.findViewById(R.id.person_id_info)).getText().toString());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.userInfo_linearPointEx).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.userInfo_btnLogout).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		new Instrumentation().callActivityOnPause(profile);
		new Instrumentation().callActivityOnResume(profile);
		expectToast(R.string.check_network);
	}

	/** Job 81: a gallery picture, cropped, becomes the avatar on screen, on disk and on the server. */
	@Test
	public void avatarFromGalleryIsSavedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity profile = openProfile();
		File uploaded = new File(System.getProperty("java.io.tmpdir"), "backend-uploads/"
				+ AppManager.getPreferences().getString(CommitMessage.M_MID) + "-icon.jpg");
		uploaded.delete();
		click(profile, R.id.settings_imgUser);
		tapText(R.string.photo);
		galleryReturns(profile, 640, 480);
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle();
		ImageView shown = (ImageView) profile.findViewById(R.id.settings_imgIcon);
		assertEquals(cropped, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		assertTrue(new File(AppConstants.picDir, "user_icon.jpg").length() > 0);
		waitFor("the avatar upload", () -> uploaded.length() > 0);
	}

	/** Job 82: a past birthday is shown, kept and saved to the server; a future one is refused. */
	@Test
	public void birthdaySavedFutureRefused() throws Exception {
		Activity profile = openProfile();
		click(profile, R.id.userInfo_linearBirthday);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) dialog.findViewById(R.id.timepicker_datePicker)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH),
				next.get(Calendar.DAY_OF_MONTH));
		click(dialog, R.id.btn_pos);
		expectToast(R.string.birthday_not_large_now);
		assertEquals(null, AppManager.getPreferences().getString(CommitMessage.M_BIRTHDAY));

		click(profile, R.id.userInfo_linearBirthday);
		dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.timepicker_datePicker)).updateDate(1990, 4, 17);
		click(dialog, R.id.btn_pos);
		expectToast(R.string.birthday_success);
		assertTrue(screenText(profile.getWindow().getDecorView()).contains("1990-05-17"));
		assertEquals("1990-05-17", serverUser(server).getString("birthday"));
	}

	/** Job 83: the chosen gender is saved to the server and the profile reloads to show it. */
	@Test
	public void genderSaved() throws Exception {
		Activity profile = openProfile();
		click(profile, R.id.userInfo_linearSex);
		tapText(R.string.userinfo_woman);
		expectToast(R.string.gender_success);
		assertEquals("0", serverUser(server).getString("gender"));
		assertTrue(screenText(profile.getWindow().getDecorView()).contains(str(R.string.userinfo_woman)));
	}

	/** Job 84: the phone row binds a number with the SMS code, filled in from the inbox; a short number gets no code. */
	@Test
	public void phoneBoundFromProfile() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Activity profile = openProfile();
		click(profile, R.id.userInfo_linearTel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.phoneBind_editPhone, "8123");
		click(dialog, R.id.phoneBind_btnGetCode);
		expectToast(R.string.email_emailcorrect_phine_number);
		assertEquals(null, server.sentCode("628123"));

		type(dialog, R.id.phoneBind_editPhone, "81234567");
		click(dialog, R.id.phoneBind_btnGetCode);
		expectToast(R.string.email_has_phone);
		// The SMS arrives: the profile's inbox observer fills the code in.
		Inbox.body = ((UserInfoActivity) profile).smsObserver.keyword + " code: " + server.sentCode("6281234567");
		profile.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
		assertEquals(server.sentCode("6281234567"), ((EditText) dialog.findViewById(R.id.phoneBind_editCode)).getText().toString());
		click(dialog, R.id.phoneBind_btnConfirm);
		expectToast(R.string.operation_success);
		assertFalse(dialog.isShowing());
		assertTrue(screenText(profile.getWindow().getDecorView()).contains("6281234567"));
		assertEquals("6281234567", serverUser(server).getString("mobile"));
	}

	/** The SMS inbox, holding one message. */
	public static class Inbox extends ContentProvider {
		static String body;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "address", "body" });
			c.addRow(new Object[] { "1234", body });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Jobs 85 and 86: with no review yet the identity row opens step 1; the cash-out row opens the cash centre. */
	@Test
	public void identityAndCashRowsOpenTheirScreens() {
		Activity profile = openProfile();
		click(profile, R.id.userInfo_linearIdentify);
		assertTrue(follow(profile) instanceof UidProgressFirstAddressActivity);
		click(profile, R.id.userInfo_linearPointEx);
		assertTrue(follow(profile) instanceof UPointCashCenterActivity);
	}

	/** Job 87: log out closes the profile and ends the session: the account and the Facebook sign-in are forgotten. */
	@Test
	public void logoutClosesProfile() {
		Activity profile = openProfile();
		AppManager.getPreferences().putString("facebookid", "fb-1");
		click(profile, R.id.userInfo_btnLogout);
		assertTrue(profile.isFinishing());
		assertFalse(AppManager.getUserSession().isLoggedIn());
		assertEquals(null, AppManager.getPreferences().getString("facebookid"));
	}

	/** Job 88: the old profile (opened by its link) saves a nickname to the server. */
	@Test
	public void nicknameSaved() throws Exception {
		Activity old = openOldProfile();
		assertTrue(old instanceof UserInfoChangeActivity);
		click(old, R.id.userInfo_linearNickname);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.dialogInput_edit, "Rina");
		click(dialog, R.id.dialogInput_btnConfirm);
		expectToast(R.string.nickname_success);
		assertEquals("Rina", ((TextView) old.findViewById(R.id.userInfo_txtNickname)).getText().toString());
		assertEquals("Rina", serverUser(server).getString("nickname"));
	}

	/** Job 89: an e-mail is bound with the code the server sent and the picture code. */
	@Test
	public void emailBound() throws Exception {
		Activity old = openOldProfile();
		bindEmail(old, "rina@example.com");
		assertEquals("rina@example.com", serverUser(server).getString("email"));
		assertEquals("rina@example.com", AppManager.getPreferences().getString(CommitMessage.M_EMAIL));
	}

	/** Job 89 checks: empty and bad addresses get no code; empty fields, a wrong picture code and a wrong code are refused. */
	@Test
	public void emailChecks() throws Exception {
		Activity old = openOldProfile();
		click(old, R.id.userInfo_linearEmail);
		Activity screen = follow(old);
		click(screen, R.id.email_btnGetCode);
		expectToast(R.string.email_email_not_null);
		type(screen, R.id.email_editEmail, "rina@example");
		click(screen, R.id.email_btnGetCode);
		expectToast(R.string.email_emailcorrect_email_address);
		assertEquals(null, server.sentCode("rina@example"));

		type(screen, R.id.email_editEmail, "rina@example.com");
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.code_not_be_null);
		type(screen, R.id.email_editCode, "123456");
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.code_pic_not_be_null);
		String shown = captcha();
		type(screen, R.id.email_editPicCode, shown + "x");
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.code_pic_not_be_correct);
		assertEquals("", ((EditText) screen.findViewById(R.id.email_editPicCode)).getText().toString());

		// A code nobody sent: the server refuses it and the screen stays.
		type(screen, R.id.email_editPicCode, captcha());
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.operation_failed);
		assertFalse(screen.isFinishing());
		assertTrue(serverUser(server).isNull("email"));
	}

	/** Job 90: a phone number with a country from the picker is bound with the SMS code and the picture code. */
	@Test
	public void phoneBoundWithCountry() throws Exception {
		Activity old = openOldProfile();
		click(old, R.id.userInfo_linearTelephone);
		Activity screen = follow(old);
		assertTrue(screen instanceof TelephoneActivity);
		click(screen, R.id.county_linearCountry);
		pick(screen, follow(screen), R.id.listView, 1); // Malaysia, +60
		assertEquals("60", ((TextView) screen.findViewById(R.id.county_txtCountryCode)).getText().toString());
		type(screen, R.id.email_editEmail, "1234567");
		click(screen, R.id.email_btnGetCode);
		expectToast(R.string.email_emailcorrect_phine_number);

		type(screen, R.id.email_editEmail, "123456789");
		click(screen, R.id.email_btnGetCode);
		expectToast(R.string.email_has_phone);
		type(screen, R.id.email_editCode, server.sentCode("60123456789"));
		type(screen, R.id.email_editPicCode, captcha() + "x");
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.code_pic_not_be_correct);
		type(screen, R.id.email_editPicCode, captcha());
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.operation_success);
		assertTrue(screen.isFinishing());
		assertEquals("60123456789", AppManager.getPreferences().getString(CommitMessage.M_MOBILE));
		assertEquals("60123456789", serverUser(server).getString("mobile"));
	}

	/** Job 91: a bound e-mail is changed with the code sent to the old address; no bound phone and a wrong code are refused. */
	@Test
	public void emailRebound() throws Exception {
		Activity old = openOldProfile();
		bindEmail(old, "old@example.com");
		click(old, R.id.userInfo_linearEmail);
		tapText(R.string.rebind_phone_and_phone);
		Activity screen = follow(old);
		assertTrue(screen instanceof ResetEmailAndPhoneActivity);
		Spinner type = (Spinner) screen.findViewById(R.id.rebind_emailORphone_spinner);
		type.setSelection(1);
		idle();
		click(screen, R.id.rebind_emailORphone_getCode);
		expectToast(R.string.email_phone_not_null);
		type.setSelection(0);
		idle();
		click(screen, R.id.rebind_emailORphone_getCode);
		expectToast(R.string.email_has_email);
		type(screen, R.id.rebind_emailORphone_editNew_email, "new@example.com");
		type(screen, R.id.rebind_emailORphone_code, "000000".equals(server.sentCode("old@example.com")) ? "111111" : "000000");
		type(screen, R.id.rebind_emailORphone_editpicCode, captcha());
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.email_code_error);

		type(screen, R.id.rebind_emailORphone_code, server.sentCode("old@example.com"));
		type(screen, R.id.rebind_emailORphone_editpicCode, captcha());
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.operation_success);
		assertTrue(screen.isFinishing());
		assertEquals("new@example.com", AppManager.getPreferences().getString(CommitMessage.M_EMAIL));
		assertEquals("new@example.com", serverUser(server).getString("email"));
	}

	/** Job 92: with nothing bound the pay password asks to bind first; then it is set, and changing it needs the old one. */
	@Test
	public void payPasswordSetAndChanged() throws Exception {
		Activity old = openOldProfile();
		click(old, R.id.setpassword);
		tapText(R.string.email_bind_email);
		assertTrue(follow(old) instanceof EmailActivity);

		bindEmail(old, "rina@example.com");
		click(old, R.id.setpassword);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.lineoldPassword).getVisibility());
		type(dialog, R.id.newpassword, "12345");
		type(dialog, R.id.passwordagain, "12345");
		click(dialog, R.id.paypassword_save);
		expectToast(R.string.password_short);
		type(dialog, R.id.newpassword, "123456");
		type(dialog, R.id.passwordagain, "123457");
		click(dialog, R.id.paypassword_save);
		expectToast(R.string.password_not_same);
		type(dialog, R.id.passwordagain, "123456");
		click(dialog, R.id.paypassword_save);
		expectToast(R.string.password_mod_success);
		assertFalse(dialog.isShowing());
		assertEquals("set", serverUser(server).getString("secPassword"));

		click(old, R.id.setpassword);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lineoldPassword).getVisibility());
		type(dialog, R.id.old_password, "999999");
		type(dialog, R.id.newpassword, "654321");
		type(dialog, R.id.passwordagain, "654321");
		click(dialog, R.id.paypassword_save);
		expectToast(R.string.password_mod_fail);
		type(dialog, R.id.old_password, "123456");
		click(dialog, R.id.paypassword_save);
		expectToast(R.string.password_mod_success);
	}

	/** Job 93: a forgotten pay password is reset with the code sent to the bound e-mail. */
	@Test
	public void payPasswordReset() throws Exception {
		Activity old = openOldProfile();
		bindEmail(old, "rina@example.com");
		click(old, R.id.setpassword);
		click(ShadowDialog.getLatestDialog(), R.id.paypassword_forget);
		Activity screen = follow(old);
		assertTrue(screen instanceof ForgetPayPasswordActivity);
		click(screen, R.id.forget_payPsd_btnGetCode);
		expectToast(R.string.email_has_email);
		type(screen, R.id.forget_payPsd_editCode, server.sentCode("rina@example.com"));
		type(screen, R.id.forget_payPsd_editPicCode, captcha());
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.pas_not_null);
		type(screen, R.id.forget_payPsd_editPicCode, captcha());
		type(screen, R.id.forget_payPsd_editPsdInput, "246810");
		type(screen, R.id.forget_payPsd_editPsdConfirm, "246811");
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.pas_not_same);
		type(screen, R.id.forget_payPsd_editPsdConfirm, "246810");
		click(screen, R.id.title_txtSetting);
		expectToast(R.string.operation_success);
		assertTrue(screen.isFinishing());
		assertEquals("set", serverUser(server).getString("secPassword"));
	}
}
