package com.ralletec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 107-111: feedback threads, the feedback form and the questionnaire. */
public class CustomerServiceTest extends AppTestBase {

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The last shown dialog that holds the view id. */
	protected static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).findViewById(id) != null)
				return shown.get(i);
		throw new AssertionError("no dialog with that view");
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online)
			shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Lays the list out and returns the text of its rows. */
	private static String listText(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return screenText(list);
	}

	private MyQuestionActivity openCustomerService(MainActivity main) {
		main.findViewById(R.id.main_contact_us).performClick();
		return (MyQuestionActivity) follow(main);
	}

	private static void submitQuestion(String text) {
		Dialog d = dialogWith(R.id.feedBack_editContact);
		((EditText) d.findViewById(R.id.feedBack_editContact)).setText(text);
		d.findViewById(R.id.feedBack_btnCommit).performClick();
	}

	/** Jobs 107-109: a new question opens a thread; a reply shows in it; a long press deletes it. */
	@Test
	public void questionThreadReplyAndDelete() {
		MyQuestionActivity q = openCustomerService(loggedIn());
		ListView list = q.findViewById(R.id.myQ_listView);
		submitQuestion("Why is the hotspot slow?");
		waitFor("the submit reply", () -> text(R.string.feedback_submit_ok).equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the thread list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(listText(list).contains("Why is the hotspot slow?"));
		assertEquals(View.VISIBLE, q.findViewById(R.id.myQ_linear).getVisibility());

		EditText input = q.findViewById(R.id.myQ_edit);
		input.setText("Still slow at night");
		q.findViewById(R.id.myQ_btnSend).performClick();
		waitFor("the reply to show", () -> listText(list).contains("Still slow at night"));
		assertEquals(text(R.string.my_question_add_question), ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());

		list.getChildAt(0).findViewById(R.id.myQuestion_linear).performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the delete reply", () -> text(R.string.mycard_delete_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the empty list", () -> list.getAdapter().getCount() == 0);
		assertEquals(View.GONE, q.findViewById(R.id.myQ_linear).getVisibility());
	}

	/** Job 107: a tap on another thread expands it with its own messages. */
	@Test
	public void tapExpandsAnotherThread() {
		MyQuestionActivity q = openCustomerService(loggedIn());
		ListView list = q.findViewById(R.id.myQ_listView);
		submitQuestion("First question");
		waitFor("one thread", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		q.findViewById(R.id.title_imgSetting).performClick();
		submitQuestion("Second question");
		waitFor("two threads", () -> list.getAdapter().getCount() == 2);
		listText(list);
		// newest first, and only the first one is expanded
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.myQItem_linear).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.myQItem_linear).getVisibility());
		list.getChildAt(1).findViewById(R.id.myQuestion_linear).performClick();
		waitFor("the second thread to open", () -> {
			listText(list);
			return list.getChildAt(1).findViewById(R.id.myQItem_linear).getVisibility() == View.VISIBLE;
		});
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.myQItem_linear).getVisibility());
	}

	/** Jobs 108 and 109: empty or blank texts are refused and nothing is sent; while sending the button is off. */
	@Test
	public void emptyQuestionAndReplyAreRefused() {
		MyQuestionActivity q = openCustomerService(loggedIn());
		Dialog d = dialogWith(R.id.feedBack_editContact);
		submitQuestion("   ");
		assertEquals(text(R.string.my_question_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(d.findViewById(R.id.feedBack_btnCommit).isClickable());
		q.findViewById(R.id.myQ_btnSend).performClick();
		assertEquals(text(R.string.my_question_not_null), ShadowToast.getTextOfLatestToast());

		submitQuestion("Hello");
		assertFalse(d.findViewById(R.id.feedBack_btnCommit).isClickable());
		waitFor("the submit reply", () -> !d.isShowing());
	}

	/** Job 107: offline, the drawer entry does not open the screen. */
	@Test
	public void contactUsOfflineIsRefused() {
		MainActivity main = loggedIn();
		setOnline(false);
		while (shadowOf(main).getNextStartedActivity() != null)
			; // what the start opened
		main.findViewById(R.id.main_contact_us).performClick();
		assertEquals(text(R.string.check_network), ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** Job 110: the feedback form (opened by a wifishare://Activity link) needs both fields, then sends and closes. */
	@Test
	public void feedbackFormNeedsBothFields() {
		MainActivity main = loggedIn();
		AppManager.getCommonUtils().openLinkActivity(main, "wifishare://Activity/?FeedBackActivity");
		Activity form = follow(main);
		((EditText) form.findViewById(R.id.feedback_content)).setText("Great app");
		form.findViewById(R.id.title_txtSetting).performClick();
		assertEquals(text(R.string.context_null), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.feedback_phone_number_or_email)).setText("me@example.org");
		form.findViewById(R.id.title_txtSetting).performClick();
		waitFor("the form to close", form::isFinishing);
		assertEquals(text(R.string.feedback_submit_ok), ShadowToast.getTextOfLatestToast());

		// the question shows in the customer service threads
		MyQuestionActivity q = openCustomerService(main);
		ListView list = q.findViewById(R.id.myQ_listView);
		waitFor("the thread list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(listText(list).contains("Great app"));
	}

	private Activity openQuestionnaire(MainActivity main) {
		AppManager.getCommonUtils().openLinkActivity(main, "wifishare://Activity/?QuestionActivity");
		return follow(main);
	}

	/** Job 111: the questionnaire is fetched, walked through the answer tree and submitted once. */
	@Test
	public void questionnaireAnsweredAndSubmitted() {
		MainActivity main = loggedIn();
		// the first visit only fetches the questions and shows the end screen
		Activity first = openQuestionnaire(main);
		assertTrue(first.isFinishing());
		assertTrue(follow(first) instanceof QuestionOver);
		waitFor("the questions to be stored", () -> AppManager.getPreferences().getString(QuestionActivity.questionsKey) != null);
		assertEquals("3", AppManager.getPreferences().getString(QuestionActivity.questionVersionKey));

		Activity intro = openQuestionnaire(main);
		assertTrue(screenText(intro.getWindow().getDecorView()).contains("Help us improve"));
		intro.findViewById(R.id.startQuestion).performClick();
		QuestionContextActivity ctx = (QuestionContextActivity) follow(intro);
		View root = ctx.getWindow().getDecorView();
		assertTrue(screenText(root).contains("Where do you use shared Wi-Fi most?"));

		ctx.findViewById(R.id.next).performClick();
		assertEquals(text(R.string.please_choice_answer), ShadowToast.getTextOfLatestToast());

		ListView answers = ctx.findViewById(R.id.question_list);
		answers.performItemClick(null, 1, 0); // Cafes and shops -> q2
		idle();
		ctx.findViewById(R.id.next).performClick();
		assertTrue(screenText(root).contains("How many hotspots"));
		assertEquals(View.VISIBLE, ctx.findViewById(R.id.pre).getVisibility());
		answers.performItemClick(null, 0, 0); // 1-2 -> q3
		idle();
		ctx.findViewById(R.id.next).performClick();
		assertTrue(screenText(root).contains("What would you like more of?"));
		assertEquals(View.GONE, ctx.findViewById(R.id.headerRightText).getVisibility());
		answers.performItemClick(null, 0, 0);
		answers.performItemClick(null, 2, 0); // multiple choice: Hotspots and Offers
		idle();
		ctx.findViewById(R.id.next).performClick(); // the last question leads nowhere
		assertTrue(screenText(root).contains("What would you like more of?"));
		assertEquals(View.VISIBLE, ctx.findViewById(R.id.headerRightText).getVisibility());
		ctx.findViewById(R.id.headerRightText).performClick();
		waitFor("the commit reply", ctx::isFinishing);
		assertTrue(follow(ctx) instanceof QuestionOver);
		assertEquals("3", AppManager.getPreferences().getString(QuestionActivity.committedVersionKey));

		// the answered version goes straight to the end screen
		Activity again = openQuestionnaire(main);
		assertTrue(again.isFinishing());
		assertTrue(follow(again) instanceof QuestionOver);
	}

	/** Job 111: a failed commit shows the error and enables the submit button again. */
	@Test
	public void questionnaireCommitFailureEnablesSubmitAgain() {
		MainActivity main = loggedIn();
		follow(openQuestionnaire(main));
		waitFor("the questions to be stored", () -> AppManager.getPreferences().getString(QuestionActivity.questionsKey) != null);
		Activity intro = openQuestionnaire(main);
		intro.findViewById(R.id.startQuestion).performClick();
		QuestionContextActivity ctx = (QuestionContextActivity) follow(intro);
		ListView answers = ctx.findViewById(R.id.question_list);
		answers.performItemClick(null, 2, 0); // Travelling -> q3
		idle();
		ctx.findViewById(R.id.next).performClick();
		answers.performItemClick(null, 1, 0);
		idle();
		ServerUrls.apiUrl = "http://127.0.0.1:1/wifi.do"; // the server cannot be reached
		View submit = ctx.findViewById(R.id.headerRightText);
		submit.performClick();
		assertFalse(submit.isClickable());
		waitFor("the failure", () -> text(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(submit.isClickable());
		assertFalse(ctx.isFinishing());
	}
}
