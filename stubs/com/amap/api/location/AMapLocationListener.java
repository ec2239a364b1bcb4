// A stand-in for AMap's AMapLocationListener (location service), written for this project.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
