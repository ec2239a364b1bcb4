package com.ralletec.utils;

/**
 * Counts the SSID changes the phone reports and uploads the count (action "statistics"); the
 * reply 227 goes to the Wi-Fi list, which clears the uploaded records on success.
 */
public class WifiStatistics {
	private int ssidChanges = 0;
	private int uploaded = 0;

	public synchronized void recordSsidChange() {
		ssidChanges++;
	}

	public synchronized void commitRecords() {
		uploaded = ssidChanges;
		AppManager.getRequestManager().post(AppManager.getConnectHandler(), 227, "statistics",
				"ssidChanges", String.valueOf(uploaded));
	}

	/** Drops the records of the last upload; changes counted since then stay. */
	public synchronized void clearRecords() {
		ssidChanges = Math.max(0, ssidChanges - uploaded);
		uploaded = 0;
	}
}
