/*
 * Confirmation screen shown after a bank account is saved. Its finish button broadcasts
 * "apply_goto_cash" before it opens UPointApplyCashActivity and closes itself.
 * UPointCashAccountActivity listens for that action and finishes, so the account form is also gone
 * from the back stack. The back image only closes this screen.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class UPointAccountSucActivity extends Activity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleText;
    private Button finishButton;

    boolean active = true;

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_cash_account);
        backImage.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.upointAccount_btnFinish);
        finishButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgBack:
                finish();
                break;
            case R.id.upointAccount_btnFinish:
                Intent intent = new Intent();
                // The broadcast goes out first, so the account form closes while the cash-out
                // screen is being opened.
                intent.setAction("apply_goto_cash");
                sendBroadcast(intent);
                AppManager.getNavigator().openActivity(this,UPointApplyCashActivity.class);
                // Finishing here means back from the cash-out screen skips this confirmation.
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_cash_account_suc);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getNavigator().setCurrentActivity(this);
    }
}
