/*
 * Shows the privacy policy from ServerUrls.privacyPolicyUrl in a WebView under a titled header
 * with a back arrow. JavaScript and pinch zoom are on, the on-screen zoom controls are hidden, and
 * wide-viewport overview mode fits the page to the screen width. Links tapped in the page open in
 * the same WebView.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

/**
 * activity for showing the privacy policy
 */
public class UPointPrivacyActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private WebView agreementWebView;


    private void initViews() {

        // 获取和绑定控件
        backButton = (ImageView) findViewById(R.id.title_imgBack);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_privacy);
        titleText.setVisibility(View.VISIBLE);

        agreementWebView = (WebView) findViewById(R.id.agreementWebView);
        WebSettings webSettings = agreementWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        agreementWebView.loadUrl(ServerUrls.privacyPolicyUrl);


        agreementWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("webview", "shouldOverrideUrlLoading =" + url);
                view.loadUrl(url);//设置加载的地址
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // 响应点击事件
        switch (view.getId()) {
            case R.id.title_imgBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_user_service_agreementt);// 绑定布局
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this page as current for code that opens pages through AppManager.
        AppManager.getCommonUtils().setCurrentActivity(this);
    }
}
