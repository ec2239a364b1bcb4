/*
 * Startup work run on its own thread: it starts the startup task, refreshes Wi-Fi state, sends an
 * application-start analytics hit, starts a quick login that replies to the given handler,
 * registers for GCM push and finally fetches the server ad URL. The steps run in that order on
 * this thread, so a slow network call delays the ones after it.
 */
package com.ralletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.ralletec.hotspot.WifiIdLogin;
import com.ralletec.startup.StartupTask;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.HttpUtils2;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.MyApplication;

public class StartupThread extends Thread {
	private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Object data = intent.getSerializableExtra("data");
			Object score = intent.getSerializableExtra("score");
			Object time = intent.getSerializableExtra("time");
		}
	};
	Handler handler;

	public StartupThread(Handler handler) {
		this.handler = handler;
	}

	public void requestServerData() {
		String response = "";
		String url = "";
		try {
			url = ServerUrls.getGoogleAdUrl(AppManager.getAppContext());
			Logger.log("http url = " + url);
			response = HttpUtils2.httpGet(url);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed first request is retried once; the response is only logged.
			try {
				response = HttpUtils2.httpGet(url);
			} catch (Exception retryError) {
				retryError.printStackTrace();
			}
		}

		Logger.log("http response ret = " + response);
	}

	public void registerGcm() {
		try {
			Context context = AppManager.getAppContext();
			// These checks throw when the device or manifest cannot use GCM, and the catch below
			// then skips the rest of registration.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			context.registerReceiver(dataReceiver, new IntentFilter("com.test.gcmtest.DISPLAY_MESSAGE"));

			String regId = GCMRegistrar.getRegistrationId(context);
			Logger.log("regId =" + regId);
			WifiIdLogin.logDebug("google regid = " + regId);
			if (regId.equals("")) {
				// register works asynchronously, so the id read right after it may still be empty.
				GCMRegistrar.register(context, new String[]{"YOUR_GCM_SENDER_ID"});
				regId = GCMRegistrar.getRegistrationId(context);
				Logger.log("regId is null register to project first then now regid=");
				WifiIdLogin.logDebug("google regid regId is null register to project first then now regid");
			}

			// On the first pass the server flag is false, so it is only set; the id is sent on a
			// later call, and only when it is longer than five characters.
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				Logger.log("registering device (regId = " + regId + ")");
				WifiIdLogin.logDebug("google regid registering device (regId = " + regId + ")");
				if (regId != null && regId.length() > 5) {
					AppManager.getServerApi().sendGCMIDS(null, regId, -1);
				}
			} else {
				GCMRegistrar.setRegisteredOnServer(context, true);
				Logger.log("reg to server regId succ??" + GCMRegistrar.isRegisteredOnServer(context));
				WifiIdLogin.logDebug("google reg to server regId succ?? " + GCMRegistrar.isRegisteredOnServer(context));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		new StartupTask().execute();
		AppManager.getWifiHelper().refreshState(AppManager.getAppContext());
		MyApplication mApp = MyApplication.getInstance(AppManager.getAppContext());
		mApp.sendHit(new HitBuilders.EventBuilder().setCategory("Main").setAction("ApplicationStart").setLabel("WiFiShare").build());
		AppManager.getUserSession().quickLoginWithCode(handler, 229,
				45);
		registerGcm();
		requestServerData();
	}
}
