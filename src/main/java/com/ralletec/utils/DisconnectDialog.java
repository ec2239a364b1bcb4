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
 * Asks whether to disconnect from the current Wi-Fi. Confirm calls the callback, then dismisses;
 * cancel only dismisses.
 */
public class DisconnectDialog {
    Context context;
    Dialog dialog;
    TextView messageView;
    Button confirmButton;
    Button cancelButton;
    DisconnectCallback callback;

    public interface DisconnectCallback {
        public void onConfirm();
    }

    public DisconnectDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_who_prompt);
        messageView = (TextView) dialog.findViewById(R.id.connect_context);
        messageView.setText(R.string.disconnect_wifi_prompt);
        confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
        cancelButton = (Button) dialog.findViewById(R.id.disconnect_btnCancel);

        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCallback(DisconnectCallback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
