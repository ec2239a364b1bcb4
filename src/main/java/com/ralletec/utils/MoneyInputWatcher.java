package com.ralletec.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

/**
 * Text watchers for forms. With a Button target the button is clickable only while every watched
 * field holds text; with a TextView target the target shows the points for the typed amount.
 */
public class MoneyInputWatcher implements TextWatcher {
	private TextView[] inputs;
	private Button button;
	private TextView pointText;

	private MoneyInputWatcher(TextView[] inputs, Button button, TextView pointText) {
		this.inputs = inputs;
		this.button = button;
		this.pointText = pointText;
	}

	public static TextWatcher create(TextView a, TextView b, TextView c, Button next) {
		return new MoneyInputWatcher(new TextView[] { a, b, c }, next, null);
	}

	public static TextWatcher create(TextView input, Button target) {
		return new MoneyInputWatcher(new TextView[] { input }, target, null);
	}

	/**
	 * One point for each unit of money: the same number goes to getUnipayUrl as the amount in
	 * the pay-mode and the top-up screens. Empty input shows 0.
	 */
	public static TextWatcher create(TextView money, TextView pointText) {
		return new MoneyInputWatcher(new TextView[] { money }, null, pointText);
	}

	private static String text(TextView view) {
		return view.getText().toString().trim();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (button != null) {
			boolean filled = true;
			for (TextView input : inputs) {
				if (text(input).length() == 0) {
					filled = false;
				}
			}
			button.setClickable(filled);
		} else {
			String amount = text(inputs[0]);
			pointText.setText(amount.length() == 0 ? "0" : amount);
		}
	}
}
