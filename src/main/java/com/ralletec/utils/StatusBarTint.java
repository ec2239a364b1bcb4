package com.ralletec.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar: a view of the status bar's height laid over
 * the top of the window's decor view.
 */
public class StatusBarTint {
	private View tintView;

	public StatusBarTint(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		tintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		tintView.setLayoutParams(params);
		tintView.setVisibility(View.GONE);
		decorView.addView(tintView);
	}

	private static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int colorRes) {
		tintView.setBackgroundColor(tintView.getResources().getColor(colorRes));
	}
}
