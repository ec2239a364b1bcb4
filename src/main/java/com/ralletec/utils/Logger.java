package com.ralletec.utils;

import android.util.Log;

/**
 * Debug log of the app. The file logs of the portal logins, the debug shop page and the demo
 * popup are switched off in this build.
 */
public class Logger {
	private static final String TAG = "WiFiShare";
	private static boolean enabled = false;
	private static boolean debug = false;
	private static boolean demoMode = false;

	/** Nothing to set up: the switches are fixed for this build. */
	public static void init() {
	}

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		log(message);
	}

	public static void info(String message) {
		log(message);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isDemoMode() {
		return demoMode;
	}
}
