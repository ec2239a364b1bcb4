/*
 * Shows the member orders page from ServerUrls in a WebView inside a fragment, with JavaScript and
 * zoom enabled and a progress bar that follows page loading. The view is inflated in onCreateView
 * before initWebView looks up the WebView and bar by id, so initWebView cannot run earlier. Link
 * clicks are caught in shouldOverrideUrlLoading and turned into app navigation, sharing, a store
 * open, or a quick login plus an in-place load. Sharing uses the context set through setContext,
 * which is null until that call.
 */
package com.ralletec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralletec.activity.EarnRewardsActivity;
import com.ralletec.activity.TopupPointsActivity;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

public class BillsPointFragment extends Fragment {

    private Context context;

    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;

    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.bill_webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.bills_onprogress);
        // getMemberOrdersUrl is called once when the view is built; this class does not reload the
        // page later.
        webView.loadUrl(ServerUrls.getMemberOrdersUrl());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log( "-----------" + url);
                if (url.indexOf("wifishare://MainPage/?") != -1) {
                    AppManager.getNavigator().openMainPage(AppManager.getCurrentContext(), url);

                } else if (url.indexOf("wifishare://Activity/?") != -1) {
                    AppManager.getNavigator().openLinkActivity(getActivity(), url);
                } else if (url.indexOf("market://details?") != -1
                        || url.indexOf("play.google.com/store/apps/details?") != -1) {
                    AppManager.getNavigator().openMarket();
                } else if (url.contains("wifishare://share/?")) {
                    AppManager.getShareHelper().share(context, url);
                } else if (url.contains("wifishare://earnrewards")) {
                    AppManager.getNavigator().openActivity(getActivity(), EarnRewardsActivity.class);
                } else if (url.contains("wifishare://topup")) {
                    AppManager.getNavigator().openActivity(getActivity(), TopupPointsActivity.class);
                } else {
                    if(!url.contains("wifishare://")){
                        AppManager.getUserHelper().quickLoginWithCode(AppManager.getMainHandler(),
                                24,
                                45);
                        view.loadUrl(url);
                    }
                }
                // Always true, so the WebView never follows a link itself and every navigation
                // goes through the branches above.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar when loading reaches 100 and otherwise shows and updates it, e.g.
                // 60 shows 60, and a new load after 100 makes it visible again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bills_point, container, false);
        initWebView();
        return rootView;
    }
}
