package com.ralletec.widget;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralletec.adapter.WifiListAdapter;
import com.ralletec.utils.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The Wi-Fi list of the Wi-Fi tab. It splits the scan results into open and secured networks for
 * WifiListAdapter. Tapping an open network joins it; tapping a secured one opens the password
 * dialog, which reports to the fragment's handler.
 */
public class FreeWiFiList extends ListView implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private Handler handler;
	private ImageView topView;
	private ProgressBar loadingView;
	private List<ScanResult> openNetworks = new ArrayList<ScanResult>();
	private List<ScanResult> securedNetworks = new ArrayList<ScanResult>();
	private WifiListAdapter adapter;

	public FreeWiFiList(Context context) {
		super(context);
		init();
	}

	public FreeWiFiList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FreeWiFiList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The spinner sits in a frame footer, so hiding it leaves no empty row behind.
	 */
	private void init() {
		FrameLayout footer = new FrameLayout(getContext());
		loadingView = new ProgressBar(getContext());
		loadingView.setVisibility(View.GONE);
		footer.addView(loadingView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				android.view.Gravity.CENTER));
		addFooterView(footer, null, false);
		adapter = new WifiListAdapter(getContext(), openNetworks, securedNetworks);
		setAdapter(adapter);
		setOnItemClickListener(this);
		setOnScrollListener(this);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The view scrolls the list back to the top; it shows only while the first row is out of
	 * sight.
	 */
	public void setTopView(ImageView view) {
		topView = view;
		if (topView != null) {
			topView.setVisibility(getFirstVisiblePosition() > 0 ? View.VISIBLE : View.GONE);
			topView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(0);
				}
			});
		}
	}

	/**
	 * Re-reads the scan results: one row per SSID (its strongest signal), strongest first, hidden
	 * networks left out.
	 */
	public void refresh() {
		List<ScanResult> open = new ArrayList<ScanResult>();
		List<ScanResult> secured = new ArrayList<ScanResult>();
		List<ScanResult> results = AppManager.getWifiController().getScanResults(getContext());
		if (results != null) {
			List<ScanResult> sorted = new ArrayList<ScanResult>(results);
			Collections.sort(sorted, new Comparator<ScanResult>() {
				@Override
				public int compare(ScanResult a, ScanResult b) {
					return b.level - a.level;
				}
			});
			HashSet<String> seen = new HashSet<String>();
			for (ScanResult result : sorted) {
				if (result == null || result.SSID == null || result.SSID.length() == 0
						|| !seen.add(result.SSID)) {
					continue;
				}
				if (isOpen(result)) {
					open.add(result);
				} else {
					secured.add(result);
				}
			}
		}
		openNetworks = open;
		securedNetworks = secured;
		adapter.setOpenNetworks(openNetworks);
		adapter.setSecuredNetworks(securedNetworks);
		adapter.notifyDataSetChanged();
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	public static boolean isOpen(ScanResult result) {
		String caps = result.capabilities == null ? "" : result.capabilities;
		return !(caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP")
				|| caps.contains("SAE"));
	}

	/**
	 * Maps a row to its network, in WifiListAdapter's order: header, open networks (or the empty
	 * notice), password row, secured networks. Other rows give null.
	 */
	private ScanResult networkAt(int position) {
		int openCount = openNetworks.size();
		if (position >= 1 && position <= openCount) {
			return openNetworks.get(position - 1);
		}
		int index = position - (openCount == 0 ? 3 : openCount + 2);
		if (index >= 0 && index < securedNetworks.size()) {
			return securedNetworks.get(index);
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScanResult network = networkAt(position);
		if (network == null) {
			return;
		}
		if (isOpen(network)) {
			int netId = AppManager.getWifiController().addNetwork(getContext(), network.SSID, "");
			if (netId != -1) {
				AppManager.getWifiController().enableNetwork(getContext(), netId);
			}
		} else {
			AppManager.getConnectDialog(handler).showDialog(getContext(), network.SSID);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (topView != null) {
			topView.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
