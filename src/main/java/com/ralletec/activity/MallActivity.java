/*
 * Opens the in-app shop without a screen of its own: onCreate calls openStore, which either starts
 * a quick login and closes when no session id is stored, or builds the shop URL and title.
 * launchShopPage then closes this activity and passes both to the main handler as message 202.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.ralletec.fragment.ShopFragment;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class MallActivity extends Activity implements OnClickListener {

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openStore();
	}

	protected void onResume() {
		super.onResume();
		AppManager.getActivityTracker().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Debug builds use ServerUrls.shopUrl and others defaultShopUrl, each with sessionId and
	 * source=shop appended as query parameters; the title joins the store label, two spaces, the
	 * gold label, ":" and the stored gold count.
	 */
	public void openStore() {
		String sessionId = AppManager.getPreferences().getString(CommitMessage.M_SESSIONID);
		if (sessionId == null) {
			AppManager.getUserSession().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
			Toast.makeText(this, R.string.get_message_error, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String shopUrl;
			
			if(Logger.isDebug()){
				shopUrl = ServerUrls.shopUrl + "?sessionId=" +sessionId+"&source=shop";
			}else{
				shopUrl = ServerUrls.defaultShopUrl + "?sessionId=" + sessionId + "&source=shop";
			}

			String title = AppManager.getAppResources().getString(R.string.mine_store) + "  "
					+ AppManager.getAppResources().getString(R.string.mine_Gold) + ":"
					+ AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
			launchShopPage(shopUrl, title);
		}
	}
	
	public void launchShopPage(String url, String title) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(AppConstants.urlKey, url);
			jsonObject.put(AppConstants.titleKey, title);
			jsonObject.put(AppConstants.backKey, ShopFragment.class);
			// finish() runs before the message is sent; any exception is swallowed, and then no
			// message is sent.
			finish();
			MessageSender.send(AppManager.getMainHandler(), 202, jsonObject);
		} catch (Exception e) {
		}
	}
}
