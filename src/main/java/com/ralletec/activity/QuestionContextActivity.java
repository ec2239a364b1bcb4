/*
 * Walks the user through a branching questionnaire taken from AppManager's question store and
 * sends the chosen answer ids to the request manager. setupViews loads the question map, root
 * question, user id and session token, and shows the root question. Each list tap changes which
 * answers are selected and posts message 2003, so updateButtons recomputes which controls show.
 * The next button follows the first selected answer's nextQid into questionMap and records the
 * parent on the question it reaches, and the pre button walks that parent link back. Submitting
 * gathers selected ids from the root and from every map entry, and case 2004 parses the JSON reply
 * to either open QuestionOver or re-enable submission.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.adapter.AnswerAdapter;
import com.ralletec.model.Question;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuestionContextActivity extends Activity  implements OnClickListener{

    /**
     * Questions reachable from answers, keyed by the id held in an answer's nextQid; setupViews
     * replaces this map with the store's map.
     */
    HashMap<String, Question> questionMap = new HashMap<String,Question>();
    /**
     * The question shown now; every selection, navigation and button-visibility check reads it.
     */
    Question currentQuestion;
    Question rootQuestion;
    AnswerAdapter adapter;
    ListView questionList;
    Button commitButton;
    String userId;
    String sessionToken;
    /**
     * True unless currentQuestion.choiceType is "2"; it chooses between radio-style and toggle
     * selection in the item click listener.
     */
    boolean singleChoice;
    LinearLayout settingBackground;
    TextView  submitText;
    List<Question> questions = new ArrayList<Question>();
    
    /**
     * Created with the activity on its thread, so both cases run there and may touch views
     * directly.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Logger.log("handlemessage "+msg.what);
            switch (msg.what){
            
            // an answer was (de)selected in the list
            case 2003:
                updateButtons();
                break;
            
            // result of committing the answers
            case 2004:
                // msg.obj must hold JSON text; a null object or text that fails to parse lands in
                // the catch of handleCommitResult.
                handleCommitResult(msg.obj);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Joins the aid of each selected answer with commas, in list order. If a1 and a3 are selected
     * out of three answers, the result is "a1,a3"; if none is selected, the result is null rather
     * than an empty string.
     */
    public String collectSelectedIds(Question q)
    {
        String ids = null;
        for(int i=0;i<q.answers.size();i++)
        {
            ids = q.answers.get(i).selected==true?
                    joinIds(ids, q.answers.get(i).aid):
                        ids;
        }
        return ids;
    }
    
    public String joinIds(String ids, String newid)
    {
        // A null start yields newid alone, so the first id gets no leading comma: joinIds(null,
        // "7") is "7" and joinIds("7", "9") is "7,9".
        return ids == null?newid:ids+","+newid;
    }

    public void setupViews(){
        
        // Store values are read once here; if any of them is null, the activity finishes and opens
        // QuestionOver instead of showing a question.
        questionMap = AppManager.getQuestionStore().getQuestionMap();
        rootQuestion = AppManager.getQuestionStore().getRootQuestion();
        userId = AppManager.getQuestionStore().getUserId();
        sessionToken = AppManager.getQuestionStore().getSessionToken();
        currentQuestion = rootQuestion;
        
        if( questionMap == null || rootQuestion == null || userId == null || sessionToken == null || currentQuestion==null )
        {
            this.finish();
            AppManager.getActivityHelper().openActivity(AppManager.getAppContext(), QuestionOver.class);
            return;
        }

        String titleText;
        // "2".equals also copes with a null choiceType, which falls through to single choice.
        if( "2".equals(currentQuestion.choiceType)){
            singleChoice = false;
            titleText = getResources().getString(R.string.titleMSuffix);
        }else{
            singleChoice = true;
            titleText = getResources().getString(R.string.titleSSuffix);
        }
        ImageView iv_back = (ImageView) findViewById(R.id.headerLeft);
        TextView headersubTitle = (TextView) findViewById(R.id.headersubTitle);
        headersubTitle.setText(R.string.setting_question);
        TextView title = (TextView) findViewById(R.id.titelid);
        title.setText(currentQuestion.content + "("+ titleText+")");            
        iv_back.setOnClickListener(this);
                
        questionList = (ListView) findViewById(R.id.question_list);

        // The adapter gets the Question object itself, so later selection changes show after
        // setData and notifyDataSetChanged.
        adapter = new AnswerAdapter(AppManager.getAppContext(), currentQuestion);
        questionList.setAdapter(adapter);
        questionList.setOnItemClickListener(new QuestionItemClickListener());

        Button next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
        
        settingBackground = (LinearLayout)findViewById(R.id.title_txtSettingBg);
        settingBackground.setBackgroundResource(R.drawable.selector_btn_click_unclick);
                
        
        submitText = (TextView)findViewById(R.id.headerRightText);
        submitText.setText(R.string.feedback_submit);
        
        // Runs after setAdapter so that rows can be measured for the root question.
        adjustListHeight();        
    }

    
  
    
    /**
     * In single choice, a tap selects that row and clears every other row; tapping the row that is
     * already selected returns early and posts no message. In multiple choice, a tap flips that
     * row's flag.
     */
    public class QuestionItemClickListener implements OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if( singleChoice){
                if( currentQuestion.answers.get(position).selected ){
                    return;
                }
                for(int i=0;i<currentQuestion.answers.size();i++)
                {
                    if( i == position)
                    {
                        currentQuestion.answers.get(i).selected = true;
                    }else{
                        currentQuestion.answers.get(i).selected = false;
                    }
                }
            }else{
                if( currentQuestion.answers.get(position).selected ){                
                    currentQuestion.answers.get(position).selected = false;
                }else{
                    currentQuestion.answers.get(position).selected = true;
                }                
            }
            
            adapter.setData(currentQuestion);    
            adapter.notifyDataSetChanged();
            // Sending 2003 through the handler makes updateButtons run after this click has been
            // handled.
            MessageSender.send(messageHandler, 2003, null);            
        }      
        
    }
        
    /**
     * The success code and the 4002 code both end the questionnaire in QuestionOver. Any other
     * code, or a reply without the success key or not parsing as JSON, makes the submit views
     * clickable again and shows a connection error toast. They must be made clickable again
     * because onClick disabled them before sending.
     */
    public void handleCommitResult(Object obj){
        try {
            String resp = obj.toString();
            JSONObject json = new JSONObject(resp);
            String success = json.getString(CommitMessage.M_SUCCESS);
            if (success.equals(CommitMessage.M_SUCCESSCODE)) {
                this.finish();
                AppManager.getActivityHelper().openActivity(this, QuestionOver.class);                
            } else if(success.equals(CommitMessage.M_SUCCESSCODE_ERROR_4002)){
                this.finish();
                AppManager.getActivityHelper().openActivity(this, QuestionOver.class);
            } else {
                if(settingBackground != null)
                {
                    settingBackground.setClickable(true); 
                }  
                if(submitText != null)
                {
                    submitText.setClickable(true);
                }
                Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();  
            
            }
        } catch(Exception e){
            if(settingBackground != null)
            {
                settingBackground.setClickable(true); 
            }  
            if(submitText != null)
            {
                submitText.setClickable(true);
            }
            Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
        }
    
    }
    
    /**
     * Redraws everything that depends on currentQuestion after next or pre changes it: the title
     * suffix, the choice mode, the adapter data and the pre button, which shows only when parentId
     * is set. It then applies the same next and submit visibility rules as updateButtons.
     */
    public void refreshQuestion() {
        String titleText;
        if( "2".equals(currentQuestion.choiceType)){
            singleChoice = false;
            titleText = getResources().getString(R.string.titleMSuffix);
        }else{
            singleChoice = true;
            titleText = getResources().getString(R.string.titleSSuffix);
        }
         ImageView iv_back = (ImageView) findViewById(R.id.headerLeft);
         TextView headersubTitle = (TextView) findViewById(R.id.headersubTitle);
         headersubTitle.setText(R.string.setting_question);
         TextView title = (TextView) findViewById(R.id.titelid);
         title.setText(currentQuestion.content + "("+titleText+")");

        adapter.setData(currentQuestion);
        adapter.notifyDataSetChanged();
        
        Button pre = (Button) findViewById(R.id.pre);
        if (currentQuestion.parentId != null) {
            pre.setVisibility(View.VISIBLE);
            pre.setOnClickListener(this);
        } else {
            pre.setVisibility(View.GONE);
            pre.setOnClickListener(this);
        }

        Button next = (Button) findViewById(R.id.next);
        Button qcommit = (Button) findViewById(R.id.qcommit);        
        // On the root, next stays visible even with nothing chosen; tapping it then shows the
        // please-choose toast, because findNextQuestion returns null.
        if( hasNextQuestion() || currentQuestion == rootQuestion)
        {
            next.setVisibility(View.VISIBLE);
        }else{
            next.setVisibility(View.GONE);
        }
        
        // The header submit views appear only once the first selected answer leads to no question
        // in questionMap, that is, when the current question ends a branch; qcommit stays hidden
        // either way.
        if(isAnswerIncomplete())
        {
            qcommit.setVisibility(View.GONE);
            submitText.setVisibility(View.GONE);
            settingBackground.setVisibility(View.GONE);
        }else{
            qcommit.setVisibility(View.GONE);
            
            submitText.setVisibility(View.VISIBLE);           
            settingBackground.setVisibility(View.VISIBLE);
        }
        
        next.setOnClickListener(this);
        qcommit.setOnClickListener(this);
        
        settingBackground.setOnClickListener(this);
        submitText.setOnClickListener(this);
        
        
        adjustListHeight();            
    }
 
    
    /**
     * Runs through message 2003 after each selection change; unlike refreshQuestion, it leaves the
     * title and the pre button alone.
     */
    public void updateButtons()
    {
        Button next = (Button) findViewById(R.id.next);
        commitButton = (Button) findViewById(R.id.qcommit);        
        if( hasNextQuestion() || currentQuestion == rootQuestion)
        {
            next.setVisibility(View.VISIBLE);
        }else{
            next.setVisibility(View.GONE);
        }
        
        if(isAnswerIncomplete())
        {
            commitButton.setVisibility(View.GONE);
            submitText.setVisibility(View.GONE);
            settingBackground.setVisibility(View.GONE);
        }else{
            commitButton.setVisibility(View.GONE);
            submitText.setVisibility(View.VISIBLE);
            settingBackground.setVisibility(View.VISIBLE);
            
        }
        next.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        
        
        settingBackground.setOnClickListener(this);
        submitText.setOnClickListener(this);
        
        
        adjustListHeight();        
        
    }
    
    
    // Sizes the list to the full height of its items
    public void adjustListHeight()
    {
        if( adapter != null && questionList != null)
        {
                // Sets the list's height to the sum of its rows plus dividers, so the list shows
                // every row at once: three rows of 60 px with a 2 px divider give 180 + 2 × 2 =
                // 184.
                int totalHeight = 0;
                for (int i = 0; i < adapter.getCount(); i++)
                {
                        View listItem = adapter.getView(i, null, questionList);
                        // measure(0, 0) passes an unspecified measure spec, so each row reports
                        // its natural height.
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                }
                LayoutParams params = questionList.getLayoutParams();
                params.height = totalHeight
                                + (questionList.getDividerHeight() * (adapter.getCount() - 1));
                questionList.setLayoutParams(params);          
        }
    }
    
    public void commitAnswers()
    {
        // Root selections come first, then those of each questionMap entry in HashMap iteration
        // order, which is unspecified. The joined text goes to CommitQuestion together with the
        // user id and session token.
        String ids = collectSelectedIds(rootQuestion);
        
        if(ids != null )
        {
            ids = joinIds(null, ids);
        }

        // Every entry is scanned, not only the branch the user visited, so selections left on
        // questions the user backed out of are sent as well.
        for (Map.Entry<String, Question> entry : questionMap.entrySet())
        {
            entry.getKey();
            
            String qids = collectSelectedIds(entry.getValue());
            if( qids != null)
            {
                ids = joinIds(ids, qids);
            }
        }        
        Logger.log("quest CommitQuest aids="+ids+"=====qids=");
        AppManager.getRequestManager().CommitQuestion(messageHandler, userId, ids, sessionToken);        
    }
    
    /**
     * Follows the first selected answer only. The result is null when nothing is selected or when
     * that answer's nextQid names no question in the map. The reached question's parentId is
     * overwritten with the current qid, and the pre button reads that value later.
     */
    public Question findNextQuestion()
    {
        Question q;
        for(int i=0;i<currentQuestion.answers.size();i++)
        {
            if( currentQuestion.answers.get(i).selected == true )
            {
                q=questionMap.get(currentQuestion.answers.get(i).nextQid);
                if( q != null)
                {
                    q.parentId = currentQuestion.qid;
                }
                return q;
            }
        }
        return null;
    }
    
    /**
     * Only the first selected answer counts: true when its nextQid is a key of questionMap.
     */
    public boolean hasNextQuestion()
    {
        for(int i=0;i<currentQuestion.answers.size();i++)
        {
            if( currentQuestion.answers.get(i).selected == true )
            {
                return questionMap.get(currentQuestion.answers.get(i).nextQid)!= null ? true:false;
            }
        }
        return false;
    }
    
    // True while nothing is selected or the selected answer leads to another question
    public boolean isAnswerIncomplete()
    {
        for(int i=0;i<currentQuestion.answers.size();i++)
        {
            if( currentQuestion.answers.get(i).selected == true )
            {
                if(questionMap.get(currentQuestion.answers.get(i).nextQid)!= null)
                {
                    return true;
                }
                
                return false;
                
            }
        }
        
        
        return true;
    }

    @Override
    public void onClick(View view) {
        // headerRightText and title_txtSettingBg do the same thing: both submit views are made
        // unclickable before commitAnswers, so a second tap cannot send again while the reply is
        // pending.
        switch (view.getId()) {
            case R.id.headerLeft:
                finish();
                break;
            case R.id.headerRightText:
                if(settingBackground != null)
                {
                    settingBackground.setClickable(false); 
                }  
                if(submitText != null)
                {
                    submitText.setClickable(false);
                }
                commitAnswers();
                break;
                
            case R.id.title_txtSettingBg:
                if(settingBackground != null)
                {
                    settingBackground.setClickable(false); 
                }  
                if(submitText != null)
                {
                    submitText.setClickable(false);
                }
              
                commitAnswers();               
                break;
            case R.id.next:
                Question nextquest = findNextQuestion();
                if( nextquest != null)
                {
                    currentQuestion = nextquest;
                    refreshQuestion();
                }else{
                    Toast.makeText(this, R.string.please_choice_answer, Toast.LENGTH_SHORT).show();
                }
                break;
           // qcommit is kept hidden by refreshQuestion and updateButtons; if it is shown, it
           // disables only itself before sending.
           case R.id.qcommit:
                if(commitButton != null)
                {
                    commitButton.setClickable(false); 
                }
                commitAnswers();
                break;                
            case R.id.pre:                
                if (currentQuestion.parentId != null){
                    // A parentId that is not in questionMap but matches the root's qid leads back
                    // to rootQuestion, which is held in its own field.
                    Question prevquest = questionMap.get(currentQuestion.parentId);
                    if( prevquest == null && currentQuestion.parentId == rootQuestion.qid )
                    {
                        currentQuestion = rootQuestion;
                    }else{
                        currentQuestion = prevquest;
                    }
                    refreshQuestion();
                }
                break;
            default:
                break;
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quest_context);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onRestart() 
    {  
        super.onRestart();  
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current one each time it comes to the front.
        AppManager.getActivityHelper().setCurrentActivity(this);
    }

}
