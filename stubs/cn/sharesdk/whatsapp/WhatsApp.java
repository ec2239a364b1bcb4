// A stand-in for ShareSDK's WhatsApp platform (social sharing service), written for this project.
package cn.sharesdk.whatsapp;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {

	public static final String NAME = "WhatsApp";

	public WhatsApp(Context context) {
		super(context, NAME, "com.whatsapp");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
