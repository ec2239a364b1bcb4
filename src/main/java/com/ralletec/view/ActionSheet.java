/*
 * Builds a bottom-anchored, full-width dialog that lists text rows and calls a listener when one
 * is tapped. Calls must come in order: addItem may come at any time, but build() must run before
 * setCancelable, setCanceledOnTouchOutside or show(), because those use the dialog and views that
 * build() creates. Items are only stored until show() clears contentLayout and addItems turns each
 * one into a styled TextView. Tapping a row or the cancel view dismisses the dialog.
 */
package com.ralletec.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {
    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout contentLayout;
    private TextView titleView, cancelView;
    private ScrollView scrollView;
    /**
     * Rows in insertion order; stays null until the first addItem call, and addItems treats null
     * the same as an empty list.
     */
    private List<ActionSheetItem> items;
    /**
     * Chooses the background set in addItems: when true, the last row takes the bottom shape and
     * no row takes the top shape.
     */
    private boolean hasCancelButton = false;

    /**
     * Keeps the default display so build can match the sheet to its width and addItems can cap the
     * list at half its height.
     */
    public ActionSheet(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Turns each stored item into a TextView row in contentLayout, using the scrollView,
     * contentLayout and dialog that build created.
     */
    private void addItems() {
        if (items != null && items.size() > 0) {
            int counts = items.size();

            // Seven or more rows cap the scroll area at half the display height, so on a 1920 px
            // tall display the list is 960 px high and scrolls.
            if (counts >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                        .getLayoutParams();
                params.height = display.getHeight() / 2;
                scrollView.setLayoutParams(params);
            }

            // The loop index starts at 1, so listeners receive 1-based positions: with three
            // items, tapping the second calls onItemClick(2).
            for (int i = 1; i <= counts; i++) {
                ActionSheetItem item = items.get(i - 1);
                final int itemIndex = i;
                final int stringId = item.text;
                final ActionSheetColor color = item.color;
                final OnSheetItemClickListener listener = item.listener;

                TextView textView = new TextView(context);
                textView.setText(stringId);
                textView.setTextSize(18);
                textView.setGravity(Gravity.CENTER);

                // The background depends on row position. A lone row gets the single shape, or the
                // bottom shape when hasCancelButton is set. Otherwise the first row is top, the
                // last is bottom and the rest are middle.
                if (counts == 1) {
                    if (hasCancelButton) {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                    }
                } else {
                    if (hasCancelButton) {
                        if (i >= 1 && i < counts) {
                            textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        } else {
                            textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                        }
                    } else {
                        if (i == 1) {
                            textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                        } else if (i < counts) {
                            textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        } else {
                            textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                        }
                    }
                }

                // A null color falls back to Blue, and the hex string is parsed by
                // Color.parseColor for every row.
                if (color == null) {
                    textView.setTextColor(Color.parseColor(ActionSheetColor.Blue.getColorHex()));
                } else {
                    textView.setTextColor(Color.parseColor(color.getColorHex()));
                }

                // 获取px
                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 45 dp to pixels, rounding with +0.5 before the cast: at density 1.5,
                // 67.5 + 0.5 gives 68 px, and at density 2.0 it gives 90 px.
                int height = (int) (45 * scale + 0.5f);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                textView.setLayoutParams(params);
                // 全部定义完成后，添加到contentLayout
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it sees the dialog still showing.
                        listener.onItemClick(itemIndex);
                        dialog.dismiss();
                    }
                });

                contentLayout.addView(textView);
            }
        }
    }

    /**
     * Inflates the sheet layout, wires the cancel view to dismiss, and creates the dialog; this
     * must run before any method that touches dialog or the views.
     */
    public ActionSheet build() {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
        view.setMinimumWidth(display.getWidth());

        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        cancelView = (TextView)view.findViewById(R.id.txt_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // Left|bottom gravity with zero x and y offsets pins the window to the bottom-left corner,
        // and the minimum width set above stretches it across the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Only records the item, so rows can be added before or after build; they take effect at the
     * next show().
     */
    public ActionSheet addItem(int text, ActionSheetColor color, OnSheetItemClickListener listener) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(new ActionSheetItem(text, color, listener));
        return this;
    }

    /**
     * Calling this before build() would dereference a null dialog.
     */
    public ActionSheet setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 显示ActionSheet
     */
    public void show() {
        // Clearing first keeps repeated show() calls from stacking duplicate rows.
        contentLayout.removeAllViews();
        addItems();
        dialog.show();
    }

    /**
     * ActionSheet的Item点击事件接口
     */
    public interface OnSheetItemClickListener {
        void onItemClick(int which);
    }

    public class ActionSheetItem {
        ActionSheetColor color;
        OnSheetItemClickListener listener;
        int text;

        public ActionSheetItem(int text, ActionSheetColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    public static enum ActionSheetColor {
        Blue("#037BFF"),
        Red("#FD4A2E"),
        Dark("#2d2d2d"),
        White("#ffffff"),
        Orange("#ffbd30");

        private String colorHex;

        ActionSheetColor(String colorHex) {
            this.colorHex = colorHex;
        }

        public String getColorHex() {
            return colorHex;
        }
    }
}
