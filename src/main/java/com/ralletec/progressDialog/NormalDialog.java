/*
 * A full-width message dialog with one confirm button. The text is set from a string resource
 * through setContentText. Confirm runs the optional listener, which is null by default and set
 * through the package-visible field, and then closes the dialog.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class NormalDialog {
    Context context;
    Dialog dialog;
    TextView contentView;
    Button confirmButton;
    ConfirmListener listener;

    /**
     * Called on confirm before the dialog closes.
     */
    public interface ConfirmListener{
        public void onConfirmed();
    }

    public NormalDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_normal);
        contentView = (TextView) dialog.findViewById(R.id.content);
        confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
        WindowManager m1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d1 = m1.getDefaultDisplay();
        WindowManager.LayoutParams p1 = dialog.getWindow().getAttributes();
        // Sets the dialog to the full width of the default display.
        p1.width = d1.getWidth();
        dialog.getWindow().setAttributes(p1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirmed();
                }
                hide();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Takes a string resource id rather than a literal string.
     */
    public void setContentText(int contentResId) {
        contentView.setText(contentResId);
    }

    public void hide() {
        dialog.dismiss();
    }
}
