/*
 * Compound row that inflates layout_store_item as its single child and exposes setters for its
 * icon, from a drawable id or a Bitmap, and for its text.
 */
package com.ralletec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * 自定义view
 */
public class StoreItemView extends LinearLayout {

	private ImageView iconView;
	private TextView itemText;

	public StoreItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		// Inflating with attachToRoot false and then calling addView gives the layout root
		// parameters generated from this row.
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_store_item, this, false);
		iconView = (ImageView) parent.findViewById(R.id.fqa_item_q);
		itemText = (TextView) parent.findViewById(R.id.fqa_item_a);
		return parent;
	}

	public void setIcon(int qIcon) {
		iconView.setImageResource(qIcon);
	}

	public void setIcon(Bitmap qIcon) {
		iconView.setImageBitmap(qIcon);
	}

	public void setItem(int aItem) {
		// The int is a string resource id, not a number to display.
		itemText.setText(aItem);
	}
}
