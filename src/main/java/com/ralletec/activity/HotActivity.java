package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

/**
 * The hot activities (events) page: opens the activity centre of the shop with the session in
 * OnLineWebViewActivity and closes.
 */
public class HotActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sessionId = AppManager.getPreferences().getString(CommitMessage.M_SESSIONID);
		if (sessionId == null) {
			AppServices.getSessionManager().requestSession();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, OnLineWebViewActivity.class);
			intent.putExtra("url", ServerUrls.activityCenterUrl + "sessionId=" + sessionId);
			startActivity(intent);
		}
		finish();
	}
}
