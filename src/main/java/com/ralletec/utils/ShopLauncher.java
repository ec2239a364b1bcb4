package com.ralletec.utils;

import android.widget.Toast;

import com.ralletec.fragment.ShopFragment;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class ShopLauncher
{
    /**
     * With no stored session, the account manager is messaged instead of opening the page, and the
     * user sees an error toast.
     */
    public void openShop()
    {
        String sessionId = AppServices.getSettingsStore().getString(CommitMessage.M_SESSIONID);
        if (sessionId == null)
        {
            AppServices.getAccountManager().quickLoginWithCode(AppServices.getMainHandler(), 24, 45);
            Toast.makeText(AppServices.getContext(), R.string.get_message_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String shopPath;
        // Debug builds use shopUrl; all other builds use defaultShopUrl. The query string is the
        // same in both.
        if (Logger.isDebug())
        {
            shopPath = ServerUrls.shopUrl + "?sessionId=" + sessionId + "&source=shop&v="
                    + AppServices.getCommonUtils().getVersionName(AppServices.getContext());
        } else
        {
            shopPath = ServerUrls.defaultShopUrl + "?sessionId=" + sessionId + "&source=shop&v="
                    + AppServices.getCommonUtils().getVersionName(AppServices.getContext());
        }
        // the session id is masked so it does not end up in the log
        Logger.log("http shop url=" + shopPath.replace(sessionId, "***"));
        String shopTitle = AppServices.getContext().getString(R.string.mine_store);
        String shopText = AppServices.getContext().getString(R.string.mine_Gold);
        String goldCount = AppServices.getSettingsStore().getString(CommitMessage.M_GOLDS);
        // the store shows in the Mine tab, so switch to it first (msg 1), as web ads do
        MessageSender.send(AppServices.getMainHandler(), 1, null);
        // When the stored gold value is missing or equals the gold label text itself, 0 is shown instead.
        openWebPage(shopPath, shopTitle + "  " + shopText + ":"
                + (goldCount == null || goldCount.equals(shopText) ? "0" : goldCount), true);

    }

    public void openShopUrl(String url)
    {
        Logger.log("http shop url=" + url);
        openWebPage(url, AppServices.getContext().getString(R.string.wifishare), true);
    }

    /**
     * The page is opened by handing message 204 a JSON bundle on the main handler. A failure while
     * building the bundle is swallowed, and the page then does not open.
     */
    public void openWebPage(String url, String title, boolean showMenu)
    {
        try
        {
            JSONObject values = new JSONObject();
            values.put(AppConstants.urlKey, url);
            values.put(AppConstants.titleKey, title);
            values.put(AppConstants.backKey, ShopFragment.class);
            values.put(AppConstants.showMenuKey, showMenu);
            MessageSender.send(AppServices.getMainHandler(), 204, values);
        } catch (Exception ex)
        {

        }
    }
}
