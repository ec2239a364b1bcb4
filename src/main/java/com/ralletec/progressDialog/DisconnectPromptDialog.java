/*
 * Shows a full-width dialog asking the user to reconnect to the ssid given at construction.
 * Confirm disconnects the current Wi-Fi, asks the helper to connect to that ssid and then closes
 * the dialog; cancel only closes it. Message 15 goes to the AppServices handler only when the
 * connect call returns true.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.utils.AppServices;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

public class DisconnectPromptDialog {
    Context context;
    Dialog dialog;
    TextView messageView;
    Button confirmButton;
    Button cancelButton;

    public DisconnectPromptDialog(Context context, final String ssid) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_who_prompt);
        messageView = (TextView) dialog.findViewById(R.id.connect_context);
        messageView.setText(R.string.network_reconnect);
        confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
        cancelButton = (Button) dialog.findViewById(R.id.disconnect_btnCancel);

        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Sets the dialog window to the width of the default display, so the sheet spans the
        // screen.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectWifi(ssid);
                hide();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Disconnects first, then connects to the given ssid; the caller hears about it through
     * message 15 only on a true result.
     */
    public void disconnectWifi(String ssid) {
        AppServices.getWifiHelper().disconnect(AppServices.getContext());
        boolean ret = AppServices.getWifiHelper().connectToSsid(ssid, AppServices.getContext());
        if (ret) {
            MessageSender.send(AppServices.getHandler(), 15, "");
        }
    }

    public void hide() {
        dialog.dismiss();
    }
}
