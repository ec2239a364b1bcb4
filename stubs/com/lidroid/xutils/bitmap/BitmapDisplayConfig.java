// A small replacement for xUtils 2's BitmapDisplayConfig, written for this project: how BitmapUtils
// decodes and which placeholders it shows.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

	/** Drawable resource ids, 0 for none. */
	public int loadingImage;
	public int loadFailedImage;
	public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/** Decoding bound, null for none. */
	public BitmapSize maxSize;
}
