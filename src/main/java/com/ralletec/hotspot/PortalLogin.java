package com.ralletec.hotspot;

import com.ralletec.utils.AppManager;

/**
 * Portal login for a pair of hotspot SSIDs (compared without case). No such pair is set in this
 * build, so only a caller that sets the SSIDs starts it; the login is the WebView portal login.
 */
public class PortalLogin {
	public String primarySsid;
	public String secondarySsid;

	public void login() {
		AppManager.getWebLogin().start();
	}
}
