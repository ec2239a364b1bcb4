package com.ralletec.data;

/**
 * One Wi-Fi session: a row of DatabaseHelper.wifiUsedTimeTable, or the session in progress
 * (usedTime then holds its start in epoch ms as text).
 */
public class WifiUsedRecord {

	public String ssid;
	public String mac;
	public String usedTime;
	public String dataTraffic;
	public String latitude;
	public String longitude;
	public String value;
}
