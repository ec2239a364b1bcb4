package com.ralletec.utils;

import android.content.Context;

import com.ralletec.wifishareV2.R;

/**
 * Asks whether to disconnect from the current Wi-Fi. Confirm calls the callback; cancel only
 * dismisses.
 */
public class DisconnectDialog extends PromptDialog {
    DisconnectCallback callback;

    public interface DisconnectCallback {
        public void onConfirm();
    }

    public DisconnectDialog(Context context) {
        super(context, R.string.disconnect_wifi_prompt);
    }

    public void setCallback(DisconnectCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onConfirm() {
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
