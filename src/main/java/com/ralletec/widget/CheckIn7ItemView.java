/*
 * A compound view for one day of a check-in row. The constructor inflates layout_check_in_activity
 * without attaching it, keeps references to the point, medal and day texts and the medal
 * container, and then adds the inflated root as its child. The setters only write text into those
 * views. markSigned blanks the day text and swaps in the signed background drawable.
 */
package com.ralletec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class CheckIn7ItemView extends LinearLayout {

    TextView pointText, medalText, dayText;
    LinearLayout medalLayout;

    public CheckIn7ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fields used by every setter are assigned inside initView, so the setters work only
        // after construction has finished.
        View view = initView();
        addView(view);
    }

    private ViewGroup initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_check_in_activity, this, false);
        // 先去初始化该view的各个属性
        medalLayout = (LinearLayout) rootView.findViewById(R.id.linearMedal);
        pointText = (TextView) rootView.findViewById(R.id.txtPoint);
        medalText = (TextView) rootView.findViewById(R.id.txtMedal);
        dayText = (TextView) rootView.findViewById(R.id.txtDay);
        return (ViewGroup) rootView;
    }

    public void markSigned() {
        dayText.setText("");
        dayText.setBackgroundResource(R.drawable.icon_bg_check_in_7_is_sign);
    }

    public void setDay(String day) {
        dayText.setText(day);
    }

    public void setMedal(String point) {
        // The medal container is made visible on every call, and nothing in this class hides it
        // again.
        medalLayout.setVisibility(View.VISIBLE);
        medalText.setText(point);
    }

    public void setPoint(String point) {
        pointText.setText(point);
    }

}
