/*
 * Tells the user the result of opening a gift and offers a jump to the matching page. The caller
 * sets the text, optionally the button label, and the result type, then calls show. On open the
 * dialog closes and routes by resultType to the points, online time or data volume page. A type
 * that matches none of the three constants, including the default 0 if never set, just closes the
 * dialog.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.activity.DataVolumeActivity;
import com.ralletec.activity.MyPointsActivity;
import com.ralletec.activity.OnlineTimeActivity;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class GiftResultDialog implements View.OnClickListener {
    Context context;
    Button openButton;
    Button cancelButton;
    Dialog dialog;
    TextView resultText;
    int resultType;

    public GiftResultDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        //将属性设置给窗体
        Window dialogwindow = dialog.getWindow();
        // A fresh LayoutParams replaces the window's attributes instead of editing the existing
        // ones. The negative y offset moves the dialog's position.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.y = -100;//设置Dialog距离底部的距离
        dialogwindow.setAttributes(lp);
        dialog.setContentView(R.layout.layout_dialog_open_gift_ret);
        openButton = (Button) dialog.findViewById(R.id.open);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        resultText = (TextView) dialog.findViewById(R.id.retcontext);
        openButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


    }

    public void show() {
        dialog.show();
    }

    /**
     * Must be set before the user taps open, because onClick reads it at tap time.
     */
    public void setResultType(int type) {
        this.resultType = type;
    }

    /**
     * The null guard skips the update if the layout has no result text view.
     */
    public void setResultText(String str) {
        if (this.resultText != null) {
            resultText.setText(str);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOpenButtonText(int rid) {
        if (openButton != null) {
            openButton.setText(rid);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // The dialog closes first, then at most one activity is opened, using the
                // constructor's context.
                dismiss();
                // 判断跳哪里
                if (resultType == AppConstants.bonusTypePoints) {
                    AppManager.getUtils().openActivity(context, MyPointsActivity.class);
                } else if (resultType == AppConstants.bonusTypeTime) {
                    AppManager.getUtils().openActivity(context, OnlineTimeActivity.class);
                } else if (resultType == AppConstants.bonusTypeData) {
                    AppManager.getUtils().openActivity(context, DataVolumeActivity.class);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
