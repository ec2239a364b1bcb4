/*
 * Builds a settings screen from custom row widgets. Three toggle rows show boolean preferences
 * read once in initViews and write each change back. The other rows open further screens, start an
 * update check or log the user out. AppManager.init(this) runs after setContentView and before
 * initViews, which finds rows in that layout and reads preferences, opens screens and checks login
 * state through AppManager. onResume registers this activity as the current one with the activity
 * helper.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.UpdateChecker;
import com.ralletec.widget.MineItemView;
import com.ralletec.widget.MineItemView2;
import com.ralletec.wifishareV2.R;

public class GeneralSettingsActivity extends Activity implements View.OnClickListener {
	
	private TextView title_txtTitle;
	private ImageView title_imgEvent;
	private ImageView title_imgSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings_);
        AppManager.init(this);
		initViews();
	}
	
	public void initViews() {
		
		title_txtTitle = (TextView) findViewById(R.id.title_txtTitle);
		title_txtTitle.setText(R.string.settings_customize);
		
		title_imgEvent = (ImageView) findViewById(R.id.title_imgEvent);
		// The title bar's event image becomes a back arrow whose click finishes this activity; the
		// settings image is not needed here, so it is hidden.
		title_imgEvent.setImageResource(R.drawable.selector_bg_btn_back_justin);

		title_imgSetting = (ImageView) findViewById(R.id.title_imgSetting);
		title_imgSetting.setVisibility(View.GONE);
		
		title_imgEvent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GeneralSettingsActivity.this.finish();
			}
		});
		
		MineItemView2 wifiConnect = (MineItemView2) this.findViewById(R.id.generalSettings_wifiSmartConnect);
		wifiConnect.setIcon(R.drawable.nav_icon_auto_connect);
		wifiConnect.setTitle(R.string.wifi_auto_connect_setting);
		// Shows the stored value, or false when the key has never been written.
		wifiConnect.setCheckValue(AppManager.getPreferences().getBoolean("close_auto_wifi_connect", false));
		// The listener is attached after the initial value is set, so loading the stored state
		// does not write it straight back; from here on every toggle stores the new state under
		// the same key.
		wifiConnect.setCheckOnclick(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				AppManager.getPreferences().putBoolean("close_auto_wifi_connect", Boolean.valueOf(isCheck));
			}
		});
		
		MineItemView2 closeData = (MineItemView2) this.findViewById(R.id.generalSettings_closeData);
		closeData.setTitle(R.string.close_data_connect);
		closeData.setIcon(R.drawable.setting_icon_switch);
		// Same pattern as the row above: the stored flag, default false, picks the initial switch
		// state, and each later toggle overwrites the key.
		if(AppManager.getPreferences().getBoolean("close_gprs", false)){
			closeData.setCheckValue(true);
		}else{
			closeData.setCheckValue(false);
		}
		closeData.setCheckOnclick(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				AppManager.getPreferences().putBoolean("close_gprs", Boolean.valueOf(isCheck));
			}
		});
		
		MineItemView2 autoConnect = (MineItemView2) this.findViewById(R.id.generalSettings_autoConnect);
		autoConnect.setTitle(R.string.close_auto_connect);
		autoConnect.setIcon(R.drawable.setting_icon_reconnect);
		// This key string is what the stored value is saved under; changing it here alone would
		// make the switch start from false and lose the saved state.
		if(AppManager.getPreferences().getBoolean("auto_conntect", false)){
			autoConnect.setCheckValue(true);
		}else{
			autoConnect.setCheckValue(false);
		}
		autoConnect.setCheckOnclick(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				AppManager.getPreferences().putBoolean("auto_conntect", Boolean.valueOf(isCheck));
			}
		});
		
		MineItemView blacklist = (MineItemView) this.findViewById(R.id.generalSettings_blackList);
		blacklist.setGoIcon(R.drawable.setting_icon_right_guai);
		blacklist.setTitle(R.string.Blacklist);
		blacklist.setIcon(R.drawable.setting_icon_blacklist_blue);
		blacklist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each navigation row opens its screen through the activity helper with the
				// context from AppManager, not with this activity.
				AppManager.getActivityHelper().openActivity(AppManager.getContext(), BlackListActivity.class);
			}
		});
		
		MineItemView mysharews = (MineItemView) this.findViewById(R.id.generalSettings_myShareList);
		mysharews.setGoIcon(R.drawable.setting_icon_right_guai);
		mysharews.setTitle(R.string.mysharewifi);
		mysharews.setIcon(R.drawable.icon_setting_my_share_wifi);
		mysharews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getActivityHelper().openActivity(AppManager.getContext(), ShareWifiListActivity.class);
				
			}
		});
		
		MineItemView cancelWiFiShare = (MineItemView) this.findViewById(R.id.generalSettings_cancelWiFiShare);
		cancelWiFiShare.setGoIcon(R.drawable.setting_icon_right_guai);
		cancelWiFiShare.setTitle(R.string.cancel_wifi_share);
		cancelWiFiShare.setIcon(R.drawable.icon_cancle_tb);
		cancelWiFiShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getActivityHelper().openActivity(AppManager.getContext(), CancelWifiShareActivity.class);
			}
		});
		
		MineItemView languageItem = (MineItemView) this.findViewById(R.id.generalSettings_language);
		languageItem.setGoIcon(R.drawable.setting_icon_right_guai);
		languageItem.setTitle(R.string.language);
		languageItem.setIcon(R.drawable.icon_message_normal_readed);
		languageItem.setOnClickListener(  new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getActivityHelper().openActivity(AppManager.getContext(), LanguageActivity.class);
			}
		});
		
		
		MineItemView aboutWiFiShare = (MineItemView) this.findViewById(R.id.generalSettings_aboutWiFiShare);
		aboutWiFiShare.setGoIcon(R.drawable.setting_icon_right_guai);
		aboutWiFiShare.setTitle(R.string.about_wifi);
		aboutWiFiShare.setIcon(R.drawable.mine_icon_about);
		aboutWiFiShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getActivityHelper().openActivity(AppManager.getContext(), AboutWiFiShareActivity.class);
			}
		});
		
		MineItemView checkUpdate = (MineItemView) this.findViewById(R.id.generalSettings_checkUpdate);
		checkUpdate.setGoIcon(R.drawable.setting_icon_right_guai);
		checkUpdate.setIcon(R.drawable.mine_icon_check_update);
		checkUpdate.setTitle((R.string.check_update_app));		
		// The arrow is hidden on this row; it carries a version subtitle instead.
		checkUpdate.setGoIconHide(View.GONE);
		String version = AppManager.getActivityHelper().getVersionName(AppManager.getContext());
		// getVersionName may return null, in which case no subtitle is set; a version of 1.0 would
		// show as "Version:1.0".
		if(version != null) checkUpdate.setSubtitlegreen("Version:"+version);
		checkUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new checker bound to this activity is created on every tap.
				new UpdateChecker(GeneralSettingsActivity.this).checkForUpdate(true);
			}
		});
		
		MineItemView logout = (MineItemView) this.findViewById(R.id.generalSettings_logout);
		// Login state is checked only once, when the views are built; when no user is logged in
		// the row is hidden and gets no listener, and logging out also finishes this screen.
		if (AppManager.getUserManager().isLoggedIn()) {
			logout.setIcon(R.drawable.setting_icon_quit);
			logout.setGoIconHide(View.GONE);
			logout.setTitle(R.string.logout);
			logout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppManager.getUserManager().logout();
					GeneralSettingsActivity.this.finish();
				}
			});
		} else {
			logout.setVisibility(View.GONE);
		}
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
		// Runs on every resume, so the activity is registered again after returning from any
		// screen opened here.
		AppManager.getActivityHelper().setCurrentActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onClick(View v) {
	}
}
