/*
 * Shows the SSIDs stored in the blacklist table as a list, with a delete icon on each row, and
 * shows an empty-state layout instead when the table has no rows. setupViews queries the table
 * once at creation. The inner adapter copies the ssid column into an in-memory list and closes the
 * cursor. A delete tap removes that SSID from the database, queries the table again and redraws.
 * Whoever reads a cursor closes it: this activity on the empty path, the adapter otherwise.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_layout);
		AppManager.addActivity(this);
		setupViews();
	}

	public void setupViews() {
		((TextView) findViewById(R.id.title_txtTitle)).setText(R.string.Blacklist);
		ImageView imgBack = (ImageView) findViewById(R.id.title_imgEvent);
		imgBack.setImageResource(R.drawable.selector_bg_btn_back_justin);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.title_imgSetting)).setVisibility(View.GONE);

		ListView listv = (ListView) findViewById(R.id.blacklist);
		LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.view_empty_balck);
		Cursor ssidcursor = AppManager.getDbManager().queryTable(DatabaseHelper.blacklistTable);
		// With zero rows no adapter will consume the cursor, so it is closed here and the list is
		// hidden in favour of the empty view.
		if (ssidcursor.getCount() == 0) {
			ssidcursor.close();
			listv.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listv.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// The constructor reads the cursor to the end and closes it, so ssidcursor must not be
			// used after this line.
			BlackListAdapter blackAdapter = new BlackListAdapter(AppManager.getAppContext(), ssidcursor);
			listv.setAdapter(blackAdapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getNavigator().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public class BlackListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * Holds only the ssid strings copied from the cursor; getCount is its size and rows index
		 * it by position.
		 */
		List<String> blackLists = new ArrayList<String>();

		public BlackListAdapter(Context context, Cursor cursor) {
			this.inflater = LayoutInflater.from(context);
			while (cursor.moveToNext()) {
				String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
				blackLists.add(ssid);
			}
			cursor.close();
		}

		/**
		 * Replaces the list contents from a fresh cursor and closes that cursor; callers must call
		 * notifyDataSetChanged afterwards, as the delete handler does.
		 */
		public void reload(Cursor cursor) {
			blackLists.clear();
			while (cursor.moveToNext()) {
				String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
				blackLists.add(ssid);
			}
			cursor.close();
		}

		@Override
		public int getCount() {
			return blackLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed only by position into blackLists; getItem and getItemId carry no
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their views, but the listener below is set again on every bind,
			// so it deletes the SSID at the row's current position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.blacklist_item_layout, null);
			}

			TextView txtSsid = (TextView) convertView.findViewById(R.id.tv_title);
			txtSsid.setText(blackLists.get(position));
			ImageView imgDelete = (ImageView) convertView.findViewById(R.id.black_delete);
			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes by SSID string, then reloads the whole table rather than removing
					// one entry, so the list mirrors the database.
					AppManager.getDbManager().deleteBySsid(DatabaseHelper.blacklistTable, blackLists.get(position));
					Cursor cursor = AppManager.getDbManager().queryTable(DatabaseHelper.blacklistTable);
					reload(cursor);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}
}
