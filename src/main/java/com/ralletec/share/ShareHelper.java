package com.ralletec.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralletec.fragment.ShopFragment;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.BasicShareDialog;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Opens pushed event pages in the Mine tab, and shows the share sheet for "wifishare://share/?"
 * links of the web pages.
 */
public class ShareHelper {

	/** Opens the event page in the Mine tab (message 202 of the main handler). */
	public static void sendShare(String url, String title) {
		try {
			JSONObject data = new JSONObject();
			data.put(AppConstants.urlKey, url);
			data.put(AppConstants.titleKey, title);
			data.put(AppConstants.backKey, ShopFragment.class);
			MessageSender.send(AppManager.getMainHandler(), 202, data);
		} catch (Exception e) {
			Logger.log("sendShare failed: " + e);
		}
	}

	/**
	 * Shares the page named by the link's "url" parameter ("wifishare://share/?url=..."); a link
	 * without one shares its whole query text. Share outcomes are not reported.
	 */
	public void share(Context context, String link) {
		try {
			String query = AppManager.getCommonUtils().getQueryString(link);
			JSONObject params = AppManager.getCommonUtils().parseParams(query);
			String url = params.has("url") ? URLDecoder.decode(params.getString("url"), "UTF-8") : query;
			new BasicShareDialog(context, url, new Handler(Looper.getMainLooper())).show();
		} catch (Exception e) {
			Logger.log("share failed: " + e);
		}
	}
}
