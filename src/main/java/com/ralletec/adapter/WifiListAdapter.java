/*
 * Feeds a ListView with a sectioned list of Wi-Fi scan results: a header row, the open networks
 * (or one empty-state row when there are none), a password-request row, then the secured networks.
 * Every position uses the same row layout, and getView shows only the section matching the
 * position before a bind method fills it. The refresh button sets the shared state field to
 * refreshing so the header shows a progress bar. A background thread later posts message 1 to the
 * handler, which returns state to idle and redraws.
 */
package com.ralletec.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletec.activity.EarnRewardsActivity;
import com.ralletec.progressDialog.NormalDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ShopLauncher;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater inflater;
	/**
	 * Both lists are held by reference from the constructor or setters; the setters do not redraw,
	 * so changes appear on the next notifyDataSetChanged, such as the one the handler makes after
	 * a refresh.
	 */
	private List<ScanResult> openNetworks = new ArrayList<ScanResult>();
	private List<ScanResult> securedNetworks = new ArrayList<ScanResult>();
	private int STATE_IDLE = 0;
	private int STATE_REFRESHING = 1;
	/**
	 * Read by bindHeaderRow to choose between the refresh button and the progress bar; set by
	 * onClick and cleared by resetState.
	 */
	private int state = STATE_IDLE;
	final int defaultType = 1;
	private Context context;
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the adapter; the
	 * worker thread's message is therefore handled there, and notifyDataSetChanged never runs on
	 * the worker.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch(msg.what) {
			case 1: // refresh finished
				resetState();
				notifyDataSetChanged();
				break;
			default: break;
			}
		}
	};
	public WifiListAdapter(Context context, List<ScanResult> openNet, List<ScanResult> securedNet){
		this.inflater = LayoutInflater.from(context);
		this.openNetworks = openNet;
		this.securedNetworks = securedNet;
		this.context = context;
	}
	public void resetState() {
		state = STATE_IDLE;
	}
	
	public void bindHeaderRow(ViewHolder viewHolder) {
		String headerText = AppServices.getContext().getResources().getString(R.string.free_wifi);
		
		// The honor icon shows when the seasonStatus preference is true, which is also assumed
		// when the key was never stored.
		if (AppServices.getPreferences().getBoolean("seasonStatus", true)) {
			viewHolder.honorIcon.setVisibility(View.VISIBLE);
			viewHolder.honorIcon.setOnClickListener(this);
		} else  {
			viewHolder.honorIcon.setVisibility(View.GONE);
		}
		
		if (state == STATE_IDLE) {
			viewHolder.refreshButton.setVisibility(View.VISIBLE);
			viewHolder.refreshProgress.setVisibility(View.GONE);
			viewHolder.refreshButton.setOnClickListener(this);
		} else if (state == STATE_REFRESHING) {
			viewHolder.refreshButton.setVisibility(View.GONE);
			viewHolder.refreshProgress.setVisibility(View.VISIBLE);
		}
		
		viewHolder.headerText.setText(headerText);
	}
	
	public void bindOpenNetwork(ViewHolder viewHolder, int position) {
		viewHolder.ssidText.setText(openNetworks.get(position).SSID);
		Logger.log("ssid =" + openNetworks.get(position).SSID + ", free level = " + openNetworks.get(position).level);
		
		int signalId = openNetworks.get(position).level;
		// Only the network whose SSID equals AppConstants.wifiIdSuffix gets the logo, the user's
		// level title and a link to EarnRewardsActivity; every other open network hides those
		// views again, because recycled rows may still show them.
		if (openNetworks.get(position).SSID.equals(AppConstants.wifiIdSuffix)) {
			viewHolder.iconImage.setVisibility(View.VISIBLE);
			viewHolder.iconImage.setImageResource(R.drawable.icon_wifiidlogo_tb);
			String freeLevelNum = AppServices.getUserInfo().getCurrentLevelTitle();
			viewHolder.freeLevelText.setVisibility(View.VISIBLE);
			viewHolder.getMoreText.setVisibility(View.VISIBLE);
			viewHolder.freeLevelText.setText(freeLevelNum);
			
			viewHolder.getMoreText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppServices.getActivityHelper().openActivity(context, EarnRewardsActivity.class);
				}
			});
			setSignalBackground(viewHolder, signalId);
		} else {
			viewHolder.iconImage.setVisibility(View.GONE);
			viewHolder.signalText.setText("");
			viewHolder.freeLevelText.setVisibility(View.GONE);
			viewHolder.getMoreText.setVisibility(View.GONE);
			setSignalBackground(viewHolder, signalId);
		}
	}
	
	public void setOpenNetworks(List<ScanResult> openNet) {
		this.openNetworks = openNet;
	}
	
	/**
	 * If the sleep is interrupted, no message is sent and state stays refreshing until resetState
	 * is called elsewhere.
	 */
	public void scheduleRefresh() {
		Thread t = new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					MessageSender.send(handler, 1, "");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	public void bindPasswordRow(ViewHolder viewHolder) {
		viewHolder.passwordText.setText(R.string.password_wifi);
		
		viewHolder.requestButton.setOnClickListener(this);
	}
	/**
	 * Level is the scan result's signal in dBm: -45 gives id_default0, -65 gives id_default2
	 * (between -80 and -51), and -90 gives id_default1.
	 */
	public void setSignalBackground(ViewHolder viewHolder, int signalId) {
		if(signalId>=-50){
			viewHolder.signalText.setBackgroundResource(R.drawable.id_default0);
		}else if(signalId< -50 && signalId>=-80){
			viewHolder.signalText.setBackgroundResource(R.drawable.id_default2);
		}else{
			viewHolder.signalText.setBackgroundResource(R.drawable.id_default1);
		}
	}
	
	public void setSecuredNetworks(List<ScanResult> securedNet) {
		this.securedNetworks = securedNet;
	}
	
	/**
	 * Uses the same dBm bands as setSignalBackground but with lock icons: -40 gives
	 * lock_wifi_signal_icon3 and -85 gives lock_wifi_signal_icon1.
	 */
	public void bindSecuredNetwork(ViewHolder viewHolder, int position) {
		viewHolder.ssidText.setText(securedNetworks.get(position).SSID);
		viewHolder.iconImage.setVisibility(View.GONE);
		viewHolder.signalText.setText("");
		
		viewHolder.getMoreText.setVisibility(View.GONE);
		viewHolder.freeLevelText.setText("");
		
		int level = securedNetworks.get(position).level;
		if (level >= -50){
			viewHolder.signalText.setBackgroundResource(R.drawable.lock_wifi_signal_icon3);
		} else if (level < -50 && level >= -80 ){
			viewHolder.signalText.setBackgroundResource(R.drawable.lock_wifi_signal_icon2);
		} else {
			viewHolder.signalText.setBackgroundResource(R.drawable.lock_wifi_signal_icon1);
		}
	}
	@Override
	public int getCount() {
		// Null lists are swapped for empty ones here so the size arithmetic below cannot throw.
		if (openNetworks == null) {
			openNetworks = new ArrayList<ScanResult>();
		}
		if (securedNetworks == null) {
			securedNetworks = new ArrayList<ScanResult>();
		}
		
		// One header, the open networks, one password row, the secured networks, plus one
		// empty-state row when no network is open. For example, 2 open and 3 secured give 3 + 4 +
		// 0 = 7, while 0 open and 2 secured give 1 + 3 + 1 = 5.
		return (openNetworks.size() + 1) + (securedNetworks.size() + 1) + ((openNetworks.size() == 0) ? 1 : 0);
	}

	@Override
	public Object getItem(int arg0) {
		// Rows have no backing item object, so getItem cannot be used to fetch a ScanResult.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (openNetworks == null) {
			openNetworks = new ArrayList<ScanResult>();
		}
		ViewHolder holder;
		if (v == null)  {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.layout_wifi_list, null);
			holder.headerText = (TextView) v.findViewById(R.id.tv_lhf_header);
			holder.passwordText = (TextView) v.findViewById(R.id.tv_lhf_header2);
			holder.ssidText = (TextView) v.findViewById(R.id.listap_name);
			holder.freeLevelText = (TextView) v.findViewById(R.id.wifi_strong3);
			holder.getMoreText = (TextView) v.findViewById(R.id.getmore);
			holder.signalText = (TextView) v.findViewById(R.id.wifi_strong);
			holder.iconImage =(ImageView) v.findViewById(R.id.listap_icon);
			holder.requestButton = (ImageView) v.findViewById(R.id.wifi_list_request);
			holder.refreshButton = (ImageView) v.findViewById(R.id.refreshWifi);
			holder.refreshProgress = (ProgressBar) v.findViewById(R.id.refreshWifiProgress);
			holder.honorIcon = (ImageView) v.findViewById(R.id.honor_icon);
			holder.headerRow = (RelativeLayout) v.findViewById(R.id.wifiList01);
			holder.passwordRow = (RelativeLayout) v.findViewById(R.id.wifiList03);
			holder.emptyRow = (LinearLayout) v.findViewById(R.id.wifiList02);
			holder.networkRow = (LinearLayout) v.findViewById(R.id.wifiList04);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Every row view holds all four sections, so all are hidden first; otherwise a recycled
		// view would keep showing its previous section.
		holder.headerRow.setVisibility(View.GONE);
		holder.passwordRow.setVisibility(View.GONE);
		holder.emptyRow.setVisibility(View.GONE);
		holder.networkRow.setVisibility(View.GONE);
		
		// With 2 open networks: position 0 is the header, 1 and 2 are open networks 0 and 1, 3 is
		// the password row, and 4 onward are secured networks. With none open, position 1 is the
		// empty row and 2 is the password row.
		if (position == 0) {
			holder.headerRow.setVisibility(View.VISIBLE);
			bindHeaderRow(holder);
		}
		else if (openNetworks.size() == 0 && position == 1) {
			holder.emptyRow.setVisibility(View.VISIBLE);
		}
		else if( position == (openNetworks.size() + 1) || (openNetworks.size() == 0 && position == 2)) {
			holder.passwordRow.setVisibility(View.VISIBLE);
			bindPasswordRow(holder);
		}
		else if( (position > (openNetworks.size() + 1)) && openNetworks.size() == 0) {
			holder.networkRow.setVisibility(View.VISIBLE);
			// With no open networks, three rows (header, empty, password) come first, so position
			// 3 maps to secured network 0.
			bindSecuredNetwork(holder, position - 3);
		} else if (position > (openNetworks.size() + 1)) {
			holder.networkRow.setVisibility(View.VISIBLE);
			// With 2 open networks, position 4 minus 2 minus 2 gives secured network 0.
			bindSecuredNetwork(holder, position - 2 - openNetworks.size());
		}
		else {
			holder.networkRow.setVisibility(View.VISIBLE);
			bindOpenNetwork(holder,position-1);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.wifi_list_request:
			NormalDialog normalDialog = new NormalDialog(context);
			normalDialog.setContentText(R.string.password_question);
			normalDialog.show();
			
			break;
		// Sets the progress state and redraws immediately, sends message 7 to the Wi-Fi handler,
		// then starts the timed reset that restores the button.
		case R.id.refreshWifi:
			state = STATE_REFRESHING;
			this.notifyDataSetChanged();
			MessageSender.send(AppServices.getWifiHandler(), 7, "");
			scheduleRefresh();
			break;
		case R.id.honor_icon: 

			ShopLauncher shopLauncher = new ShopLauncher();
			// Message 1 goes to the honor handler before the season web page opens with the app
			// name as its title.
			MessageSender.send(AppServices.getHonorHandler(), 1, null);
			
			String title = AppServices.getContext().getString(R.string.wifishare);
			shopLauncher.openWebPage(ServerUrls.getCompeteSeasonUrl(), title, true);
			
			break;
		}
	}
	
	/**
	 * Caches the row's child views in the view tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView headerText;
		TextView passwordText;
		TextView ssidText;
		TextView freeLevelText;
		TextView getMoreText;
		TextView signalText;
		ImageView iconImage;
		ImageView requestButton;
		ImageView refreshButton;
		ProgressBar refreshProgress;
		ImageView honorIcon;
		RelativeLayout headerRow;
		RelativeLayout passwordRow;
		LinearLayout emptyRow;
		LinearLayout networkRow;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
