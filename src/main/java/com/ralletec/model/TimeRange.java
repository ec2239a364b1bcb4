package com.ralletec.model;

/**
 * One stay on the Online tab, start and end in epoch ms.
 */
public class TimeRange {

	public long startTime;
	public long endTime;
}
