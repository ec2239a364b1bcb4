package com.ralletec.ads;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ralletec.activity.OnLineWebViewActivity;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.MainActivity;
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
	 * Queues the default item again if it is missing and shows what is queued.
	 */
	public void resume() {
		reset();
		show();
	}

	/**
	 * Queues the ad as add does and shows what is queued.
	 */
	public void showAd(AdItem item) {
		add(item);
		show();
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
	 * Drops every queued item, queues the default one again and shows it.
	 */
	public void clearAds() {
		items.clear();
		addDefault();
		show();
	}

	/**
	 * Shows the last queued item in the Wi-Fi tab's ad view, once that tab is built: its picture
	 * (the bitmap, else the image resource) beside its title. A tap opens its url: a web page in
	 * the in-app browser, a wifishare link through AppUtils.
	 */
	private void show() {
		MainActivity main = AppManager.getMainActivity();
		TextView view = main == null ? null : (TextView) main.findViewById(R.id.connect_ad);
		if (view == null)
			return;
		final AdItem item = items.get(items.size() - 1);
		Drawable image = item.bitmap != null ? new BitmapDrawable(view.getResources(), item.bitmap)
				: item.imageResId != 0 ? view.getResources().getDrawable(item.imageResId) : null;
		if (image != null) {
			int size = AppManager.getUtils().dpToPx(main, 48);
			image.setBounds(0, 0, size, size);
		}
		view.setCompoundDrawables(image, null, null, null);
		view.setText(item.title);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.url.startsWith("http")) {
					Intent intent = new Intent(v.getContext(), OnLineWebViewActivity.class);
					intent.putExtra("url", item.url);
					v.getContext().startActivity(intent);
				} else {
					// the default item names its screen as "?activity=Name"
					String name = AppManager.getUtils().parseParams(AppManager.getUtils().getQueryString(item.url)).optString("activity");
					AppManager.getUtils().openLinkActivity(v.getContext(), name.isEmpty() ? item.url : "?" + name);
				}
			}
		});
	}

	public void removeDefault() {
		for (int i = items.size() - 1; i >= 0; i--) {
			AdItem item = items.get(i);
			if ((item.type == item.KIND_DEFAULT)) {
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
