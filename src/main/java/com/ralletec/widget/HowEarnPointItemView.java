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
 * One way to earn points: a number label, a description and a picture.
 */
public class HowEarnPointItemView extends LinearLayout {

	private TextView numberText;
	private TextView descriptionText;
	private ImageView image;

	public HowEarnPointItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_how_earn_point_item, this, false);
		numberText = (TextView) parent.findViewById(R.id.howEarnItem_txtNumber);
		descriptionText = (TextView) parent.findViewById(R.id.howEarnItem_txtDescription);
		image = (ImageView) parent.findViewById(R.id.howEarnItem_img);
		return parent;
	}

	public void setNumber(String number) {
		numberText.setText(number);
	}

	public void setDescription(int resId) {
		descriptionText.setText(resId);
	}

	public void setImg(int drawable) {
		image.setImageResource(drawable);
	}
}
