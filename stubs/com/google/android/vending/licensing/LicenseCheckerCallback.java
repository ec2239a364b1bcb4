// A stand-in for the Google Play Licensing Library's LicenseCheckerCallback (licence check), written for this project.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
