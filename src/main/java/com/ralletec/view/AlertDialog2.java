/*
 * Shows a dialog as wide as the screen, with an optional custom content view and up to two
 * buttons. build() must be called first, because every setter writes to views that it inflates.
 * The setters only raise flags and attach click handlers, and show() runs updateButtons to turn
 * those flags into visibility just before displaying. Each button handler runs the caller's
 * listener and then dismisses the dialog.
 */
package com.ralletec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralletec.wifishareV2.R;

public class AlertDialog2 {
    private Context context;
    private Dialog dialog;
    private Display display;
    private RelativeLayout positiveButton;
    private Button negativeButton;
    private LinearLayout contentGroup;//内容group
    private ImageView bottomMargin;
    private LinearLayout root;
    /**
     * Flags are set by the setters and read only by updateButtons, so changes take effect at the
     * next show().
     */
    private boolean showTitle = false;

    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean hasCustomView = false;

    public AlertDialog2(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * The wrapped listener runs before dismiss.
     */
    public AlertDialog2 setPositiveButton(int text, final View.OnClickListener listener) {

        showPosBtn = true;
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    public AlertDialog2 setNegativeButton(int text, final View.OnClickListener listener) {

        showNegBtn = true;
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * 设置正文布局
     */
    public AlertDialog2 setContentView(View view) {
        hasCustomView = true;
        if (view == null) {
            hasCustomView = false;
        } else {
            contentGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return this;
    }

    /**
     * 设置Button按钮的状态
     */
    private void updateButtons() {
        // 正文设置显示与隐藏
        if (hasCustomView) {
            // With custom content shown, the bottom spacer image is hidden.
            contentGroup.setVisibility(View.VISIBLE);
            bottomMargin.setVisibility(View.GONE);
        }

        // If neither button was set, the positive button is still shown with a handler that only
        // dismisses, so the dialog always has a way to close.
        if (!showPosBtn && !showNegBtn) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (showPosBtn && showNegBtn) {
            positiveButton.setVisibility(View.VISIBLE);

            negativeButton.setVisibility(View.VISIBLE);
        }
        if (showPosBtn && !showNegBtn) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && showNegBtn) {
            negativeButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 构建对话框
     */
    public AlertDialog2 build() {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);

        root = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        contentGroup = (LinearLayout) view.findViewById(R.id.dialog_Group);
        contentGroup.setVisibility(View.GONE);

        bottomMargin = (ImageView) view.findViewById(R.id.dialog_marBottom);

        positiveButton = (RelativeLayout) view.findViewById(R.id.btn_pos);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setAttributes(wl);

        dialog.setContentView(view);
        // 宽度与屏幕相同
        root.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        );

        return this;
    }

    public void show() {
        updateButtons();
        dialog.show();
    }

}
