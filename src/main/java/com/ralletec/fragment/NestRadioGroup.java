package com.ralletec.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose RadioButtons may sit at any depth inside it. When one becomes checked, by a
 * tap or by setChecked(true), the others are unchecked and the listener gets its id.
 */
public class NestRadioGroup extends LinearLayout {

	public interface TabSelectListener {
		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	private TabSelectListener listener;
	private List<RadioButton> buttons = new ArrayList<RadioButton>();
	private boolean updating = false;

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (updating || !isChecked) {
				return;
			}
			select(button);
			if (listener != null) {
				listener.onCheckedChanged(NestRadioGroup.this, button.getId());
			}
		}
	};

	public NestRadioGroup(Context context) {
		super(context);
	}

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(TabSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * A child arrives with its own children already in place (inflation builds them first), so
	 * the buttons are collected from its whole subtree.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		track(child);
	}

	private void track(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			buttons.add(button);
			if (button.isChecked()) {
				select(button);
			}
			button.setOnCheckedChangeListener(checkedListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				track(group.getChildAt(i));
			}
		}
	}

	private void select(CompoundButton checked) {
		updating = true;
		for (RadioButton button : buttons) {
			if (button != checked && button.isChecked()) {
				button.setChecked(false);
			}
		}
		updating = false;
	}
}
