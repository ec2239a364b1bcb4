// A stand-in for the QR-scanner sample's CameraManager (camera hardware), written for this project:
// it only records whether the driver is open; no preview frame ever arrives.
package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private boolean open;

	public CameraManager(Context context) {
	}

	public boolean isOpen() {
		return open;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public void closeDriver() {
		open = false;
	}

	/** The preview size, x = width. */
	public Point getCameraResolution() {
		return new Point(1280, 720);
	}
}
