// A stand-in for the Google Play Licensing Library's AESObfuscator (licence check), written for this project: it makes no key and
// stores nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
