package com.ralletec.path;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.ralletec.wifishareV2.R;

/**
 * Shares a text to the Path app. The outcome goes to the handler like the other share targets:
 * 7700 when Path is missing, 7701 once the text is handed to it.
 */
public class PathShare {

	static final String PATH_PACKAGE = "com.path";

	public void startShare(Context context, Handler handler, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(PATH_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, R.string.apk_not_install, Toast.LENGTH_LONG).show();
			if (handler != null) {
				handler.sendEmptyMessage(7700);
			}
			return;
		}
		context.startActivity(intent);
		if (handler != null) {
			handler.sendEmptyMessage(7701);
		}
	}
}
