/*
 * Shows the user's data volume balance and a paged history of volume changes in a list inside a
 * scroll view. initViews shows the cached balance and requests a fresh one as message 208, and
 * onCreate requests the first 10 history rows as message 64; both replies return on the shared
 * handler. Each history reply replaces the list contents and resizes the ListView to its full
 * height, so the outer ScrollView scrolls through every row. The more button raises pageSize by 20
 * per tap up to 50 and requests the whole larger page again.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralletec.utils.AppServices;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataVolumeActivity extends Activity implements OnClickListener {
	private ImageView backImage;
	private TextView titleText;
	private ImageView settingImage;
	private TextView pointsText;
	private Button moreButton;
	private ScrollView scrollView;
	/**
	 * Divider color for the history list, applied with a height of 1 px in onCreate.
	 */
	public static final int dividerColor = Color.parseColor("#ffd1d1d4");
	VolumeRecordAdapter adapter;
	ListView listView;
	List<VolumeRecord> records = new ArrayList<VolumeRecord>();
	/**
	 * Number of history rows to request. It starts at 10 and rises by 20 per tap on the more
	 * button, giving 10, 30, then 50, and it also decides whether that button stays shown.
	 */
	int pageSize = 10;
	private void initViews() {
		pointsText = (TextView) findViewById(R.id.myPoints_txtPoint);
		backImage = (ImageView) findViewById(R.id.title_imgEvent);
		backImage.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backImage.setOnClickListener(this);
		settingImage = (ImageView) findViewById(R.id.title_imgSetting);
		settingImage.setImageResource(R.drawable.selector_bg_online_time_instruction_settings);
		settingImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.mine_balance_time);
		moreButton = (Button) findViewById(R.id.morepoint);
		moreButton.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollViewlist);
		// The cached balance is shown first; the fresh value arrives as message 208 and replaces
		// it.
		String balance = AppServices.getUserManager().getVolumeDisplay();
		pointsText.setText(balance);
		AppServices.getRequestApi().getGolds(handler, 208);
	}

	/**
	 * Routes server replies by their what code; any other code is only logged.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 208:
				onBalanceResult(msg.obj);
				break;
			case 64:
				onHistoryResult(msg.obj);
				break;

			}
		};
	};

	private int pageOffset = 0;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_time);
		// AppServices is initialised before initViews, which already reads the balance and sends a
		// request through it.
		AppServices.init(this); // init appservices
		initViews();
		AppServices.getRequestApi().selectDataVolumeHistory(handler, AppServices.getUserManager().getUserId(), String.valueOf(pageSize), 64);
		listView = (ListView) findViewById(R.id.pointlist);
		listView.setDivider(new ColorDrawable(dividerColor));
		listView.setDividerHeight(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppServices.getAppUtils().setCurrentActivity(this);
	}
	 

	 
	/**
	 * set Listview height
	 */
	public void updateListHeight() {
		if (adapter == null || listView == null)
			return;
		// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. Three
		// rows of 60 px with 1 px dividers give 180 + 2 = 182 px, so the ListView needs no
		// scrolling of its own inside the ScrollView.
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度，adapter.getCount()返回数据项的个数
		listView.setLayoutParams(params);
	}


	/**
	 * Stores the returned balance in preferences, then shows whatever getVolumeDisplay returns
	 * after that store. Parse failures are ignored and the old text stays.
	 */
	public void onBalanceResult(Object res) {
		try {
			JSONObject obj = new JSONObject((String) res);
			String success = obj.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				// The result is read as a string and parsed again, which accepts either a nested
				// object or a JSON string holding one.
				JSONObject retObj = new JSONObject(obj.getString(CommitMessage.M_RETOBJ));
				String cash_points = retObj.getString(CommitMessage.M_VOLUMEBALANCE);
				AppServices.getPreferences().putString(CommitMessage.M_VOLUMEBALANCE, cash_points);
				String balance = AppServices.getUserManager().getVolumeDisplay();
				pointsText.setText(balance);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Re-enables the more button before parsing, so it works again even when the reply fails; it
	 * is shown only while pageSize is below 50. After parsing, the button is hidden when fewer
	 * rows are held than were asked for, so 30 asked with 12 held means there is no more history.
	 */
	public void onHistoryResult(Object res) {
		
		try {
			
			if (moreButton != null) {
				if (pageSize < 50) {// 判断是否还有更多记录
					moreButton.setVisibility(View.VISIBLE);
				}
				moreButton.setClickable(true);
			}

			JSONObject obj = new JSONObject((String) res);
			String success = obj.getString(CommitMessage.M_SUCCESS);
			Logger.log("dataVolume--" + obj);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONArray array = obj.getJSONArray(CommitMessage.M_RETOBJ);
				VolumeRecord record = null;
				List<VolumeRecord> fetched = new ArrayList<VolumeRecord>();

				// Rows replace the contents of records once parsed, so each reply holds the full
				// set up to pageSize.
				for (int i = 0; i < array.length(); i++) {
					// Every field is required; a row without one throws, and the whole reply is
					// dropped with the old list kept.
					record = new VolumeRecord();
					JSONObject json = array.getJSONObject(i);
					record.volume = json.getString(CommitMessage.M_VOLUME);
					record.remark = json.getString(CommitMessage.M_REMARK);
					record.logTime = json.getString(CommitMessage.M_LOGTIME);
					record.action = json.getString(CommitMessage.M_ACTION);
					fetched.add(record);
				}
				records.clear();
				records.addAll(fetched);
				adapter = new VolumeRecordAdapter(records, this);
				listView.setAdapter(adapter);
				
				updateListHeight();
				// Only the first page jumps back to the top; after a tap on the more button the
				// scroll position stays where it is.
				if (pageSize <= 10) {
					scrollView.scrollTo(0, 0);
					scrollView.smoothScrollTo(0, 0);
				}
			}
			// Also runs when the reply is not a success, and then compares against the rows kept
			// from earlier replies.
			if (records != null && pageSize > records.size()) {
				if (moreButton != null) {
					moreButton.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * One history row kept as raw strings from the reply: logTime is later parsed as a long, and
	 * an action of "1" marks an addition.
	 */
	public class VolumeRecord {
		String volume;
		String remark;
		String action;
		String logTime;
	}

	/**
	 * Keeps a reference to the activity's records list, not a copy, so it sees that list after it
	 * is cleared and refilled.
	 */
	public class VolumeRecordAdapter extends BaseAdapter {
		List<VolumeRecord> records;
		LayoutInflater inflater;

		public VolumeRecordAdapter(List<VolumeRecord> records, Context context) {
			this.records = records;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (records.size() == 0)
				return 0;
			return records.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// updateListHeight passes null here, so each measurement inflates a fresh row instead
			// of reusing one.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_record_of_points, null);
			}
			ImageView img_point = (ImageView) convertView.findViewById(R.id.recordOfPoints_listItem_imgFront);
			TextView timeText = (TextView) convertView.findViewById(R.id.point_time);
			TextView remarkText = (TextView) convertView.findViewById(R.id.remark);
			TextView pointText = (TextView) convertView.findViewById(R.id.recordOfPoints_listItem_txtPoint);
			String time = records.get(position).logTime;
			// logTime must be a numeric string; otherwise Long.valueOf throws out of this call.
			timeText.setText(AppServices.getAppUtils().formatDateTimeShort(Long.valueOf(time)));
			remarkText.setText(String.valueOf(records.get(position).remark));
			String action = records.get(position).action;
			String volume = records.get(position).volume + "MB";
			// A null or empty volume shows as 0MB. Action "1" shows a plus sign and the add icon;
			// any other action shows a minus, so volume 200 with action 2 gives -200MB.
			if(records.get(position).volume==null||records.get(position).volume.equals("")){
				volume="0MB";
			}
			 
			if (action.equals("1")) {
				pointText.setText("+" + volume);
				img_point.setImageResource(R.drawable.ic_points_add);
			} else {
				pointText.setText("-" + volume);
				img_point.setImageResource(R.drawable.ic_points_less);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		case R.id.title_imgSetting: {
			// Opens the guide pager on the page named by the task_tag_page extra.
			Intent intent = new Intent(this, TaskGuidePagerActivity.class);
			intent.putExtra("task_tag_page", "tutorial_point_instruction");
			startActivity(intent);
		}
			break;
		case R.id.morepoint:
			// The reply replaces the list with the larger page, so rows are not duplicated.
			pageSize += 20;
			// The button is made unclickable until the reply arrives, because onHistoryResult
			// turns clickability back on. Once pageSize reaches 50 it is hidden, and since
			// pageSize only grows, it stays hidden.
			AppServices.getRequestApi().selectDataVolumeHistory(handler, AppServices.getUserManager().getUserId(), String.valueOf(pageSize), 64);
			if (pageSize >= 50) {
				if (moreButton != null) {
					moreButton.setVisibility(View.GONE);
				}
			}
			moreButton.setClickable(false);
			break;
		}
	}

}
