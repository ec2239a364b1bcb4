/*
 * A one-image variant of the round avatar. It inflates layout_circle_img_mine, keeps its single
 * image view and adds the root as its only child. Both setImgHead overloads write to that view,
 * one from a drawable resource id and one from a bitmap.
 */
package com.ralletec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralletec.wifishareV2.R;

public class CircleImgHeadMine extends RelativeLayout {

	private ImageView iconImage;

	public CircleImgHeadMine(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = initView();
		addView(view);
	}

	private ViewGroup initView() {
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_circle_img_mine, this, false);
		iconImage = (ImageView) rootView.findViewById(R.id.icon_imgHeanerr);
		return (ViewGroup) rootView;
	}

	public void setImgHead(int resourceId) {
		iconImage.setImageResource(resourceId);
	}

	public void setImgHead(Bitmap mBitmap) {
		iconImage.setImageBitmap(mBitmap);
	}

}
