package com.ralletec.wifishareV2;

import android.app.Application;
import android.content.Context;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;

import java.util.Map;

/**
 * The application object: gives the hubs a Context before any screen runs, so the services work
 * without MainActivity, and receives the analytics hits.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppManager.init(this);
	}

	public static MyApplication getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app instanceof MyApplication) {
			return (MyApplication) app;
		}
		return instance;
	}

	/** Analytics is a stand-in here: the hit is written to the debug log. */
	public void sendHit(Map<String, String> hit) {
		Logger.log("analytics hit " + hit);
	}
}
