package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

public class WebViewActivity extends Activity implements View.OnClickListener {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Used with httpPrefix to decide whether a URL already starts with an http or https scheme.
     */
    final String httpScheme = "http";
    final String httpPrefix = "http://";

    public void initTitleBar() {
        ImageView img_setting = (ImageView) findViewById(R.id.title_imgSetting);
        img_setting.setVisibility(View.GONE);

        ImageView img_back = (ImageView) findViewById(R.id.title_imgEvent);
        img_back.setImageResource(R.drawable.title_back_selector);
        img_back.setOnClickListener(this);
    }

    public void loadPage(String url) {
        webView = (WebView) findViewById(R.id.onlinewebView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        if (!url.startsWith(httpPrefix) && !url.startsWith(httpScheme + "s://")) {
            url = httpPrefix + url;
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log("online finished onReceivedError =");
            }

            public void onPageFinished(WebView view, String url) {
                Logger.log("online finished onPageFinished =");
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            // Checks the URL against each custom link in order and hands the first match to the
            // app; anything else is loaded again in this same view. Returning true for every URL
            // keeps all navigation inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("-----------" + url);
                if (url.indexOf("wifishare://MainPage/?") != -1) {
                    // Main-page links are opened with the main activity as context rather than
                    // this screen.
                    AppManager.getUtils().openMainPage(AppManager.getMainActivity(), url);

                } else if (url.indexOf("wifishare://Activity/?") != -1) {
                    AppManager.getUtils().openLinkActivity(WebViewActivity.this, url);
                } else if (url.contains("wifishare://share/?")) {
                    AppManager.getShareHelper().share(WebViewActivity.this, url);
                } else if (url.contains("wifishare://earnrewards")) {
                    AppManager.getUtils().openActivity(WebViewActivity.this, EarnRewardsActivity.class);
                } else if (url.contains("wifishare://topup")) {
                    AppManager.getUtils().openActivity(WebViewActivity.this, TopupPointsActivity.class);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                Logger.log("finished newProgress =" + newProgress);
                // At 100 the bar hides. Below 100 it reappears if hidden and shows the value, with
                // 0 raised to 5 so a just-started load still shows a sliver, e.g. 0 displays 5 and
                // 40 displays 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    if (newProgress == 0) {
                        progressBar.setProgress(5);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgEvent:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_webview);

        // The intent must carry extras. A missing "url" key skips loading but still sets up the
        // title bar.
        String url = getIntent().getExtras().getString("url");
        Logger.log("online url =" + url);
        if (url != null) {
            loadPage(url);
        }
        initTitleBar();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // WebView.onPause and onResume exist from Honeycomb (API 11) on, and webView is null when
        // no URL was given.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onResume();
        AppManager.getUtils().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
