package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * A confirm / cancel sheet on layout_dialog_who_prompt, spanning the screen as DisconnectPromptDialog
 * does. Confirm dismisses it and runs onConfirm(); cancel only dismisses.
 */
public abstract class PromptDialog {
    protected Context context;
    Dialog dialog;

    public PromptDialog(Context context, int message) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_who_prompt);
        ((TextView) dialog.findViewById(R.id.connect_context)).setText(message);

        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        ((Button) dialog.findViewById(R.id.disconnect_btnConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm();
            }
        });
        ((Button) dialog.findViewById(R.id.disconnect_btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected abstract void onConfirm();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
