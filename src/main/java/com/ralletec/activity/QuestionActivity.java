/*
 * Shows the intro screen of a questionnaire and lets the user start it. On create, loadQuestions
 * uses stored preferences to decide whether to parse the cached questionnaire or to open
 * QuestionOver. When nothing is cached, it asks the server for the version. messageHandler routes
 * the version reply (2001) and the question content reply (2002) to their handlers.
 * handleQuestionResponse parses the JSON into questionMap and firstQuestion; for server replies it
 * also saves the raw text and version to preferences and fills the shared question store.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.model.Answer;
import com.ralletec.model.Question;
import com.ralletec.model.QuestionContext;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionActivity extends Activity implements OnClickListener  {

	public static String versionKey = "version";
	public static String questionVersionKey = "questionversion";
	public static String nextQidKey = "nextQid";
	public static String answersKey = "answers";
	public static String answerKey = "answer";
	public static String qidKey = "qid";
	public static String aidKey = "aid";
	/**
	 * Compared with the stored questionversion value in isVersionMismatch to decide whether the
	 * cached questionnaire is shown again.
	 */
	public static String committedVersionKey = "commited_version";
	public static String choiceTypeKey = "choiceType";
	public static String questionKey = "question";
	public static String questionsKey = "questions";
	public static String isFirstKey = "isFirst";
	public static String descriptionKey = "description";
	public static String titleKey = "title";
	public static String pidKey = "pid";

	String pid;
	String version;
	/**
	 * Keyed by qid and holds every question not marked first. A later entry with the same qid
	 * replaces an earlier one.
	 */
	HashMap<String, Question> questionMap = new HashMap<String, Question>();
	Question firstQuestion;
	
	
	QuestionContext questionContext = new QuestionContext();

	public void openQuestionOver(){
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the bundle
		// that is passed is empty.
		Intent qo = new Intent(AppManager.getContext(), QuestionOver.class);
		Bundle b = new Bundle();
		qo.putExtras(b);
		qo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppManager.getContext().startActivity(qo);
	}
	
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			// 2001: question version response
			case 2001:
				handleVersionResponse(msg.obj);
				break;
			// 2002: question content response
			case 2002:
				handleQuestionResponse(msg.obj, true);
				break;
			}
		}
	};

	public void handleVersionResponse(Object obj) {
		if (obj == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());

			// getString throws when the key is missing, and the catch only prints the stack trace,
			// so a malformed reply is silently dropped.
			String state = jsonObject.getString(CommitMessage.M_SUCCESS);

			if (state.equals(CommitMessage.M_SUCCESSCODE)) {

				String version = jsonObject.getString(CommitMessage.M_RETOBJ);

				// The content is fetched only when needsUpdate says so; its reply returns as code
				// 2002.
				if (needsUpdate(version, AppManager.getPreferences().getString(questionVersionKey))) {
					AppManager.getHttpApi().getQuestionContext(messageHandler,
							AppManager.getUserSession().getUserId());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void handleQuestionResponse(Object obj, boolean needSaveToMemery) {
		if (obj == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());

			String state = jsonObject.getString(CommitMessage.M_SUCCESS);

			if (state.equals(CommitMessage.M_SUCCESSCODE)) {

				// The return object is a JSON string that is parsed again to reach questions,
				// title, description, pid and version.
				jsonObject = new JSONObject(jsonObject.getString(CommitMessage.M_RETOBJ));
				JSONArray questArray = jsonObject.getJSONArray(questionsKey);
				questionContext.description = jsonObject.getString(descriptionKey);
				questionContext.title = jsonObject.getString(titleKey);
				this.pid = jsonObject.getString(pidKey);
				this.version = jsonObject.getString(versionKey);
				for (int i = 0; i < questArray.length(); i++) {
					JSONObject questionJsonobject = questArray.getJSONObject(i);
					Question question = new Question();
					question.choiceType = questionJsonobject.getString(choiceTypeKey);
					question.qid = questionJsonobject.getString(qidKey);
					question.content  = questionJsonobject.getString(questionKey);
					JSONArray answers = questionJsonobject.getJSONArray(answersKey);
					for (int j = 0; j< answers.length(); j++) {
						JSONObject answerjsonObject = answers.getJSONObject(j);
						Answer answer = new Answer();
						answer.aid = answerjsonObject.getString(aidKey);
						answer.content = answerjsonObject.getString(answerKey);
						answer.nextQid = answerjsonObject.getString(nextQidKey);
						question.answers.add(answer);
					}
					// "0" marks a regular question. Any other value makes it the first question,
					// and if several are marked that way, the last one wins.
					if ("0".equals(questionJsonobject.getString(isFirstKey))) {
						question.isFirst = false;
						questionMap.put(question.qid, question);
					}else {
						question.isFirst = true;
						firstQuestion = question;
					}
				}
			
				Logger.log("http questArray =" + questArray);
				if (needSaveToMemery) {
					String	version = jsonObject.getString(versionKey);
					AppManager.getPreferences().putString(questionVersionKey, version);
					// The whole raw reply is cached so that loadQuestions can parse it later with
					// needSaveToMemery false.
					AppManager.getPreferences().putString(questionsKey, obj.toString());
					AppManager.getQuestionStore().setFirstQuestion(firstQuestion);
					AppManager.getQuestionStore().setQuestions(questionMap);
					AppManager.getQuestionStore().setPid(pid);
					AppManager.getQuestionStore().setVersion(this.version);
					showQuestionTexts();
				}
			}else if (!needSaveToMemery) {
				// A non-success cached reply closes this screen and shows QuestionOver instead.
				finish();
				AppManager.getCommonUtils().openActivity(AppManager.getContext(), QuestionOver.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	public boolean needsUpdate(String serverVer, String localVer) {
		// A null local version, or one equal to a single space, always asks for an update. For
		// example, local "3" with server "3" gives false, server "4" gives true, and a null server
		// version gives false.
		if (localVer == null || " ".equals(localVer)) {
			return true;
		} else {
			if (serverVer == null || " ".equals(serverVer)) {
				return false;
			}
			return !serverVer.equals(localVer);
		}
	}

	
	public void loadQuestions(){
		String questionsStr = AppManager.getPreferences().getString(questionsKey);
		
		// With nothing cached, the version request goes out and the screen is replaced by
		// QuestionOver at once; messageHandler handles the reply later.
		if (questionsStr == null) {
			AppManager.getHttpApi().getQuestionVersion(messageHandler, AppManager.getUserSession().getUserId());
			finish();
			openQuestionOver();
		}else {
			// When the committed version equals the stored one, QuestionOver is shown instead of
			// the cached questionnaire.
			if (!isVersionMismatch()) {
				finish();
				openQuestionOver();
			}else {
				// With needSaveToMemery false, the parse neither shows the texts nor fills the
				// store, so both are done here.
				handleQuestionResponse(questionsStr, false);
				showQuestionTexts();
				AppManager.getQuestionStore().setFirstQuestion(firstQuestion);
	    		AppManager.getQuestionStore().setQuestions(questionMap);
	    		AppManager.getQuestionStore().setPid(pid);
	    		AppManager.getQuestionStore().setVersion(this.version);
			}
			
		}
	}
	
	/**
	 * Returns true when either value is missing. For example, committed "2" with stored "3" gives
	 * true, and "3" with "3" gives false.
	 */
	public boolean isVersionMismatch() {
		String committed_version = AppManager.getPreferences().getString(committedVersionKey);
		String version = AppManager.getPreferences().getString(questionVersionKey);
		if (committed_version == null || version == null) {
			return true;
		}else {
			return !committed_version.equals(version);
		}
	}
	
	public void showQuestionTexts() {
		TextView title = (TextView) findViewById(R.id.QuestionTitle);
    	TextView description = (TextView) findViewById(R.id.Questiondescription);
		if (questionContext != null) {
			// Each text is set only when present, so a missing title or description keeps the
			// layout's default. The description is shown with a four-space indent.
			if (questionContext.title != null) {
				title.setText(questionContext.title);
			}
			if (questionContext.description != null) {
				description.setText("    "+questionContext.description);
			}
     	}
		
	}
	
	public void initViews(){
		ImageView leftImage = (ImageView) findViewById(R.id.headerLeft);
        leftImage.setOnClickListener(this);
        
        TextView headerText=(TextView)findViewById(R.id.headersubTitle);
        headerText.setText(R.string.setting_question);
        
        Button button = (Button) findViewById(R.id.startQuestion);
        button.setOnClickListener(this);
	}
	
	@Override
    public void onClick(View button) {
        switch (button.getId()) {
        case R.id.startQuestion:
        	// Opens the questionnaire screen and then closes this intro, so pressing back does not
        	// return to it.
        	AppManager.getCommonUtils().openActivity(AppManager.getContext(), QuestionContextActivity.class);
        	finish();
            break;
        case R.id.headerLeft:
            finish();
            break;
        }
    }
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		// loadQuestions may call finish(), but onCreate still goes on to initViews, so the views
		// are bound even on a screen that is closing.
		loadQuestions();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one on every resume.
        AppManager.getCommonUtils().setCurrentActivity(this);
    }

}
