/*
 * Callback through which AdGallery reports the position of each newly selected ad.
 */
package com.ralletec.ad;

public interface OnSelectListener {
	public void onSelect(int pos);
}
