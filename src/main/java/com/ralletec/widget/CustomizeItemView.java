/*
 * A settings row made of content text, right-side text and a right icon, inflated from
 * layout_item_customize_settings and added as the view's child. Each int overload resolves a
 * resource and delegates to its CharSequence or Drawable counterpart, so both paths update the
 * same view.
 */
package com.ralletec.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class CustomizeItemView extends LinearLayout {

	private ImageView rightIcon;
	private TextView contentText, rightText;

	public CustomizeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = initView();
		addView(view);
	}

	private ViewGroup initView() {
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_item_customize_settings, this, false);
		// 先去初始化该view的各个属性
		rightIcon = (ImageView) rootView
				.findViewById(R.id.customizeItem_imgRight);
		contentText = (TextView) rootView
				.findViewById(R.id.customizeItem_txtContent);
		rightText = (TextView) rootView
				.findViewById(R.id.customizeItem_txtRight);
		return (ViewGroup) rootView;
	}

	/**
	 * The id is turned into a string through getResources first, so a bad id throws here rather
	 * than in the TextView.
	 */
	public void setContent(int contentResId) {
		setContent(getResources().getString(contentResId));
	}

	public void setContent(CharSequence content) {
		contentText.setText(content);
	}

	public void setRightIcon(int resourceId) {
		rightIcon.setImageResource(resourceId);;
	}
	public void setRightIcon(Drawable drawable){
		rightIcon.setImageDrawable(drawable);
	}
	public void setRightVersion(int RightRes) {
		setRightVersion(getResources().getString(RightRes));
	}

	/**
	 * Showing right-side text hides the right icon. A later setRightIcon changes the image but
	 * does not make the icon visible again.
	 */
	public void setRightVersion(CharSequence RightRes) {
		rightText.setText(RightRes);
		rightIcon.setVisibility(View.GONE);
	}

}
