package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

/**
 * "Open a treasure chest" from My Points: opens the treasure-chest game page in
 * OnLineWebViewActivity, as the chest row of the check-in screen does, and closes.
 */
public class PrimaryAssaultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null while there is no session; the URL builder has then asked for one.
		String url = ServerUrls.getGamesBoxUrl();
		if (url == null) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, OnLineWebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		finish();
	}
}
