/*
 * Shows a static help screen of three question-and-answer entries about online time, with a back
 * button that finishes the activity. onCreate sets the layout, registers the activity with
 * AppManager and fills each FQAItemView from string resources.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.widget.FQAItemView;
import com.ralletec.wifishareV2.R;

public class OnlineTimeInstructionActivity extends Activity implements
        OnClickListener {

    private ImageView backImage;

    private TextView midTitleView;



    FQAItemView firstQuestion ;
    FQAItemView secondQuestion;

    FQAItemView thirdQuestion ;




    /**
     * The views must be looked up after setContentView. Each of the three FQAItemView IDs must
     * exist in the layout, or setQuestion is called on null.
     */
    public void initViews () {
        backImage = (ImageView) findViewById(R.id.title_imgBack);
        midTitleView = (TextView) findViewById(R.id.title_txtMidTitle);
        midTitleView.setText(R.string.mine_surf_time_instruction_ex);
        backImage.setOnClickListener(this);

        firstQuestion = (FQAItemView) findViewById(R.id.onLineTimeInstruction_1);
        firstQuestion.setQuestion(R.string.online_time_instruction_q1);
        firstQuestion.setAnswer(R.string.online_time_instruction_a1);

        secondQuestion = (FQAItemView) findViewById(R.id.onLineTimeInstruction_2);
        secondQuestion.setQuestion(R.string.online_time_instruction_q2);
        secondQuestion.setAnswer(R.string.online_time_instruction_a2);

        thirdQuestion = (FQAItemView) findViewById(R.id.onLineTimeInstruction_3);
        thirdQuestion.setQuestion(R.string.online_time_instruction_q3);
        thirdQuestion.setAnswer(R.string.online_time_instruction_a3);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_imgBack :
            finish();
            break;

        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_time_instruction );
        // Registering with AppManager lets it track this activity along with the app's other
        // screens.
        AppManager.addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume records this screen as the current activity in AppManager's shared state.
        AppManager.getCommonUtils().setCurrentActivity(this);
    }
}
