/*
 * Shows a seven-day sign-in track inflated from a layout into this LinearLayout. createView sets
 * the starting state: day 1 marked done, days 2–7 not done, and all dividers white.
 * setSignProgress then marks days 2 through the given day as done. Days 3 and 7 use the big icon
 * variants and the others use the small ones.
 */
package com.ralletec.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class SevenSignProgress extends LinearLayout {

    private static final int COLOR_DEFAULT = Color.parseColor("#ffffff");
    /**
     * Both colors are parsed once, when the class loads; signed dividers use the second color.
     */
    private static final int COLOR_SIGNED = Color.parseColor("#ebefda");

    private TextView dayLabel1;
    private View divider2, divider3, divider4, divider5, divider6, divider7;
    private ImageView signIcon1, signIcon2, signIcon3, signIcon4, signIcon5, signIcon6, signIcon7;

    /**
     * Only this two-argument constructor exists, so the view is created by layout inflation.
     */
    public SevenSignProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addView(createView());
    }

    private ViewGroup createView() {
        // Inflated with attachToRoot false and then added explicitly, so the inflated group
        // becomes the single child.
        ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.layout_seven_days_sign, this, false);

        // 天文字
        dayLabel1 = (TextView) group.findViewById(R.id.seven_txtDay1);
        String day1Title = getResources().getString(R.string.user_birthday_day);
        dayLabel1.setText("1");

        signIcon1 = (ImageView) group.findViewById(R.id.seven_img1);
        signIcon2 = (ImageView) group.findViewById(R.id.seven_img2);
        signIcon3 = (ImageView) group.findViewById(R.id.seven_img3);
        signIcon4 = (ImageView) group.findViewById(R.id.seven_img4);
        signIcon5 = (ImageView) group.findViewById(R.id.seven_img5);
        signIcon6 = (ImageView) group.findViewById(R.id.seven_img6);
        signIcon7 = (ImageView) group.findViewById(R.id.seven_img7);

        divider2 = group.findViewById(R.id.seven_v2);
        divider3 = group.findViewById(R.id.seven_v3);
        divider4 = group.findViewById(R.id.seven_v4);
        divider5 = group.findViewById(R.id.seven_v5);
        divider6 = group.findViewById(R.id.seven_v6);
        divider7 = group.findViewById(R.id.seven_v7);


        // The starting state has only day 1 marked done. Days 3 and 7 get the big undone icon and
        // the rest the small one.
        signIcon1.setImageResource(R.drawable.icon_7_check_small_ok);
        signIcon2.setImageResource(R.drawable.icon_7_check_small_no);
        signIcon3.setImageResource(R.drawable.icon_7_check_big_no);
        signIcon4.setImageResource(R.drawable.icon_7_check_small_no);
        signIcon5.setImageResource(R.drawable.icon_7_check_small_no);
        signIcon6.setImageResource(R.drawable.icon_7_check_small_no);
        signIcon7.setImageResource(R.drawable.icon_7_check_big_no);

        divider2.setBackgroundColor(COLOR_DEFAULT);
        divider3.setBackgroundColor(COLOR_DEFAULT);
        divider4.setBackgroundColor(COLOR_DEFAULT);
        divider5.setBackgroundColor(COLOR_DEFAULT);
        divider6.setBackgroundColor(COLOR_DEFAULT);
        divider7.setBackgroundColor(COLOR_DEFAULT);

        return group;
    }

    /**
     * 设置进度
     */
    public void setSignProgress(int day) {
        // Only values 2 to 7 change anything: each case marks dividers and icons 2 up to day,
        // while 0, 1 and values above 7 fall through with no effect. For example, day 4 colors
        // dividers 2–4, sets icons 2 and 4 to small done and icon 3 to big done, and leaves days
        // 5–7 as they were. No case resets anything, so calling 5 and then 3 leaves days 4 and 5
        // still marked.
        switch (day) {
            case 2:
                divider2.setBackgroundColor(COLOR_SIGNED);

                signIcon2.setImageResource(R.drawable.icon_7_check_small_ok);
                break;
            case 3:
                divider2.setBackgroundColor(COLOR_SIGNED);
                divider3.setBackgroundColor(COLOR_SIGNED);

                signIcon2.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon3.setImageResource(R.drawable.icon_7_check_big_ok);
                break;
            case 4:
                divider2.setBackgroundColor(COLOR_SIGNED);
                divider3.setBackgroundColor(COLOR_SIGNED);
                divider4.setBackgroundColor(COLOR_SIGNED);

                signIcon2.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon3.setImageResource(R.drawable.icon_7_check_big_ok);
                signIcon4.setImageResource(R.drawable.icon_7_check_small_ok);
                break;
            case 5:
                divider2.setBackgroundColor(COLOR_SIGNED);
                divider3.setBackgroundColor(COLOR_SIGNED);
                divider4.setBackgroundColor(COLOR_SIGNED);
                divider5.setBackgroundColor(COLOR_SIGNED);

                signIcon2.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon3.setImageResource(R.drawable.icon_7_check_big_ok);
                signIcon4.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon5.setImageResource(R.drawable.icon_7_check_small_ok);
                break;
            case 6:
                divider2.setBackgroundColor(COLOR_SIGNED);
                divider3.setBackgroundColor(COLOR_SIGNED);
                divider4.setBackgroundColor(COLOR_SIGNED);
                divider5.setBackgroundColor(COLOR_SIGNED);
                divider6.setBackgroundColor(COLOR_SIGNED);

                signIcon2.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon3.setImageResource(R.drawable.icon_7_check_big_ok);
                signIcon4.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon5.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon6.setImageResource(R.drawable.icon_7_check_small_ok);
                break;
            case 7:
                divider2.setBackgroundColor(COLOR_SIGNED);
                divider3.setBackgroundColor(COLOR_SIGNED);
                divider4.setBackgroundColor(COLOR_SIGNED);
                divider5.setBackgroundColor(COLOR_SIGNED);
                divider6.setBackgroundColor(COLOR_SIGNED);
                divider7.setBackgroundColor(COLOR_SIGNED);

                signIcon2.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon3.setImageResource(R.drawable.icon_7_check_big_ok);
                signIcon4.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon5.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon6.setImageResource(R.drawable.icon_7_check_small_ok);
                signIcon7.setImageResource(R.drawable.icon_7_check_big_ok);
                break;
        }
    }
}
