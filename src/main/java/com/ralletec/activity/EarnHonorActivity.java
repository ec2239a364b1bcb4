/*
 * Shows a list of point-earning records fetched from the server, sorted by count, and lets a tap
 * on a row jump to a matching action. onCreate creates the adapter, starts an asynchronous xUtils
 * GET and then binds the views. When the response arrives, onSuccess hands the returned object to
 * loadRecords, which turns each key/int pair into a Record, sorts the records and pushes the list
 * to the adapter. After a load, the activity field records and the adapter's list are the same
 * list, and the item click listener reads that field by position, so the two must stay in step.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EarnHonorActivity extends Activity implements View.OnClickListener{
	private ImageView backButton;
	private ImageView settingButton;
	private TextView titleText;
	private ListView listView;
	/**
	 * One row. text is the JSON key and is also the string the click listener matches against;
	 * count is the key's int value.
	 */
	public class Record{
		public String text;
		public int count;
	};
	
	/**
	 * Read by position in the click listener. After a load it is the same list the adapter
	 * displays.
	 */
	List<Record> records = new ArrayList<Record>();

	/**
	 * Bubble sort in place with the largest count first; the list passed in is the one returned.
	 * The strict less-than keeps equal counts in their original order. Example counts [3, 7, 5]:
	 * the first pass gives [7, 3, 5] and then [7, 5, 3], and later passes find nothing to swap.
	 */
	public List<Record> sortRecords(List<Record> records){
		for(int i =0; i<records.size();i++){
			for(int j = 0; j<records.size()-1; j++){
				if(records.get(j).count<records.get(j+1).count){
					Record tmp = new Record();
					tmp = records.get(j);
					records.set(j, records.get(j+1));
					records.set(j+1,tmp);
				}
			}
		}
		return records;
	}
	public void initViews(){
		
		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		settingButton = (ImageView) findViewById(R.id.title_imgSetting);
		settingButton.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.record_of_points_earn);
		
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		// Rows are matched by a substring of the record text, so a row only acts if its text
		// contains one of these phrases; other rows do nothing. Every branch needs a stored member
		// id (M_MID) and shows the login prompt without one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Record record = records.get(position);
				if(record.text != null){
					if(record.text.contains("Play A Game")){
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid == null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{
							finish();
							MessageSender.send(AppManager.getMainHandler(),5,null);
						}
					}else if(record.text.contains("Share One WiFi Hotspot")){
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid ==null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{
							finish();
							MessageSender.send(AppManager.getMainHandler(),205,null);
						}
					}else if(record.text.contains("Invite One Friend")){
						AppManager.trackEvent("Analytics", "inviteFriends", "Analytics");
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid == null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{
							AppManager.getActivityHelper().openActivity(EarnHonorActivity.this, InviteActivity.class);
						}
					}else if(record.text.contains("Buy Anything In Shop")){
						AppManager.trackEvent("Analytics", "shop", "Analytics");
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid == null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{//判断网络
							// The shop branch also needs a network connection. It requests a quick
							// login on the main handler before opening BillsActivity with the
							// "shop" extra.
							boolean bAvailable = AppManager.getNetworkState().isNetworkAvailable(AppManager.getContext());
							if(bAvailable == false){
								Toast.makeText(AppManager.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
							}else{
								AppManager.getUserManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
								Intent intent = new Intent();
								intent.putExtra("shop", "shop");
								intent.setClass(EarnHonorActivity.this, BillsActivity.class);
								startActivity(intent);
							}
						}
					}
					
				}
			}
		});
		
		
	}
	
	/**
	 * Builds a fresh Record from every key of the object, reading each count with getInt. A value
	 * that is not an int throws; the catch logs it and leaves the shown list in whatever state the
	 * clear left it.
	 */
	public void loadRecords(JSONObject jsonObject){
		Iterator<?> it = jsonObject.keys();
		List records;
		try{
			// After the first load the adapter holds this same list, so this clear also empties
			// what it shows until the new list is set.
			this.records.clear();
			records =  new ArrayList<Record>();
			while (it.hasNext()) {
				String key = it.next().toString();
				int value = jsonObject.getInt(key);
				Record record = new Record();
				record.text = key;
				record.count = value;
				records.add(record);
			}
			// adapter is created in onCreate before the request is sent, so this check passes in
			// normal use. Only then is the sorted list stored and shown.
			if(adapter != null){
				this.records = sortRecords(records);
				adapter.setRecords(this.records);
				adapter.notifyDataSetChanged();
			}
		}catch (Exception ex){
			Logger.log("xutils error = " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	public void requestRecords(){
		String req = AppManager.getRequestManager().getHoreMessageReq();
		
		HttpUtils httpUtils = new HttpUtils();  
		// Responses for the same GET URL may be served from the xUtils cache for up to 10 seconds
		// (10 * 1000 ms).
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		Logger.log("xutils req = "+req); 
		httpUtils.send(HttpRequest.HttpMethod.GET, 
		   req, 
		   new RequestCallBack<String>() {

		   @Override
		   public void onStart() {
		       
		   }
		        
		   @Override
		   public void onLoading(long total, long current, boolean isUploading) {
		       
		       
		   }

		   @Override
		   public void onSuccess(ResponseInfo<String> responseInfo) {
			   Logger.log("xutils req= " + responseInfo.result);
			   try{
				   // The body must be a JSON object holding an object under M_RETOBJ. Any parse
				   // failure is printed and the list stays as it was.
				   JSONObject jsonObject = new JSONObject(responseInfo.result);
				   JSONObject retObj = jsonObject.getJSONObject(CommitMessage.M_RETOBJ);
				   loadRecords(retObj);
			   }catch (Exception ex){
				   ex.printStackTrace();
			   }
		   }


		   
		   
		   @Override
		   public void onFailure(HttpException error, String msg) {
			   Logger.log("xutils  error = "+error+",msg = "+msg);
		   }
		  });
	}
	RecordAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn_honor);
		// The adapter must exist before the request so that loadRecords can fill it; initViews
		// then binds the list to this same adapter.
		adapter = new RecordAdapter(EarnHonorActivity.this);
		requestRecords();
		initViews();
	}
	
	 

	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.title_imgEvent:				// 返回
				this.finish();
				break;
			case R.id.linearTopup:
				AppManager.getActivityHelper().openActivity(AppManager.getContext(), TopupPointsActivity.class);
				break;
			}
		
	}
	
	private class ViewHolder{
		TextView titleView;
		TextView countView;
	}
	
	/**
	 * Holds a reference to the list it shows. setRecords replaces that reference, and the caller
	 * must then call notifyDataSetChanged.
	 */
	public class RecordAdapter extends BaseAdapter{
		List<Record> records = new ArrayList<Record>();
		LayoutInflater inflater;
		public RecordAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		public void setRecords(List<Record> records){
			this.records = records;
		}
		@Override
		public int getCount() {
			Logger.log("xutils size = "+records.size());
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and then reused. The ViewHolder tag keeps both TextViews so a
			// recycled row skips findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.earn_honor_item, null);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.countView = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Record record = (Record) records.get(position);
			viewHolder.titleView.setText(record.text);
			// The count is shown with an X prefix; for example, count 3 displays "X3".
			viewHolder.countView.setText("X"+record.count);
			return convertView;
		}
		
		/**
		 * A null observer is dropped here instead of being passed to BaseAdapter.
		 */
		public void unregisterDataSetObserver (DataSetObserver observer){
			if (null != observer) {
				super.unregisterDataSetObserver(observer);
			}
		}
	};
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//设置当前窗口
		AppManager.getActivityHelper().setCurrentActivity(this);
		
		//判断是否联网
		boolean bAvailable = AppManager.getActivityHelper().isNetworkAvailable(this);
		// Going offline only produces a toast; the record request is not repeated here.
		if(bAvailable == false){
			Toast.makeText(EarnHonorActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
		}
	}
	
}
