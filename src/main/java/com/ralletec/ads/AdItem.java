package com.ralletec.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralletec.utils.AppManager;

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

	// the kind used for an ad that pops up on its own
	public int dealNotify = KIND_POPUP;

	/**
	 * Fills this item and queues it with the ad manager. With no bitmap, the image resource is
	 * decoded instead.
	 */
	public void fillAndShow(int imageResId, Bitmap bitmap, String title, Context context,
			String url, boolean enabled, int type) {
		this.imageResId = imageResId;
		this.bitmap = bitmap != null ? bitmap
				: BitmapFactory.decodeResource(context.getResources(), imageResId);
		this.title = title;
		this.url = url;
		this.enabled = enabled;
		this.type = type;
		AppManager.getAdManager().showAd(this);
	}
}
