/*
 * First step of a cash-out request: shows the cached point totals and the saved account, checks
 * the typed amount and sends the request. initViews reads the member id and cached totals from
 * preferences, asks for account info with reply code 81 and registers a receiver for
 * "apply_cash_finish". The handler passes 81 to handleAccountInfo, which fills in the masked
 * account number and the holder name, and passes 86 to handleApplyResult. A successful cash-out
 * opens UPointApplyFinishActivity. Its finish button broadcasts the action this screen's receiver
 * listens for, so both screens close together. The receiver registered in initViews is
 * unregistered in onDestroy.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.format.AccountFormatter;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CashPromptDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.widget.UProgressView;
import com.ralletec.wifishareV2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UPointApplyCashActivity extends Activity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleText, allPointText, canBeCashText, quotaText, accountNumberText, accountNameText;
    private EditText moneyEdit;
    private RelativeLayout accountLayout;
    private Button nextButton;
    /**
     * After handleAccountInfo, accountNumber holds only the masked form; bankName is stored but
     * never shown on this screen.
     */
    String accountNumber, bankName, accountName;
    /**
     * Read once in initViews and used for both the account-info request and the cash-out request.
     */
    String memberId;
    UProgressView progressView;
    ApplyCashFinishReceiver finishReceiver;

    boolean enabled = true;
    /**
     * Reply codes 81 and 86 match the codes passed to requestAccountInfo and requestCashOut.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 81:
                    handleAccountInfo(msg.obj);
                    break;
                case 86:
                    handleApplyResult(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Field names read from the retObj of the account-info reply.
     */
    String bankNameKey = "bankName";
    String accountNumberKey = "accountNumber";
    String accountNameKey = "accountName";

    private void initViews() {
        memberId = AppManager.getUserPrefs().getString(CommitMessage.M_MID);
        backImage = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_apply);
        backImage.setOnClickListener(this);



        nextButton = (Button) findViewById(R.id.upointApply_btnNext);
        accountLayout = (RelativeLayout) findViewById(R.id.upointApply_linearAccount);
        allPointText = (TextView) findViewById(R.id.upointApply_txtAllPoint);
        canBeCashText = (TextView) findViewById(R.id.upointApply_txtCanBeCash);
        quotaText = (TextView) findViewById(R.id.upointApply_txtQuota);
        moneyEdit = (EditText) findViewById(R.id.upointApply_editMoney);
        accountNumberText = (TextView) findViewById(R.id.upointApply_txtCNumber);
        accountNameText = (TextView) findViewById(R.id.upointApply_txtCName);


        quotaText.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        moneyEdit.setFocusable(true);
        moneyEdit.setFocusableInTouchMode(true);
        moneyEdit.requestFocus();

        progressView = (UProgressView) findViewById(R.id.upointApply_upointCashView);
        // Marks step 1 in the shared progress view; UPointApplyFinishActivity shows step 2.
        progressView.showStep1();
        // Cached totals are shown as stored, and only when present; otherwise the layout's default
        // text stays.
        String allPointStr = AppManager.getUserPrefs().getString(CommitMessage.M_GOLDS);
        if(allPointStr!= null){
            allPointText.setText(allPointStr);
        }
        String canBeCashStr = AppManager.getUserPrefs().getString(CommitMessage.M_CAN_BE_MONEY);
        if(canBeCashStr!= null){
            canBeCashText.setText(canBeCashStr);
        }
        // The reply arrives later as message 81; until then the account rows keep their layout
        // text.
        AppManager.getRequester().requestAccountInfo(memberId, handler, 81);


        // Registered here from onCreate and unregistered in onDestroy, so every instance registers
        // once and unregisters once.
        finishReceiver = new ApplyCashFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("apply_cash_finish");
        registerReceiver(finishReceiver,intentFilter);
    }

    public void handleAccountInfo(Object obj) {
        String result = (String) obj;
        try {
            JSONObject response = new JSONObject(result);
            String successCode = response.getString(CommitMessage.M_SUCCESS);
            if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {
                JSONObject retObj = new JSONObject(
                        response.getString(CommitMessage.M_RETOBJ));
                accountNumber = retObj.getString(accountNumberKey);
                // The raw number is overwritten by its masked form, so only the masked text is
                // kept and shown.
                accountNumber = AccountFormatter.mask(accountNumber);
                accountName = retObj.getString(accountNameKey);
                bankName = retObj.getString(bankNameKey);
                accountNumberText.setText(accountNumber);
                accountNameText.setText(accountName);
            } else {
                Toast.makeText(this,
                  R.string.connect_error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: the success code opens the finish screen, the 1026 error code shows the
     * low-balance toast, and any other code shows the connection-error toast.
     */
    public void handleApplyResult(Object obj) {
        String result = (String) obj;
        Logger.log("---"+result);
        try {
            JSONObject response = new JSONObject(result);
            String successCode = response.getString(CommitMessage.M_SUCCESS);
            if(successCode.equals(CommitMessage.M_SUCCESSCODE)){
                AppManager.getNavigator().openActivity(this,UPointApplyFinishActivity.class);
            }else if(successCode.equals(CommitMessage.M_SUCCESSCODE_ERROR_1026)){
                response.optString(CommitMessage.M_MESSAGE);
                Toast.makeText(this,
                        R.string.cash_blance_not_enough, Toast.LENGTH_SHORT).show();

            }else{
                Toast.makeText(this,
                        R.string.connect_error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgBack:
                finish();
                break;
            case R.id.upointApply_txtQuota:
                AppManager.getNavigator().openActivity(this,UPointCashLimitActivity.class);
                break;
            case R.id.upointApply_btnNext:
                AppManager.getUserPrefs().getString(CommitMessage.M_CAN_BE_MONEY);
                // amount must be at least 100000, below 1000000 and a multiple of 100000
                if(moneyEdit.getText().toString().trim().length()==0){

                    // An empty field gets the same lower-limit prompt as an amount that is too
                    // small.
                    new CashPromptDialog(this,getResources().getString(R.string.cash_out_limit_11)).show();
                }else {
                    long money = Long.parseLong(moneyEdit.getText().toString().trim());
                    // Worked cases: 50000 fails the lower limit, 1000000 or more fails the upper
                    // limit, 250000 leaves a remainder of 50000 and fails the step rule, and
                    // 300000 passes all three.
                    if(money<100000){
                        new CashPromptDialog(this,getResources().getString(R.string.cash_out_limit_11)).show();
                    }else if(money>=1000000){
                        new CashPromptDialog(this,getResources().getString(R.string.cash_out_limit_33)).show();
                    }else if(money%100000>0){
                        new CashPromptDialog(this,getResources().getString(R.string.cash_out_limit_22)).show();
                    }else {
                        // The trimmed text is sent rather than the parsed long, with the currency
                        // fixed as "IDR"; the reply returns as message 86.
                        AppManager.getRequester().requestCashOut(memberId,moneyEdit.getText().toString().trim(),"IDR", handler,86);
                    }
                }


                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_apply_cash);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initViews before the activity is torn down.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getNavigator().setCurrentActivity(this);
    }

    /**
     * UPointApplyFinishActivity broadcasts "apply_cash_finish" from its finish button, and this
     * receiver then closes the cash-out screen.
     */
    class ApplyCashFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("apply_cash_finish")){
                finish();
            }
        }
    }


}
