/*
 * Drives one reused dialog where the user picks how to join a Wi-Fi network: type a password, try
 * the next scanned network, or use a password from the database or the server. showDialog and
 * showDialogWithMode create the dialog on first use and show it only when it is not already
 * showing. setupDialog then sets which controls are visible for the mode and replaces every click
 * listener with one bound to the current ssid. The listeners do their work through the AppServices
 * Wi-Fi helper, database and server API. AppConstants.paramsMap records the SSIDs already tried,
 * and the wifiStates map comes from the caller through setWifiStates.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.fragment.ConnectFragment;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.HashMap;
import java.util.List;

public class ConnectDialogManager {
    /**
     * The modes are instance fields that setupDialog compares by value; any other number leaves
     * the three controls as the layout declares them.
     */
    public int MODE_SHARE = 0;
    public int MODE_HIDDEN = 1;
    public int MODE_NO_PASSWORD = 2;
    /**
     * Created on the first show with that call's context, then reused for every later call, even
     * one with another context.
     */
    ConnectAccessPointDialog connectDialog;
    Handler handler;
    /**
     * Null until setWifiStates is called; the no-password handler skips the serverPw update while
     * it is null.
     */
    HashMap<String, ConnectFragment.PasswordPrompt> wifiStates ;

    public ConnectDialogManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * An ssid that contains "unknown" anywhere opens nothing, and any exception, including a null
     * ssid, is swallowed silently.
     */
    public void showDialog(Context context, String ssid) {
        try {
            if (!ssid.contains("unknown")) {
                if (connectDialog == null) {
                    connectDialog = new ConnectAccessPointDialog(context, R.style.ActionSheetDialogStyle);
                }


                Logger.log("BroadcastReceive showdialog +" + connectDialog.isShowing());
                // When the dialog is already open, setup is not run again, so it keeps the ssid
                // and mode of the earlier call.
                if (!connectDialog.isShowing()) {
                    connectDialog.show();
                    setupDialog(connectDialog, ssid, MODE_SHARE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as showDialog, but without the "unknown" filter and with a mode the caller
     * chooses.
     */
    public void showDialogWithMode(Context context, String ssid, int mode) {
        try {
            if (connectDialog == null) {
                connectDialog = new ConnectAccessPointDialog(context, R.style.ActionSheetDialogStyle);
            }
            if (!connectDialog.isShowing()) {
                connectDialog.show();
                setupDialog(connectDialog, ssid, mode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on each show: it clears the password field, sets the controls for the mode and attaches
     * new listeners, so the handlers always act on this ssid.
     */
    public void setupDialog(final ConnectAccessPointDialog dialog, final String ssid, int mode) {

        TextView ssidTextView = (TextView) dialog.findViewById(R.id.inputpstitle);
        ssidTextView.setText(ssid);
        final EditText passwordEdit = (EditText) dialog
                .findViewById(R.id.password);
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.show_password);
        final CheckBox sharePasswordCheck = (CheckBox) dialog
                .findViewById(R.id.cb_share);
        Button btnNoPassword = (Button) dialog.findViewById(R.id.nopassword);
        Button tryNextBtn = (Button) dialog.findViewById(R.id.bt_next_connect);

        LinearLayout capdlShareLL = (LinearLayout) dialog.findViewById(R.id.ll_capdl_share);

        passwordEdit.setText("");
        if (mode == MODE_HIDDEN) {
            capdlShareLL.setVisibility(View.GONE);
            tryNextBtn.setVisibility(View.GONE);
            btnNoPassword.setVisibility(View.GONE);
        } else if (mode == MODE_SHARE) {
            capdlShareLL.setVisibility(View.VISIBLE);
            tryNextBtn.setVisibility(View.GONE);
            btnNoPassword.setVisibility(View.GONE);
        } else if (mode == MODE_NO_PASSWORD) {
            capdlShareLL.setVisibility(View.GONE);
            // The "try next" button appears only when the scan has two or more results; a scan
            // with one result hides it, since there is nothing else to try.
            if (AppServices.getWifiHelper().getScanResults(AppServices.getContext()).size() < 2) {
                tryNextBtn.setVisibility(View.GONE);
            } else {
                tryNextBtn.setVisibility(View.VISIBLE);
            }

            btnNoPassword.setVisibility(View.VISIBLE);
        }

        // Marks this ssid as tried, then connects to the first scanned network not yet in
        // paramsMap. Example: scan A, B, C, current A, map {A} connects to B. If every result is
        // marked, the check reaches the last index, clears the map, marks the current ssid again
        // and falls back to the first result.
        tryNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.paramsMap.put(ssid, ssid);
                dialog.dismiss();
                List<ScanResult> list = AppServices.getWifiHelper().getScanResults(AppServices.getContext());
                for (int j = 0; j < list.size(); j++) {
                    ScanResult scanResult = list.get(j);
                    String try_next_wifi = AppServices.getCommonUtils().normalizeSsid(scanResult.SSID);
                    Logger.log("try_next_wifi = " + try_next_wifi);
                    // The map is keyed by the normalized SSID, so the lookup uses the same form
                    // that was stored.
                    if (AppConstants.paramsMap.get(try_next_wifi) == null) {
                        AppServices.getWifiHelper().connectToSsid(try_next_wifi, AppServices.getContext());
                        break;
                    } else if (j == list.size() - 1) {
                        AppConstants.paramsMap.clear();
                        AppConstants.paramsMap.put(ssid, ssid);
                        AppServices.getWifiHelper().connectToSsid(AppServices.getCommonUtils().normalizeSsid(list.get(0).SSID), AppServices.getContext());
                    }
                }
            }
        });


        btnNoPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1.Search in database. 2.Connect to server and retrieve password .
                Cursor queryCursor = AppServices.getDatabase().queryRowBySsid(
                        DatabaseHelper.serverListTable, ssid);
                String serverSsid = null;
                String password = null;
                // Database path: when several rows match, the last row's ssid and password win,
                // because each row overwrites the previous values.
                if (queryCursor != null && queryCursor.getCount() != 0) {
                    while (queryCursor.moveToNext()) {
                        serverSsid = queryCursor.getString(queryCursor
                                .getColumnIndex("ssid"));
                        password = queryCursor.getString(queryCursor
                                .getColumnIndex("password"));
                    }
                    queryCursor.close();
                    // A row without a password ends the handler here, and the dialog stays open.
                    if (password == null) {
                        return;
                    } else {
                        // Before reconnecting with the stored password, it deletes this ssid's row
                        // from sharewifiInfoTable and sets serverPw on the caller's prompt entry.
                        AppServices.getDatabase().deleteBySsid(DatabaseHelper.sharewifiInfoTable,
                                ssid);
                        Logger.log("errorinfo onclick ssid= " + ssid);

                        if (wifiStates != null) {
                            ConnectFragment.PasswordPrompt accessPointDialog = wifiStates.get(ssid);
                            if (accessPointDialog != null) {
                                accessPointDialog.serverPw = true;
                                wifiStates.put(ssid, accessPointDialog);
                            }
                        }

                        // The config under the database's ssid is removed now; after 1500 ms the
                        // config under this ssid is removed and then added again with the stored
                        // password, and the helper disconnects and enables it only when the add
                        // returns a network id other than -1.
                        AppServices.getWifiHelper().removeNetwork(AppServices.getContext(), serverSsid);

                        final String pwd = password;
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AppServices.getWifiHelper().removeNetwork(AppServices.getContext(), ssid);
                                int netid = AppServices.getWifiHelper().addNetwork(AppServices.getContext(), ssid, pwd);
                                if (netid != -1) {
                                    AppServices.getWifiHelper().disconnect(AppServices.getContext());
                                    boolean ret = AppServices.getWifiHelper().enableNetwork(AppServices.getContext(), netid);
                                    if (ret == true) {

                                    }
                                }

                            }
                        }, 1500);
                    }

                } else {
                    // With no matching row, the password has to come from the server, which needs
                    // a working network connection; without one, a toast is shown and the dialog
                    // stays open.
                    if (queryCursor != null) {
                        queryCursor.close();
                    }

                    if (!AppServices.getCommonUtils().isNetworkAvailable(AppServices.getContext())) {
                        Toast.makeText(AppServices.getContext(),
                                R.string.get_server_wifi_error, Toast.LENGTH_LONG)
                                .show();
                        return;
                    } else {
                        Toast.makeText(AppServices.getContext(),
                                R.string.connect_get_server_wifi, Toast.LENGTH_LONG)
                                .show();
                        List<ScanResult> list = AppServices.getWifiHelper()
                                .getScanResults(AppServices.getContext());
                        // A null scan list sends no request, but the dialog is still dismissed
                        // below.
                        if (list == null) {
                        } else {
                            String findServerSsid = ssid;
                            for (int j = 0; j < list.size(); j++) {
                                ScanResult scanResult = list.get(j);
                                String connectResultSsid = AppServices.getCommonUtils()
                                        .normalizeSsid(scanResult.SSID);
                                // The request goes out for the first scan result whose normalized
                                // SSID equals this ssid, with code 8, and the reply comes to the
                                // AppServices handler.
                                if (findServerSsid.equals(connectResultSsid)) {
                                    AppServices.getServerApi().getServerPW(
                                            AppServices.getHandler(), scanResult, 8);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Reached on every database and server path except the early returns above.
                dialog.dismiss();

            }
        });

        Button connectButton = (Button) dialog.findViewById(R.id.bt_capdl_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed, so input made only of spaces counts as empty, shows a toast
                // and keeps the dialog open.
                final String password = passwordEdit.getText().toString().trim();
                if (password == null || "".equals(password)) {
                    Toast.makeText(AppServices.getContext(), R.string.passwordEmpty,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Disconnects and removes the old config now, and does the rest after 1500 ms:
                    // remove again, add with the typed password, and enable. An add that returns
                    // -1 shows the password error toast instead.
                    AppServices.getWifiHelper().disconnect(AppServices.getContext());
                    AppServices.getWifiHelper().removeNetwork(AppServices.getContext(), ssid);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            boolean ret = AppServices.getWifiHelper().removeNetwork(AppServices.getContext(), ssid);

                            int netid = AppServices.getWifiHelper().addNetwork(AppServices.getContext(),
                                    ssid, password);
                            Logger.log("WifiPswDialog" + String.valueOf(netid)
                                    + ",ret = " + ret);
                            if (netid != -1) {

                                ret = AppServices.getWifiHelper().enableNetwork(AppServices.getContext(), netid);

                                if (ret == true) {
                                    Logger.log("connectwif =" + netid);
                                }
                                // The share checkbox is read when the delayed task runs, and the
                                // Wi-Fi entry is saved to the database with "0000" on every
                                // successful add.
                                if (sharePasswordCheck.isChecked()) {
                                    AppServices.getCommonUtils().setPendingShare(true, ssid);
                                }
                                AppServices.getDatabase().saveWifi(ssid, password, "0000");
                            } else {
                                Toast.makeText(AppServices.getContext(), R.string.passwordError,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 1500);
                    // The dialog is dismissed at once, before the delayed connect runs.
                    dialog.dismiss();
                }
            }
        });


        // Switches the field between plain and password input, and moves the cursor back to the
        // end of the text after each change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // 如果选中，显示密码
                    passwordEdit
                            .setInputType(InputType.TYPE_CLASS_TEXT);
                    Editable etable = passwordEdit.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    // 否则隐藏密码
                    passwordEdit
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = passwordEdit.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.inputpsclose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Keeps a reference to the caller's map, so the serverPw flags set by the no-password handler
     * can be seen through that same map.
     */
    public void setWifiStates(HashMap<String, ConnectFragment.PasswordPrompt> wifiStates) {
        this.wifiStates = wifiStates;
    }

    /**
     * Inner dialog that sets its layout in the constructor, so setupDialog can find its views
     * right after creation.
     */
    public class ConnectAccessPointDialog extends Dialog {

        public ConnectAccessPointDialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.connect_access_point_dialog_layout);
        }
    }
}
