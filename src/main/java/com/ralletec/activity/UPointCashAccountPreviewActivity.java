/*
 * Read-only view of the saved bank account, with a button that opens the editable form in
 * UPointCashAccountActivity. onResume sends a fresh account-info request with reply code 81 each
 * time the screen comes to the front. The handler passes the reply to handleAccountInfo, which
 * shows the bank, the holder name and the masked account number. Because the next button does not
 * finish this screen, returning from the form runs onResume again and reloads the saved values.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.format.AccountFormatter;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UPointCashAccountPreviewActivity extends Activity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleText, bankText, nameText, numberText;
    private Button nextButton;

    String bankNameKey = "bankName";
    String accountNumberKey = "accountNumber";
    String accountNameKey = "accountName";
    /**
     * After handleAccountInfo, accountNumber holds only the masked form.
     */
    String accountNumber, bankName, accountName;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                // 81 is the reply code passed to requestAccountInfo in onResume.
                case 81:
                    handleAccountInfo(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_cash_account);
        backImage.setOnClickListener(this);

        bankText = (TextView) findViewById(R.id.upointAccount_txtBank);
        nameText = (TextView) findViewById(R.id.upointAccount_editName);
        numberText = (TextView) findViewById(R.id.upointAccount_editNumber);

        nextButton = (Button) findViewById(R.id.upointAccount_btnNext);
        nextButton.setOnClickListener(this);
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
                // The raw number is replaced by its masked form and only that is shown.
                accountNumber = AccountFormatter.mask(accountNumber);
                accountName = retObj.getString(accountNameKey);
                bankName = retObj.getString(bankNameKey);
                if(accountNumber!= null){
                    bankText.setText(bankName);
                    nameText.setText(accountName);
                    numberText.setText(accountNumber);
                }

            } else {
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
            case R.id.upointAccount_btnNext:

                // This screen stays on the back stack, so returning from the form triggers
                // onResume and a fresh request.
                startActivity(new Intent(UPointCashAccountPreviewActivity.this,UPointCashAccountActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_cash_account_preview);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getNavigator().setCurrentActivity(this);

        // The request is in onResume rather than onCreate so the view reloads after edits made in
        // the form.
        String memberID = AppManager.getUserPrefs().getString(CommitMessage.M_MID);
        AppManager.getRequester().requestAccountInfo(memberID, handler, 81);
    }
}
