package com.ralletec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: the tabs alone change the page.
 */
public class UnScrollableViewpager extends ViewPager {

	public UnScrollableViewpager(Context context) {
		super(context);
	}

	public UnScrollableViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showPage(int index, boolean smooth) {
		setCurrentItem(index, smooth);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
