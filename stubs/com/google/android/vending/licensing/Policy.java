// A stand-in for the Google Play Licensing Library's Policy (licence check), written for this project.
package com.google.android.vending.licensing;

public interface Policy {

	int NOT_LICENSED = 0x0231;

	/** Whether the app may run. */
	boolean allowAccess();
}
