package com.ralletec.ads;

import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

public class AdQueue {
	List<AdItem> items = new ArrayList<AdItem>();
	AdItem pending = null;

	public AdQueue() {
		super();
		addDefault();
	}

	/**
	 * Does nothing while a default item is still queued.
	 */
	public void reset() {
		addDefault();
	}

	/**
	 * Keeps at most one item per type; later items of a type already present are dropped.
	 */
	public void add(AdItem item) {
		Logger.log("showshop =" + item.name);
		for (int i = items.size() - 1; i >= 0; i--) {
			if ((items.get(i).type == item.type)) {
				return;
			}
		}
		Logger.log("showshop add success=" + item.name);
		items.add(item);
	}

	/**
	 * Drops every queued item and queues the default one again.
	 */
	public void clearAds() {
		items.clear();
		addDefault();
	}

	public void removeDefault() {
		for (int i = items.size() - 1; i >= 0; i--) {
			AdItem item = items.get(i);
			if ((item.type == item.KIND_HIDDEN)) {
				items.remove(i);
				break;
			}
		}
	}

	public void addDefault() {
		AdItem item = new AdItem();
		item.type = item.KIND_DEFAULT;
		item.imageResId = R.drawable.default_ad_bg;
		item.title = "WiFiShare";
		item.url = "wifishare://application/?activity=NoviceTutorialActivity";
		add(item);
	}

}
