/*
 * Receives broadcasts and routes them by action: an install-referrer intent is logged to the
 * server, parsed for campaign parameters and passed on to the analytics campaign receiver, while
 * the "wifishareeventservice" action starts NotificationService. The referrer string is
 * URL-decoded and parsed into a JSON object; its source is saved to preferences, and its campaign,
 * if all digits, is reported to the server along with an install event.
 */
package com.ralletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;

import java.net.URLDecoder;

import org.json.JSONObject;

public class BootComplietedBroadcast extends BroadcastReceiver {
	private final String bootCompletedAction = "android.intent.action.BOOT_COMPLETED";
	private final String installReferrerAction = "com.android.vending.INSTALL_REFERRER";
	String campaignKey = "utm_campaign";
	String sourceKey = "utm_source";

	/**
	 * Any exception, including one from a missing extras bundle, is dropped silently, so the steps
	 * after the failing one are skipped.
	 */
	public void onInstallReferrer(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			String appInstallID = extras.getString("referrer");
			AppManager.getServerApi().commitLog(null, appInstallID, -1);
			Logger.log("action_boot INSTALL =" + appInstallID);
			trackReferrerParams(appInstallID);
			CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
			receiver.onReceive(context, intent);
		} catch (Exception e) {
		}
	}

	public void trackReferrerParams(String appInstallID) {
		try {
			String referrerParams = URLDecoder.decode(appInstallID);
			JSONObject campaignParams = AppManager.getUtils().parseParams(referrerParams);
			if (campaignParams.has(sourceKey)) {
				String source = campaignParams.getString(sourceKey);
				AppManager.getPreferences().putString("referrer_source", source);
			}
			if (campaignParams.has(campaignKey)) {
				String campaign = campaignParams.getString(campaignKey);
				// Only an all-digit campaign such as "1234" is reported; "spring" or an empty
				// value is not.
				if (campaign.matches("\\d+")) {
					AppManager.getServerApi().addSpreadMessage(null, campaign, -1);
					AppManager.trackEvent("Analytics", "install", "Analytics");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("action_boot BootComplietedBroadcast INSTALL ");
		// The install referrer is handled and "wifishareeventservice" (re)starts the event service;
		// boot-completed broadcasts are just logged.
		if (installReferrerAction.equals(intent.getAction())) {
			onInstallReferrer(context, intent);
		} else if ("wifishareeventservice".equals(intent.getAction())) {
			context.startService(new Intent(context, NotificationService.class));
		}
	}
}
