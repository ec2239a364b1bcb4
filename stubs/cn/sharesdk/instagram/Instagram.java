// A stand-in for ShareSDK's Instagram platform (social sharing service), written for this project.
package cn.sharesdk.instagram;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Instagram extends Platform {

	public static final String NAME = "Instagram";

	public Instagram(Context context) {
		super(context, NAME, "com.instagram.android");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
