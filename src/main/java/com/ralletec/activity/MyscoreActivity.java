/*
 * Shows the member's gold count. onCreate wires the back arrow to finish and requests the count
 * with code 21. The handler then passes the JSON reply to showGold, which writes the golds field
 * into the text view.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyscoreActivity extends Activity {
	/**
	 * Code 21 matches the one passed to getGolds in onCreate; any other code is only logged.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
				case 21: {
					showGold(msg.obj);
					break;
				}
			}
		}
	};

	public void initViews() {
		TextView title = (TextView) this.findViewById(R.id.headerTitle); 
		title.setText(R.string.myscore);
		ImageView left = (ImageView) this.findViewById(R.id.headerLeft); 
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Only a success code updates the view; any other status, or a JSON error, leaves the text as
	 * the layout set it.
	 */
	public void showGold(Object retObj) {
		try {
			JSONObject object = new JSONObject((String)retObj);
			if (object.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
				JSONObject j = new JSONObject(object.getString(CommitMessage.M_RETOBJ));
				String gold = j.getString(CommitMessage.M_GOLDS);
				Logger.log("gold ===== " + gold);
				TextView gold_text = (TextView)findViewById(R.id.tv_am_gold);
				gold_text.setText(gold);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myscore);
		AppManager.addActivity(this);
		initViews();
		AppManager.getRequestManager().getGolds(handler, 21);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity each time it returns to the foreground.
		AppManager.getCommonUtils().setCurrentActivity(this);
	}

}
