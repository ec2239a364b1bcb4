/*
 * Cubic ease-in-out. For t below 0.5 it returns 4t³ (t=0.25 gives 0.0625); above that it mirrors
 * the curve (t=0.75 gives 1 - 0.0625 = 0.9375).
 */
package com.ralletec.progressDialog;

import android.animation.TimeInterpolator;

public class CubicEaseInOutInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float paramFloat) {
		float f1 = paramFloat * 2.0F;
		float f2;
		if (f1 < 1.0F) {
			f2 = f1 * (0.5F * (f1 * f1));
		} else {
			f2 = f1 - 2.0F;
			f2 = 0.5F * (f2 * f2) * f2 + 1.0F;
		}
		return f2;
	}
}
