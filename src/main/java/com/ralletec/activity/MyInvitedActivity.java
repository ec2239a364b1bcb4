/*
 * Lists the users the current account has invited. onCreate sends a request with code 72 on
 * handler, and the handler passes the reply string to loadInvitedList. loadInvitedList parses the
 * records into invitedList and refreshes the adapter, the total count and the date summary button.
 * That button hands invitedList to MyInviteDateActivity, which groups it by day. Each row shows a
 * gender icon, a nickname and the formatted day.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInvitedActivity extends Activity implements View.OnClickListener{

	private TextView titleView;
	private ImageView backButton, settingButton;
	private ListView listView;
	private List<InviteRecord> invitedList = new ArrayList<InviteRecord>();
	private InvitedAdapter adapter;
	private Button inviteDateButton;
	/**
	 * Code 72 carries the reply JSON string in obj. Any other code is only logged.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 72:
				loadInvitedList(msg.obj);
				break;
			default:
				break;
			}
		};
	};

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_txtTitle);
		titleView.setText(R.string.my_invite);
		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		settingButton = (ImageView) findViewById(R.id.title_imgSetting);
		settingButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.myInvited_listView);
		inviteDateButton = (Button) findViewById(R.id.invite_date);
		inviteDateButton.setText(R.string.Summary_invite_user);
		inviteDateButton.setOnClickListener(this);
		adapter = new InvitedAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Replaces the list only when the reply carries the success code. Any other reply leaves the
	 * list as it was. A parse error is logged and also leaves the list as it was.
	 */
	public void loadInvitedList(Object msg) {
		try {
			JSONObject object = new JSONObject((String) msg);
			if (object.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
				JSONArray array = object.getJSONArray(CommitMessage.M_RETOBJ);
				if(array == null ){
					return;
				}
				// Parsed into a separate list so a bad record leaves the shown list untouched.
				List<InviteRecord> parsed = new ArrayList<InviteRecord>();
				// Walks the array from its last element to its first, so rows are shown in the
				// reverse of the reply's order.
				for (int i = array.length() - 1; i >= 0; i--) {
					JSONObject jsonObject = (JSONObject) array.get(i);
					InviteRecord record = new InviteRecord();
					record.nickname = jsonObject.getString(CommitMessage.M_NICKNAME);
					record.gender = jsonObject.getString(CommitMessage.M_GENDER);
					record.createTime = jsonObject
							.getLong(CommitMessage.M_CREATE_TIME);
					parsed.add(record);
				}
				// The list is changed only after every record has parsed, so a record missing a
				// field throws first and leaves the old rows in place.
				invitedList.clear();
				invitedList.addAll(parsed);
				adapter.notifyDataSetChanged();
				
			}
			((TextView)findViewById(R.id.invite_num)).setText(String.valueOf(invitedList.size()));
			// The button is only ever made visible here, never hidden, once a reply leaves at
			// least one record.
			if(invitedList.size()>0){
				inviteDateButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.log("loadInvitedList " + e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_date:
			Intent i = new Intent(MyInvitedActivity.this,MyInviteDateActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The key "listobj" must match the one MyInviteDateActivity reads in onCreate.
			i.putExtra("listobj", (Serializable)invitedList);
			startActivity(i);
			break;
		case R.id.title_imgEvent:
			finish();
			break;
		default:
			break;
		}
	}

	private class InvitedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (invitedList == null) {
				invitedList = new ArrayList<InviteRecord>();
			}
			return invitedList.size();
		}

		@Override
		public Object getItem(int i) {
			if (invitedList == null) {
				invitedList = new ArrayList<InviteRecord>();
			}
			return invitedList.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InvitedViewHolder holder;
			if (convertView == null) {
				holder = new InvitedViewHolder();
				convertView = MyInvitedActivity.this.getLayoutInflater()
						.inflate(R.layout.list_item_my_invited, null);
				holder.genderIcon = (ImageView) convertView
						.findViewById(R.id.listItem_myInvited_imgGender);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.listItem_myInvited_txtName);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.listItem_myInvited_txtTime);
				convertView.setTag(holder);
			} else {
				holder = (InvitedViewHolder) convertView.getTag();
			}
			// Only the string "1" selects the male icon. Any other value, null included, shows the
			// female icon.
			if ("1".equals(invitedList.get(position).gender)) {
				holder.genderIcon.setImageResource(R.drawable.icon_male_tb);
			} else {
				holder.genderIcon.setImageResource(R.drawable.icon_female_tb);
			}
			holder.nameView.setText(invitedList.get(position).nickname);
			// MyInviteDateActivity groups records by this same formatDay text, so a row here and
			// its group there show the same day string.
			holder.timeView.setText(AppManager.getCommonUtils().formatDay(invitedList.get(position).createTime));
			return convertView;
		}

	}

	private class InvitedViewHolder {
		ImageView genderIcon;
		TextView nameView;
		TextView timeView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		initViews();
		// The code 72 given here must match the case in handler, or the reply is never parsed.
		AppManager.getRequestManager().seletSpreadMessage(handler, 72);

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
