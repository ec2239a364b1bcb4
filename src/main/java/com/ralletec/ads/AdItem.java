package com.ralletec.ads;

import android.graphics.Bitmap;

public class AdItem {

	public String title;
	public String url;
	public int imageResId;
	
	public Bitmap bitmap;
	
	// KIND of the ad
	public int type;
	/**
	 * Instance fields, so compare through an instance. An unset type equals KIND_HIDDEN.
	 */
	public int KIND_HIDDEN = 0;
	public int KIND_BANNER = 1;
	public int KIND_POPUP = 2;  
	public int KIND_DEFAULT = 3;
	
	public int extra;
	public int MODE_SINGLE = 1;
	public int MODE_DOUBLE = 2;
	
	public int name;

	public boolean enabled = false;
}
