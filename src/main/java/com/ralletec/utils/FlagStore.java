/*
 * Keeps one-shot boolean flags in the settings store, where a missing key reads as true, so each
 * flag counts as set until a clear method writes false for it.
 */
package com.ralletec.utils;

import android.content.Context;

public class FlagStore
{
    public Boolean isFlagSet()
    {
        return AppServices.getSettingsStore().getBooleanDefaultTrue(
                AppConstants.connectWifiIdFlagKey);
    }

    public Boolean isFirstStartOfVersion(Context context)
    {
        // The key joins firstStartKey with the app version code, so each new version code starts
        // out true again until clearFirstStartOfVersion is called for it.
        return AppServices.getSettingsStore().getBooleanDefaultTrue(
                AppUtils.firstStartKey + AppServices.getCommonUtils().getVersionCode(context));
    }

    public void clearFlag()
    {
        AppServices.getSettingsStore().putBoolean(AppConstants.connectWifiIdFlagKey,
                false);
    }

    public void clearFirstStartOfVersion(Context context)
    {
        AppServices.getSettingsStore().putBoolean(
                AppUtils.firstStartKey + AppServices.getCommonUtils().getVersionCode(context), false);
    }

    public void clearDefaultFlag()
    {
        AppServices.getSettingsStore().putBoolean(AppServices.getCommonUtils().inviteKey,
                false);
    }
}
