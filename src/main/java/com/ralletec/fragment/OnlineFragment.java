/*
 * Runs the online tab: a WebView showing a portal page, and a title bar with a home button and a
 * notification badge. The WebView starts on a bundled error page; the portal URL, with "&ver=" and
 * the app version code appended, loads the first time the tab becomes visible and again each time
 * the home button is tapped. onCreateView registers messageHandler with AppManager, and a message
 * with what 99 refreshes the unread badge. Visibility changes open and close an online-time timer,
 * onStop closes it too, and each closed span whose end is after its start goes to the online time
 * recorder.
 */
package com.ralletec.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.ralletec.activity.EarnRewardsActivity;
import com.ralletec.activity.NotificationActivity;
import com.ralletec.activity.OnLineWebViewActivity;
import com.ralletec.activity.TopupPointsActivity;
import com.ralletec.hotspot.WifiIdLogin;
import com.ralletec.model.TimeRange;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

public class OnlineFragment extends Fragment implements View.OnClickListener{

    private boolean firstLoad = true; //只在第一次点入Online Tab时才触发请求
    ImageView eventButton;
    ImageView settingButton;
    View rootView;

    private TextView badgeText;
    TimeRange onlineTimer;

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Built with the no-argument Handler, so it runs on the thread that creates the fragment. Only
     * what 99 is handled; it reads badgeText directly, so it relies on initTitleBar having run,
     * e.g. 5 unread shows "5" and 0 hides the badge.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 99:
                    int size = AppManager.getNotificationStore().getUnreadCount();
                    if(size > 0){
                        badgeText.setVisibility(View.VISIBLE);
                        badgeText.setText(size + "");
                    } else {
                        badgeText.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };

    /**
     * Same badge update as message 99, but does nothing while badgeText is still null, before
     * onCreateView has run.
     */
    public void refreshBadge(){

        if(badgeText != null){
            int size = AppManager.getNotificationStore().getUnreadCount();
            if(size > 0){
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setText(size + "");
            } else {
                badgeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The setting image is turned into a home button by swapping its drawable; both buttons send
     * clicks to this fragment's onClick.
     */
    public void initTitleBar(View view){
        settingButton = (ImageView)view.findViewById(R.id.title_imgSetting);
        settingButton.setImageResource(R.drawable.btn_nav_home);
        settingButton.setOnClickListener(this);
        eventButton = (ImageView)view.findViewById(R.id.title_imgEvent);
        eventButton.setOnClickListener(this);
        badgeText = (TextView)view.findViewById(R.id.title_txtNum);
    }

    /**
     * 在后台请求并上报online网页URL
     */
    public void loadOnlineUrl(final String url){
       // Nothing happens unless logging is enabled; the URL is fetched and reported on a new
       // thread, keeping the network call off the main thread when called from onClick.
       if(Logger.isEnabled()){
           new Thread() {
               public void run() {
                   WifiIdLogin.logSuccess("url = " + url + ".");
                   final String result = AppManager.getReportClient().request(url);
                   AppManager.getReportClient().report("online", result);
               }
           }.start();
       }
    }

    /**
     * 分析网络在线时间
     */
    public void trackOnlineTime(boolean isStartTimer) {
        // true replaces any running timer, dropping its unrecorded start; false stamps the end,
        // records only when end is after start, and clears the field so a second false does
        // nothing. E.g. start 1000 and stop 61000 records "1000" and "61000" with two nulls and 0.
        if (isStartTimer) {
            onlineTimer = new TimeRange();
            onlineTimer.startTime = System.currentTimeMillis();
            Logger.log("dealOnlineTime startTime=" + onlineTimer.startTime);
        } else {
            if (onlineTimer != null) {
                onlineTimer.endTime = System.currentTimeMillis();

                //分析在线时间
                if(onlineTimer.endTime  > onlineTimer.startTime) {
                    Logger.log("dealOnlineTime startTime=" + onlineTimer.startTime + ",endtime=" + onlineTimer.endTime);
                    AppManager.getOnlineTimeRecorder().record(
                            String.valueOf(onlineTimer.startTime),
                             String.valueOf(onlineTimer.endTime),
                            null,
                            null,
                            0);
                }
                onlineTimer = null;
            }
        }
    }

    /**
     * Returns the app versionCode as text, or "" when the lookup throws, which includes
     * getActivity() returning null while the fragment is detached; the URL then ends in "&ver=".
     */
    public String getVersionCode() {
        String versioncode = "";
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versioncode = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * The bundled 404 page is loaded first as a placeholder; the real portal URL is only logged
     * here and is loaded later by setUserVisibleHint or the home button.
     */
    public void initOnlineWebView(View rootView){
        progressBar = (ProgressBar) rootView.findViewById(R.id.online_progress);
        webView = (WebView) rootView.findViewById(R.id.online_webView);
        webView.loadUrl("file:///android_asset/online_error_404.html");
        WebSettings settings = webView.getSettings();
        Logger.log("onlineFragment = " + ServerUrls.getPortalUrlWithMac() + "&ver=" + getVersionCode());
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 404页面
                view.loadUrl("file:///android_asset/online_error_404.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("-----------" + url);
                if (url.indexOf("wifishare://Activity/?") != -1) {
                    AppManager.getNavigator().openLinkActivity(AppManager.getCurrentContext(), url);
                } else if (url.indexOf("wifishare://MainPage/?") != -1) {
                    AppManager.getNavigator().openMainPage(AppManager.getCurrentContext(), url);
                } else if(url.indexOf("redirect.") != -1) { //二级URL在单独的页面中打开
                    Intent intent = new Intent(getActivity(), OnLineWebViewActivity.class);
                    // Required because the activity is started from the application context rather
                    // than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    AppManager.getAppContext().startActivity(intent);
                } else if (url.contains("wifishare://share/?")) {
                    AppManager.getShareHelper().share(AppManager.getCurrentContext(), url);
                } else if (url.contains("wifishare://earnrewards")) {
                    AppManager.getNavigator().openActivity(getActivity(), EarnRewardsActivity.class);
                } else if (url.contains("wifishare://topup")) {
                    AppManager.getNavigator().openActivity(getActivity(), TopupPointsActivity.class);
                } else {
                    AppManager.getUserHelper().quickLoginWithCode(AppManager.getMainHandler(),
                            24,
                            45);
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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

    @Override
    public void onClick(View v) {
        // The home button rebuilds the portal URL and reloads it on every tap, then also hands it
        // to loadOnlineUrl; if onCreateView has not run yet, webView is null and the tap does
        // nothing.
        switch (v.getId()) {
            case R.id.title_imgSetting:
                String url = ServerUrls.getPortalUrlWithMac() + "&ver=" + getVersionCode();
                if(webView != null){
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                    loadOnlineUrl(url);
                }
                break;
            case R.id.title_imgEvent:
                // Logs an analytics event before opening the notification list.
                AppManager.trackEvent("Analytics", "notification", "Analytics");
                AppManager.getNavigator().openActivity(AppManager.getCurrentContext(), NotificationActivity.class);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is registered before inflation; ViewUtils.inject then binds annotated
        // fields, and the WebView and title bar are built, so webView and badgeText stay null
        // until this returns.
        super.onCreateView(inflater, container, savedInstanceState);
        AppManager.setOnlineHandler(messageHandler);
        rootView = inflater.inflate(R.layout.fragment_online, container, false);
        ViewUtils.inject(this, rootView);
        initOnlineWebView(rootView);
        initTitleBar(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Logger.log( "onlineFragment 1onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("onlineFragment onStop");
        trackOnlineTime(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            refreshBadge();
            if (webView != null && firstLoad) {
                webView.loadUrl(ServerUrls.getPortalUrlWithMac() + "&ver=" + getVersionCode());
                firstLoad = false;
            }
        }
        trackOnlineTime(isVisibleToUser);
    }
}
