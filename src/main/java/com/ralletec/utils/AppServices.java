package com.ralletec.utils;

import android.os.Handler;

/**
 * Hub for the services and helpers: shares every object of AppManager.
 */
public class AppServices extends AppManager {

	/** Here the handler is the Wi-Fi list's (ConnectFragment). */
	public static Handler getHandler() {
		return getConnectHandler();
	}
}
