package com.ralletec.startup;

/**
 * Placeholder for the one-off start-up work that StartupThread runs first, before the Wi-Fi
 * state reset, the analytics hit, the quick login and the GCM registration. Nothing in the code
 * says what that work was, so execute() does nothing.
 */
public class StartupTask {

	public void execute() {
	}
}
