package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

public class OnLineWebViewActivity extends Activity implements OnClickListener {

    WebView webView;

    ProgressBar progressBar ;

    final String httpScheme = "http";

    final String httpPrefix  = "http://";
    public  void  initTitleBar () {
        ImageView settingImg = (ImageView) findViewById(R.id.title_imgSetting);
        settingImg.setVisibility(View.GONE);
        ImageView backImg = (ImageView) findViewById(R.id.title_imgEvent);
        // Back is the only title-bar control this screen wires up; its click reaches onClick,
        // which finishes the activity.
        backImg.setImageResource(R.drawable.title_back_selector);
        backImg.setOnClickListener(this);
    }


    public void initWebView (String url) {
        webView= (WebView)findViewById(R.id.onlinewebView);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        WebSettings webSettings = webView.getSettings();
        // Enable javascript
        webSettings.setJavaScriptEnabled(true);
        // Enable zoom
        webSettings.setSupportZoom(true);
        // Enable zoom control
        webSettings.setBuiltInZoomControls(true);
        // A wide viewport together with overview mode fits the page to the screen width on first
        // load. The built-in zoom stays enabled for pinch gestures while the on-screen zoom
        // buttons are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        if (!url.startsWith(httpPrefix) && !url.startsWith(httpScheme + "s://"))
        url =httpPrefix + url;

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.log("-----------" + url);

                // The checks run in order and the first match wins. They test for a substring
                // anywhere in the URL, so a link matching several markers is handled only by the
                // earliest branch. Returning true stops the WebView from loading the link itself.
                if (url.indexOf("wifishare://MainPage/?")!= -1) {

                    // The main page is opened on AppManager's main activity rather than on this
                    // one.
                    AppManager.getCommonUtils().openMainPage(AppManager.getMainActivity(), url);

                    return true;

                } else if (url.indexOf("wifishare://Activity/?")!= -1) {

                    AppManager.getCommonUtils().openLinkActivity(OnLineWebViewActivity.this, url);

                    return true;

                } else if (url.indexOf("redirect.")!= -1)  {
                    Intent intent = new Intent(OnLineWebViewActivity.this,
                            WebViewActivity.class);
                    // NEW_TASK is set because the activity is started through the application
                    // context, which is not an Activity, and Android requires the flag in that
                    // case.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url );
                    intent.putExtras(bundle);

                    AppManager.getAppContext().startActivity(intent);
                    return true;

                } else if (url.contains("wifishare://share/?")) {

                    // Share links are passed whole to the share manager, which reads its
                    // parameters from the URL.
                    AppManager.getShareManager().share(OnLineWebViewActivity.this, url );
                    return true;

                } else if (url.contains("wifishare://earnrewards")) {
                    AppManager.getCommonUtils().openActivity(OnLineWebViewActivity.this,EarnRewardsActivity.class);
                    return true;
                } else if (url.contains("wifishare://topup")) {
                    AppManager.getCommonUtils().openActivity(OnLineWebViewActivity.this,TopupPointsActivity.class);
                    return true;
                } else {
                    // Any other link loads in this same WebView when a hit-test result is
                    // available. Otherwise it is handed to WebViewActivity, and the method then
                    // reaches the final return false.
                    WebView.HitTestResult hit  = view.getHitTestResult();
                    Logger.log("online initWebView hit =" + hit);
                    if (hit != null)  {
                        view.loadUrl(url);
                        return true;
                    } else {
                        Intent intent = new Intent(OnLineWebViewActivity.this,
                                WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url );
                        intent.putExtras(bundle);

                        AppManager.getAppContext().startActivity(intent);
                    }
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log("online finished onPageFinished =" + "");
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Logger.log("online finished onReceivedError =" + "");
            }

        });

        webView.setWebChromeClient(new WebChromeClient()  {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.log("finished newProgress =" + newProgress);
                // At 100 the bar is hidden. Any other value makes the bar visible again if a later
                // navigation had hidden it.
                if ( newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else  {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    // A report of 0 is shown as 5, so the bar is visibly started rather than
                    // empty; for example, 0 displays 5 and 40 displays 40.
                    if ( newProgress == 0)   {
                        progressBar.setProgress(5);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgEvent:
                finish();
            break;
       }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_webview);
        Bundle bundle = getIntent().getExtras();
        // getExtras() is assumed non-null here, which means the caller must always supply an
        // extras bundle.
        String url = bundle.getString("url");
        Logger.log("online url =" +url );
        // With no URL, the web view is never set up and webView stays null. onPause and onResume
        // check for that.
        if (url != null) {
            initWebView(url);
        }
        initTitleBar();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // WebView.onPause and onResume are public API only from Honeycomb on, hence the version
        // check; pausing stops the page's extra processing while the activity is hidden.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }

        // As in the other activities, each resume records this screen as the current one in
        // AppManager.
        AppManager.getCommonUtils().setCurrentActivity(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
