/*
 * Presents a gift offer whose dialog background depends on the app language. A tap on the open
 * button, the outer layout or the background sends the same bonus request with code 50 and closes
 * the dialog. The cancel button, and any cancel by back key or outside touch, posts code 51 to the
 * handler instead. Since dismiss() does not run the cancel listener, each closing path sends
 * exactly one of the two codes.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

public class OpenGiftDialog implements View.OnClickListener {
    Handler handler;
    Context context;
    Button openButton;
    Button cancelButton;
    Dialog dialog;
    RelativeLayout backgroundLayout;
    String bonusId;
    String bonusToken;
    LinearLayout globalLayout;

    public OpenGiftDialog(Context context, Handler handler, String bonusId, String bonusToken) {
        this.context = context;
        this.handler = handler;
        this.bonusId = bonusId;
        this.bonusToken = bonusToken;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        //将属性设置给窗体
        Window dialogwindow = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.y = -100;//设置Dialog距离底部的距离
        dialogwindow.setAttributes(lp);
        dialog.setContentView(R.layout.layout_dialog_open_gift);
        backgroundLayout = (RelativeLayout) dialog.findViewById(R.id.gift_open_bg);
        globalLayout = (LinearLayout) dialog.findViewById(R.id.global_layout);
        // This is a substring test, not an equality check: any language string containing "in"
        // gets the gift_in image.
        if (AppManager.getUtils().getLanguage().contains("in")) {
            globalLayout.setBackgroundResource(R.drawable.gift_in);
        } else {
            globalLayout.setBackgroundResource(R.drawable.gift_eng);
        }

        openButton = (Button) dialog.findViewById(R.id.open);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        openButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        globalLayout.setOnClickListener(this);
        // Fires only when the dialog is cancelled (back key or outside touch), not on the
        // dismiss() calls in onClick. That is why the cancel button sends code 51 itself.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.log("gift oncancel");
                MessageSender.send(OpenGiftDialog.this.handler, 51, null);
            }
        });
        backgroundLayout.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Like the other open paths, this closes the dialog after sending the request.
                AppManager.getHttpAccessor().BonusFailConnect(handler, bonusId, bonusToken, 50);
                dismiss();
                break;
            case R.id.cancel:
                // Sends the decline code before closing. The dismiss that follows does not trigger
                // the cancel listener, so 51 is sent once.
                MessageSender.send(handler, 51, null);
                dismiss();
                break;
            case R.id.global_layout:
                // Tapping the outer layout counts as opening: it sends the same request as the
                // open button.
                AppManager.getHttpAccessor().BonusFailConnect(handler, bonusId, bonusToken, 50);
                dismiss();
                break;
            case R.id.gift_open_bg:
                // The background also counts as an open tap and sends the bonus request with code
                // 50.
                AppManager.getHttpAccessor().BonusFailConnect(handler, bonusId, bonusToken, 50);
                dismiss();
                break;
        }
    }
}
