/*
 * Wraps the AMap location SDK. initLocation starts one shared, repeating location client whose
 * listener only logs fixes, while getLocation reads the last known position through a client of
 * its own.
 */
package com.ralletec.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {
	@SuppressWarnings("deprecation")
	private static AMapLocationClient locationClient = null;

	public static void initLocation(Context context) {
		try {
			// Only the first successful call creates and starts the client; later calls do
			// nothing. If construction or startup throws, the field is reset to null so a later
			// call tries again.
			if (locationClient == null) {
				locationClient = new AMapLocationClient(context);
				locationClient.setLocationListener(locationListener);
				AMapLocationClientOption locationOption = new AMapLocationClientOption();
				// 30 * 1000 ms asks for a fix every 30 seconds.
				locationOption.setInterval(30 * 1000);
				// 设置定位参数
				locationClient.setLocationOption(locationOption);
				// 启动定位
				locationClient.startLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
			locationClient = null;

		}
	}

	static AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// Null updates are ignored. Fixes are only logged, never stored, so getLocation cannot
			// read them from here.
			if (null != loc) {
				Logger.log("AMapLocation  loc =" + loc);
			}
		}
	};

	public static class LocationInfo {
		public double latitude = 0;
		public double longitude = 0;
	}

	/**
	 * Uses a fresh AMapLocationClient each call, not locationClient. When getLastKnownLocation()
	 * returns null, both fields stay 0, which looks the same as a real 0,0 position.
	 */
	public static LocationInfo getLocation(Context context) {
		LocationInfo info = new LocationInfo();
		@SuppressWarnings("deprecation")
		AMapLocationClient locationClient = new AMapLocationClient(context);
		AMapLocation loc = locationClient.getLastKnownLocation();
		if (loc != null) {
			info.latitude = loc.getLatitude();
			info.longitude = loc.getLongitude();
		}
		return info;
	}
}
