/*
 * Loads a payment page whose URL arrives as the PAY_URL_KEY extra, and routes navigation inside
 * the page. Links with the wifishare scheme go to the navigator or the share manager, plain links
 * load in the same WebView, and wifishare links that match no route are dropped. The title back
 * button and the hardware back key both step back through the WebView history before closing the
 * activity. The handler passes message code 2005 to handleSubmitResponse, which shows a toast with
 * the outcome and closes the screen on success.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class ChargeWebviewActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private WebView webView;
	private ProgressBar progressBar;
	private Button closeButton;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2005:
					handleSubmitResponse(msg.obj);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_web);
		setupViews();
	}

	private void setupViews() {
		backButton = (ImageView) this.findViewById(R.id.title_imgBack);
		titleView = (TextView) findViewById(R.id.title_txtMidTitle);
		titleView.setText(R.string.unipin_recharge);
		backButton.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(this);
		Intent intent = getIntent();
		// Null if the extra is missing; ChargeActivity starts this screen only with a non-null
		// URL.
		String payUrl = intent.getStringExtra(ChargeActivity.PAY_URL_KEY);
		webView = (WebView) findViewById(R.id.webViewCharge);
		progressBar = (ProgressBar) findViewById(R.id.onprogress);
		webView.loadUrl(payUrl);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the payment page. Wide viewport plus overview mode fit the
		// page to the screen width, and zoom works by gesture with the on-screen controls hidden.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 设置webView支持viewport属性（<meta name="viewport"
		// content="width=device-width, user-scalable=no" />）
		webSettings.setUseWideViewPort(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// MainPage links are checked first and handed off without logging. The remaining
				// checks run in order, so a URL that matches several patterns takes the first
				// matching branch. Earn-rewards and top-up links also close this screen after
				// opening the target.
				if (url.indexOf("wifishare://MainPage/?") != -1) {
					AppManager.getNavigator().openMainPage(AppManager.getAppContext(), url);
				} else {

					Logger.log("-----------" + url);
					if (url.indexOf("wifishare://Activity/?") != -1) {
						AppManager.getNavigator().openLinkActivity(ChargeWebviewActivity.this, url);
					} else if (url.indexOf("market://details?") != -1 || url.indexOf("play.google.com/store/apps/details?") != -1) {
						AppManager.getNavigator().openMarket();
					} else if (url.contains("wifishare://share/?")) {
						AppManager.getShareManager().share(ChargeWebviewActivity.this, url);
					} else if (url.contains("wifishare://earnrewards")) {
						AppManager.getNavigator().openActivity(ChargeWebviewActivity.this, EarnRewardsActivity.class);
						finish();
					} else if (url.contains("wifishare://topup")) {
						AppManager.getNavigator().openActivity(ChargeWebviewActivity.this, TopupPointsActivity.class);
						finish();
					} else if (!url.contains("wifishare://")) {
						view.loadUrl(url);
					}
				}

				// Returning true for every URL means the WebView never navigates on its own; each
				// load goes through the branches above.
				return true;
			};
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// 获取进度条
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides. Any lower value shows it again if it is hidden and sets
				// the progress, so a new page load brings the bar back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
					}
					progressBar.setProgress(newProgress);// 更新进度条
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getNavigator().setCurrentActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgBack:
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;
			case R.id.btnClose:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		boolean ret = true;
		// Back is acted on only at key-up. Back key-down and all other keys go to the default
		// dispatch, and back at key-up returns true so the default back handling does not also
		// run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	};

	public void handleSubmitResponse(Object json) {
		String msg = (String) json;
		try {
			JSONObject all = new JSONObject(msg);
			String msgStateCode = all.getString(CommitMessage.M_SUCCESS);
			// Uses the same success test as ChargeActivity: a success field equal to the success
			// code closes the screen, while any other value or a parse failure shows the failure
			// toast and keeps the screen open.
			if (msgStateCode.equals(CommitMessage.M_SUCCESSCODE)) {
				Toast.makeText(this, R.string.feedback_submit_ok, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
		}

	}

}
