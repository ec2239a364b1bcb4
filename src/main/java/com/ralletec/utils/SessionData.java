package com.ralletec.utils;

import android.net.TrafficStats;

import com.ralletec.hotspot.ApInfo;

/**
 * State of the current Wi-Fi session: its SSID and the mobile byte count when it began.
 */
public class SessionData {
	private String ssid;
	private ApInfo apInfo;

	/** Starts a session on that SSID and takes a snapshot of the mobile bytes received so far. */
	public void setSsid(String ssid) {
		this.ssid = ssid;
		ApInfo info = new ApInfo();
		info.rxBytes = TrafficStats.getMobileRxBytes();
		apInfo = info;
	}

	public ApInfo getApInfo() {
		return apInfo;
	}

	public void setApInfo(ApInfo info) {
		apInfo = info;
	}

	/** The "@wifi.id" network was chosen: its portal login starts. */
	public void onWifiIdSelected() {
		AppManager.getWifiLogin().startLogin(AppManager.getConnectHandler());
	}
}
