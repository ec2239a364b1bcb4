package com.ralletec.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * One row of the novice tutorial list: a colour marker and a text.
 */
public class NoviceTutorialItem extends LinearLayout {

	private View marker;
	private TextView contentText;

	public NoviceTutorialItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_novice_tutorial_item, this, false);
		marker = parent.findViewById(R.id.noviceItem_marker);
		contentText = (TextView) parent.findViewById(R.id.noviceItem_txtContent);
		return parent;
	}

	public void setColor(int color) {
		marker.setBackgroundColor(color);
	}

	public void setContent(int resId) {
		contentText.setText(resId);
	}
}
