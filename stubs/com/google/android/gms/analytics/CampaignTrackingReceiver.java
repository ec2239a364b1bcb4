// A stand-in for Google Analytics' CampaignTrackingReceiver (analytics service), written for this
// project: the install referrer goes nowhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
