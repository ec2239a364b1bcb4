package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

/**
 * Explains the cash-out quota: the amount rules that UPointApplyCashActivity checks.
 */
public class UPointCashLimitActivity extends Activity implements View.OnClickListener {

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.title_imgBack);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.cash_out_limit_title);
        TextView rulesText = (TextView) findViewById(R.id.cashLimit_txtRules);
        rulesText.setText(getString(R.string.cash_out_limit_11) + "\n" + getString(R.string.cash_out_limit_22)
                + "\n" + getString(R.string.cash_out_limit_33));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_imgBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_cash_limit);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getCommonUtils().setCurrentActivity(this);
    }
}
