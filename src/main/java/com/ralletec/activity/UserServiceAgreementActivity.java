/*
 * Shows the user service agreement from a bundled HTML asset in a WebView and closes on the back
 * icon. The _in page is chosen when the language is "in" and the _en page otherwise.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class UserServiceAgreementActivity extends Activity implements View.OnClickListener{
	private TextView titleText;
	private ImageView backButton,settingsButton;
	private WebView webView;
	private String language;
	
	private void initViews()
	{
		backButton=(ImageView)findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);
		settingsButton=(ImageView)findViewById(R.id.title_imgSetting);
		settingsButton.setVisibility(View.GONE);
		titleText=(TextView)findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.user_agreement);

		webView=(WebView)findViewById(R.id.agreementWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A stored "language" preference takes precedence; the system language is used only when
		// none is stored.
		language=AppManager.getPreferences().getString("language");

		if (language ==null) {
			language=AppManager.getLanguageHelper().getSystemLanguage(this);
		}
		// Only an exact "in" selects the _in asset; any other value, including longer forms that
		// start with it, gets the English page.
		if (language.equals("in"))
		{
			webView.loadUrl("file:///android_asset/user_service_agreement_in.html");
		}else {
			webView.loadUrl("file:///android_asset/user_service_agreement_en.html");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_service_agreementt);
		initViews();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
              this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as the app's current activity each time it comes to the foreground.
		AppManager.getUtils().setCurrentActivity(this);
	}
}
