package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

/**
 * Shown when the gift bag is tapped without a Wi-Fi connection: the gift opens only on Wi-Fi.
 * Confirm asks the server for the shared Wi-Fi nearby; the reply reaches the handler as 52.
 */
public class NearbyWifiDialog {
    Context context;
    Handler handler;
    Dialog dialog;
    TextView messageView;
    Button confirmButton;
    Button cancelButton;

    public NearbyWifiDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_who_prompt);
        messageView = (TextView) dialog.findViewById(R.id.connect_context);
        messageView.setText(R.string.nearby_wifi_prompt);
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
                dismiss();
                AppManager.getApi().getNearWifi(NearbyWifiDialog.this.handler, 52);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
