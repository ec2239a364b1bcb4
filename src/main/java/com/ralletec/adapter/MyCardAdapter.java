/*
 * Lists AccountInfo cards as rows showing title, serial, password and a formatted date, with a
 * copy action and, for cards that have a token, a delete action. getView inflates a new row on
 * each call and wires listeners that capture that row's card. Delete asks for confirmation, sends
 * the request through AppManager's API with the given handler, and then marks the stored WiFi ID
 * as deleted if its card serial matches the card's phone value. setCards only swaps the list
 * reference and does not notify the list view.
 */
package com.ralletec.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.config.AccountInfo;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MyCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AccountInfo> cards;
    private SimpleDateFormat sf;
    /**
     * These view fields are overwritten on every getView call, so they hold the views of the most
     * recently built row. Per-row behaviour therefore comes from the captured accountInfo.
     */
    private TextView title;
    private TextView sn;
    private TextView time;
    /**
     * Every row of this adapter shares one field. After binding, it refers to the
     * button of the row built last.
     */
    private Button delete;
    private TextView password;

    /**
     * Passed to deleteCard, which reports the deletion result through it.
     */
    Handler handler;

    public MyCardAdapter(Context context, ArrayList<AccountInfo> cards,
    Handler handler) {
        this.context = context;
        this.cards = cards;
        this.handler = handler;
    }

    public void setCards(ArrayList<AccountInfo> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, because there is no null check here.
        return this.cards.size();
    }

    @Override
    public Object getItem(int i) {
        return this.cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private TextView copy;

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(this.context).inflate(
        R.layout.list_item_my_card, null);
        title = (TextView) view.findViewById(R.id.myCard_item_txtTitle);
        sn = (TextView) view.findViewById(R.id.myCard_item_txtSN);
        time = (TextView) view.findViewById(R.id.myCard_item_txtTime);
        delete = (Button) view.findViewById(R.id.myCard_item_btnDelete);
        password = (TextView) view.findViewById(R.id.myCard_item_txtPWD);
        final AccountInfo accountInfo = this.cards.get(i);

        sf = new SimpleDateFormat("yyyy-MM-dd");
        // getNickname must hold epoch milliseconds as a decimal string, which is formatted as
        // year-month-day in the default time zone. A missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException, and the row is not built.
        String date = sf.format(new Date(Long.valueOf(accountInfo.getNickname())));
        title.setText(accountInfo.getEmail());
        password.setText(accountInfo.getUserId());
        sn.setText(accountInfo.getPhone());
        time.setText(date);
        // Only cards with a token can be deleted, because the token is the value deleteCard sends.
        if (accountInfo.getToken() == null) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        copy = (TextView) view.findViewById(R.id.mycard_copy);
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the captured card, not a shared field, so each row copies its own phone
                // value, which is also the serial the row displays.
                copyToClipboard(accountInfo.getPhone());
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This checks the adapter's shared field, not this row's button. It is non-null once
                // any row has been bound.
                if (delete != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);
                    builder.setMessage(R.string.mycard_delete);
                    builder.setTitle(R.string.warn);
                    builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 删除卡片
                            AppManager.getApi().deleteCard(handler,
                            accountInfo.getToken());

                            // 若当前WIFI ID的卡号与被删除的卡号一致，则标记WIFIID已被删除
                            try {
                                // Any failure while reading or parsing the stored JSON, including
                                // a missing M_CARD_SN key, is swallowed. The delete request has
                                // already been sent at that point and is unaffected.
                                String wifiJson = AppManager.getMessageStore().getString(
                                CommitMessage.M_WIFI_ID_ALL_MESSAGE);
                                if (wifiJson != null) {
                                    JSONObject wifiId = new JSONObject(
                                    wifiJson);
                                    String sn = wifiId
                                    .getString(CommitMessage.M_CARD_SN);
                                    if (sn.equals(accountInfo.getPhone())) {
                                        AppManager
                                        .getMessageStore()
                                        .putBoolean(
                                        CommitMessage.M_DELETE_WIFIID,
                                        true);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel only closes the dialog, and no request is sent.
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        return view;
    }

    /**
     * Puts the text on the system clipboard under the label "simple text" and confirms with a
     * short toast.
     */
    public void copyToClipboard(String phone) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(
        Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("simple text", phone));
        Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
    }
}
