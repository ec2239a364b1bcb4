/*
 * Listens for Wi-Fi and connectivity broadcasts and turns them into handler messages:
 * sendWifiMessage posts code 80 to the main handler, with arg1 0 for connected and 1 for
 * disconnected, while updateWifiView posts view codes to the UI handler. Most view updates are
 * sent only while this app's own package owns the top task, as checked by isOtherAppForeground.
 * Connectivity changes are filtered through a static last Wi-Fi state, scan results are thinned by
 * a counter, and supplicant changes are handed to handleSupplicantState.
 */
package com.ralletec.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;

import java.util.List;

public class SystemWifiStateListener extends BroadcastReceiver {
    /**
     * Static, so every instance of the receiver shares it. A Wi-Fi connectivity broadcast is acted
     * on only when its state differs from this value.
     */
    private static NetworkInfo.State lastNetworkState = NetworkInfo.State.UNKNOWN;
    int scanCounter = 1;

    private void sendWifiMessage(int wifiState) {
        try {

            Message msg = new Message();
            msg.arg1 = wifiState;
            msg.what = 80;
            AppManager.getMainHandler().sendMessage(msg);

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while another app is on top. A null wifiInfo posts the code with no object;
     * otherwise the SSID as getSSID returns it is posted, and only when the utility can read an
     * SSID from the WifiInfo.
     */
    public void updateWifiView(Context context, int what, WifiInfo wifiInfo) {
        if (!isOtherAppForeground(context)) {

            if (wifiInfo == null) {
                MessageSender.send(
                        AppManager.getUiHandler(), what, null);
            } else {
                String ssid = AppManager.getUtils().getSsid(wifiInfo);
                Logger.log("BroadcastReceiver ==============sendMessageUpdateview + ssid:"
                        + wifiInfo.getSSID());

                if (ssid != null) {
                    MessageSender.send(AppManager.getUiHandler(), what,
                            wifiInfo.getSSID());
                }
            }
        }

    }

    public void handleSupplicantState(Context context, Intent intent) {
        WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wfManager.getConnectionInfo();
        SupplicantState sp = wifiInfo.getSupplicantState();
        // Without a readable SSID the state change is ignored, disconnects included.
        if (AppManager.getUtils().getSsid(wifiInfo) == null) {
            Logger.log("BroadcastReceiver  is inactive wifi");
            return;
        }

        if (sp == SupplicantState.DISCONNECTED) {
            int err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            // The main handler learns of the disconnect even when another app is on top; only the
            // UI updates below wait for this app to be in front.
            sendWifiMessage(1);
            if (!isOtherAppForeground(context)) {

                AppManager.getWifiHelper().refreshState(AppManager.getAppContext());
                updateWifiView(context, 1003, wifiInfo);

                updateWifiView(context, 14,
                        wifiInfo);

                Logger.log("BroadcastReceiver DISCONNECTED i" + err);
            }
            if (!isOtherAppForeground(context)) {
                // err is the supplicant error extra, 0 when absent; only the value 1 posts code 6
                // with the WifiInfo.
                if (err == 1 && wifiInfo != null) {
                    MessageSender.send(
                            AppManager.getUiHandler(),
                            6, wifiInfo);
                }
            }
        } else if (sp != SupplicantState.DORMANT && sp != SupplicantState.COMPLETED
                && sp != SupplicantState.INVALID && sp != SupplicantState.UNINITIALIZED) {
            updateWifiView(context, 1001, wifiInfo);
        }
        Logger.log("BroadcastReceiver ==============str = " + sp + ",ssid = "
                + wifiInfo.getSSID());
    }

    /**
     * Reads only the top task through getRunningTasks(1); with no tasks the answer is false, so
     * updates still go out.
     */
    public boolean isOtherAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        if (!task.isEmpty()) {
            ComponentName componentInfo = task.get(0).topActivity;
            String packageName = componentInfo.getPackageName();
            Logger.log("BroadcastReceiver ==============packageName = " + packageName
                    + ", curcontext = " + context.getPackageName());

            if (!packageName.equals(context.getPackageName())) {
                return true;
            }

        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("BroadcastReceiver =" + intent.getAction());
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            Logger.log("BroadcastReceiver wifi state = " + wifiState + ",WifiManager.WIFI_STATE_ENABLED="
                    + WifiManager.WIFI_STATE_ENABLED);
            switch (wifiState) {
                // Only the disabled and enabled states are handled; enabling, disabling and
                // unknown states post nothing.
                case WifiManager.WIFI_STATE_DISABLED:
                    sendWifiMessage(1);
                    updateWifiView(context, 16, null);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    updateWifiView(context, 17, null);
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // scanCounter starts at 1 and is reset to 1 and then incremented, so for one receiver
            // instance the first post comes on the 5th scan and then on every 4th: counts run 1 to
            // 5, post, then 2 to 5, post.
            if (scanCounter % 5 == 0) {
                updateWifiView(context, 13, null);
                scanCounter = 1;
            }
            scanCounter++;
        } else if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())
                && !WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(intent.getAction())) {
            // network state and network id changes are ignored
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo myWifiInfo = wifiManager.getConnectionInfo();
                // Only Wi-Fi broadcasts are compared with and update lastNetworkState.
                if (info.getType() == ConnectivityManager.TYPE_WIFI
                        && info.getState() != lastNetworkState) {
                    // Because the value is updated before acting, a repeat of the same state, such
                    // as two CONNECTED broadcasts in a row, posts nothing the second time; a
                    // CONNECTING or other state still moves the value.
                    lastNetworkState = info.getState();
                    if (info.getState() == NetworkInfo.State.CONNECTED
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        sendWifiMessage(0);
                        Logger.log("BroadcastReceiver = wifi connected");
                        updateWifiView(context, 1002,
                                myWifiInfo);
                        updateWifiView(context, 12, myWifiInfo);
                        // Counts a connect that happened while another app was in front.
                        if (isOtherAppForeground(context)) {
                            Logger.log("connected system");
                            AppManager.trackEvent("Analytics", "WifiShareLauncherAndBackgroundRun", "Analytics");
                        }

                    } else if (info.getState() == NetworkInfo.State.DISCONNECTED
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        sendWifiMessage(1);
                        // The disconnect posts code 60 to the UI handler whichever app is in
                        // front.
                        MessageSender.send(AppManager.getUiHandler(), 60, null);
                        Logger.log("BroadcastReceiver = wifi disconnected");
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Logger.log("BroadcastReceiver ss = "
                        + intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
                // handleSupplicantState reads the current connection from WifiManager rather than
                // a state carried in the intent.
                handleSupplicantState(context, intent);
            }
        }
    }
}
