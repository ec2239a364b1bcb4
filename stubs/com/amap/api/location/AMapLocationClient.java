// A stand-in for AMap's AMapLocationClient (location service), written for this project: it answers from Android's LocationManager,
// with the newest last known location of the gps, network and passive providers. It reaches
// no AMap server and needs no key.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * Posts one result to the listener on the main thread: the last known location, or one with
	 * error code 12 when no provider has one. The interval is not repeated.
	 */
	public void startLocation() {
		final AMapLocationListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AMapLocation location = getLastKnownLocation();
				if (location == null) {
					location = new AMapLocation(LocationManager.PASSIVE_PROVIDER);
					location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
				}
				l.onLocationChanged(location);
			}
		});
	}

	/** Nothing repeats, so there is nothing to stop. */
	public void stopLocation() {
	}

	/** Drops the listener: a client that is destroyed starts no more results. */
	public void onDestroy() {
		listener = null;
	}

	/** The newest last known location of the providers, or null when there is none. */
	public AMapLocation getLastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider
			}
		}
		return best == null ? null : new AMapLocation(best);
	}
}
