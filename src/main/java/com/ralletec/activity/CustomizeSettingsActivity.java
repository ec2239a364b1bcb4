/*
 * Builds a settings screen whose rows open other screens, toggle a stored data-connection flag or
 * start an update check. initViews must run after setContentView because it looks up every row by
 * id, and onCreate initialises AppServices before calling it. Every row is given its own anonymous
 * listener, so clicks never reach the class's onClick.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppServices;
import com.ralletec.utils.UpdateChecker;
import com.ralletec.widget.CustomizeItemView;
import com.ralletec.widget.MineItemView2;
import com.ralletec.wifishareV2.R;

public class CustomizeSettingsActivity extends Activity implements OnClickListener {
	private ImageView backImage;
	private TextView titleText;
	private ImageView settingImage;

	/**
	 * Fills the title bar and wires each row; the back arrow finishes the screen.
	 */
	public void initViews() {
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.settingtitle);
		backImage = (ImageView) findViewById(R.id.title_imgEvent);
		backImage.setImageResource(R.drawable.selector_bg_btn_back_justin);
		settingImage = (ImageView) findViewById(R.id.title_imgSetting);
		settingImage.setVisibility(View.GONE);
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		MineItemView2 gprsItemView = (MineItemView2) findViewById(R.id.generalSettings_closeData);
		gprsItemView.setTitle(R.string.close_data_connect);
		gprsItemView.setIcon(R.drawable.wifi_list_request_selector);
		// The icon on the data row opens the FAQ screen; this is separate from toggling the row's
		// switch.
		gprsItemView.setOnIconClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppServices.getAppUtils().openActivity(CustomizeSettingsActivity.this, FAQActivity.class);
			}
		});
		// The switch starts from the stored close_gprs value, which is false when nothing is
		// stored. The listener is attached only after this initial value is set, so restoring the
		// state cannot fire it. After that, each change writes the new value back at once.
		boolean status = AppServices.getPreferences().getBoolean("close_gprs", false);
		if (status) {
			gprsItemView.setCheckValue(true);
		} else {
			gprsItemView.setCheckValue(false);
		}
		gprsItemView.setCheckOnclick(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppServices.getPreferences().putBoolean("close_gprs", Boolean.valueOf(isChecked));
			}
		});

		CustomizeItemView blackListItem = (CustomizeItemView) findViewById(R.id.generalSettings_blackList);
		blackListItem.setContent(R.string.Blacklist);
		// These rows start their screens through AppServices from the application context rather
		// than from this activity.
		blackListItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppServices.getAppUtils().openActivity(AppServices.getAppContext(), BlackListActivity.class);
			}
		});
		CustomizeItemView myShareList = (CustomizeItemView) findViewById(R.id.generalSettings_myShareList);
		myShareList.setContent(R.string.mysharewifi);
		myShareList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppServices.getAppUtils().openActivity(AppServices.getAppContext(), ShareWifiListActivity.class);
			}
		});
		CustomizeItemView cancelWifiShare = (CustomizeItemView) findViewById(R.id.generalSettings_cancelWiFiShare);
		cancelWifiShare.setContent(R.string.cancel_wifi_share);
		cancelWifiShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppServices.getAppUtils().openActivity(AppServices.getAppContext(), CancelWifiShareActivity.class);
			}
		});
		CustomizeItemView language = (CustomizeItemView) findViewById(R.id.generalSettings_language);
		language.setContent(R.string.language);
		language.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppServices.getAppUtils().openActivity(AppServices.getAppContext(), LanguageActivity.class);
			}
		});
		CustomizeItemView wifiAbout = (CustomizeItemView) findViewById(R.id.generalSettings_aboutWiFiShare);
		wifiAbout.setContent(R.string.about_wifi);
		wifiAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppServices.getAppUtils().openActivity(AppServices.getAppContext(), AboutWiFiShareActivity.class);
			}
		});
		CustomizeItemView checkUpdate = (CustomizeItemView) findViewById(R.id.generalSettings_checkUpdate);
		checkUpdate.setContent(R.string.check_update_app);
		// The version label is added only when a version name is returned; a name of 2.1 shows as
		// Version:2.1.
		String versionName = AppServices.getAppUtils().getVersionName(AppServices.getAppContext());
		if (versionName != null) {
			checkUpdate.setRightVersion("Version:" + versionName);
		}
		checkUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new checker bound to this activity is created on every tap and is asked to
				// check with the argument true.
				UpdateChecker uc = new UpdateChecker(CustomizeSettingsActivity.this);
				uc.checkForUpdate(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_settings);
		// AppServices.init runs before initViews because initViews reads preferences, app
		// utilities and the app context through it.
		AppServices.init(this); // init appservices
		initViews();

	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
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
		// Records this activity as the current one in AppServices each time it comes back to the
		// front.
		AppServices.getAppUtils().setCurrentActivity(this);
	}

}
