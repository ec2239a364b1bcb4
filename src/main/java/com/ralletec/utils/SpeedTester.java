/*
 * Measures download speed by reading the speed-test URL byte by byte on a background thread for up
 * to 5 s. It then posts the formatted rate to the speed handler and reports it to the server along
 * with network and location details. start launches the thread unless a read is in progress, and
 * stopReading or cancel end it early through a static flag. The download's finally block returns
 * the state to idle so start can run again.
 */
package com.ralletec.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.ralletec.counter.ByteCounter;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SpeedTester
{
    public long speed = 0;
    long bytesRead = 0;
    long startTime = 0;

    long elapsedTime = 0;
    List<Long> speedSamples = new ArrayList<Long>();
    byte data[] = null;
    ByteCounter stats = null;

    Context context;
    /**
     * Static and volatile, so it is shared by every instance and visible across threads. Stopping
     * one tester stops any running download, and each download sets the flag back to true on
     * entry.
     */
    static volatile boolean keepReading = true;
    private final int stateUnset = -1;
    private final int stateReading = 1;
    private final int stateIdle = 0;

    /**
     * Starts unset, and start refuses to launch only while this is stateReading.
     */
    private int state = stateUnset;
    private String wifiPrefix = "wifi:";
    private String wifiIdKey = "wifiid";
    private String gprsKey = "gprs";

    public SpeedTester(Context context)
    {
        this.context = context;
    }

    /**
     * Takes KB/s. Values above 1024 become MB/s as a float, e.g. 2048 gives 2.0MB/S. A value of 0
     * is shown as 1KB/S, and exactly 1024 stays 1024KB/S.
     */
    public String formatSpeed(long dSpeed)
    {
        if (dSpeed > 1024)
        {

            return (dSpeed / 1024f) + "MB/S";
        } else
        {
            if (dSpeed == 0)
            {
                dSpeed = 1;
            }
            return dSpeed + "KB/S";
        }
    }

    public void resetState()
    {
        state = stateIdle;
    }

    public void reportSpeed(Long cSpeed)
    {
        try
        {
            String sessionId = AppServices.getAccountManager().getSessionId();
            WifiInfo wifiInfo = AppServices.getNetworkUtils().getConnectionInfo(context);
            String wifiSsid = AppServices.getCommonUtils().getSsid(wifiInfo);
            String mac = null;
            if (wifiInfo != null)
            {
                mac = wifiInfo.getBSSID();
            }
            String model = AppServices.getDeviceInfo().getModel();
            LocationHelper.LocationInfo lInfo = LocationHelper
                    .getLocation(AppServices.getContext());
            String locationX = null;
            String locationY = null;
            if (lInfo != null)
            {
                locationX = String.valueOf(lInfo.latitude);
                locationY = String.valueOf(lInfo.longitude);
            }
            // Network tag: mobile data is checked first and gives gprs. On wifi the tag is wifiid
            // when the SSID equals wifiIdSuffix, otherwise wifi: plus the normalised SSID and
            // BSSID. With neither connection it stays wifi:.
            String ssid = wifiPrefix;
            if (AppServices.getNetworkUtils().isMobileConnected(AppServices.getContext()))
            {
                ssid = gprsKey;
            } else if (AppServices.getNetworkUtils().isWifiConnected(AppServices.getContext()))
            {
                if ((wifiInfo != null)
                        && (AppServices.getCommonUtils().getSsid(wifiInfo)
                        .equals(AppConstants.wifiIdSuffix)))
                {
                    ssid = wifiIdKey;
                } else if (wifiInfo != null)
                {
                    ssid = wifiPrefix
                            + AppServices.getCommonUtils().normalizeSsid(
                            wifiInfo.getSSID()) + ":"
                            + wifiInfo.getBSSID();
                }
            }
            // Any failure while collecting or sending is swallowed, so the report never affects
            // the measurement.
            AppServices.getServerApi().commitSpeedInfo(sessionId, ssid,
                    wifiSsid, mac, String.valueOf(cSpeed), model, locationX, locationY, null,
                    null, null, null, null, -1);
        } catch (Exception ex)
        {
        }
    }

    /**
     * Reads for at most 5000 ms and returns the bytes received. The rate ends up in stats.bytesPerSecond
     * in bytes per second, and a failure is only logged.
     */
    public byte[] download(String urlStr, ByteCounter stats)
    {
        keepReading = true;
        URLConnection urlConnection = null;
        InputStream is = null;
        byte[] data = null;
        try
        {
            Log.d("URL:", urlStr);
            URL url = new URL(urlStr);
            urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            int fileSize = urlConnection.getContentLength();
            is = urlConnection.getInputStream();
            stats.totalBytes = fileSize;
            // An unknown content length (-1) gives an empty buffer, so bytes are still counted for
            // the rate but none are kept.
            data = new byte[Math.max(fileSize, 0)];
            int index = 0;
            int byteValue;
            long startTime = System.currentTimeMillis();
            while ((byteValue = is.read()) != -1)
            {
                // Checked after each read, so the byte read when the stop arrives is not counted.
                if (!keepReading)
                {
                    break;
                }
                stats.bytesRead += 1;
                long intervalTime = System.currentTimeMillis() - startTime;
                if (intervalTime > 5000)
                {
                    Logger.log("intervalTime  =" + intervalTime);
                    Logger.log("time over tem*** had ="
                            + stats.bytesRead);
                    break;
                }
                // Avoids dividing by zero for bytes read within the first millisecond.
                if (intervalTime == 0)
                {
                    stats.bytesPerSecond = 1000;
                } else
                {
                    // Example: 500000 bytes after 2000 ms gives 250 per ms, times 1000 is 250000
                    // bytes per second, shown later as 250KB/S.
                    stats.bytesPerSecond = stats.bytesRead / intervalTime
                            * 1000;
                }
                // bytes beyond the announced length are counted but not stored
                if (index < fileSize)
                {
                    data[index] = (byte) byteValue;
                    ++index;
                }
            }
            // Message 226 carries the formatted string. Both it and the report are sent only when
            // the loop ends normally, not after an exception.
            MessageSender.send(AppServices.getSpeedHandler(),
                    226, formatSpeed(stats.bytesPerSecond / 1000));
            reportSpeed(stats.bytesPerSecond / 1000);
            return data;
        } catch (Exception e)
        {
            Log.e("exception : ", "" + e.getMessage());
        } finally
        {
            // Runs on success and failure alike, so an exception cannot leave the state stuck at
            // reading and block later starts.
            resetState();
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                    Log.e("exception : ", e.getMessage());
                }
            }
        }
        return data;
    }

    public void cancel()
    {
        stopReading();
    }

    public void start()
    {
        // The counters and a fresh ByteCounter are reset even while a read is running, but that
        // running download keeps the stats object it was given.
        speedSamples.clear();
        bytesRead = 0;
        startTime = 0;
        elapsedTime = 0;
        stats = new ByteCounter();
        if (state == stateReading)
        {
            return;
        }

        Logger.log("speed value = " + state);
        final Thread t = new Thread()
        {
            @Override
            public void run()
            {
                Logger.log("**********开始  ReadFile*******");
                data = download(ServerUrls.speedTestUrl,
                        stats);
            }// end run()
        };
        // The state is set before the thread starts, so a start call made after this one returns
        // cannot launch a parallel download.
        state = stateReading;
        t.start();
    }

    public void stopReading()
    {
        keepReading = false;
    }
}
