package com.ralletec.activity;

import static com.ralletec.activity.ProfileTest.click;
import static com.ralletec.activity.ProfileTest.expectToast;
import static com.ralletec.activity.ProfileTest.galleryReturns;
import static com.ralletec.activity.ProfileTest.pick;
import static com.ralletec.activity.ProfileTest.serverUser;
import static com.ralletec.activity.ProfileTest.str;
import static com.ralletec.activity.ProfileTest.tapText;
import static com.ralletec.activity.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Environment;
import android.view.View;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Jobs 94-98: the three identity steps and the review page. */
public class IdentityTest extends AppTestBase {
	private Activity profile;

	@Before
	public void storageWithoutPhoto() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(AppConstants.adDir + "idcard.jpg").delete();
	}

	/** Opens the profile from the drawer and its identity row (status 0: step 1). */
	private Activity openStep1() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		forgetStarted();
		main.findViewById(R.id.main_linearUser).performClick();
		profile = follow(main);
		click(profile, R.id.userInfo_linearIdentify);
		return follow(profile);
	}

	/** Fills step 1 (province from the picker) and goes on to step 2. */
	private Activity step1(Activity step1) {
		type(step1, R.id.uidFirst_editName, "Rina Sari");
		click(step1, R.id.uidFirst_linearCity);
		pick(step1, follow(step1), R.id.bankListView, 8); // DKI Jakarta
		type(step1, R.id.uidFirst_editAddress, "Jl. Sudirman 1");
		click(step1, R.id.uidFirst_btnNext);
		return followWhenStarted(step1);
	}

	/** Job 94: Next waits for name, province and address, then saves them to the server and opens step 2. */
	@Test
	public void addressSavedThenPhotoStep() throws Exception {
		Activity step1 = openStep1();
		assertTrue(step1 instanceof UidProgressFirstAddressActivity);
		assertEquals(View.GONE, step1.findViewById(R.id.skip).getVisibility());
		View next = step1.findViewById(R.id.uidFirst_btnNext);
		assertFalse(next.isClickable());
		type(step1, R.id.uidFirst_editName, "Rina Sari");
		type(step1, R.id.uidFirst_editAddress, "Jl. Sudirman 1");
		assertFalse(next.isClickable());
		click(step1, R.id.uidFirst_linearCity);
		pick(step1, follow(step1), R.id.bankListView, 8);
		assertEquals("DKI Jakarta", text(step1, R.id.uidFirst_txtCity));
		assertTrue(next.isClickable());
		click(step1, R.id.uidFirst_btnNext);
		Activity step2 = followWhenStarted(step1);
		assertTrue(step2 instanceof UidProgressSecondPicActivity);
		JSONObject user = serverUser(server);
		assertEquals("Rina Sari", user.getString("realName"));
		assertEquals("DKI Jakarta", user.getString("city"));
		assertEquals("Jl. Sudirman 1", user.getString("address"));
	}

	/** Follows the screen that a server reply opens. */
	private Activity followWhenStarted(Activity from) {
		waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** The user comes back to the screen: it pauses and resumes. */
	private static void resume(Activity a) {
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		idle();
	}

	/**
	 * Jobs 96-98: a gallery photo enables Next and is uploaded; the finish page closes the steps; the
	 * profile then shows the review as pending and opens the review page with the sent data.
	 */
	@Test
	public void photoUploadedThenReviewPending() throws Exception {
		Activity step1 = openStep1();
		Activity step2 = step1(step1);
		View next = step2.findViewById(R.id.uidSecond_btnNext);
		assertFalse(next.isClickable());
		click(step2, R.id.uidSecond_btnPic);
		tapText(R.string.photo);
		galleryReturns(step2, 1600, 1200);
		assertTrue(next.isClickable());
		assertTrue(new File(AppConstants.adDir + "idcard.jpg").length() > 0);
		click(step2, R.id.uidSecond_btnNext);
		Activity finish = followWhenStarted(step2);
		assertTrue(finish instanceof UidProgressTFinishActivity);
		assertFalse(serverUser(server).isNull("idCardPath"));
		click(finish, R.id.completed);
		assertTrue(finish.isFinishing());
		assertTrue(step1.isFinishing());
		assertTrue(step2.isFinishing());

		// Back on the profile: the server reports the review as pending, and the row opens the review page.
		resume(profile);
		waitFor("the review status", () -> str(R.string.uid_pending_approval).equals(text(profile, R.id.person_id_info)));
		waitFor("the login refresh", () -> "Rina Sari".equals(AppManager.getPreferences().getString(CommitMessage.M_REALNAME)));
		click(profile, R.id.userInfo_linearIdentify);
		Activity review = follow(profile);
		assertTrue(review instanceof UidReviewPersonMessage);
		assertEquals("Rina Sari", text(review, R.id.uidFirst_editName));
		assertEquals("DKI Jakarta", text(review, R.id.uidFirst_txtCity));
		assertEquals(str(R.string.uid_pending_approval), text(review, R.id.uidFirst_progress));
		assertEquals(View.GONE, review.findViewById(R.id.edit_info).getVisibility());
	}

	/** Job 95 (opened by its link): the phone step binds the number with the SMS code and opens step 2. */
	@Test
	public void phoneStepBindsNumber() throws Exception {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		forgetStarted();
		AppManager.getUtils().openLinkActivity(main, "wifishare://Activity/?UidProgressFirstTelActivity");
		Activity tel = follow(main);
		assertTrue(tel instanceof UidProgressFirstTelActivity);
		assertEquals(View.GONE, tel.findViewById(R.id.skip).getVisibility());
		type(tel, R.id.uidFirst_editTel, "81234");
		click(tel, R.id.uidFirst_btnGetCode);
		expectToast(R.string.email_emailcorrect_phine_number);
		type(tel, R.id.uidFirst_editTel, "812345678");
		click(tel, R.id.uidFirst_btnGetCode);
		expectToast(R.string.email_has_phone);
		type(tel, R.id.uidFirst_editCode, server.sentCode("62812345678"));
		click(tel, R.id.uidFirst_btnNext);
		expectToast(R.string.operation_success);
		assertTrue(followWhenStarted(tel) instanceof UidProgressSecondPicActivity);
		assertEquals("62812345678", AppManager.getPreferences().getString(CommitMessage.M_MOBILE));
		assertEquals("62812345678", serverUser(server).getString("mobile"));
	}
}
