// A small replacement for xUtils 2's BitmapLoadFrom, written for this project: where a bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
