package com.ralletec.utils;

/**
 * A 7-day check-in view that MainActivity tells, through its treasureListener field, that the
 * treasure box of the day was opened, so that it disables its day buttons.
 */
public interface CheckInDialog {
	void disableDays();
}
