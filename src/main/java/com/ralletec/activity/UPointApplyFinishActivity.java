/*
 * Second step of a cash-out request, shown after the server accepts it, with step 2 marked in the
 * progress view. The finish button broadcasts "apply_cash_finish", which UPointApplyCashActivity
 * listens for so that it finishes too, and then closes this screen. The back image closes only
 * this screen and leaves the cash-out screen open.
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
import com.ralletec.widget.UProgressView;
import com.ralletec.wifishareV2.R;

public class UPointApplyFinishActivity extends Activity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleText;
    UProgressView progressView;
    Button finishButton;

    boolean enabled = true;

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_apply);
        backImage.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.upointAccount_btnFinish);
        finishButton.setOnClickListener(this);

        progressView = (UProgressView) findViewById(R.id.upointApply_upointCashView);
        // Marks step 2 in the same progress view that UPointApplyCashActivity sets to step 1.
        progressView.showStep2();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgBack:
                finish();
                break;
            case R.id.upointAccount_btnFinish:
                Intent intent = new Intent();
                // The broadcast goes out before finish so the cash-out screen below also closes
                // and the user does not land back on it.
                intent.setAction("apply_cash_finish");
                sendBroadcast(intent);
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_apply_finish);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getNavigator().setCurrentActivity(this);
    }
}
