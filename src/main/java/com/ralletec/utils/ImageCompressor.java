package com.ralletec.utils;

import android.graphics.Bitmap;

/**
 * Shrinks an avatar picture before it is saved.
 */
public class ImageCompressor {
	/** Longest side of a saved avatar, the size of the crop asked for by the profile screens. */
	public static final int MAX_SIDE = 300;

	/**
	 * Scales the bitmap down so that neither side exceeds MAX_SIDE, keeping its aspect ratio.
	 * A null or already small bitmap is returned as it is.
	 */
	public static Bitmap compress(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= MAX_SIDE) {
			return bitmap;
		}
		float scale = (float) MAX_SIDE / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
