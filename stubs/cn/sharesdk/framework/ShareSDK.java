// A stand-in for ShareSDK's entry class (social sharing service), written for this project: it
// hands out the platforms the app shares to.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

public final class ShareSDK {

	private static Context context;

	private ShareSDK() {
	}

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The platform of that name, or null for a platform this stand-in does not know. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WhatsApp.NAME.equals(name)) {
			return new WhatsApp(context);
		} else if (Line.NAME.equals(name)) {
			return new Line(context);
		} else if (Instagram.NAME.equals(name)) {
			return new Instagram(context);
		}
		return null;
	}
}
