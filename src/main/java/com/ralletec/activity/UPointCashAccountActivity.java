/*
 * Form for the bank, holder name and account number used for cash-out. initViews starts the next
 * button as not clickable and attaches input watchers. It also asks for the saved account with
 * reply code 81 so the form is pre-filled, and registers a receiver for "apply_goto_cash". The
 * bank row opens UPointCashChooseBankActivity for result 223, which fills in the bank text. The
 * next button hands the form values and the handler to a BankNoticeDialog. When message 82
 * arrives, the dialog is dismissed and handleSubmitResult runs, and on success it opens
 * UPointAccountSucActivity. That screen's broadcast then closes this one.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.format.AccountFormatter;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.BankNoticeDialog;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MoneyInputWatcher;
import com.ralletec.wifishareV2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UPointCashAccountActivity extends Activity implements View.OnClickListener{

    private ImageView backImage;
    private TextView titleText, bankText;
    private EditText nameEdit, numberEdit;
    private Button nextButton;
    private LinearLayout bankLayout;

    boolean enabled = true;
    /**
     * Field names read from the retObj of the account-info reply.
     */
    String bankNameKey = "bankName";
    String accountNumberKey = "accountNumber";
    String accountNameKey = "accountName";
    /**
     * accountNumber keeps the unmasked number from the server so that onClick can tell whether the
     * user changed the masked text.
     */
    String bankName, accountNumber, accountName;
    GotoCashReceiver gotoCashReceiver;
    /**
     * Set on each next-button click; case 82 in the handler dismisses it, so 82 is handled only
     * after a click has created it.
     */
    BankNoticeDialog submitter;

    Handler handler = new Handler(){
        @Override
                public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 81:
                    handleAccountInfo(msg.obj);
                    break;
                case 82:
                    submitter.dismiss();
                    handleSubmitResult(msg.obj);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Trims the text so values with only spaces count as empty.
     */
    private String readText(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_cash_account);
        backImage.setOnClickListener(this);

        bankText = (TextView) findViewById(R.id.upointAccount_txtBank);
        nameEdit = (EditText) findViewById(R.id.upointAccount_editName);
        numberEdit = (EditText) findViewById(R.id.upointAccount_editNumber);

        nextButton = (Button) findViewById(R.id.upointAccount_btnNext);
        nextButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call has to come after it for the
        // button to start out not clickable.
        nextButton.setClickable(false);

        // Each of the three inputs gets its own watcher over the same four views, so an edit in
        // any field reaches one.
        bankText.addTextChangedListener(MoneyInputWatcher.create(bankText, nameEdit, numberEdit, nextButton));
        nameEdit.addTextChangedListener(MoneyInputWatcher.create(bankText, nameEdit, numberEdit, nextButton));
        numberEdit.addTextChangedListener(MoneyInputWatcher.create(bankText, nameEdit, numberEdit, nextButton));



        bankLayout = (LinearLayout) findViewById(R.id.upointAccount_linearBank);
        bankLayout.setOnClickListener(this);

        String memberID = AppManager.getUserPrefs().getString(CommitMessage.M_MID);
        // The reply arrives as message 81 and pre-fills the form from the saved account.
        AppManager.getRequester().requestAccountInfo(memberID, handler, 81);

        gotoCashReceiver = new GotoCashReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("apply_goto_cash");
        // Paired with the unregister in onDestroy.
        registerReceiver(gotoCashReceiver,intentFilter);
    }

    private void handleSubmitResult(Object obj) {
        String result = (String) obj;
        Logger.log("----" + result);
        try {
            JSONObject response = new JSONObject(result);
            String successCode = response.getString(CommitMessage.M_SUCCESS);
            if(successCode.equals(CommitMessage.M_SUCCESSCODE)){
                // On success, the preference flag is set before the confirmation screen opens; any
                // other code and any parse error leave the form as it is and show nothing.
                AppManager.getUserPrefs().putBoolean(CommitMessage.M_HAVE_BANK_MSG,true);

               startActivity(new Intent(UPointCashAccountActivity.this,UPointAccountSucActivity.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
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
                // Only the masked form goes into the number field, while the field accountNumber
                // keeps the raw value for the comparison in onClick.
                String maskedNumber = AccountFormatter.mask(accountNumber);
                accountName = retObj.getString(accountNameKey);
                bankName = retObj.getString(bankNameKey);
                // The three views are filled only inside this check.
                if(accountNumber!= null){
                    bankText.setText(bankName);
                    nameEdit.setText(accountName);
                    numberEdit.setText(maskedNumber);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 223, the code used by the bank row, changes the bank
        // text.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 223:
                    // This local bankName hides the field, so only the text view changes and the
                    // field keeps the server value.
                    String bankName = data.getStringExtra("bankName");
                    bankText.setText(bankName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgBack:
                finish();
                break;
            case R.id.upointAccount_linearBank:
                startActivityForResult(new Intent(UPointCashAccountActivity.this,UPointCashChooseBankActivity.class), 223);
                break;
            case R.id.upointAccount_btnNext:
                String number = readText(numberEdit);
                // If the number field still shows exactly the masked saved number, the user did
                // not edit it, so the real number is sent instead of the mask; any edit sends the
                // typed text.
                if (accountNumber != null && number.equals(AccountFormatter.mask(accountNumber))) {
                    number = accountNumber;
                }
                // The dialog gets the handler; a message 82 on that handler dismisses the dialog
                // and passes its result to handleSubmitResult.
                submitter = new BankNoticeDialog(UPointCashAccountActivity.this, bankText.getText().toString(),readText(nameEdit),number, handler);
                submitter.show();

                break;
            default:
                break;
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_cash_account);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initViews.
        unregisterReceiver(gotoCashReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getNavigator().setCurrentActivity(this);

    }

    /**
     * UPointAccountSucActivity broadcasts "apply_goto_cash" from its finish button, and this
     * receiver then closes the form.
     */
    class GotoCashReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("apply_goto_cash")){
                finish();
            }
        }
    }
}
