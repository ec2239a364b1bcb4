/*
 * Shows a notice dialog that reports code 51 to the given handler whenever the user closes it.
 * Both buttons send 51 and then dismiss. Back or outside-touch cancelling sends 51 through the
 * cancel listener, and since dismiss() does not call that listener, each of these paths sends the
 * code once. Calling dismiss() from outside sends nothing.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

public class RedAlertDialog implements View.OnClickListener {
    Handler handler;
    Context context;
    Button iKnowButton;
    Button cancelButton;
    Dialog dialog;

    public RedAlertDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        dialog = new Dialog(context,R.style.ActionSheetDialogStyle);
        //将属性设置给窗体
        Window dialogwindow = dialog.getWindow();
        // A new LayoutParams with a y offset of -100 replaces the window's attributes before the
        // content is set.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.y=-100;//设置Dialog距离底部的距离
        dialogwindow.setAttributes(lp);
        dialog.setContentView(R.layout.layout_dialog_red);
        iKnowButton = (Button) dialog.findViewById(R.id.iknow);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        iKnowButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Covers closing without a button. The button paths call dismiss(), which does not run
        // this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MessageSender.send(RedAlertDialog.this.handler, 51, null);
            }
        });
    }
    public void show(){
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iknow:
                // Both buttons act the same: they send 51 first, then close.
                MessageSender.send(handler, 51, null);
                dismiss();
                break;
            case R.id.cancel:
                MessageSender.send(handler, 51, null);
                dismiss();
                break;
        }
    }
}
