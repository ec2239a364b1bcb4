/*
 * Gathers helpers for an Android app: formatting times in a fixed GMT+08:00 zone, cleaning Wi-Fi
 * SSIDs, launching activities and store pages, reading package, device and locale details, and
 * loading a bundled JSON config. Most methods reach app-wide objects through AppGlobals (context,
 * preferences, current activity, Wi-Fi helper, handler) rather than taking them as arguments, so
 * those must be ready before these methods run. Instance state links some calls: setPendingShare
 * writes the flag and SSID that isPendingShare reads, and getChannel keeps the value read by
 * loadConfig in a field. Link navigation passes through getQueryString, then either
 * openActivityByName or a delayed handler message in openMainPage.
 */
package com.ralletec.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * application tool class
 */
public class AppUtils {
    public static String firstStartKey = "friststart";
    public boolean sharePending = false;
    public String inviteKey = "frist_start_invite";
    /**
     * Written by setPendingShare and compared by isPendingShare against the SSID a caller asks
     * about.
     */
    public String pendingShareSsid;
    /**
     * Cache filled by getChannel; stays null until a config load yields a "channel" entry, so
     * every call before that reloads the config.
     */
    public String channel = null;

    /**
     * Sets or clears only the translucent-status bit and keeps the other window flags; the edited
     * attributes take effect only when passed back through setAttributes.
     */
    @TargetApi(19)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns an empty string for null instead of failing. The pattern's \s* alternative also
     * matches empty strings, which are replaced by nothing, so the net effect is that every
     * whitespace run is removed, e.g. "a b\n c" becomes "abc".
     */
    public static String removeWhitespace(String in) {
        if (in == null) {
            return "";
        } else {
            return Pattern.compile("\\s*|\t|\r|\n").matcher(in).replaceAll("");
        }
    }

    /**
     * dp to pix form
     * @param context
     * @param dpValue
     * @return
     */
    public int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** get language lang**/
    public String getLanguage() {
        String language = AppGlobals.getPreferences().getString("language");
        if (language == null) {
            language = AppGlobals.getLanguageHelper().getSystemLanguage(AppGlobals.getContext());
        }
        if (language == null) {
            return "en";
        }
        return language;
    }

    /** format time **/
    public String formatDay(long dateTime) {
        // Every formatter here is pinned to GMT+08:00 rather than the device zone, so the same
        // instant gives the same text on any device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(dateTime));
        Logger.log("data =" + date);
        return date;
    }

    public String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Reads only the first running task; if the list is empty, get(0) throws, so this assumes
        // at least one task is visible.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ComponentName topActivity = runningTaskInfos.get(0).topActivity;
        return topActivity.getClassName();
    }

    /**
     * get ssid
     * @param wifi
     * @return
     */
    public String getSsid(WifiInfo wifi) {
        if (wifi == null) {
            return null;
        }
        return normalizeSsid(wifi.getSSID());
    }

    /**
     * format date time
     * @param startTime
     * @return
     */
    public String formatDateTime(Long startTime) {
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sp.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sp.format(startTime);
    }

    public String getQueryString(String url) {
        if (url != null && url.contains("?")) {
            return url.substring(url.indexOf("?") + 1, url.length());

        } else {
            return "";
        }
    }

    /**
     * transform time from second to hour:minute:second
     * @param time
     * @param withSecond
     * @return
     */
    public String formatDuration(String time, boolean withSecond) {
        StringBuffer bf = new StringBuffer();
        try {
            Long allSeconds = Long.valueOf(time);
            Integer secondsPerMinute = 60;
            Integer secondsPerHour = secondsPerMinute * 60; // one hour is 60 minutes
            Long hour = allSeconds / secondsPerHour;
            Long last = allSeconds - hour * secondsPerHour;
            Long min = last / secondsPerMinute;
            Long sec = allSeconds - hour * secondsPerHour - min * secondsPerMinute;
            if (hour > 0) {
                bf.append(hour + "h "); // hour
            }
            if (min > 0 || (sec > 0 && withSecond && hour > 0)) {
                bf.append(min + "m "); // minute
            }
            if (sec > 0 && withSecond) {
                bf.append(sec + "s"); // second
            }
        } catch (Exception e) {
            bf.append("0m");
        }
        return bf.toString();
    }

    /** show toast **/
    public void showToast(final int resId) {
        // Posting to the current activity's UI thread lets this be called from background threads;
        // it needs AppGlobals to hold an activity at that moment.
        AppGlobals.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppGlobals.getContext(), resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** tint status bar **/
    public void applyStatusBar(Activity activity) {
        // The translucent flag is applied only on API 19 and above, while the tint with the main
        // bar color is applied on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        StatusBarTint tintManager = new StatusBarTint(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_main_bar);
    }

    /** open activity **/
    public void openActivity(Context context, Class<?> targetClass) {
        Intent intent = new Intent(context, targetClass);
        // NEW_TASK is needed when the context is not an Activity, such as the application context,
        // or startActivity refuses the launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** open link activity **/
    public void openLinkActivity(Context context, String pageLink) {
        try {
            // The query part of the link is used as a simple class name under the
            // com.ralletec.activity prefix; a bad name fails when the activity starts and is
            // caught below.
            String activityName = getQueryString(pageLink);
            Logger.log("dealLinkOpenActivity activityName=" + activityName);
            openActivityByName(context, "com.ralletec.activity." + activityName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * auto wifi config
     * @param mHandler
     */
    public void autoConnectWifi(final Handler mHandler) {
        // Runs on a new thread so the 2-second wait and the scan never block the caller.
        new Thread() {
            public void run() {
                int maxLevel = -100;
                ScanResult maxSc = null; // connect max rssi level
                boolean auto_ret = AppGlobals.getPreferences().getBoolean("auto_conntect", false);
                // The connection state is read before the wait, so a connection made during the 2
                // seconds is not seen.
                WifiInfo wifi_connect = AppGlobals.getWifiHelper().getConnectedWifi(AppGlobals.getContext()); // get current connect wifi
                Logger.log(" =========auto_ret = " + auto_ret + ",wifi_connect = " + wifi_connect);

                try {
                    currentThread();
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Connects only when the "auto_conntect" preference is on and no Wi-Fi is
                // connected.
                if (auto_ret) {
                    if (wifi_connect == null) {
                        List<ScanResult> scan_lists = AppGlobals.getWifiHelper().getScanResults(AppGlobals.getContext());
                        if (scan_lists != null) {
                            for (int j = 0; j < scan_lists.size(); j++) {
                                ScanResult sc = scan_lists.get(j);
                                if (sc != null) {
                                    // Chooses the strongest signal: only a level strictly above
                                    // the starting -100 is taken, and on ties the earlier result
                                    // wins, e.g. levels -70, -55, -55 select the first -55.
                                    if (sc != null && sc.level > maxLevel) {
                                        maxLevel = sc.level;
                                        maxSc = sc;
                                    }
                                }
                            }
                            if (maxSc != null) {
                                AppGlobals.getWifiHelper().connectToSsid(maxSc.SSID, AppGlobals.getContext());
                            }
                        }
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * sharePending changes only when a mid is already stored in preferences; the SSID field is
     * always replaced.
     */
    public void setPendingShare(boolean pending, String ssid) {
        if (AppGlobals.getPreferences().getString(CommitMessage.M_MID) != null) {
            sharePending = pending;
        }
        this.pendingShareSsid = ssid;
    }

    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // The package name comes from the global activity rather than the context argument; 0
            // is returned if either lookup fails.
            String packageName = AppGlobals.getActivity().getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getToday() {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(now));
        Logger.log("data =" + date);
        return date;
    }

    public String formatDateTimeShort(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(dateTime));
        Logger.log("data =" + date);
        return date;
    }

    public String formatMonthDay(Long startTime) {
        SimpleDateFormat sp = new SimpleDateFormat("MM-dd");
        sp.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sp.format(startTime);
    }

    // status bar setting
    public void applyStatusBarCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        StatusBarTint tintManager = new StatusBarTint(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_main_bar);
    }

    /**
     * Opens MainActivity, then after 500 ms sends a message code chosen by fragment name to the
     * global handler. The delay gives the activity time to start first, and any name other than
     * the three listed sends nothing.
     */
    public void openMainPage(Context context, String pageLink) {
        try {
            final String fragmentName = getQueryString(pageLink);
            Logger.log("dealLinkOpenActivity fragmentName=" + fragmentName);
            openActivity(context, MainActivity.class);
            // new Handler() binds to the calling thread's Looper; on a thread without one the
            // constructor throws, and the catch below swallows it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragmentName.equals("ConnectFragment")) {
                        MessageSender.send(AppGlobals.getHandler(), 205, null);
                    } else if (fragmentName.equals("OnlineFragment")) {
                        MessageSender.send(AppGlobals.getHandler(), 5, null);
                    } else if (fragmentName.equals("MineFragment")) {
                        MessageSender.send(AppGlobals.getHandler(), 1, null);
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns sharePending only when the given SSID equals the stored one. A null SSID makes equals
     * throw, and the catch then returns sharePending anyway, so null is treated as a match.
     */
    public boolean isPendingShare(String ssid) {
        try {
            if (ssid.equals(this.pendingShareSsid)) {
                return sharePending;
            }
            return false;
        } catch (Exception e) {
            return sharePending;
        }
    }

    /**
     * Like the other date helpers, this builds a new SimpleDateFormat on every call instead of
     * sharing one instance.
     */
    public String getNowDateTime() {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(now));
        Logger.log("data =" + date);
        return date;
    }

    public String formatSlashDate(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(dateTime));
        Logger.log("data =" + date);
        return date;
    }

    /**
     * get version name
     * @param context
     * @return
     */
    public String getVersionName(Context context) {
        // A null context falls back to the global one; the literal default is returned only when
        // the package lookup throws.
        if (context == null) {
            context = AppGlobals.getContext();
        }
        String versionName = "9.9.9";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * md5 encryption
     * @param s
     * @return
     */
    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hash = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                if ((b & 0xFF) < 0x10) {
                    hash.append("0");
                }
                hash.append(Integer.toHexString(b & 0xFF));
            }
            return hash.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * open activity
     * @param context
     * @param packageName
     */
    public void openActivityByName(Context context, String packageName) {
        Intent it = new Intent();
        // The class name is resolved inside this app's own package through the global context,
        // while the context argument performs the launch.
        it.setClassName(AppGlobals.getContext(), packageName);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /** get time **/
    public String getTimestampName() {
        Long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = format.format(new Date(now));
        Logger.log("data =" + date);
        date = date + "-" + now;
        return date;
    }

    /** get google advertising id **/
    public String getAdvertisingId(Context context) {
        // The literal is what callers get whenever the lookup throws. The Play services call
        // blocks, so it belongs off the main thread, and any failure there also leaves the
        // literal.
        String adId = "110";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adId;
    }

    public String trimQuotes(String ssid) {
        // Null and the literal "0x" (any case) become "". Otherwise every leading and trailing
        // double quote is stripped, e.g. "\"Home\"" becomes "Home", and quotes inside the name are
        // kept.
        if (ssid == null || "0x".equalsIgnoreCase(ssid)) {
            return "";
        }
        return ssid.replaceAll("^\"*", "").replaceAll("\"*$", "");
    }

    /** set language **/
    public void setLocale(Context context, String lang) {
        // Only "en", "in", "th" and "zh" change the locale. Any other non-null code leaves the
        // current locale but still reapplies the configuration, and null does nothing.
        if (lang != null) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            if (lang.equals("en")) {
                config.locale = Locale.ENGLISH;
            } else if (lang.equals("in")) {
                config.locale = new Locale("in");
            } else if (lang.equals("th")) {
                config.locale = new Locale("th");
            } else if (lang.equals("zh")) {
                config.locale = Locale.CHINA;
            }
            resources.updateConfiguration(config, dm);
        }
    }

    /** match activity**/
    public Boolean findMatchingActivity(Context context, String matchkey) {
        // ACTION_MAIN with no category resolves every main entry activity installed, not only
        // launcher icons.
        Intent it = new Intent(Intent.ACTION_MAIN);
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(it, 0);
        Boolean find = false;
        if (!matches.isEmpty()) {
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo resolveInfo = matches.get(i);
                // Package and activity names are lowercased before the contains test, so a
                // matchkey with capitals never matches; the loop stops at the first hit.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(matchkey) || resolveInfo.activityInfo.name.toLowerCase().contains(matchkey)) {
                    it.setPackage(resolveInfo.activityInfo.packageName);
                    find = true;
                    break;
                }
            }
        }
        return find;
    }

    // ro.build.version.sdk
    public String getSdkVersion() {
        return Build.VERSION.SDK;
    }

    /**
     * normalize SSID
     * @param ssid
     * @return null when the ssid is empty or unknown
     */
    public String normalizeSsid(String ssid) {
        // Quotes are stripped first, so "\"<unknown ssid>\"" reduces to "<unknown ssid>" and
        // returns null. Only exactly one space is rejected; two spaces pass through.
        ssid = trimQuotes(ssid);
        if (ssid.equals("")) {
            return null;
        }
        if (ssid.equals("unknown ssid")) {
            return null;
        }
        if (ssid.equals("<unknown ssid>")) {
            return null;
        }
        if (ssid.equals(" ")) {
            return null;
        }
        return ssid;
    }

    // checkout network is available or not
    public boolean isNetworkAvailable(Context context) {
        // A null context or no active network gives false; otherwise the active network's
        // isAvailable decides.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null)
                return info.isAvailable();
        }
        return false;
    }

    // get current android os version
    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /** second transform to minute **/
    public String secondsToMinutes(String time) {
        String minutes = "0";
        try {
            // Integer division truncates, so "125" gives "2" and "59" gives "0"; unparsable or
            // null text keeps the default "0".
            minutes = String.valueOf(Long.valueOf(time) / 60);
        } catch (Exception e) {
        }
        return minutes;
    }

    // load config form configfile
    public synchronized JSONObject loadConfig() {
        // The copy in the files dir is deleted and rewritten from the asset on every call, so it
        // always matches the bundled asset; one call at a time, or a second caller's delete empties
        // the file the first is reading. Returns null on any read or parse failure.
        JSONObject jsonObj = null;
        try {
            // The config is copied from the asset into the files dir and then read back from that
            // copy.
            File configFile = new File(AppGlobals.getContext().getFilesDir() + "/ralletec/config");
            configFile.delete();
            InputStream inputStream = AppGlobals.getContext().getAssets().open("ralletec_config");
            HttpUtils2.writeStream(configFile, inputStream);
            inputStream.close();
            System.out.println("read config+++++++++++++++++++++++++");
            String jsondata = HttpUtils2.readFile(configFile);
            // removeWhitespace also strips spaces inside JSON string values, so a value such as "a
            // b" is read as "ab".
            jsonObj = new JSONObject(removeWhitespace(jsondata));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    // get month
    public String getMonth() {
        // Returns the two-digit month in GMT+08:00, e.g. "03".
        Long now = System.currentTimeMillis();
        SimpleDateFormat spf = new SimpleDateFormat("MM");
        spf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return spf.format(now);
    }

    // parse params
    public JSONObject parseParams(String params) {
        JSONObject json_param = new JSONObject();
        try {
            // "a=1&b=2" gives {"a":"1","b":"2"}. A pair without "=" throws on temps[1], the catch
            // stops the loop, and pairs before it are kept while later ones are dropped. "a=b=c"
            // stores only "b", and a null input gives an empty object.
            String[] temp = params.split("&");
            for (String str_ : temp) {
                String[] temps = str_.split("=");
                json_param.put(temps[0], temps[1]);
            }
        } catch (Exception e) {
        }
        return json_param;
    }

    public String getChannel() {
        try {
            if (channel == null) {
                JSONObject jsonObject = loadConfig();
                if (jsonObject != null) {
                    // getString throws when "channel" is absent; the catch leaves the field null,
                    // so the next call reloads the config.
                    channel = jsonObject.getString("channel");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Logger.log("getChannel = " + channel);
        return channel;
    }

    /**
     * Treats null, the literal text "null" and the empty string alike, returning null for all
     * three.
     */
    public String nullIfEmpty(String value) {
        if (value == null) return null;
        if (value.equals("null")) return null;
        if (value.equals("")) return null;

        return value;
    }

    /**
     * open google market
     */
    public void openMarket() {
        String url = "";
        String packageName = AppGlobals.getContext().getPackageName();
        try {
            // Targets the Play Store's URL handler directly. If the store is not installed, the
            // launch intent is null and setComponent throws, so control falls to the catch, which
            // opens the web listing instead.
            ComponentName cn = new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            PackageManager pm = AppGlobals.getContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(cn);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // The rating event is reported only on the store path, before the launch; if it
            // throws, the web listing opens instead.
            AppGlobals.getEventReporter().appRate(null, -1);
            AppGlobals.getContext().startActivity(intent);
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
            AppGlobals.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public long getAvailableStorageKb() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free space in KB is available blocks times block size, multiplied in long before
        // dividing, e.g. 1000 blocks of 4096 bytes give 4,096,000 / 1024 = 4000 KB.
        return availCount * blockSize / 1024;
    }

    /**
     * The onResume hook: the activity becomes the hub's current activity.
     */
    public void setCurrentActivity(Activity activity) {
        AppManager.addActivity(activity);
    }

    /** language of the system locale */
    public String getSystemLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** version code of a downloaded apk file, 0 when it cannot be read */
    public int getApkVersionCode(Context context, String path) {
        try {
            // getPackageArchiveInfo returns null when the file cannot be parsed, so the
            // dereference throws and 0 is returned, the same as for other failures.
            return context.getPackageManager().getPackageArchiveInfo(path, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getModel() {
        return Build.MODEL;
    }

    /** screen size as "width*height" pixels */
    public String getResolution() {
        DisplayMetrics metrics = AppGlobals.getContext().getResources().getDisplayMetrics();
        // Gives the current display metrics, e.g. "1080*1920"; the width comes first, so the order
        // flips with screen orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** the quick-login secret stored with the last login */
    public String getSecPassword() {
        return AppGlobals.getPreferences().getString(CommitMessage.M_SECPASSWORD);
    }
}
