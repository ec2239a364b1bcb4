/*
 * Lists the signed-in member's customer-service questions and their reply threads, and lets the
 * member reply to the current thread or open a new feedback dialog. Each server call goes through
 * the request manager with the shared handler and a code. The handler hides the loading dialog and
 * passes the JSON string to one parser, which rebuilds the question and reply lists and installs a
 * fresh MyQuestionAdapter. Reloading is done by calling onResume, so the loading dialog it creates
 * must exist before loadQuestions runs. The static logId and logPosition choose the thread that
 * replies go to and the row scrolled to, and every instance shares them.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.adapter.MyQuestionAdapter;
import com.ralletec.event.ShareItem;
import com.ralletec.event.EventItem;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.FeedbackDialog;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionActivity extends Activity implements View.OnClickListener {

	private TextView titleText;
	private ImageView backButton, addButton;
	private Button sendButton;
	private ListView questionList;
	private LinearLayout contentLayout;
	private EditText inputEdit;
	/**
	 * questions holds one item per returned log; replyItems holds the thread entries, each tagged
	 * with the log id it belongs to.
	 */
	private List<ShareItem> questions;
	private List<EventItem> replyItems;
	private MyQuestionAdapter adapter;
	FeedbackDialog feedbackHelper;
	String selectedLogId;
	String memberId;
	/**
	 * These are static, so a value set by setLogTarget, or by the last list load, outlives any one
	 * instance. logId is the thread used by sending and by the single-thread reload, and
	 * logPosition is the row scrolled to after that reload.
	 */
	static int logPosition;
	static String logId;
	LoadingDialog loadingDialog;

	/**
	 * Codes 76, 77 and 78 match the last argument of the requests made in this class. Codes 79 and
	 * 2005 are not requested here; this handler is also passed to MyQuestionAdapter and
	 * FeedbackDialog. Every case except 2005 hides the loading dialog first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Logger.log("handlemessage " + message.what);
			switch (message.what) {
				case 76 : {
					loadingDialog.hide();
					showQuestionList(message.obj);
					break;
				}

				case 77: {
					loadingDialog.hide();
					handleAddResult(message.obj);
					break;
				}

				case 78 : {
					loadingDialog.hide();
					handleSingleLoaded(message.obj);
					break;
				}

				case 79 : {
					loadingDialog.hide();
					handleDeleteResult(message.obj);
					break;
				}

				case 2005 : {
					handleSubmitResult(message.obj);
					break;
				}
			}
		}
	};

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.title_imgSetting);
		addButton.setImageResource(R.drawable.selector_bg_btn_add_question);
		addButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.customer_service);
		questionList = (ListView) findViewById(R.id.myQ_listView);
		contentLayout = (LinearLayout) findViewById(R.id.myQ_linear);
		// Stays hidden until a load returns at least one question.
		contentLayout.setVisibility(View.GONE);
		inputEdit = (EditText) findViewById(R.id.myQ_edit);
		sendButton = (Button) findViewById(R.id.myQ_btnSend);
		sendButton.setOnClickListener(this);

		setupListeners();

		// Feedback
		feedbackHelper = new FeedbackDialog(this, handler);
		// The feedback dialog opens as soon as the screen is created, before any question list has
		// loaded.
		feedbackHelper.show();
	}

	public static void setLogTarget(String id, int position) {
		logId = id;
		logPosition = position;
	}

	private void loadQuestions() {
		// New lists are created on every load, even when the network check below fails, so the
		// adapter on screen keeps the previous lists.
		questions = new ArrayList<ShareItem>();
		replyItems = new ArrayList<EventItem>();
		memberId = AppManager.getUserInfo().getUserId();
		if (! AppManager.getNetworkChecker().isNetworkAvailable(AppManager.getAppContext())) {
			Toast.makeText(AppManager.getAppContext(), R.string.check_network,
					Toast.LENGTH_SHORT).show();
		} else {
			loadingDialog.show();
			// Code 76 brings the result back through handleMessage to showQuestionList.
			AppManager.getRequestManager().SelectHistoryFeedcall(handler, memberId, 76);
		}

	}

	private void setupListeners() {

	}

	/**
	 * On a success code, each log becomes a question item. The first log's own text opens the
	 * reply list as a type "2" entry, and its id becomes both the static logId and selectedLogId.
	 * Each log's replies are then appended, tagged with that log's id. For log A (id 5, two
	 * replies) and log B (id 9, one reply), the reply list is A's text, A's two replies, then B's
	 * reply. Any other status leaves the screen unchanged, and a parse error stops the loop with
	 * the lists partly filled.
	 */
	private void showQuestionList(Object retObj) {
		try {
			JSONObject object = new JSONObject((String) retObj);
			if (object.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
				JSONArray array = new JSONArray(object.getString(CommitMessage.M_RETOBJ));
				if (array != null && array.length() > 0) {
					questions.clear();
					replyItems.clear();

					contentLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < array.length(); i++) {
						ShareItem item = new ShareItem();
						JSONObject forum = (JSONObject) array.get(i);
						item.setContactInfo(forum.getString(contactInfoKey));
						item.setSuggestion(decodeUrl(forum.getString(suggestionKey)));
						item.setLogId(forum.getString(logIdKey));
						if (i == 0) {
							EventItem eventItem = new EventItem();
							eventItem.setContent(decodeUrl(forum.getString(suggestionKey)));
							eventItem.setTime(forum.getLong(logTimeKey));
							eventItem.setType("2"); // 用户的回复
							logId = forum.getString(logIdKey);
							selectedLogId = MyQuestionActivity.logId;
							eventItem.setLogId(selectedLogId);
							replyItems.add(eventItem);
						}

						if (forum.getString(repliesKey) == null || forum.getString(repliesKey) == "null" || forum.getString(repliesKey).length() == 0) {

						} else {
							JSONArray replies = forum.getJSONArray(repliesKey);
							if (replies != null && replies.length() > 0) {
								for (int j = 0; j < replies.length(); j++) {
									EventItem eventItem = new EventItem();
									JSONObject reply = (JSONObject) replies.get(j);
									eventItem.setContent(decodeUrl(reply.getString(contentKey)));
									eventItem.setTime(reply.getLong(replyTimeKey));
									eventItem.setType(reply.getString(typeKey));
									eventItem.setLogId(forum.getString(logIdKey));
									replyItems.add(eventItem);
								}
							}
						}
						questions.add(item);
					}

					adapter = new MyQuestionAdapter(questions, replyItems, this,
							questionList, handler, memberId, selectedLogId, loadingDialog);
					questionList.setAdapter(adapter);
					adapter.resetListView(questionList, adapter);
				} else {
					// An empty array hides the content area and installs an adapter over the
					// cleared lists, so old rows disappear.
					contentLayout.setVisibility(View.GONE);
					questions.clear();
					replyItems.clear();
					adapter = new MyQuestionAdapter(questions, replyItems, this,
							questionList, handler, memberId, selectedLogId, loadingDialog);
					questionList.setAdapter(adapter);
					adapter.resetListView(questionList, adapter);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes percent-encoding twice, so text encoded once or twice comes back plain: "a%2520b"
	 * becomes "a%20b" and then "a b". Before each pass, a lone % is escaped so the decoder keeps
	 * it literally instead of throwing, so "50%" stays "50%". If decoding still fails, the input
	 * is returned with only the first escape applied.
	 */
	public String decodeUrl(String url) {

		String tried;
		try {
			// Remove bad % encoding
			url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");

			tried = URLDecoder.decode(url, "UTF-8");

			// Remove bad % encoding
			tried = tried.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
			tried = URLDecoder.decode(tried, "UTF-8");
			return tried;
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * Handles the result of the feedback dialog's submit (code 2005). On success the dialog closes
	 * and onResume reloads the list. On a failure code or an unparsable reply, the dialog stays
	 * open with its commit button reset so the member can retry.
	 */
	public void handleSubmitResult(Object obj) {
		String result = (String)obj;
		try {
			JSONObject object = new JSONObject(result);
			String status = object.getString(CommitMessage.M_SUCCESS);
			if (status.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(this, R.string.feedback_submit_ok,
						Toast.LENGTH_SHORT).show();
				feedbackHelper.dismiss();
				onResume();
			} else {
				Toast.makeText(this, R.string.feedback_submit_fail,
						Toast.LENGTH_SHORT).show();
				feedbackHelper.resetCommitButton();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.feedback_submit_fail,
					Toast.LENGTH_SHORT).show();
			feedbackHelper.resetCommitButton();
		}
	}

	/**
	 * Handles the result of sending a reply (code 77). On success the input is cleared and only
	 * the thread for the static logId is fetched again with code 78, not the whole history.
	 */
	public void handleAddResult(Object obj) {
		try {
			String result = (String)obj;
			JSONObject object = new JSONObject(result);
			String status = object.getString(CommitMessage.M_SUCCESS);
			if (status.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(this, R.string.my_question_add_question,
						Toast.LENGTH_SHORT).show();
				inputEdit.setText("");
				AppManager.getRequestManager().selectSingleFeedcall(handler, memberId, logId, 78);
			} else {
				Toast.makeText(this, R.string.feedback_submit_fail,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.feedback_submit_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A non-success status or a parse error is ignored without any message; success reloads
	 * everything through onResume.
	 */
	public void handleDeleteResult(Object obj) {
		JSONObject object;
		try {
			String result = (String)obj;
			object = new JSONObject(result);
			String status = object.getString(CommitMessage.M_SUCCESS);
			if (status.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(this, R.string.mycard_delete_success,
						Toast.LENGTH_SHORT).show();
				onResume();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the reply list with the single returned log: its own text as a type "2" entry, then
	 * its replies. The question list is kept, selectedLogId takes the returned id, and the list
	 * scrolls to the static logPosition. The first entry is tagged with the id from the response,
	 * and the replies with the static logId.
	 */
	public void handleSingleLoaded(Object retObj) {
		JSONObject object;
		try {
			object = new JSONObject((String) retObj);
			if (object.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
				JSONObject forumObj = new JSONObject(object
						.getString(CommitMessage.M_RETOBJ));
				selectedLogId = forumObj.getString(logIdKey);
				replyItems.clear();

				EventItem eventItem = new EventItem();
				eventItem.setContent(decodeUrl(forumObj.getString(suggestionKey)));
				eventItem.setTime(forumObj.getLong(logTimeKey));
				eventItem.setType("2"); // 用户的回复
				eventItem.setLogId(forumObj.getString(logIdKey));
				replyItems.add(eventItem);

				if (forumObj.getString(repliesKey) != null
						&& forumObj.getString(repliesKey) != "null" &&
						forumObj.getString(repliesKey).length() != 0) {
					JSONArray replies = forumObj.getJSONArray(repliesKey);
					if (replies != null && replies.length() > 0) {
						for (int j = 0; j < replies.length(); j++) {
							eventItem = new EventItem();
							JSONObject reply = (JSONObject) replies.get(j);
							eventItem.setContent(decodeUrl(reply.getString(contentKey)));
							eventItem.setTime(reply.getLong(replyTimeKey));
							eventItem.setType(reply.getString(typeKey));
							eventItem.setLogId(MyQuestionActivity.logId);
							replyItems.add(eventItem);
						}
					}
				}

				adapter = new MyQuestionAdapter(questions, replyItems, this,
						questionList, handler, memberId, selectedLogId, loadingDialog);
				adapter.notifyDataSetChanged();
				questionList.setAdapter(adapter);
				adapter.resetListView(questionList, adapter);
				questionList.setSelection(logPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * JSON field names read from each log and reply object in the server responses.
	 */
	String contactInfoKey = "contactInfo";
	String suggestionKey = "suggestion";
	String logIdKey = "logId";
	String repliesKey = "replies";
	String logTimeKey = "logTime";
	String contentKey = "content";
	String typeKey = "type";
	String replyTimeKey = "replyTime";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgEvent: // back
				finish();
				break;
			case R.id.title_imgSetting: // add question
				// Feedback
				feedbackHelper = new FeedbackDialog(this, handler);
				feedbackHelper.show();
				break;
			case R.id.myQ_btnSend: // send
				String content = inputEdit.getText().toString().trim();
				if (content == null || content.length() == 0) {
					Toast.makeText(this, R.string.my_question_not_null,
							Toast.LENGTH_SHORT).show();
				} else {
					// The reply goes to the static logId, which comes from setLogTarget or from
					// the first log of the last load, not to selectedLogId.
					AppManager.getRequestManager().addSingleFeedcall(handler, memberId, MyQuestionActivity.logId, content, 77);
					loadingDialog.show();
					// The keyboard is closed through the decor view's window token; peekDecorView
					// returns null while the window has no decor view, and then this step is
					// skipped.
					View localView = getWindow().peekDecorView();
					if (localView != null) {
						InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(localView
								.getWindowToken(), 0);
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		AppManager.addActivity(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getCommonUtils().setCurrentActivity(this);
		// Created lazily here rather than in onCreate. loadQuestions below and the handler cases
		// rely on it, and repeated onResume calls reuse the same dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
		}
		loadQuestions();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

}
