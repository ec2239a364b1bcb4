/*
 * Runs a code-scanning camera screen. Lifecycle methods open and close the camera, SurfaceHolder
 * callbacks report when the preview surface exists, and CaptureActivityHandler drives decoding and
 * reports back through handleDecodeResult. hasSurface links the two paths: onResume starts the
 * camera at once if the surface survived, otherwise it waits for surfaceCreated, and
 * surfaceDestroyed clears the flag. Once the camera opens, updateCropRect maps the on-screen crop
 * box into camera coordinates, which the decoder reads through getCropRect. onPause tears down in
 * reverse, stopping the handler before the camera driver closes.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;
import com.zxing.camera.CameraManager;
import com.zxing.utils.BeepManager;
import com.zxing.utils.CaptureActivityHandler;
import com.zxing.utils.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This activity opens the camera and scans codes inside the crop view. A scanned invite link is sent to the server, any other result is opened as a URI.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Created in initCamera only when null, and set to null in onResume and onPause, so each
	 * resume gets a fresh handler bound to the new camera manager.
	 */
	private CaptureActivityHandler captureHandler;
	private Rect framingRect;
	private CameraManager cameraManager;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It stops initCamera from running twice and
	 * decides whether onPause must unregister the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private SurfaceView preview;

	private RelativeLayout container;
	private RelativeLayout cropView;
	private ImageView scanLine;

	public CaptureActivity() {
		preview = null;
		framingRect = null;
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A late surfaceCreated after onResume has already opened the camera lands here and is
		// ignored.
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (captureHandler == null) {
				// The handler needs the open camera, so it is built after openDriver; if
				// openDriver throws, it stays null.
				captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
			}
			// Runs only after the camera is open, because it reads the camera resolution.
			updateCropRect();

		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// Any open failure, IO or runtime, ends in the same dialog; both its button and a
			// cancel finish the activity.
			showErrorDialog();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showErrorDialog();
		}
	}

	/**
	 * 弹出一个对话框通知用户摄像机无法打开
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.open_camera_error);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	// ********************** Layout相关 **********************
	// Maps the crop view's position in the window onto camera resolution coordinates.
	private void updateCropRect() {
		// Width takes the resolution's y and height its x, treating the camera frame as rotated
		// against the screen. Example: a container of 720x1280, a resolution of x=1920 and y=1080,
		// and a crop view at left 120, top 300, sized 480x480. That gives x=120*1080/720=180,
		// y=300*1920/1280=450, width=480*1080/720=720 and height=480*1920/1280=720, so the result
		// is Rect(180, 450, 900, 1170). Multiplying before dividing leaves integer truncation to
		// the last step.
		int previewWidth = cameraManager.getCameraResolution().y;
		int previewHeight = cameraManager.getCameraResolution().x;

		int[] location = new int[2];
		cropView.getLocationInWindow(location);

		int cropLeft = location[0];
		// getLocationInWindow counts from the window top; the status bar height is subtracted so
		// the offset is measured from below it. If the lookup fails it returns 0 and nothing is
		// subtracted.
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = cropView.getWidth();
		int cropHeight = cropView.getHeight();

		int containerWidth = container.getWidth();
		int containerHeight = container.getHeight();

		int x = cropLeft * previewWidth / containerWidth;
		int y = cropTop * previewHeight / containerHeight;

		int width = cropWidth * previewWidth / containerWidth;
		int height = cropHeight * previewHeight / containerHeight;

		framingRect = new Rect(x, y, x + width, y + height);
	}

	// Reads the status bar height from the internal dimension resources; 0 if that fails.
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Finds the resource id on the internal dimen class by reflection, then resolves it to
			// pixels; any failure is caught and leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void handleDecodeResult(Result rawResult, Bundle bundle) {
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		// The caller's bundle is filled in place with the crop size and the raw text.
		bundle.putInt("width", framingRect.width());
		bundle.putInt("height", framingRect.height());
		bundle.putString("result", rawResult.getText());

		// A null text reaches only the error toast. For a text containing the prefix, the reply to
		// the server request is routed to captureHandler with message code 71.
		if (rawResult.getText() != null && rawResult.getText().contains(ServerUrls.promoteDownloadPrefixUrl)) {
			// The invite number is the final six characters of the scanned text; a text ending in
			// "ABC123" yields "ABC123".
			String invitenum = rawResult.getText().substring(rawResult.getText().length() - 6);
			AppManager.getRequestManager().addSpreadMessage(captureHandler, invitenum, 71);
		} else {
			if (rawResult.getText() != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				Uri uri = Uri.parse(rawResult.getText());
				intent.setData(uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No activity to open scanned result", e);
					Toast.makeText(this, R.string.add_error, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.add_error, Toast.LENGTH_LONG).show();
			}
		}

	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public Rect getCropRect() {
		return framingRect;
	}

	// ********************** Activity生命周期 **********************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.headerTitle)).setText(R.string.wifiSweep);
		((ImageView) findViewById(R.id.headerLeft)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preview = (SurfaceView) findViewById(R.id.capture_preview);
		container = (RelativeLayout) findViewById(R.id.capture_container);
		cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		// Moves the scan line from the top of its parent to 90% of the parent's height over 4.5
		// seconds, then restarts from the top; a repeat count of -1 means it never stops.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(4500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera manager and the handler are rebuilt on every resume; onPause closes the
		// driver and clears the handler.
		cameraManager = new CameraManager(getApplication());
		captureHandler = null;
		SurfaceHolder surfaceHolder = preview.getHolder();
		// If the surface outlived the pause, the camera starts now; otherwise it waits for
		// surfaceCreated, which calls initCamera.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
		inactivityTimer.onResume();

		AppManager.getNavigator().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// Stops the decode handler before the camera driver is closed below.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();
		// The callback is removed only while no surface exists; with a live surface it stays
		// registered for the next surfaceDestroyed.
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = preview.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	// ********************** SurfaceHolder.Callback **********************
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws IllegalStateException from its
		// first check, before its try block.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Guards against a repeat callback while the surface is already known.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

}
