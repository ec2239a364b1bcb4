/*
 * A notice dialog whose single button closes it and then opens MyCardActivity with the
 * constructor's context.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralletec.activity.MyCardActivity;
import com.ralletec.utils.AppServices;
import com.ralletec.wifishareV2.R;

public class NoticeDialog {
    Context context;
    Dialog dialog;
    TextView noticeButton;

    public NoticeDialog(final Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_nitice);

        noticeButton = (TextView) dialog.findViewById(R.id.noticeDialog_btn);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the activity is opened.
                dialog.dismiss();
                AppServices.getCommonUtils().openActivity(context, MyCardActivity.class);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
