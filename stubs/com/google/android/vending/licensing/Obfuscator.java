// A stand-in for the Google Play Licensing Library's Obfuscator (licence check), written for this project: the stand-in policy stores
// no licence data, so nothing is obfuscated.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
