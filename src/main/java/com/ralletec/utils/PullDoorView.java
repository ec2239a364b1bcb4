package com.ralletec.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * The first-run cover: a "door" that follows the finger upward. Let go past a third of its
 * height, it slides off, the cover is recorded as seen (pref AppConstants.adFirstkey) and the
 * given activity finishes; otherwise it springs back.
 */
public class PullDoorView extends RelativeLayout {
	private Scroller scroller;
	private Activity activity;
	private int downY = 0;
	private boolean closing = false;

	public PullDoorView(Context context) {
		super(context);
		init(context);
	}

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (closing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only an upward pull moves the door.
			int pulled = downY - (int) event.getY();
			scrollTo(0, Math.max(pulled, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (getScrollY() > getHeight() / 3) {
				closing = true;
				startScroll(getHeight() - getScrollY());
			} else {
				startScroll(-getScrollY());
			}
			break;
		}
		return true;
	}

	private void startScroll(int dy) {
		scroller.startScroll(0, getScrollY(), 0, dy, 400);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (closing) {
			closing = false;
			AppManager.getPreferences().putString(AppConstants.adFirstkey, AppConstants.adFirstkey);
			if (activity != null) {
				activity.finish();
			}
		}
	}
}
