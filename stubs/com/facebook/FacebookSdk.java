// A stand-in for the Facebook SDK's FacebookSdk (sign-in and share service), written for this project: nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
	}
}
