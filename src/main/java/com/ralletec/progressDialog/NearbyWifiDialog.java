package com.ralletec.progressDialog;

import android.content.Context;
import android.os.Handler;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.PromptDialog;
import com.ralletec.wifishareV2.R;

/**
 * Shown when the gift bag is tapped without a Wi-Fi connection: the gift opens only on Wi-Fi.
 * Confirm asks the server for the shared Wi-Fi nearby; the reply reaches the handler as 52.
 */
public class NearbyWifiDialog extends PromptDialog {
    Handler handler;

    public NearbyWifiDialog(Context context, Handler handler) {
        super(context, R.string.nearby_wifi_prompt);
        this.handler = handler;
    }

    @Override
    protected void onConfirm() {
        AppManager.getApi().getNearWifi(handler, 52);
    }
}
