/*
 * Shows how many invites fall on each day. onCreate reads the invite records passed under the
 * "listobj" extra, and initViews shows their total. groupByDate then folds the records into
 * dateGroups, and the adapter draws one row per group with its count and day. groupByDate must run
 * before the adapter is attached, because the adapter reads dateGroups directly and nothing fills
 * it again later. The back image closes the screen, and onResume warns when no network is
 * available.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.model.InviteRecord;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

public class MyInviteDateActivity extends Activity implements View.OnClickListener{

	private TextView titleView;
	private ImageView backButton, settingButton;
	private ListView listView;
	private List<InviteRecord> invitedList  = new ArrayList<InviteRecord>();
	/**
	 * Holds one entry per run of same-day records. Each entry is the first record of its run, and
	 * its count field is raised once for every record in that run.
	 */
	private List<InviteRecord> dateGroups = new ArrayList<InviteRecord>();
	private InviteDateAdapter adapter;
	private Button inviteDateButton;
	
	private void initViews(){
		backButton = (ImageView)findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);
		settingButton = (ImageView)findViewById(R.id.title_imgSetting);
		settingButton.setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.title_txtTitle);
		titleView.setText(R.string.Summary_invite_user);
		listView = (ListView)findViewById(R.id.myInvited_listView);
		inviteDateButton = (Button) findViewById(R.id.invite_date);
		// The date summary button is hidden because this screen is already the date summary.
		inviteDateButton.setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.invite_num)).setText(String.valueOf(invitedList.size()));
		groupByDate();
		adapter = new InviteDateAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// Collapses consecutive records with the same date into one entry whose count holds the number of invites on that date
	public void groupByDate(){
		// Trace for days A, A, B: the first A gets count 1 and becomes tempItem, and the second A
		// raises it to 2. B differs, so A is added and B starts at 1, and the last-index check
		// then adds B, giving [A:2, B:1]. A day that comes back after a different day starts a new
		// entry. An empty list adds nothing. The records' own count fields are changed, and any
		// exception stops grouping with only the entries added so far.
		try {
			InviteRecord tempItem = null;
			for (int i = 0; i < invitedList.size(); i++) {
				InviteRecord item = invitedList.get(i);
				if (tempItem == null) {
					item.count++;
					tempItem = item;
				} else {
					if (AppManager.getCommonUtils().formatDay(tempItem.createTime).equals(AppManager.getCommonUtils().formatDay(item.createTime))) {
						tempItem.count++;
					} else {
						dateGroups.add(tempItem);
						item.count++;
						tempItem = item;
					}
				}

				if (i == invitedList.size() - 1) {
					// the last one
					dateGroups.add(tempItem);
				}
			}

		} catch (Exception e) {
		}
	}
	
	private class InviteDateAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (dateGroups == null) {
				dateGroups = new ArrayList<InviteRecord>();
			}
			return dateGroups.size();
		}

		@Override
		public Object getItem(int i) {
			if (dateGroups == null) {
				dateGroups = new ArrayList<InviteRecord>();
			}
			return dateGroups.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InviteDateViewHolder holder;
			if (convertView == null) {
				holder = new InviteDateViewHolder();
				convertView = MyInviteDateActivity.this.getLayoutInflater().inflate(R.layout.list_item_my_invited_date, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.listItem_myInvited_txtName);
				holder.timeView = (TextView)convertView.findViewById(R.id.listItem_myInvited_txtTime);
				convertView.setTag(holder);			
				}else {
					holder = (InviteDateViewHolder)convertView.getTag();
				}
			// The name view shows the day's invite count rather than a nickname.
			holder.nameView.setText(String.valueOf(dateGroups.get(position).count));
			holder.timeView.setText(AppManager.getCommonUtils().formatDay(dateGroups.get(position).createTime));
			return convertView;
		}
		
	}
	
	private class InviteDateViewHolder{
		TextView nameView;
		TextView timeView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the list that MyInvitedActivity puts under the same key. It must be assigned
		// before initViews, which counts and groups it.
		invitedList=(ArrayList<InviteRecord>) getIntent().getSerializableExtra("listobj");
		setContentView(R.layout.activity_my_invite);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getCommonUtils().setCurrentActivity(this);
		if (!AppManager.getCommonUtils().isNetworkAvailable(
				this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG)
					.show();
		}

	}

}
