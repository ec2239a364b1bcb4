/*
 * Three-step progress bar with a light grey background. It inflates the layout_u_progress layout
 * that UProgressView also uses, labels the steps with numbered strings, and each showStepN call
 * colours the first N labels blue and the rest grey. Steps 2 and 3 also set the blue icon on each
 * connector reached so far.
 */
package com.ralletec.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class UPointView extends LinearLayout {

	/**
	 * Blue marks reached steps and grey marks pending ones in every step method.
	 */
	private final int activeColor = Color.parseColor("#288dff");;
	private final int inactiveColor = Color.parseColor("#d0d0d0");;
	private final int whiteColor = Color.parseColor("#ffffff");;
	private final int bgColor = Color.parseColor("#ebebeb");;
	private TextView step1Text, step2Text, step3Text;
	private ImageView icon1, icon2;
	private LinearLayout progressBg;

	public UPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_u_progress, this, false);
		step1Text = (TextView) parent.findViewById(R.id.progress_txt1);
		step2Text = (TextView) parent.findViewById(R.id.progress_txt2);
		step3Text = (TextView) parent.findViewById(R.id.progress_txt3);
		icon1 = (ImageView) parent.findViewById(R.id.progress_img1);
		icon2 = (ImageView) parent.findViewById(R.id.progress_img2);
		progressBg = (LinearLayout) parent.findViewById(R.id.progress_linearBg);
		progressBg.setBackgroundColor(bgColor);
		//背景颜色白色->#ebebeb
		//步骤字样color->#288dff

		step1Text.setText("1."+getResources().getString(R.string.uid_uinfo));
		step2Text.setText("2."+getResources().getString(R.string.uid_step1_uident));
		step3Text.setText("3."+getResources().getString(R.string.completed));
		return parent;
	}

	public void showStep1() {
		step1Text.setTextColor(activeColor);
		step2Text.setTextColor(inactiveColor);
		step3Text.setTextColor(inactiveColor);
		// setTextSize with a plain number uses scaled pixels, so every label becomes 16sp whatever
		// the layout set.
		step1Text.setTextSize(16);
		step2Text.setTextSize(16);
		step3Text.setTextSize(16);
	}

	public void showStep2() {
		step1Text.setTextColor(activeColor);
		step2Text.setTextColor(activeColor);
		step3Text.setTextColor(inactiveColor);
		
		step1Text.setTextSize(16);
		step2Text.setTextSize(16);
		step3Text.setTextSize(16);
		// The first connector icon turns blue once step 2 is reached.
		icon1.setImageResource(R.drawable.setting_icon_right_guai_blue);
	}

	public void showStep3() {
		step1Text.setTextColor(activeColor);
		step2Text.setTextColor(activeColor);
		step3Text.setTextColor(activeColor);
		step1Text.setTextSize(16);
		step2Text.setTextSize(16);
		step3Text.setTextSize(16);
		// At step 3 both connectors are blue.
		icon1.setImageResource(R.drawable.setting_icon_right_guai_blue);
		icon2.setImageResource(R.drawable.setting_icon_right_guai_blue);
	}
}
