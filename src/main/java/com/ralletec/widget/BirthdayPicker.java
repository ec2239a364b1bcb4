package com.ralletec.widget;

import android.view.View;
import android.widget.DatePicker;

import com.ralletec.wifishareV2.R;

import java.util.Locale;

/**
 * Drives the date picker of the timepicker layout for the profile birthday.
 */
public class BirthdayPicker {
	/** Screen height in pixels, set by the caller from ScreenMetrics. */
	public int screenHeight;
	private DatePicker datePicker;

	public BirthdayPicker(View root) {
		datePicker = (DatePicker) root.findViewById(R.id.timepicker_datePicker);
	}

	/**
	 * month is 0-based, as in Calendar.
	 */
	public void setDate(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}

	/**
	 * The date as "yyyy-MM-dd" with a 1-based month, the form stored under M_BIRTHDAY.
	 */
	public String getDate() {
		return String.format(Locale.US, "%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}
}
