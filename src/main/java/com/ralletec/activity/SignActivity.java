/*
 * Runs the daily check-in screen. It splits today's date into year, month and day, builds a
 * one-page calendar pager and shows the user's points history below it. Server replies come back
 * on the handler: 40 is a check-in result, 41 the check-in history and 44 the points records. Each
 * history reply also requests the points records and rebuilds the calendar with the checked days,
 * and each check-in result asks for the history again. The day of the last successful check-in is
 * kept in preferences under signKey.
 */
package com.ralletec.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.fragment.CalendarFragment;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.SignDialog;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//签到页面
public class SignActivity extends FragmentActivity implements View.OnClickListener {

	private TextView titleText;
	/**
	 * Set from today in onCreate; prevMonth and nextMonth are then derived in initCalendar.
	 */
	public   String prevMonth,nextMonth, year,month,day;
	/**
	 * Static, so it is shared by the class and rewritten each time a SignActivity is created.
	 */
	public static String today;
	private TextView signTitle;
	private ViewPager viewPager;
	private ImageView titleBackButton,titleSettingButton;
	private ArrayList<Fragment> fragments;
	private ArrayList<String> tempList1, tempList2,tempList3;//每个月签到日数据
	/**
	 * Days of the current month the user has checked in, as day strings. The same list object is
	 * passed to each CalendarFragment that is built.
	 */
	private ArrayList<String> checkedDays=new ArrayList<String>();

	/**
	 * 签到成功后以此KEY在本地存储当天日期
	 */
	private String signKey ="sign"; //签到KEY
	private String dateKey="signDate";//日期签到key
	/**
	 * 签到历史
	 */
	ListView pointList ;  //显示签到记录Listview控件
	PointRecordAdapter adapter;   //显示签到记录adapter
	/**
	 * Reused across loads: loadPointRecords clears and refills it.
	 */
	List<PointRecord> records = new ArrayList<PointRecord>();

	/**
	 * 处理与服务器的交互
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Logger.log("handlemessage "+msg.what);
			switch (msg.what){
				// 签到结果
				case 40:
					handleSignResult(msg.obj,R.string.signed,R.string.sign_fail_fail);
					break;
				// 签到历史
				case 41:
					loadCheckedDays(msg.obj);
					break;
				// 积分记录
				case 44:
					loadPointRecords(msg.obj);
					break;
			}
		}
	};


	/**
	 * 签到成功弹Dialog，否则提示签到失败
	 */
	private  void handleSignResult(Object result,int successMsg,int failMsg){
		String json = (String) result;
		// The history request goes out before the reply is parsed, so it is sent even when the
		// reply is malformed or reports failure.
		try {
			//重新获取签到表
			AppManager.getRequestManager().signInHistory(handler);
			JSONObject jsonObject = new JSONObject(json);
			String resMsg = jsonObject.getString(CommitMessage.M_SUCCESS);

			if(resMsg.equals(CommitMessage.M_SUCCESSCODE)) {
				// Stores today's day of month under signKey, which onCreate compares against.
				AppManager.getPreferences().putString(signKey, day);
				SignDialog dialog = new SignDialog(SignActivity.this);
				dialog.show();
				dialog.playAnimation();
			}
			else{
				// Every failure code except M_SUCCESSCODE_ERROR_1018 shows the failure toast; that
				// code shows nothing.
				if(!resMsg.equals(CommitMessage.M_SUCCESSCODE_ERROR_1018))
					Toast.makeText(SignActivity.this, failMsg,Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Any exception, including a reply that is not JSON, also shows the failure toast.
			Toast.makeText(SignActivity.this, failMsg,Toast.LENGTH_SHORT).show();
		}
	}

	private void initCalendar() {
		// 标题栏返回按钮
		titleBackButton = (ImageView) findViewById(R.id.title_imgEvent);
		titleBackButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		titleBackButton.setOnClickListener(this);
		titleSettingButton  = (ImageView)findViewById(R.id.title_imgSetting);
		titleSettingButton.setVisibility(View.GONE);

		titleText = (TextView)findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.sign);

		signTitle = (TextView) findViewById(R.id.sign_txtTitle);
		signTitle.setText(year+"-"+month+"-"+day);

		// Months wrap at the year edge: month 12 gives next 1 and previous 11, and month 1 gives
		// previous 12 and next 2. The results never carry a leading zero.
		prevMonth=String.valueOf(Integer.valueOf(month)-1);
		nextMonth=String.valueOf(Integer.valueOf(month)+1);
		if (Integer.valueOf(month) == 12) {
			nextMonth=String.valueOf(1);
		}
		if (Integer.valueOf(month) == 1) {
			prevMonth=String.valueOf(12);
		}
		tempList1 = new ArrayList<String>();
		tempList2 = new ArrayList<String>();
		tempList3= new ArrayList<String>();
		// The fragment list is rebuilt on every call with one fragment for the current month, so
		// the pager has a single page.
		fragments = new ArrayList<Fragment>();


		fragments.add(new CalendarFragment(year, month,day,month, checkedDays));


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		//设置默认日期
		today=AppManager.getUtils().getToday();
		// The year is the text before the first dash, the month the text between the first and
		// last dash, and the day the text after the last dash. Each part keeps whatever padding
		// getToday uses.
		year=today.substring(0, today.indexOf("-"));
		month=today.substring(today.indexOf("-")+1, today.lastIndexOf("-"));
		day=today.substring(today.lastIndexOf("-")+1, today.length());
		//从本地获得用户签到表
		if(day.equals(AppManager.getPreferences().getString(signKey))){
			//重新检测服务器的签到表
			AppManager.getRequestManager().signInHistory(handler);
		}

		// The history is requested above only when the stored string equals today's day. Only the
		// day of month is compared, so a check-in on the same day number of an earlier month also
		// matches. The calendar and pager are built at once, before any reply comes back.
		initCalendar();
		initViewPager();

	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.sign_viewPager);
		// A fresh adapter is set on each call, so the pager picks up the fragment list that
		// initCalendar has just rebuilt.
		viewPager.setAdapter(new SignPagerAdapter(getSupportFragmentManager()));
		pointList = (ListView)findViewById(R.id.pointlist);
	}

	//处理签到记录ListView显示不全的问题
	public void adjustListHeight(){
		// Makes the list tall enough to show every row at once. Each row is inflated and measured
		// unconstrained, the heights are summed, and one divider is added between each pair of
		// rows. Example: three rows of 50 px with 2 px dividers give 150 + 2*2 = 154 px.
		if(adapter!=null && pointList!=null){
			int totalHeight = 0;
			for(int i=0; i<adapter.getCount(); i++){
				View listItem = adapter.getView(i, null, pointList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = pointList.getLayoutParams();
			params.height = totalHeight + (pointList.getDividerHeight() * Math.max(0, adapter.getCount()-1));
			pointList.setLayoutParams(params);
		}
	}

	class SignPagerAdapter extends FragmentPagerAdapter {

		public SignPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages map one to one onto the fragments list, which is read at call time.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/**
	 * 加载当月的签到日数据
	 *
	 * @param data
	 */
	public void loadCheckedDays(Object data) {
		// The check-in points are requested first, with the same handler, even when data is null
		// or fails to parse.
		AppManager.getRequestManager().selectPointsModForCheckIn(handler,AppManager.getUser().getUserId());   //签到积分
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data.toString());
				String resMsg = jsonObject.getString(CommitMessage.M_SUCCESS);
				if(resMsg.equals(CommitMessage.M_SUCCESSCODE)){
					JSONArray jsonArray = jsonObject.getJSONArray(CommitMessage.M_RETOBJ);
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each entry's dateKey value is a number that formatDay turns into a
						// dashed date string, split the same way as today.
						String dateValue = jsonArray.getJSONObject(i).get(dateKey).toString();
						String signInDateStr = AppManager.getUtils().formatDay(Long.valueOf(dateValue));
						String signInDay =signInDateStr.substring(signInDateStr.lastIndexOf("-")+1,signInDateStr.length());
						String signMonth =signInDateStr.substring(signInDateStr.indexOf("-")+1,signInDateStr.lastIndexOf("-"));
						String signYear = signInDateStr.substring(0,signInDateStr.indexOf("-"));
						// The comparison is textual, so formatDay and getToday must pad months the
						// same way. Only days in the current year and month are kept. Days are
						// appended without clearing the list, so a repeated load adds the same day
						// again.
						if(signYear.equals(year) && signMonth.equals(month))
							checkedDays.add(signInDay);
					}
					// Rebuilds the calendar and pager so that a new CalendarFragment receives the
					// updated checked days.
					initCalendar();
					initViewPager();
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgEvent:
				finish();
				break;
		}
	}


//积分记录
	public void loadPointRecords(Object result){
		String json = (String)result;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String resMsg = jsonObject.getString(CommitMessage.M_SUCCESS);

			if(resMsg.equals(CommitMessage.M_SUCCESSCODE)){
				JSONArray jsonArray = jsonObject.getJSONArray(CommitMessage.M_RETOBJ);
				records.clear();
				// Walks the array from last to first, so records end up in reverse of the server's
				// order.
				for(int i = jsonArray.length()-1; i>=0; i--) {
					PointRecord record = new PointRecord();
					JSONObject obj = jsonArray.getJSONObject(i);
					record.points=obj.getString(CommitMessage.M_GOLDS);
					record.remark=obj.getString(CommitMessage.M_REMARK);
					record.logTime=obj.getString(CommitMessage.M_LOGTIME);
					record.action=obj.getString(CommitMessage.M_ACTION);
					records.add(record);
				}
				// A new adapter is made on each load, then the list is resized because its row
				// count may have changed.
				adapter = new PointRecordAdapter(records,SignActivity.this);
				pointList.setAdapter(adapter);
				adjustListHeight();          //显示不全处理
			}
		} catch (Exception e) {
		}
	}

	/**
	 * All four values are kept as the strings the server sent.
	 */
	public class PointRecord {
		String points;
		String remark;
		String logTime;
		String action;
	}

	public class PointRecordAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<PointRecord> records;

		public PointRecordAdapter(List<PointRecord> r,Context context){
			records = r;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return records.size()==0?0:records.size();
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
			if(convertView ==null){
				convertView = inflater.inflate(R.layout.list_item_record_of_points, null);
			}
			ImageView recordOfPointsListItem = (ImageView)convertView.findViewById(R.id.recordOfPoints_listItem_imgFront);
			TextView logtime = (TextView)convertView.findViewById(R.id.point_time);
			TextView remark = (TextView)convertView.findViewById(R.id.remark);
			TextView points = (TextView)convertView.findViewById(R.id.recordOfPoints_listItem_txtPoint);
			// logTime must be a numeric string, since it is parsed as a long before formatting.
			logtime.setText(AppManager.getUtils().formatDateTime(Long.valueOf(records.get(position).logTime)));
			remark.setText(String.valueOf(records.get(position).remark));

			// Action "1" is shown as a gain, with a plus sign and the add icon; any other value is
			// shown as a loss.
			if(records.get(position).action.equals("1")) {
				points.setText("+"+ records.get(position).points);
				recordOfPointsListItem.setImageResource(R.drawable.ic_points_add);
			}
			else {
				points.setText("-" + records.get(position).points);
				recordOfPointsListItem.setImageResource(R.drawable.ic_points_less);
			}


			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as current and shows a toast on each resume when no network is
		// available.
		AppManager.getUtils().setCurrentActivity(this);

		if(!AppManager.getUtils().isNetworkAvailable(this))
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
	}

}
