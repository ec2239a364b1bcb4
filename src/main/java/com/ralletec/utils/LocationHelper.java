package com.ralletec.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;

public class LocationHelper {
	@SuppressWarnings("deprecation")
	private static com.amap.api.location.a locationClient = null;

	/**
	 * Builds the client only once. Later calls do nothing unless a failure has reset it to null.
	 */
	public static void initLocation(Context eventContext) {
		try {
			if (locationClient == null) {
				locationClient = new com.amap.api.location.a(eventContext);
				locationClient.a(locationListener);
				com.amap.api.location.b locationOption = new com.amap.api.location.b();
				locationOption.a(30 * 1000);
				// 设置定位参数
				locationClient.a(locationOption);
				// 启动定位
				locationClient.a();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared so that the next initLocation call tries again.
			locationClient = null;

		}
	}

	/**
	 * Only logs updates and stores nothing.
	 */
	static com.amap.api.location.c locationListener = new com.amap.api.location.c() {
		@Override
		public void a(AMapLocation loc) {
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
	 * Uses a fresh com.amap.api.location.a each call, not locationClient. When b() returns null,
	 * both fields stay 0, which looks the same as a real 0,0 position.
	 */
	public static LocationInfo getLocation(Context eventContext) {
		LocationInfo locationinfo = new LocationInfo();
		@SuppressWarnings("deprecation")
		com.amap.api.location.a amapLocalCilent = new com.amap.api.location.a(eventContext);
		AMapLocation loc = amapLocalCilent.b();
		if (loc != null) {
			locationinfo.latitude = loc.getLatitude();
			locationinfo.longitude = loc.getLongitude();
		}
		return locationinfo;
	}
}
