/*
 * Shows the user's point balance and point history, and opens the screens for ways to earn points.
 * onCreate asks for the balance with code 21 and for the first pageSize records. The handler sends
 * code 21 replies to updateGoldBalance and code 42 replies to loadRecords. loadRecords rebuilds
 * the adapter and calls resizeListHeight, so the list is as tall as all its rows. The more button
 * raises pageSize by 20 and asks again, up to 50 records, and it stays unclickable until the next
 * reply is handled. The balance is cached in preferences, so initViews can show the last known
 * value before any reply arrives.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPointsActivity extends Activity implements View.OnClickListener{

	private TextView titleView;
	private ImageView backButton,settingButton;
	private TextView pointsText;
	private LinearLayout inviteFriendsLayout,facebookLayout,occupyWifiLayout,connectWifiLayout,treasureLayout;
	private Button chargeButton;
	PointsAdapter adapter;
	/**
	 * Fixed color for the 1-pixel list divider set in onCreate.
	 */
	public static final int DIVIDER_COLOR = Color.parseColor("#ffd1d1d4");
	private Button moreButton;
	ListView  listView;
	ScrollView scrollView;
	/**
	 * The same list object is handed to each PointsAdapter built in loadRecords, so clearing and
	 * refilling it also changes what the adapter reads.
	 */
	List<PointRecord> records = new ArrayList<PointRecord>();
	/**
	 * Number of records requested. It starts at 10 and goes 10, 30, 50 with each tap of the more
	 * button.
	 */
	int pageSize = 10;
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			// 21 matches the code passed to getGolds in onCreate.
			case 21:
				updateGoldBalance(msg.obj);
				break;
			case 42:
				loadRecords(msg.obj);
				break;
			default:
				break;
			}
		};
	};

	private void initViews(){
		backButton = (ImageView)findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);
		settingButton = (ImageView)findViewById(R.id.title_imgSetting);
		settingButton.setImageResource(R.drawable.selector_bg_howto_earn_point);
		settingButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.title_txtTitle);
		titleView.setText(R.string.my_points);
		pointsText = (TextView)findViewById(R.id.myPoints_txtPoint);

		inviteFriendsLayout = (LinearLayout)findViewById(R.id.myPoints_linearLayout_inviteFriends);
		facebookLayout = (LinearLayout)findViewById(R.id.myPoints_linearLayout_SharewithFacebook);
		occupyWifiLayout = (LinearLayout)findViewById(R.id.myPoints_linearLayout_OccupyandShareWifi);
		connectWifiLayout = (LinearLayout)findViewById(R.id.myPoints_linearLayout_ConnectwithWiFiShare);
		treasureLayout = (LinearLayout)findViewById(R.id.myPoints_linearLayout_OpenATreasureChest);

		inviteFriendsLayout.setOnClickListener(this);
		facebookLayout.setOnClickListener(this);
		occupyWifiLayout.setOnClickListener(this);
		connectWifiLayout.setOnClickListener(this);
		treasureLayout.setOnClickListener(this);

		chargeButton = (Button)findViewById(R.id.myPoints_btnCharge);
		chargeButton.setOnClickListener(this);
		moreButton = (Button)findViewById(R.id.morepoint);
		moreButton.setOnClickListener(this);
		scrollView = (ScrollView)findViewById(R.id.scrollViewlist);
		// Shows the balance cached by updateGoldBalance on an earlier visit. When none is stored,
		// the text keeps its layout value.
		String s =  AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
		if(s !=null){
			pointsText.setText(s);
		}
	
	}
	
	/**
	 * Sets the list height to the sum of all row heights plus the dividers between rows, so the
	 * list shows every row at once rather than scrolling inside itself. It does nothing until
	 * loadRecords has set an adapter and onCreate has found the list.
	 */
	public void resizeListHeight(){
		if(adapter==null||listView==null){
			return;
		}
		 int totalHeight = 0;
	        for (int i = 0; i < adapter.getCount(); i++) {
	            // adapter.getCount()返回数据项的数目
	            View listItem = adapter.getView(i, null, listView);
	            listItem.measure(0, 0);  // 计算子项View 的宽高
	            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Example: 3 rows of 60 pixels with the 1-pixel divider give 180 + 2 = 182. With no
	        // rows, the max keeps the divider term at 0.
	        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
	        // listView.getDividerHeight()获取子项间分隔符占用的高度
	        // params.height最后得到整个ListView完整显示需要的高度
	        listView.setLayoutParams(params);
	}
	/**
	 * Fields keep the reply's strings as they are. logTime must parse as a long when the row is
	 * drawn, and type "1" marks a gain.
	 */
	public class PointRecord {
		String gold;
		String type;
		String logTime;
		String remark;
	}
	public class PointsAdapter extends BaseAdapter {
		List<PointRecord> records;
		LayoutInflater inflater;

		public PointsAdapter(List<PointRecord> records,Context context) {
			this.records = records;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (records.size() == 0) {
				return 0;
			}
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, so rows can only be read through records
			// by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_record_of_points, null);

			}
			ImageView iconImage = (ImageView) convertView
					.findViewById(R.id.recordOfPoints_listItem_imgFront);
			TextView time = (TextView) convertView.findViewById(R.id.point_time);
			TextView remark = (TextView) convertView.findViewById(R.id.remark);
			TextView pointText = (TextView) convertView
					.findViewById(R.id.recordOfPoints_listItem_txtPoint);
			String logTime = records.get(position).logTime;
			// A logTime that does not parse as a long throws here while the row is drawn.
			time.setText(AppManager.getCommonUtils().formatDateTime(Long.valueOf(logTime)));
			remark.setText(String.valueOf(records.get(position).remark));
			// Type "1" is shown as a gain, with a plus sign and the add icon. Every other type is
			// shown as a loss, with a minus sign and the less icon.
			if (records.get(position).type.equals("1")) {
				pointText.setText("+" + records.get(position).gold);
				iconImage.setImageResource(R.drawable.ic_points_add);
			} else {
				pointText.setText("-" + records.get(position).gold);
				iconImage.setImageResource(R.drawable.ic_points_less);
			}

			return convertView;
		}

	}
	
	/**
	 * Each reply holds the whole history from the first record up to pageSize, because the list is
	 * cleared when a successful reply has been parsed.
	 */
	public void loadRecords(Object msg) {
		try {
			// Runs first for every reply, failed ones included, and makes clickable again the
			// button that the more tap disabled. The button is shown again only while pageSize is
			// under 50.
			if (moreButton != null) {
				if (pageSize < 50) {
					moreButton.setVisibility(View.VISIBLE);
				}
				moreButton.setClickable(true);
			}
			JSONObject object = new JSONObject((String) msg);
			if (object.getString(CommitMessage.M_SUCCESS).equals(
					CommitMessage.M_SUCCESSCODE)) {
				JSONArray array = object.getJSONArray(CommitMessage.M_RETOBJ);
				// Records are parsed into a separate list, so a record missing a field throws
				// before records is changed.
				List<PointRecord> loaded = new ArrayList<PointRecord>();
				

				for (int i = 0; i < array.length(); i++) {
					PointRecord e = new PointRecord();
					JSONObject jsonObject = array.getJSONObject(i);
					e.gold = jsonObject.getString(CommitMessage.M_GOLDS);
					e.remark = jsonObject.getString(CommitMessage.M_REMARK);
					e.logTime = jsonObject.getString(CommitMessage.M_LOGTIME);
					e.type = jsonObject.getString(CommitMessage.M_ACTION);
					loaded.add(e);
				}
				records.clear();
				records.addAll(loaded);
				 // A new adapter is set on each reply, and resizeListHeight must come after it
				 // because it measures through the adapter field.
				 adapter = new PointsAdapter(records,
						MyPointsActivity.this);
				listView.setAdapter(adapter);
				resizeListHeight();
				// Only the first page scrolls back to the top. Later pages keep the position where
				// the more button was tapped.
				if (pageSize <= 10) {
					scrollView.scrollTo(0, 0);
					scrollView.smoothScrollTo(0, 0);
				}
			}

			// Fewer records than requested means no more history: for example, pageSize 30 with 25
			// records hides the button. This check also runs after a failed reply, against the
			// rows already shown.
			if (records != null && pageSize > records.size()
					&& moreButton != null) {
				moreButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MyPointsActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateGoldBalance(Object msg){
		try {
			JSONObject object = new JSONObject((String)msg);
			if(object.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)){
				// The retobj value is read as text and parsed as an object of its own, and its
				// golds field is the new balance.
				JSONObject retObj = new JSONObject(object.getString(CommitMessage.M_RETOBJ));
				String gold = retObj.getString(CommitMessage.M_GOLDS);
				Logger.log("gold ===== "+gold);
				
				// Cached so initViews can show it on the next visit before the reply arrives.
				AppManager.getPreferences().putString(CommitMessage.M_GOLDS, gold);
				
				pointsText = (TextView)findViewById(R.id.myPoints_txtPoint);
				pointsText.setText(gold);
			}else{
				Toast.makeText(MyPointsActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by the invite and Facebook rows, so each tap on either one flips where the next tap
	 * goes. Odd counts open InviteFriendsActivity or RecordOfConversionActivity. Even counts open
	 * CancelWifiShareActivity or HotActivity.
	 */
	private int clickCount=0; 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.myPoints_btnCharge:
			// Without a network connection, only a toast is shown and the charge screen is not
			// opened.
			if (!AppManager.getCommonUtils().isNetworkAvailable(AppManager.getContext())) {
				Toast.makeText(AppManager.getContext(),
						R.string.check_network, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			AppManager.getCommonUtils().openActivity(this, ChargeActivity.class);
			break;
		case R.id.myPoints_linearLayout_inviteFriends:
			clickCount++;
			Toast.makeText(this, "Invite friends", Toast.LENGTH_SHORT).show();
			Intent inviteFriend=new Intent();
			if(clickCount % 2 == 0){
				inviteFriend.setClass(this, CancelWifiShareActivity.class);
			}
			else{
				inviteFriend.setClass(this, InviteFriendsActivity.class);
			}
			startActivity(inviteFriend);
			break;
		case R.id.myPoints_linearLayout_SharewithFacebook:
			clickCount++;

			Intent sharewithfacebook = new Intent();
			if(clickCount % 2 == 0){
				sharewithfacebook.setClass(this, HotActivity.class);
			}
			else{
				sharewithfacebook.setClass(this, RecordOfConversionActivity.class);
			}
			startActivity(sharewithfacebook);
			Toast.makeText(this, "Share with Facebook", Toast.LENGTH_SHORT).show();
			break;
		case R.id.myPoints_linearLayout_OccupyandShareWifi:
			Toast.makeText(this, "Occupy and Share WiFi", Toast.LENGTH_SHORT).show();
			Intent OccupyWifi = new Intent(this,EarnRewardsActivity.class);
			startActivity(OccupyWifi);
			break;
		case R.id.myPoints_linearLayout_ConnectwithWiFiShare:
			Toast.makeText(this, "Connect with Wi-Fi Share", Toast.LENGTH_SHORT).show();
			Intent connectWifiResult = new Intent(this,RecordOfPointsActivity.class);
			startActivity(connectWifiResult);
			break;
		case R.id.myPoints_linearLayout_OpenATreasureChest:
			Toast.makeText(this, "Open a Treasure Chest", Toast.LENGTH_SHORT).show();
			Intent chestIntent = new Intent(this,PrimaryAssaultActivity.class);
			startActivity(chestIntent);
			break;
		case R.id.morepoint:
			// The reply will hold the whole list again, so loadRecords replaces the old rows to
			// avoid repeats.
			
			pageSize += 20;
			// This request passes the user id from getUserInfo, while onCreate passes the M_MID
			// preference value.
			AppManager.getRequestManager().selectPointsMod(handler, AppManager.getUserInfo().getUserId(),
					String.valueOf(pageSize));
			// At 50 the button hides at once, and loadRecords will not show it again because it
			// checks for pageSize under 50.
			if (pageSize >= 50 && moreButton != null) {
				moreButton.setVisibility(View.GONE);
			}
			// Blocks repeat taps until loadRecords makes the button clickable again when the reply
			// is handled.
			moreButton.setClickable(false);
			break;
			
		case R.id.title_imgSetting:
			Intent intent = new Intent(this, TaskGuidePagerActivity.class);
			intent.putExtra("task_tag_page", "tutorial_point_instruction");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		AppManager.addActivity(this);
		
		initViews();
		AppManager.getRequestManager().getGolds(handler, 21);
		String mid = AppManager.getPreferences().getString(
				CommitMessage.M_MID);
		// listView is looked up after the requests are sent, and loadRecords sets its adapter when
		// a reply is handled.
		AppManager.getRequestManager().selectPointsMod(handler, mid, String.valueOf(pageSize));
		listView = (ListView) findViewById(R.id.pointlist);
		//设置分隔线的颜色  
		listView.setDivider(new ColorDrawable(DIVIDER_COLOR));  
		//设置分隔线的高度  
		listView.setDividerHeight(1); 
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getCommonUtils().setCurrentActivity(this);
		
	}
}
