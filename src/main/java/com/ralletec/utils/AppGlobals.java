package com.ralletec.utils;

import android.os.Handler;

/**
 * Hub used by AppUtils: shares every object of AppManager.
 */
public class AppGlobals extends AppManager {

	/** Here the handler is the main screen's. */
	public static Handler getHandler() {
		return getMainHandler();
	}
}
