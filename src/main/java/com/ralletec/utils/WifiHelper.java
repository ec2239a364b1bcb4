package com.ralletec.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi and mobile network state and the saved Wi-Fi networks, over WifiManager and
 * ConnectivityManager.
 */
public class WifiHelper {
	/** Set once an SSID change was handled; refreshState() clears it. */
	private boolean ssidChangeHandled = false;

	private WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private NetworkInfo getNetworkInfo(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getNetworkInfo(type);
	}

	public boolean isWifiEnabled(Context context) {
		return getWifiManager(context).isWifiEnabled();
	}

	public void enableWifi(Context context) {
		getWifiManager(context).setWifiEnabled(true);
	}

	public int getWifiState(Context context) {
		return getWifiManager(context).getWifiState();
	}

	public WifiInfo getConnectionInfo(Context context) {
		return getWifiManager(context).getConnectionInfo();
	}

	/** null when no Wi-Fi is connected. */
	public WifiInfo getConnectedWifi(Context context) {
		if (!isWifiConnected(context)) {
			return null;
		}
		return getConnectionInfo(context);
	}

	/** Never null: an empty list when nothing was scanned. */
	public List<ScanResult> getScanResults(Context context) {
		List<ScanResult> results = getWifiManager(context).getScanResults();
		if (results == null) {
			results = new ArrayList<ScanResult>();
		}
		return results;
	}

	public boolean isWifiConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public boolean isMobileConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	/** True when the connected network's SSID is ssid. */
	public boolean isConnectedTo(String ssid, Context context) {
		WifiInfo info = getConnectionInfo(context);
		if (info == null || info.getSSID() == null || ssid == null) {
			return false;
		}
		return ssid.equals(AppManager.getCommonUtils().normalizeSsid(info.getSSID()));
	}

	/** True when the connected network is one the user shared (a row of sharewifiInfoTable). */
	public boolean isSharedWifi(Context context, WifiInfo info) {
		if (info == null || info.getSSID() == null) {
			return false;
		}
		String ssid = AppManager.getCommonUtils().normalizeSsid(info.getSSID());
		if (ssid == null) {
			return false;
		}
		Cursor cursor = AppManager.getDatabase().queryRowBySsid(DatabaseHelper.sharewifiInfoTable, ssid);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** Adds a network (WPA when a password is given, else open); -1 on failure. */
	public int addNetwork(Context context, String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null || password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		WifiManager manager = getWifiManager(context);
		int netId = manager.addNetwork(config);
		if (netId != -1) {
			manager.saveConfiguration();
		}
		return netId;
	}

	public boolean enableNetwork(Context context, int netId) {
		if (netId == -1) {
			return false;
		}
		WifiManager manager = getWifiManager(context);
		boolean ret = manager.enableNetwork(netId, true);
		manager.reconnect();
		return ret;
	}

	/** Connects to the saved network of that SSID; false when none is saved. */
	public boolean connectToSsid(String ssid, Context context) {
		WifiConfiguration config = findConfiguration(context, ssid);
		if (config == null) {
			return false;
		}
		return enableNetwork(context, config.networkId);
	}

	/** Removes every saved network of that SSID. */
	public boolean removeNetwork(Context context, String ssid) {
		WifiManager manager = getWifiManager(context);
		boolean removed = false;
		List<WifiConfiguration> configs = manager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (sameSsid(config, ssid)) {
					removed = manager.removeNetwork(config.networkId) || removed;
				}
			}
		}
		if (removed) {
			manager.saveConfiguration();
		}
		return removed;
	}

	public void disconnect(Context context) {
		getWifiManager(context).disconnect();
	}

	public boolean isSsidChangeHandled(Context context) {
		return ssidChangeHandled;
	}

	public void setSsidChangeHandled(Context context) {
		ssidChangeHandled = true;
	}

	/** Called at start and on every disconnect: the next SSID change is handled again. */
	public void refreshState(Context context) {
		ssidChangeHandled = false;
	}

	/** The "close GPRS" setting; the switch is a hidden platform call, failures are ignored. */
	public void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method method = manager.getClass().getMethod("setMobileDataEnabled", boolean.class);
			method.invoke(manager, enabled);
		} catch (Exception e) {
			Logger.log("setMobileDataEnabled failed: " + e);
		}
	}

	private WifiConfiguration findConfiguration(Context context, String ssid) {
		List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (sameSsid(config, ssid)) {
					return config;
				}
			}
		}
		return null;
	}

	private boolean sameSsid(WifiConfiguration config, String ssid) {
		return config.SSID != null && ssid != null
				&& config.SSID.replace("\"", "").equals(ssid.replace("\"", ""));
	}
}
