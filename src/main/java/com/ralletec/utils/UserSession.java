/*
 * Keeps the signed-in account in the app's preferences store, reached through AppManager, and
 * starts the login-related API requests. The quick login methods send the device advertising id, a
 * secret from DeviceInfo and the referrer chosen by getReferrer. saveLoginResponse parses a JSON
 * login reply, clears the previous account's keys when the member id changes and writes the new
 * values. The getters and checks read those keys back, and the stored member id is what marks a
 * user as logged in. clearUserData, logoutFacebook and logout remove those keys again.
 */
package com.ralletec.utils;

import android.os.Handler;

import com.ralletec.activity.QuestionActivity;
import com.ralletec.wifishareV2.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession
{
    /**
     * Prefers the channel from CommonUtils. A stored referrer_source replaces it only when the
     * channel is google or default, compared case-insensitively. Example: channel Default with
     * referrer_source abc returns abc, while channel xyz returns xyz whatever is stored.
     */
    public String getReferrer()
    {
        String referrer = AppManager.getCommonUtils().getChannel();
        String referrerGoogle = AppManager.getPreferences().getString("referrer_source");
        if (referrerGoogle != null)
        {
            if (referrer.equalsIgnoreCase("google") || referrer.equalsIgnoreCase("default"))
            {
                referrer = referrerGoogle;
            }
        }
        return referrer;
    }

    /**
     * Maps levels 1 to 6 onto their title strings. A null level, a number outside 1 to 6, and text
     * that Integer.valueOf cannot parse all end at the bronze fallback; a parse failure gets there
     * through the empty catch. Example: 3 gives the Gold string, while 7 and abc give bronze.
     */
    public String getLevelTitle(String level)
    {
        try
        {
            if (level == null) return AppManager.getContext().getResources().getString(R.string.bronze);

            switch (Integer.valueOf(level))
            {
                case 1:
                    return AppManager.getContext().getResources().getString(R.string.bronze);
                case 2:
                    return AppManager.getContext().getResources().getString(R.string.silber);
                case 3:
                    return AppManager.getContext().getResources().getString(R.string.Gold);
                case 4:
                    return AppManager.getContext().getResources().getString(R.string.Platinum);
                case 5:
                    return AppManager.getContext().getResources().getString(R.string.Diamond);
                case 6:
                    return AppManager.getContext().getResources().getString(R.string.Titanium);
            }
        }
        catch (Exception e)
        {

        }
        return AppManager.getContext().getResources().getString(R.string.bronze);
    }

    /**
     * Asks the API for online accounts when the stored wifi id times are stale. Both stored
     * timestamps and the current time are reported first with codes 200 and 201, and the request
     * is then sent only for the channel M_MD. Every exception is swallowed.
     */
    public void syncWifiId(Handler handler)
    {
        try
        {
            String channel = AppManager.getPreferences().getString(CommitMessage.M_PUBLIC_WIFI_CHANNEL);
            String mid = getUserId();
            // Needs a stored member id. Once counter is set to 1 below, every later call stops
            // here for as long as counter stays 1.
            if (mid != null && AppConstants.counter != 1)
            {
                Long tempWifiid;
                Long tempWifidtime;
                // Missing timestamps read as 0, which the check below treats as never saved.
                tempWifiid = AppManager.getPreferences().getLong("wifiidUsedTime", Long.valueOf(0L));
                tempWifidtime = AppManager.getPreferences().getLong("wifiidsavetime", Long.valueOf(0L));
                Long currentTime = System.currentTimeMillis();

                AppManager.getReporter().report(new JSONObject(), tempWifiid + "", tempWifidtime + "", 200);
                AppManager.getReporter().report(new JSONObject(), currentTime + "", AppConstants.counter + "", 201);

                // Stale means the save time was never set, or it is at least WIFI_ID_SAVE_TIMEOUT
                // old, or a nonzero used time is at least WIFI_ID_USED_TIMEOUT old. Example: a
                // save time of 0 triggers the request whatever the used time is.
                if (tempWifidtime == 0 || (currentTime - tempWifidtime >= AppConstants.WIFI_ID_SAVE_TIMEOUT) || (tempWifiid != 0 && currentTime - tempWifiid >= AppConstants.WIFI_ID_USED_TIMEOUT))
                {
                    if (channel != null && channel.equals(CommitMessage.M_MD))
                    {
                        // Counter is set before the request is sent, so the guard above holds even
                        // while the request is pending or if it fails.
                        AppConstants.counter = 1;
                        AppManager.getApi().getOnlineAccounts(handler, mid, channel, AppConstants.onlineAccountsType, 216);
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    public void quickLoginIfLoggedOut(Handler handler, int quickloginid)
    {
        // Checks login state on the AppManager session instance, not necessarily this object, and
        // also requires a network. Otherwise nothing is sent.
        if (!AppManager.getUserSession().isLoggedIn() && AppManager.getCommonUtils().isNetworkAvailable(AppManager.getContext()))
        {
            String advertisingId = AppManager.getDeviceInfo().getAdvertisingId(AppManager.getContext());
            String sec_password = AppManager.getDeviceInfo().getSecPassword();
            String promoteId = getReferrer();
            AppManager.getApi().quickLogin(handler, advertisingId, promoteId, sec_password, quickloginid);
        }
    }

    /**
     * Unlike quickLoginIfLoggedOut, this sends the quick login even when a user is already logged in.
     */
    public void quickLoginWithCode(Handler handler, int quickloginid, int code)
    {
        // Only network availability is checked; the parameters match quickLoginIfLoggedOut, and
        // handler and quickloginid are passed on to the API unchanged.
        if (AppManager.getCommonUtils().isNetworkAvailable(AppManager.getContext()))
        {
            String advertisingId = AppManager.getDeviceInfo().getAdvertisingId(AppManager.getContext());
            String sec_password = AppManager.getDeviceInfo().getSecPassword();
            String promoteId = getReferrer();
            AppManager.getApi().quickLogin(handler, advertisingId, promoteId, sec_password, quickloginid);
        }
    }

    /**
     * Always stores the session id from the reply's message field.
     */
    public void handleLoginResponse(Object retObj, int loginType)
    {
        saveLoginResponse(retObj, loginType, true);
    }

    /**
     * Parses a login reply passed as a JSON String and stores the account fields, but only when
     * the success field equals the success code. Quick login replies carry the account as a JSON
     * string in retObj, and Facebook replies carry it as an array that must hold exactly one
     * object. Any other login type or array size throws before anything is stored. JSON errors are
     * printed and swallowed, and a missing key stops the writes at that point, leaving earlier
     * ones in place.
     */
    public void saveLoginResponse(Object retObj, int loginType, boolean addSessionId)
    {
        try
        {
            JSONObject jObject = new JSONObject((String) retObj);
            if (jObject.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE))
            {
                JSONObject resJson = null;
                if (loginType == CommitMessage.QUICKLOGIN)
                {
                    resJson = new JSONObject(jObject.getString(CommitMessage.M_RETOBJ));
                }
                else if (loginType == CommitMessage.FACEBOOKLOGIN)
                {
                    JSONArray resArr = jObject.getJSONArray(CommitMessage.M_RETOBJ);
                    if (resArr.length() == 1)
                        resJson = resArr.getJSONObject(0);
                }
                if (resJson == null)
                    throw new JSONException("no login result");

                String oldMid = getUserId();
                // A different member id means another account, so its old keys and saved icon are
                // removed before the new values are written. The same id, or no stored id, keeps
                // the existing data.
                if (oldMid != null && !oldMid.equals(resJson.getString(CommitMessage.M_MID)))
                {
                    clearUserData();
                    ImageStorage.deleteUserIcon();
                }
                // Written first, so a reply that throws further down still leaves the new member
                // id stored and isLoggedIn true.
                AppManager.getPreferences().putString(CommitMessage.M_MID, resJson.getString(CommitMessage.M_MID));
                if (addSessionId)
                    AppManager.getPreferences().putString(CommitMessage.M_SESSIONID, jObject.getString(CommitMessage.M_MESSAGE));
                AppManager.getPreferences().putString(CommitMessage.M_SECPASSWORD, resJson.getString(CommitMessage.M_SECPASSWORD));

                String birthday = resJson.getString(CommitMessage.M_BIRTHDAY);
                String nickname = resJson.getString(CommitMessage.M_NICKNAME);
                String gender = resJson.getString(CommitMessage.M_GENDER);
                String email = resJson.getString(CommitMessage.M_EMAIL);
                String mobile = resJson.getString(CommitMessage.M_MOBILE);
                String level = resJson.getString(CommitMessage.M_LEVEL);
                String shorturl = resJson.getString(CommitMessage.M_SHORTURL);
                String timebalance = resJson.getString(CommitMessage.M_TIMEBALANCE);
                String Volumebalance = resJson.getString(CommitMessage.M_VOLUMEBALANCE);

                String channel = resJson.getString(CommitMessage.M_PUBLIC_WIFI_CHANNEL);
                // The gift counts and the two status ints are stored without a null check; getInt
                // throws if the value is not a number, which ends the writes there.
                int bigBoxCount = resJson.getInt("giftBigBoxCount");
                int boxCount = resJson.getInt("giftBoxCount");
                AppManager.getPreferences().putInt("giftBigBoxCount", bigBoxCount);
                AppManager.getPreferences().putInt("giftBoxCount", boxCount);

                // A literal "null" text counts as absent, so the key keeps its previous value
                // instead of being overwritten; the same rule applies to each optional field
                // below.
                if (level != null && !"null".equals(level)) AppManager.getPreferences().putString(CommitMessage.M_LEVEL, level);
                if (birthday != null && !"null".equals(birthday))
                    AppManager.getPreferences().putString(CommitMessage.M_BIRTHDAY, birthday);
                if (nickname != null && !"null".equals(nickname)) AppManager.getPreferences().putString(CommitMessage.M_NICKNAME, nickname);
                if (gender != null && !"null".equals(gender)) AppManager.getPreferences().putString(CommitMessage.M_GENDER, gender);
                if (email != null && !"null".equals(email)) AppManager.getPreferences().putString(CommitMessage.M_EMAIL, email);
                if (mobile != null && !"null".equals(mobile)) AppManager.getPreferences().putString(CommitMessage.M_MOBILE, mobile);

                String goldsValue = resJson.getString(CommitMessage.M_GOLDS);
                if (goldsValue != null && !"null".equals(goldsValue))
                    AppManager.getPreferences().putString(CommitMessage.M_GOLDS, goldsValue);
                if (shorturl != null && !"null".equals(shorturl))
                    AppManager.getPreferences().putString(CommitMessage.M_SHORTURL, shorturl);
                if (timebalance != null && !"null".equals(timebalance))
                    AppManager.getPreferences().putString(CommitMessage.M_TIMEBALANCE, timebalance);
                if (Volumebalance != null && !"null".equals(Volumebalance))
                    AppManager.getPreferences().putString(CommitMessage.M_VOLUMEBALANCE, Volumebalance);

                if (channel != null && !"null".equals(channel))
                    AppManager.getPreferences().putString(CommitMessage.M_PUBLIC_WIFI_CHANNEL, channel);

                String address = resJson.getString(CommitMessage.M_ADDRESS);
                String realName = resJson.getString(CommitMessage.M_REALNAME);
                String city = resJson.getString(CommitMessage.M_CITY);
                String idCardPath = resJson.getString(CommitMessage.M_IDCARDPATH);
                int cashOutStatus = resJson.getInt(CommitMessage.M_CASHOUTSTATUS);
                int profileStatus = resJson.getInt(CommitMessage.M_PROFILESTATUS);
                AppManager.getPreferences().putInt(CommitMessage.M_PROFILESTATUS, profileStatus);
                AppManager.getPreferences().putInt(CommitMessage.M_CASHOUTSTATUS, cashOutStatus);

                if (address != null && !"null".equals(address)) AppManager.getPreferences().putString(CommitMessage.M_ADDRESS, address);
                if (realName != null && !"null".equals(realName))
                    AppManager.getPreferences().putString(CommitMessage.M_REALNAME, realName);
                if (city != null && !"null".equals(city)) AppManager.getPreferences().putString(CommitMessage.M_CITY, city);
                if (idCardPath != null && !"null".equals(idCardPath))
                    AppManager.getPreferences().putString(CommitMessage.M_IDCARDPATH, idCardPath);
            }
            // Reached for both successful and unsuccessful replies, but skipped when a
            // JSONException is thrown.
            Logger.log("update =" + retObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void openMainScreen()
    {
        // Sends the quick login whatever the login state, passing 24 as the request id and 45 as
        // the code argument.
        AppManager.getUserSession().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
    }

    /**
     * Only one level picture exists, so every level shows it.
     */
    public int getLevelIcon()
    {
        return android.R.drawable.star_big_on;
    }

    public String getNickname()
    {
        return AppManager.getPreferences().getString(CommitMessage.M_NICKNAME);
    }

    /**
     * A missing stored level reads as null and so shows the bronze title.
     */
    public String getCurrentLevelTitle()
    {
        String level = AppManager.getPreferences().getString(CommitMessage.M_LEVEL);
        return getLevelTitle(level);
    }

    public int getDefaultCount()
    {
        return 0;
    }

    /**
     * Stored balances longer than three characters are treated as MB and shown in GB with two
     * decimals; shorter ones get an MB suffix. Example: 2500 gives 2.50GB and 800 gives 800MB. A
     * missing value or a parse failure leaves 0MB.
     */
    public String getVolumeDisplay()
    {
        String vlm = "0MB";
        try
        {
            String tmp = AppManager.getPreferences().getString(CommitMessage.M_VOLUMEBALANCE);
            if (AppManager.getCommonUtils().nullIfEmpty(tmp) != null)
            {
                if (tmp.length() > 3)
                {
                    double v = 0;
                    v = Double.valueOf(tmp).doubleValue();
                    DecimalFormat df = new DecimalFormat("######0.00");
                    vlm = df.format(v / 1000) + "GB";
                }
                else vlm = tmp + "MB";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return vlm;
    }

    /**
     * Values longer than three characters are parsed as a long and grouped by thousands, so 2500
     * gives 2,500 and 1234567 gives 1,234,567; shorter ones come back as stored. A longer value
     * with a decimal point fails Long.valueOf, and the empty catch leaves 0.
     */
    public String getVolumeDigits()
    {
        String vlm = "0";
        try
        {
            String tmp = AppManager.getPreferences().getString(CommitMessage.M_VOLUMEBALANCE);
            if (AppManager.getCommonUtils().nullIfEmpty(tmp) != null)
            {
                if (tmp.length() > 3)
                {
                    long v = 0;
                    v = Long.valueOf(tmp).longValue();
                    NumberFormat nf = new DecimalFormat(",###");
                    vlm = nf.format(v);
                }
                else vlm = tmp;
            }
        }
        catch (Exception e)
        {
        }
        return vlm;
    }

    /**
     * Removes only the keys listed here. Gift counts, status ints and the Facebook keys are kept.
     */
    public void clearUserData()
    {
        // Removing the member id is what makes isLoggedIn and isFacebookLoggedIn return false.
        AppManager.getPreferences().remove(CommitMessage.M_MID);
        AppManager.getPreferences().remove(CommitMessage.M_SESSIONID);
        AppManager.getPreferences().remove(CommitMessage.M_SECPASSWORD);
        AppManager.getPreferences().remove(CommitMessage.M_BIRTHDAY);
        AppManager.getPreferences().remove(CommitMessage.M_NICKNAME);
        AppManager.getPreferences().remove(CommitMessage.M_GENDER);
        AppManager.getPreferences().remove(CommitMessage.M_EMAIL);
        AppManager.getPreferences().remove(CommitMessage.M_MOBILE);
        AppManager.getPreferences().remove(CommitMessage.M_PROMOTE_ID);
        AppManager.getPreferences().remove(CommitMessage.M_PROMOTE_PARENT);
        AppManager.getPreferences().remove(CommitMessage.M_GOLDS);
        AppManager.getPreferences().remove(CommitMessage.M_SHORTURL);
        AppManager.getPreferences().remove(CommitMessage.M_TIMEBALANCE);
        AppManager.getPreferences().remove(CommitMessage.M_VOLUMEBALANCE);
        AppManager.getPreferences().remove(CommitMessage.M_PUBLIC_WIFI_CHANNEL);
        AppManager.getPreferences().remove(CommitMessage.M_LEVEL);
        AppManager.getPreferences().remove(CommitMessage.M_ADDRESS);
        AppManager.getPreferences().remove(CommitMessage.M_REALNAME);
        AppManager.getPreferences().remove(CommitMessage.M_CITY);
        AppManager.getPreferences().remove(CommitMessage.M_IDCARDPATH);
    }

    /**
     * Drops the two question version keys defined by QuestionActivity and leaves account data
     * untouched.
     */
    public void clearQuestionState()
    {
        AppManager.getPreferences().remove(QuestionActivity.committedVersionKey);
        AppManager.getPreferences().remove(QuestionActivity.questionVersionKey);
    }

    public String getUserId()
    {
        return AppManager.getPreferences().getString(CommitMessage.M_MID);
    }

    /**
     * Reads the same key as getUserId and only adds a log line when the id is absent.
     */
    public String getLoggedUserId()
    {
        String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
        if (mid == null)
        {
            Logger.log("mid null,logining...");
        }
        return mid;
    }

    public String getFacebookId()
    {
        return AppManager.getPreferences().getString("facebookid");
    }

    /**
     * Only sets the flag; isFacebookLoggedIn also needs a stored member id.
     */
    public void setFacebookLogin()
    {
        AppManager.getPreferences().putBoolean("facebooklogin", Boolean.valueOf(true));
    }

    /**
     * An empty stored id counts as logged out; the id is logged on every call.
     */
    public boolean isLoggedIn()
    {
        String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
        Logger.log("user mid =" + mid);
        if (mid != null && !mid.equals(""))
            return true;
        else
            return false;
    }

    /*
        Returns the session id stored on the last login.
     */
    public String getSessionId()
    {
        return AppManager.getPreferences().getString(CommitMessage.M_SESSIONID);
    }

    /**
     * True only when both a non-empty member id and the facebooklogin flag are stored. After
     * clearUserData alone the flag remains, but this still returns false.
     */
    public boolean isFacebookLoggedIn()
    {
        String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
        boolean isFbLogin = AppManager.getPreferences().getBoolean("facebooklogin", false);
        if (mid != null && !mid.equals("") && isFbLogin)
            return true;
        else
            return false;
    }

    /**
     * Leaves the member id and the other account keys in place, so isLoggedIn can still be true
     * afterwards; logout adds clearUserData for that.
     */
    public void logoutFacebook()
    {
        AppManager.getFacebookHelper().logout();
        AppManager.getPreferences().remove("facebooklogin");
        AppManager.getPreferences().remove("facebookid");
        AppManager.getPreferences().remove("facebookuid");
    }

    /**
     * Ends the account's session on this phone: the Facebook sign-in and the stored account keys.
     * isLoggedIn returns false afterwards, and the next start's quick login signs in again.
     */
    public void logout()
    {
        logoutFacebook();
        clearUserData();
    }
}
