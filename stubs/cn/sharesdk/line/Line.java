// A stand-in for ShareSDK's Line platform (social sharing service), written for this project.
package cn.sharesdk.line;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {

	public static final String NAME = "Line";

	public Line(Context context) {
		super(context, NAME, "jp.naver.line.android");
	}
}
