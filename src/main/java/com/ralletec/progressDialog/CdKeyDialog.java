/*
 * Shows a full-width dialog where the user types a code and sends it. The trimmed input goes to
 * the HTTP accessor together with the handler passed to the constructor, so the reply arrives
 * through that handler, not through this class. showError and showResult update the same open
 * dialog afterwards. showResult switches it to a one-message view whose confirm button only closes
 * it.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class CdKeyDialog {
    Dialog dialog;
    Context context;
    TextView cdKeyResult;
    EditText cdKeyInput;
    TextView inviteMessage;
    Button confirmButton;
    Button cancelButton;
    Handler handler;

    public CdKeyDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_cd_key);
        cdKeyInput = (EditText) dialog.findViewById(R.id.whoInvitedMe_edit);
        confirmButton = (Button) dialog.findViewById(R.id.whoInvitedMe_btn);
        cancelButton = (Button) dialog.findViewById(R.id.whoInvitedMe_btnCancel);
        inviteMessage = (TextView) dialog.findViewById(R.id.invite_message);
        cdKeyResult = (TextView) dialog.findViewById(R.id.cd_key_ret);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);
        // Confirm trims the input, so input of only spaces counts as empty, and sends it only when
        // validation passes. Each valid tap sends another request.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = cdKeyInput.getText().toString().trim();
                if (isValidInput(code)) {
                    // The request carries the constructor's handler and the code 49 for routing
                    // the reply.
                    AppManager.getHttpAccessor().sendCdKey(CdKeyDialog.this.handler, code, 49);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Rejects an empty string with a toast and returns false. A non-empty code is accepted
     * unchanged, with no format check.
     */
    private boolean isValidInput(String cdKey) {
        if (cdKey == null || cdKey.length() == 0) {
            AppManager.getUtils().showToast(R.string.input_pertukanran);
            return false;
        }
        return true;
    }

    public void show() {
        dialog.show();
    }

    // Shows the message in red
    public void showError(int resId) {
        // The null guard skips the update if the layout lacks this view. The input stays visible,
        // so the user can correct it and confirm again.
        if (inviteMessage != null) {
            inviteMessage.setTextColor(context.getResources().getColor(R.color.red));
            inviteMessage.setText(resId);
        }
    }

    /**
     * 成功后提示   只有一个对话框
     *
     * @param showMessage
     */
    public void showResult(String showMessage) {
        // Starts a quick login on the main handler before changing any views. It then hides the
        // input and prompt, shows the given message, and rebinds confirm.
        AppManager.getAccountManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
        //更改View
        cdKeyResult.setVisibility(View.VISIBLE);
        inviteMessage.setVisibility(View.GONE);
        cdKeyInput.setVisibility(View.GONE);
        //改变text
        cdKeyResult.setText(showMessage);
        //改变确定按钮内容
        confirmButton.setText(R.string.confirm);
        // Replaces the send listener, so after a result confirm only closes the dialog and cannot
        // resend the code.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
