// A stand-in for the QR-scanner sample's BeepManager (speaker and vibrator), written for this project:
// it plays no sound and does not vibrate.
package com.zxing.utils;

import android.app.Activity;

public final class BeepManager {

	public BeepManager(Activity activity) {
	}

	public void playBeepSoundAndVibrate() {
	}

	public void close() {
	}
}
