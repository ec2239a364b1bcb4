/*
 * Lists points records using the same pattern as the conversion list. onCreate fills items with
 * "0" to "19", and initViews sets the header and attaches PointsAdapter. getView styles each row
 * by whether its position is even or odd, not by the item string. Only the back image acts on a
 * click.
 */
package com.ralletec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

/**
 * 积分记录
 */
@SuppressLint("InflateParams")
public class RecordOfPointsActivity extends Activity implements OnClickListener{

	private ImageView backButton;
	private TextView titleText;
	private TextView settingText;
	
	private ArrayList<String> items;
	private ListView listView;
	private LayoutInflater inflater;
	
	/**
	 * Only the size of items matters to the list; getView never reads the strings.
	 */
	private void loadItems(){
		items = new ArrayList<String>();
		for(int i=0;i<20;i++){
			items.add(""+i);
		}
	}
	
	private void initViews(){
		backButton=(ImageView) findViewById(R.id.title_imgBack);
		titleText=(TextView) findViewById(R.id.title_txtTitle);
		settingText=(TextView) findViewById(R.id.title_txtSetting);
		
		titleText.setText(R.string.record_of_points);
		backButton.setOnClickListener(this);
		settingText.setVisibility(View.VISIBLE);
		settingText.setText(R.string.record_of_points_earn);
		settingText.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.recordOfPoints_listView);
		PointsAdapter adapter=new PointsAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_of_points);
		loadItems();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityHelper().setCurrentActivity(this);
	}
	
	class PointsAdapter extends BaseAdapter{
		
		public PointsAdapter(Context ctx)
        {
            // Stores the inflater in the activity's field, so PointsAdapter must be built before
            // any row is drawn.
            inflater = LayoutInflater.from(ctx);
        }

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null){
				view=inflater.inflate(R.layout.list_item_record_of_points, null);
			}
			// Both views are looked up on every call, since no holder is kept on the reused row.
			ImageView front=(ImageView) view.findViewById(R.id.recordOfPoints_listItem_imgFront);
			TextView point = (TextView) view.findViewById(R.id.recordOfPoints_listItem_txtPoint);
			// Both branches set the icon, text and colour, because a reused row still holds the values
			// of the position it last showed.
			if(position%2==0){
				// Even positions get the add icon, empty text and the origin colour; odd positions
				// get the less icon and "-40$" in huise, so position 3 shows "-40$".
				front.setImageResource(R.drawable.ic_points_add);
				point.setText("");
				point.setTextColor(getResources().getColor(R.color.origin));
			}else{
				front.setImageResource(R.drawable.ic_points_less);
				point.setText("-40$");
				point.setTextColor(getResources().getColor(R.color.huise));
			}
			return view;
		}
		
	}
}
