package com.ralletec.utils;

import android.os.Handler;

/**
 * Posts a message to a screen's handler; a handler that does not exist yet gets nothing.
 */
public class MessageSender {
	public static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
