/*
 * Lets the user set a pay password for the first time or change an existing one. bindViews hides
 * the old-password row when preferences hold no pay password. Save checks the new password and its
 * confirmation. For a first-time set it sends only the new password through the server API;
 * otherwise it also requires the old one, and replies go to the handler given to the constructor.
 * Both forget controls open ForgetPayPasswordActivity and close the dialog.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.activity.ForgetPayPasswordActivity;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.R;

public class PayPasswordDialog extends Dialog implements View.OnClickListener {
    Handler handler;
    private Context context;
    TextView forgetTextView;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    EditText oldPasswordInput;
    Button forgetButton;
    Button saveButton;

    /**
     * Parsed once for the class and used to gray out the forget text when it is tapped.
     */
    private static final int grayColor = Color.parseColor("#ffebebeb");

    public PayPasswordDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        setContentView(R.layout.layout_dialog_pay_password);
        this.handler = handler;
        this.context = context;
        bindViews();
    }

    public void bindViews() {
        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        newPasswordInput = (EditText) findViewById(R.id.newpassword);
        confirmPasswordInput = (EditText) findViewById(R.id.passwordagain);
        saveButton = (Button) findViewById(R.id.paypassword_save);
        forgetButton = (Button) findViewById(R.id.paypassword_forget);
        forgetButton.setOnClickListener(this);
        forgetTextView = (TextView) findViewById(R.id.paypassword_txtForgetPsd);
        forgetTextView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        LinearLayout oldPasswordHint = (LinearLayout) findViewById(R.id.lineoldPassword);
        if (isPayPasswordUnset()) {
            oldPasswordHint.setVisibility(View.GONE);
        } else {
            oldPasswordHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both a missing preference and the literal text "null" count as no pay password.
     */
    public boolean isPayPasswordUnset(){
         String payPassword = AppServices.getPreferences().getString(CommitMessage.M_SECPASSWORD);
        return payPassword==null || "null".equals(payPassword);
    }

    /**
     * Both inputs, once trimmed, must be at least 6 characters and equal, and a toast reports the
     * first rule that fails. Example: "12345"/"12345" gives password_short and "123456"/"123457"
     * gives password_not_same. Any exception returns false.
     */
    public boolean validateInputs(){
            boolean pass = false;
        try {
            String password = null;
            String passwordAgain = null;
            password = newPasswordInput.getText().toString().trim();
            passwordAgain = confirmPasswordInput.getText().toString().trim();

            if(password.length() < 6 || passwordAgain.length() < 6){
                AppServices.getCommonUtils().showToast(R.string.password_short);
            }else  if (!password.equals(passwordAgain)) {
                AppServices.getCommonUtils().showToast(R.string.password_not_same);
            }else {
                pass = true;
            }
        } catch (Exception e1) {
        }
        return pass;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.paypassword_forget:
                intent = new Intent(context, ForgetPayPasswordActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.paypassword_txtForgetPsd:
                forgetTextView.setTextColor(grayColor);
                intent = new Intent(context, ForgetPayPasswordActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.paypassword_save:
                boolean valid = validateInputs();
                // The unset check runs again at click time, so the request matches what is stored
                // at that moment.
                if(valid && isPayPasswordUnset()){
                    AppServices.getServerApi().setPayPassword(handler, newPasswordInput.getText().toString());
                }else if(valid){
                    String oldPassword = oldPasswordInput.getText().toString().trim();
                    // The old password must also be at least 6 characters after trimming before
                    // the change request is sent.
                    if(oldPassword.length() < 6){
                        AppServices.getCommonUtils().showToast(R.string.password_short);
                    }else{
                        AppServices.getServerApi().setPayPassword(handler, oldPasswordInput.getText().toString(), newPasswordInput.getText().toString().trim());
                    }
                }
                break;
        }
    }
}
