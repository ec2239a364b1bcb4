/*
 * Settings screen with two switches and a blacklist entry. Each switch shows its stored preference
 * when the screen is created and writes the new value back on every change. The blacklist row
 * opens BlackListActivity. The activity registers itself with AppManager in onCreate and marks
 * itself as the current activity in onResume.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.widget.MineItemView;
import com.ralletec.widget.MineItemView2;
import com.ralletec.wifishareV2.R;

public class WifiSettingActivity extends Activity implements View.OnClickListener{

	public void initViews() {
		TextView title;
		title = (TextView) findViewById(R.id.headerTitle);
		title.setText(R.string.wifisettingtitle);
		ImageView back = (ImageView) findViewById(R.id.headerLeft);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		MineItemView2 close = (MineItemView2) findViewById(R.id.close_connect);
		close.setTitle(R.string.close_data_connect);
		close.setIcon(R.drawable.setting_icon_switch);
		// The data switch starts from the "close_gprs" preference, which is false when never set,
		// and the listener is attached only after that initial value is set.
		if (AppManager.getPreferences().getBoolean("close_gprs", false))
			close.setCheckValue(true);
		else
			close.setCheckValue(false);
		close.setCheckOnclick(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				AppManager.getPreferences().putBoolean("close_gprs", isChecked);
			}

		});
		MineItemView2 auto = (MineItemView2) findViewById(R.id.auto_connect);
		auto.setTitle(R.string.close_auto_connect);
		auto.setIcon(R.drawable.setting_icon_reconnect);
		// "auto_conntect" is the key as spelled here; any other code reading this setting must use
		// the same spelling.
		if (AppManager.getPreferences().getBoolean("auto_conntect", false))
			auto.setCheckValue(true);
		else
			auto.setCheckValue(false);
		auto.setCheckOnclick(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				AppManager.getPreferences().putBoolean("auto_conntect", isChecked);
			}
		});
		MineItemView b_list = (MineItemView) findViewById(R.id.block_name);
		b_list.setTitle(R.string.Blacklist);
		b_list.setIcon(R.drawable.setting_icon_blacklist);
		b_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens BlackListActivity with the main activity from AppManager as the starting
				// context rather than this screen.
				AppManager.getUtils().openActivity(AppManager.getMainActivity(),
						BlackListActivity.class);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting_layout);
		// Registers this activity with AppManager before its views are built.
		AppManager.addActivity(this);
		initViews();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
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
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppManager.getUtils().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		
	}
}
