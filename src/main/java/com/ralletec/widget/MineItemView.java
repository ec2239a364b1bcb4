package com.ralletec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * Settings row: icon, title, a green subtitle and an arrow (or tick) on the right.
 */
public class MineItemView extends LinearLayout {

	private ImageView iconView, goView;
	private TextView titleText, subtitleText;

	public MineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_item_mine, this, false);
		iconView = (ImageView) parent.findViewById(R.id.mineItem_imgIcon);
		titleText = (TextView) parent.findViewById(R.id.mineItem_txtTitle);
		subtitleText = (TextView) parent.findViewById(R.id.mineItem_txtSubtitle);
		goView = (ImageView) parent.findViewById(R.id.mineItem_imgGo);
		return parent;
	}

	public void setIcon(int icon) {
		iconView.setImageResource(icon);
		iconView.setVisibility(VISIBLE);
	}

	public void setTitle(int title) {
		titleText.setText(title);
	}

	public void setGoIcon(int icon) {
		goView.setImageResource(icon);
	}

	// visibility of the right-hand icon: View.VISIBLE, INVISIBLE or GONE
	public void setGoIconHide(int visibility) {
		goView.setVisibility(visibility);
	}

	public void setSubtitlegreen(String subtitle) {
		subtitleText.setText(subtitle);
		subtitleText.setVisibility(VISIBLE);
	}
}
