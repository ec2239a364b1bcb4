/*
 * Background check of a Wi-Fi card. It either reports a pending card or, when the device is not on
 * the card network, returns a card held too long or looks for the card's SSID in the latest scan
 * and asks the server for it. Each server call carries the user's session id, and the report and
 * request calls send their replies to the handler passed in, with codes 201 and 18.
 */
package com.ralletec.service;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.ralletec.hotspot.WifiIdLogin;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;

import java.util.List;

/**
 * check the wificard is used; if not, try to find the card's wifi network and request it
 * */
public class CardCheckThread extends Thread {
	Handler handler;

	public CardCheckThread(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns false when no SSID can be read; AppManager.init runs before the stored card SSID is
	 * compared.
	 */
	public boolean isOnCardNetwork() {
		WifiInfo wifiInfo = AppManager.getWifiHelper().getConnectionInfo(AppManager.getAppContext());
		String ssid = AppManager.getUtils().getSsid(wifiInfo);
		if (ssid != null) {
			AppManager.init();
			if (ssid.equals(WifiIdLogin.cardSsid)) {
				return true;
			}
		}
		return false;
	}

	public void clearCardTime() {
		AppManager.getPreferences().remove(CommitMessage.M_CARDTIME);

	}

	@Override
	public void run() {
		Boolean used = AppManager.getPreferences().getBoolean(
				CommitMessage.M_CARD_USEDRET, true);
		// The flag defaults to true, so a device that never stored it goes straight to the network
		// check.
		if (!used) {
			String cardId = AppManager.getPreferences().getString(CommitMessage.M_CARDID);
			AppManager.getServerApi().usedCardPark(handler, AppManager.getUserSession().getSessionId(),
					201, cardId);
			return;
		}

		if (!isOnCardNetwork()) {
			List<ScanResult> listResult = AppManager.getWifiHelper()
					.getScanResults(AppManager.getAppContext());
			if (listResult != null) {
				AppManager.init();
				String szCard = WifiIdLogin.cardSsid;
				String token = AppManager.getUserSession().getSessionId();
				String stTime = AppManager.getPreferences().getString(
						CommitMessage.M_CARDTIME);
				if (!AppManager.getUserSession().isLoggedIn()) {
					return;
				}
				// A stored start time means a card is held: after 10 minutes (600000 ms) without
				// use it is cleared and returned, and either way the run ends here unless the time
				// fails to parse.
				if (stTime != null && used) {
					try {
						Boolean isUsed = AppManager.getPreferences().getBoolean(
								CommitMessage.M_CARD_ISUSED, false);
						if (!isUsed) {
							Long setTime = System.currentTimeMillis();
							Long cardStartTime = Long.parseLong(stTime);
							if (Math.abs(setTime - cardStartTime) > 600000L) {
								clearCardTime();
								String saveCardId = AppManager.getPreferences().getString(
										CommitMessage.M_SAVE_CARDID);
								AppManager.getServerApi().backCardPark(null, token,
										-1, saveCardId);

							}
						}
						return;

					} catch (Exception e) {

					}
				}
				for (int i = 0; i < listResult.size(); i++) {
					ScanResult result = listResult.get(i);
					if (result == null)
						continue;
					if (result.SSID.equals(szCard)) {
						AppManager.getServerApi().getCardPark(
								handler,
								token,
								18,
								szCard);
						break;
					}

				}
			}

		}

	}
}
