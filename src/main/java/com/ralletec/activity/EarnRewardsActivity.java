/*
 * Shows a list of reward tasks from the server, with unfinished tasks first and each row marked
 * finished or unfinished, and opens a related screen when a row is tapped. onCreate creates the
 * adapter and starts an asynchronous xUtils GET. Its onSuccess passes the returned object to
 * loadRewards, which makes one Reward per key with the int value as status, reorders the rewards
 * with filterRewards and hands the list to the adapter. After a load, the field rewards and the
 * adapter's list are the same list, and the click listener reads the field by position. A top-up
 * area opens the top-up screen through onClick.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EarnRewardsActivity extends Activity implements View.OnClickListener{
	private ImageView backButton;
	private ImageView settingButton;
	private ListView listView;
	private TextView titleText;
	private LinearLayout topupLayout;
	/**
	 * Read by position in the click listener. It stays empty until the first response is loaded.
	 */
	List<Reward> rewards = new ArrayList<Reward>();
	public class Reward{
		public String text;
		public int status; //0 => unfinished, 1=>finished
	};
	
	/**
	 * Returns a new list holding every status 0 reward in its original order, followed by every
	 * status 1 reward. Any other status is dropped, and null input gives an empty list. Example:
	 * [A:1, B:0, C:2, D:0] becomes [B, D, A].
	 */
	public List<Reward> filterRewards(List<Reward> rewards){
		List<Reward> newRewards = new ArrayList<Reward>();
		if(rewards!= null){
			for(int i =0; i<rewards.size(); i++){
				Reward reward = rewards.get(i);
				if(reward.status == 0){
					newRewards.add(reward);
				}
			}
			for(int i =0; i<rewards.size(); i++){
				Reward reward = rewards.get(i);
				if(reward.status == 1){
					newRewards.add(reward);
				}
			}
		}
		return newRewards;
	}
	
	public void initViews(){
		
		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		settingButton = (ImageView) findViewById(R.id.title_imgSetting);
		settingButton.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.record_of_points_earn);
		
		backButton.setOnClickListener(this);
		// The top-up area shares onClick with the back button and is handled by the linearTopup
		// case.
		topupLayout = (LinearLayout)findViewById(R.id.linearTopup);
		topupLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		
		// Rows are matched by a substring of their text, and a text containing none of these
		// phrases does nothing. Only the three invite-related branches require a stored member id
		// (M_MID); the others act without one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Reward reward = rewards.get(position);
				if(reward.text != null){
					if(reward.text.contains("Social Share")){
						AppManager.trackEvent("Analytics", "inviteFriends", "Analytics");
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid == null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{
							AppManager.getActivityHelper().openActivity(AppManager.getContext(), InviteActivity.class);
						}
					}else if(reward.text.contains("Invite Friend")){
						AppManager.trackEvent("Analytics", "inviteFriends", "Analytics");
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid == null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{
							AppManager.getActivityHelper().openActivity(AppManager.getContext(),InviteActivity.class);
						}
					}else if(reward.text.contains("Invited by friend")){
						AppManager.trackEvent("Analytics", "inviteFriends", "Analytics");
						String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
						if(mid == null){
							Toast.makeText(AppManager.getContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
						}else{
							AppManager.getActivityHelper().openActivity(AppManager.getContext(), InviteActivity.class);
						}
					}else if(reward.text.contains("Complete Profile")){
						AppManager.trackEvent("Analytics", "personal_center", "Analytics");
						AppManager.getActivityHelper().openActivity(AppManager.getContext(),UserInfoActivity.class);
					}else if(reward.text.contains("APP Rate")){
						AppManager.trackEvent("Analytics", "Rate_Us", "Analytics");
						AppManager.getActivityHelper().openMarket();
					}else if(reward.text.contains("Share WIFI")){
						AppManager.getActivityHelper().openActivity(EarnRewardsActivity.this,MainActivity.class);
						MessageSender.send(AppManager.getMainHandler(),205,null);
						finish();
					}
				}
			}
		});
		
		
	}
	
	/**
	 * The current field is not cleared first, so a failed parse keeps the rewards already shown. A
	 * value that is not an int makes getInt throw, and the whole batch is dropped.
	 */
	public void loadRewards(JSONObject jsonObject){
		Iterator<?> it = jsonObject.keys();
		List rewards = new ArrayList<Reward>();
		try{
			while (it.hasNext()) {
				String key = it.next().toString();
				int value = jsonObject.getInt(key);
				Reward reward = new Reward();
				reward.text = key;
				reward.status = value;
				rewards.add(reward);
			}
			// adapter is created in onCreate before the request is sent, so this check passes in
			// normal use.
			if(adapter != null){
				this.rewards = filterRewards(rewards);
				adapter.setRewards(this.rewards);
				adapter.notifyDataSetChanged();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	public void requestRewards(){
		String req = AppManager.getRequestManager().getEventReq();
		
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
				   // The body must be a JSON object with an object under M_RETOBJ. Otherwise the
				   // exception is printed and the list is left unchanged.
				   JSONObject jsonObject = new JSONObject(responseInfo.result);
				   JSONObject retObj = jsonObject.getJSONObject(CommitMessage.M_RETOBJ);
				   loadRewards(retObj);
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
	RewardAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn_rewards);
		// The adapter must exist before the request starts so that loadRewards can fill it;
		// initViews then binds the list to the same adapter.
		adapter = new RewardAdapter(EarnRewardsActivity.this);
		requestRewards();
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
		ImageView iconView;
		TextView contentView;
		LinearLayout layout;
		/**
		 * The background the row layout had when first inflated. It is kept so a recycled row can
		 * get it back after showing the finished color.
		 */
		Drawable.ConstantState layoutBackground;
	}
	
	public class RewardAdapter extends BaseAdapter{
		List<Reward> rewards = new ArrayList<Reward>();
		LayoutInflater inflater;
		public RewardAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Keeps the caller's list itself, not a copy, and the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void setRewards(List<Reward> records){
			this.rewards = records;
		}
		@Override
		public int getCount() {
			return rewards.size();
		}

		@Override
		public Object getItem(int position) {
			return rewards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and the click listener uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.earn_rewards_item, null);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.left);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
				Drawable background = viewHolder.layout.getBackground();
				// Captured once per inflated row, before any status color is applied, so it is the
				// layout's own background. A layout with no background stores null.
				viewHolder.layoutBackground = background == null ? null : background.getConstantState();
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Reward reward = (Reward) rewards.get(position);
			viewHolder.contentView.setText(reward.text);
			// Finished rows get the highlighted background. Unfinished rows get the layout's original background.
			if(reward.status == 1){
				viewHolder.iconView.setImageResource(R.drawable.ic_finished_default);
				viewHolder.layout.setBackgroundColor(Color.parseColor("#E6EAF1"));
			}else{
				// Any status other than 1, not only 0, lands here. newDrawable gives each row its
				// own drawable built from the saved state, so rows do not share one instance.
				viewHolder.iconView.setImageResource(R.drawable.ic_unfinished_default);
				viewHolder.layout.setBackgroundDrawable(viewHolder.layoutBackground == null ? null : viewHolder.layoutBackground.newDrawable());
			}
			return convertView;
		}
		
		/**
		 * A null observer is ignored here instead of reaching BaseAdapter.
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
		// Going offline only produces a toast; the rewards request is not sent again here.
		if(bAvailable == false){
			Toast.makeText(EarnRewardsActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
		}
	}
	
}
