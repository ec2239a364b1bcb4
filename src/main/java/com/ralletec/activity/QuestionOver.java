/*
 * Closing screen of the questionnaire. onCreate picks its state from whether the starting intent
 * carries extras, and populateViews wires the header image and the button, both of which just
 * finish the activity. Showing the screen also stores the question store's session token in
 * preferences under QuestionActivity.committedVersionKey.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class QuestionOver extends Activity  implements OnClickListener{

    public void populateViews(boolean finished) {
        ImageView iv_back = (ImageView) findViewById(R.id.headerLeft);
        iv_back.setOnClickListener(this);
        TextView headersubTitle = (TextView) findViewById(R.id.headerTitle);
        headersubTitle.setText(R.string.setting_question);
        TextView title = (TextView) findViewById(R.id.titelid);
        Button gosettingButton = (Button) findViewById(R.id.gosetting);
        TextView context = (TextView) findViewById(R.id.context);        
        // When not finished, the context text is replaced with the nono_temporarily string;
        // otherwise the layout's own text stays.
        if( !finished )
        {
            context.setText(R.string.nono_temporarily);
        }
        gosettingButton.setOnClickListener(this);
         AppManager.getPreferences().putString(QuestionActivity.committedVersionKey, AppManager.getQuestionStore().getSessionToken());
    }
 
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headerLeft:
            case R.id.gosetting:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_over);
        // Any extras at all, whatever their content, select the unfinished state.
        if(getIntent().getExtras()!=null)
        {
            populateViews(false);
        }else
        {
           populateViews(true);
        }
        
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
        AppManager.getActivityHelper().setCurrentActivity(this);
    }

}
