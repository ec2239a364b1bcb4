package com.ralletec.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the news drop-down: an icon and a category name.
 */
public class NewsMenuItem extends LinearLayout {

	private ImageView iconView;
	private TextView contentView;

	public NewsMenuItem(Context context) {
		super(context);
		init(context);
	}

	public NewsMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentView = new TextView(context);
		contentView.setPadding(pad, pad, pad, pad);
		addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setContent(int resId) {
		contentView.setText(resId);
	}
}
