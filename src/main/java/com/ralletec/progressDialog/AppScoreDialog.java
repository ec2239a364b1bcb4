/*
 * Shows a full-width rating prompt whose single dialog is reused for two screens. The constructor
 * only inflates the layout and finds the views; it attaches no click listeners. Call
 * showLovePrompt or showSuggestionPrompt before the buttons do anything. showLovePrompt's cancel
 * button calls showSuggestionPrompt, which rewrites the same text, star row and listeners in place
 * while the dialog stays on screen. The confirm paths end either in the app market or in
 * MyQuestionActivity.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.activity.MyQuestionActivity;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

public class AppScoreDialog {
    Dialog dialog;
    Context context;
    LinearLayout starLayout;
    Button confirmButton;
    TextView contentView;
    Button cancelButton;
    Boolean visible = true;

    public AppScoreDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.layout_dialog_appscore);
        confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
        cancelButton = (Button) dialog.findViewById(R.id.disconnect_btnCancel);
        starLayout = (LinearLayout) dialog.findViewById(R.id.disconnect_linearStar);
        // The window's current attributes are read, widened to the default display's pixel width
        // and written back, so the dialog spans the whole screen width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);
        contentView = (TextView) dialog.findViewById(R.id.content);
    }

    /**
     * First screen: shows the star row and sets the love/not-love texts. It replaces any listeners
     * set by an earlier call on these same buttons.
     */
    public void showLovePrompt() {
        starLayout.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.not_love_app);
        confirmButton.setText(R.string.love_app);
        contentView.setText(R.string.love_wifishare);
        // Does not dismiss: the suggestion screen takes over the still-visible dialog by
        // overwriting its texts and listeners.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuggestionPrompt();
            }
        });
        contentView = (TextView) dialog.findViewById(R.id.content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the analytics event is sent and the market is
                // opened.
                dialog.dismiss();
                Logger.log("gotogooleplay too");
                AppManager.trackEvent("Analytics", "Rate_Us", "Analytics");
                AppManager.getUtils().openMarket();
            }
        });
    }

    /**
     * Second screen: hides the star row. The cancel button now only closes the dialog, and confirm
     * leads to the question page.
     */
    public void showSuggestionPrompt() {
        starLayout.setVisibility(View.GONE);
        cancelButton.setText(R.string.do_not);
        confirmButton.setText(R.string.i_do);
        contentView.setText(R.string.some_suggest);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the network check, so without a network the dialog is
                // already gone and only the toast remains.
                dialog.dismiss();
                // Jump to the page
                if (!AppManager.getCommonUtils().isNetworkAvailable(AppManager.getAppContext())) {
                    Toast.makeText(AppManager.getAppContext(), R.string.check_network, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Uses the context stored by the constructor, not the application context used for
                // the toast.
                AppManager.getUtils().openActivity(context, MyQuestionActivity.class);
            }
        });

    }

    public void show() {
        dialog.show();
    }

}
