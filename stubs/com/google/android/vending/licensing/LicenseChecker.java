// A stand-in for the Google Play Licensing Library's LicenseChecker (licence check), written for this project: it always refuses.
// It contacts no licence server and reads no key.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/** Answers dontAllow(NOT_LICENSED) on the main thread. */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	public synchronized void onDestroy() {
	}
}
