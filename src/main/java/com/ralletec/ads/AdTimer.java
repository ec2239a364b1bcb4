/*
 * Posts a message to a handler on a repeating schedule, first after 100 ms and then every period
 * ms, using one Timer and one TimerTask kept in static fields. startTimer always sends what 230,
 * while startTimerForMessage sends the caller's code. Only one task runs at a time, so a start
 * call while a task exists is ignored even with another handler or code. stopTimer must run before
 * the schedule can restart.
 */
package com.ralletec.ads;

import android.os.Handler;

import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;

import java.util.Timer;
import java.util.TimerTask;

public class AdTimer {
	public static Timer timer = null;
	private static long initialDelay = 100;
	public static long period = 6000;
	public static TimerTask task;

	public static synchronized void stopTimer() {
		Logger.log("showshop real stopTimer");
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot schedule again, so the field is cleared and the next start
			// builds a new one.
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public static synchronized void startTimer(final Handler handler) {
		if (timer == null) {
			timer = new Timer();
		}
		// Existing task means already running: the new handler is not used.
		if (task == null) {
			Logger.log("showshop real 1 startADTimer");
			task = new TimerTask() {
				@Override
				public void run() {
					MessageSender.send(handler,
							230, null);

				}
			};
			timer.schedule(task, initialDelay, period);// 每隔period毫秒调用
		}
	}

	
	public static synchronized void startTimerForMessage(final Handler handler,
			final int what) {
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			Logger.log("showshop real 1 startADTimer");
			task = new TimerTask() {
				@Override
				public void run() {
					MessageSender.send(handler, what, null);
				}
			};
			timer.schedule(task, initialDelay, period);// 每隔period毫秒调用
		}
	}

}
