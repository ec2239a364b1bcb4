// A stand-in for the QR-scanner sample's CaptureActivityHandler, written for this project:
// a main-looper Handler; the camera stand-in delivers no frames, so nothing is ever decoded.
package com.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zxing.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {

	public CaptureActivityHandler(Activity activity, CameraManager cameraManager, int decodeMode) {
		super(Looper.getMainLooper());
	}

	/** Stops decoding: drops every pending message. */
	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
