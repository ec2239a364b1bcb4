// A stand-in for the Google Play Licensing Library's ServerManagedPolicy (licence check), written for this project: no licence
// server ever answers, so access is never allowed.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}

	@Override
	public boolean allowAccess() {
		return false;
	}
}
