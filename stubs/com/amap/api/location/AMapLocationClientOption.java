// A stand-in for AMap's AMapLocationClientOption (location service), written for this project: the request settings.
package com.amap.api.location;

public class AMapLocationClientOption {

	private long interval = 2000;
	private boolean onceLocation;

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}
}
