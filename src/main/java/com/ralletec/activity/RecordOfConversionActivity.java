/*
 * Lists conversion records. onCreate fills items with the strings "0" to "19" before initViews
 * attaches ConversionAdapter, whose row count comes from that list. Each row is the
 * list_item_record_of_conversion layout exactly as inflated, with no item data written into it.
 * The header's right-hand text shows a check label and has a click listener, but onClick acts only
 * on the back image.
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
 * 兑换记录
 */
@SuppressLint("InflateParams")
public class RecordOfConversionActivity extends Activity implements OnClickListener{

	private ImageView backButton;
	private TextView titleText;
	private TextView settingText;
	
	private ArrayList<String> items;
	private ListView listView;
	private LayoutInflater inflater;
	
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
		
		titleText.setText(R.string.record_of_conversion);
		backButton.setOnClickListener(this);
		settingText.setVisibility(View.VISIBLE);
		settingText.setText(R.string.record_of_conversion_check);
		settingText.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.recordOfConversion_listView);
		ConversionAdapter adapter=new ConversionAdapter(this);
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
		setContentView(R.layout.activity_record_of_conversion);
		// loadItems must run before initViews, because attaching the adapter can call getCount,
		// which reads items.
		loadItems();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityHelper().setCurrentActivity(this);
	}
	
	class ConversionAdapter extends BaseAdapter{
		
		public ConversionAdapter(Context ctx)
        {
            // Sets the activity's inflater field, so getView works only after an adapter has been
            // built here.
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
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null){
				// Inflating with a null parent, which the SuppressLint covers, means the row
				// root's layout attributes are not applied against the list.
				view=inflater.inflate(R.layout.list_item_record_of_conversion, null);
			}
			return view;
		}
		
	}
}
