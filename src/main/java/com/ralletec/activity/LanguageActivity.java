/*
 * Lists four languages, marks the current one, and on a pick saves the choice, applies the locale
 * and restarts the main screen. initViews reads the "language" preference, falls back to the
 * system language, and shows the tick on the matching item. switchLanguage writes the preference,
 * drops cached app state and relaunches MainActivity with this screen opened again on top.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.progressDialog.ConnectDialogManager;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.SessionData;
import com.ralletec.widget.MineItemView;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

public class LanguageActivity extends Activity implements OnClickListener
{
	MineItemView chineseItem;
	MineItemView englishItem;
	MineItemView indonesianItem;
	MineItemView thaiItem;

	public void initViews()
	{
		ImageView backIcon = (ImageView) findViewById(R.id.title_imgEvent);
		backIcon.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backIcon.setOnClickListener(this);

		ImageView imgSetting = (ImageView) findViewById(R.id.title_imgSetting);
		imgSetting.setVisibility(View.GONE);

		TextView txtTitle = (TextView) findViewById(R.id.title_txtTitle);
		txtTitle.setText(R.string.language);

		chineseItem = (MineItemView) findViewById(R.id.cn);
		chineseItem.setTitle(R.string.cn);
		chineseItem.setGoIconHide(View.GONE);
		chineseItem.setOnClickListener(this);

		englishItem = (MineItemView) findViewById(R.id.en);
		englishItem.setTitle(R.string.en);
		englishItem.setGoIconHide(View.GONE);
		englishItem.setOnClickListener(this);

		indonesianItem = (MineItemView) findViewById(R.id.in);
		indonesianItem.setTitle(R.string.in);
		indonesianItem.setGoIconHide(View.GONE);
		indonesianItem.setOnClickListener(this);

		thaiItem = (MineItemView) findViewById(R.id.thai);
		thaiItem.setTitle(R.string.thai);
		thaiItem.setGoIconHide(View.GONE);
		thaiItem.setOnClickListener(this);

		// A stored choice takes precedence; the device language is used only when nothing has been
		// saved.
		String lang = AppManager.getPreferences().getString("language");
		if (lang == null)
		{
			lang = AppManager.getDeviceInfo().getSystemLanguage(this);
		}

		Logger.log("language = " + lang);
		// endsWith is used for Chinese, so any value ending in "zh" matches. Any value not
		// matched, for example "fr", ticks English.
		if(lang.endsWith("zh"))
		{
			chineseItem.setGoIcon(R.drawable.ic_click);
			chineseItem.setGoIconHide(View.VISIBLE);
			
		}
		else if(lang.equals("in"))
		{
			indonesianItem.setGoIcon(R.drawable.ic_click);
			indonesianItem.setGoIconHide(View.VISIBLE);
			
		}
		else if(lang.equals("th"))
		{
			thaiItem.setGoIcon(R.drawable.ic_click);
			thaiItem.setGoIconHide(View.VISIBLE);
			
		}
		else
		{
			englishItem.setGoIcon(R.drawable.ic_click);
			englishItem.setGoIconHide(View.VISIBLE);
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		initViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppManager.getAppHelper().setCurrentActivity(this);
	}
	
	/**
	 * Order matters: the preference and locale are set first, then this screen finishes. Next the
	 * connect dialog manager and session data are cleared, the service manager is reset and the
	 * current MainActivity is finished. A new MainActivity is then started with a language_tag
	 * extra, and finally LanguageActivity is opened again through the app context.
	 */
	public void switchLanguage(String l,MineItemView item)
	{
    	resetGoIcons();
    	AppManager.getPreferences().putString("language", l);
    	// The locale is applied before MainActivity is restarted below.
    	AppManager.getAppHelper().setLocale(AppManager.getAppContext(), l);
    	item.setGoIcon(R.drawable.ic_click);
    	item.setGoIconHide(View.VISIBLE);
    	
    	finish();
    	
		// drop cached state and restart the main screen in the new language
		AppManager.setConnectDialogManager((ConnectDialogManager)null);
		AppManager.setSessionData((SessionData)null);
		AppManager.getServiceManager().reset();
		MainActivity.getInstance().finish();
		
		Intent it=new Intent(this, MainActivity.class);
		it.putExtra("language_tag", "language_tag_value");
		startActivity(it);
		
		AppManager.getAppHelper().openActivity(AppManager.getAppContext(), LanguageActivity.class);
	}
	
	/**
	 * Hides all four ticks so that only the chosen item is marked afterwards.
	 */
	public void resetGoIcons()
	{
		chineseItem.setGoIconHide(View.GONE);
		englishItem.setGoIconHide(View.GONE);
		indonesianItem.setGoIconHide(View.GONE);
		thaiItem.setGoIconHide(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_imgEvent:
			{
				finish();
			}
			break;
			case R.id.cn:
			{
				// The codes zh, en, in and th match those that initViews checks. "in" is the code
				// Java's Locale uses for Indonesian.
				switchLanguage("zh",chineseItem);
			}
			break;
			case R.id.en:
			{
				switchLanguage("en",englishItem);
			
			}
			break;
			case R.id.in:
			{
				switchLanguage("in",indonesianItem);
			}
			break;
			case R.id.thai:
			{
				switchLanguage("th",thaiItem);
			}
			break;
		}
	}

}
