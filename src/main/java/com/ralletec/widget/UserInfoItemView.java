/*
 * Settings-style row that inflates layout_userinfo_jsutin as its only child and keeps its title
 * text, detail text and right-hand icon. Its setters take either a string resource id or a plain
 * String, and it registers itself as the icon's click listener.
 */
package com.ralletec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * simple user info item view
 */
public class UserInfoItemView extends LinearLayout implements View.OnClickListener {

	private TextView infoText;
	private TextView detailText;
	private ImageView rightIcon;

	public UserInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_userinfo_jsutin, this, false);
		infoText = (TextView) parent.findViewById(R.id.usrInfoItem_txtInfo);
		detailText = (TextView) parent.findViewById(R.id.usrInfoItem_txtInfoDetail);
		rightIcon = (ImageView) parent.findViewById(R.id.usrInfoItem_imgRight);
		// Because the icon has its own listener, taps on it are handled here and don't reach a
		// listener set on the row itself.
		rightIcon.setOnClickListener(this);
		return parent;
	}

	public void hideRightIcon() {
		// GONE frees the icon's space in the layout instead of only hiding it.
		rightIcon.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usrInfoItem_imgRight:
			break;
		default:
			break;
		}
	}
	public void setItemInfo(int InfotxtRes) {
		// getText keeps any styling markup in the string resource, unlike getString.
		infoText.setText(getResources().getText(InfotxtRes));
	}
	public void setItemInfo(String a) {
		infoText.setText(a);
	}
	public void setItemInfoDetails(int detailDtsTxtRes) {
		detailText.setText(getResources().getText(detailDtsTxtRes));
	}
	public void setItemInfoDetails(String a) {
		detailText.setText(a);
	}
	public void setRightIcon(int rightIconImgRes) {
		rightIcon.setImageResource(rightIconImgRes);
	}
}
