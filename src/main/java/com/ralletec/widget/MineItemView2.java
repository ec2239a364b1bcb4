package com.ralletec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * Settings row: icon, title and a switch on the right.
 */
public class MineItemView2 extends LinearLayout {

	private ImageView iconView;
	private TextView titleText;
	private CompoundButton checkView;

	public MineItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflateView());
	}

	private ViewGroup inflateView() {
		ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_item_mine_switch, this, false);
		iconView = (ImageView) parent.findViewById(R.id.mineItem2_imgIcon);
		titleText = (TextView) parent.findViewById(R.id.mineItem2_txtTitle);
		checkView = (CompoundButton) parent.findViewById(R.id.mineItem2_check);
		return parent;
	}

	public void setIcon(int icon) {
		iconView.setImageResource(icon);
	}

	public void setTitle(int title) {
		titleText.setText(title);
	}

	public void setCheckValue(boolean checked) {
		checkView.setChecked(checked);
	}

	public void setCheckOnclick(CompoundButton.OnCheckedChangeListener listener) {
		checkView.setOnCheckedChangeListener(listener);
	}

	public void setOnIconClick(OnClickListener listener) {
		iconView.setOnClickListener(listener);
	}
}
