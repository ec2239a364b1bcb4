package com.ralletec.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * Asks the user to turn on location. Confirm opens the system location settings; cancel only
 * dismisses.
 */
public class LocationSettingsDialog {
    Context context;
    Handler handler;
    Dialog dialog;
    TextView messageView;
    Button confirmButton;
    Button cancelButton;

    public LocationSettingsDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_who_prompt);
        messageView = (TextView) dialog.findViewById(R.id.connect_context);
        messageView.setText(R.string.location_settings_prompt);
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
                openLocationSettings();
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
     * The context may be the application context, so the settings screen starts in a new task.
     */
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
