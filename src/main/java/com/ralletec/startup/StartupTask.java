package com.ralletec.startup;

import com.ralletec.utils.AppManager;

/**
 * The one-off start-up work that StartupThread runs first, before the Wi-Fi state reset, the
 * analytics hit, the quick login and the GCM registration: it asks for the event list, whose
 * reply (26) MainActivity's handler takes to prefetch the event images. Nothing else in the code
 * sends that request with 26.
 */
public class StartupTask {

	public void execute() {
		AppManager.getEventApi().requestEvents(AppManager.getCommonUtils().getLanguage(), AppManager.getMainHandler(), 26);
	}
}
