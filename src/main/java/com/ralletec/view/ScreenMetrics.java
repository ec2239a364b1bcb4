/*
 * Reads the window's display metrics once, in the constructor, and exposes only the height in
 * pixels. The values are a snapshot taken then and are never refreshed.
 */
package com.ralletec.view;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    private Activity activity;

    private int widthPixels;
    private int heightPixels;
    private float density;
    private int densityDpi;

    public ScreenMetrics(Activity activity) {
        this.activity = activity;
        loadMetrics();
    }

    private void loadMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
    }

    public int getHeightPixels() {
        return heightPixels;
    }
}
