package com.ralletec.utils;

import android.net.TrafficStats;

/**
 * Reads the device's traffic counters.
 */
public class TrafficStatsHelper {

	/**
	 * Bytes received over mobile data since boot; 0 when the device does not report it.
	 */
	public Long getMobileRxBytes() {
		long bytes = TrafficStats.getMobileRxBytes();
		if (bytes == TrafficStats.UNSUPPORTED) {
			bytes = 0;
		}
		return Long.valueOf(bytes);
	}
}
