package com.ralletec.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.ralletec.wifishareV2.R;

/**
 * Asks the user to turn on location. Confirm opens the system location settings; cancel only
 * dismisses.
 */
public class LocationSettingsDialog extends PromptDialog {

    public LocationSettingsDialog(Context context, Handler handler) {
        super(context, R.string.location_settings_prompt);
    }

    /**
     * The context may be the application context, so the settings screen starts in a new task.
     */
    @Override
    protected void onConfirm() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
