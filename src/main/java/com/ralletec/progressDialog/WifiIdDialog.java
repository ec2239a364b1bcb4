/*
 * A small information dialog whose title is CommitMessage.M_WIFI_ID followed by the localized
 * wifi_id_title text. Both the cancel button and the cancel_v2 image close it.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppServices;
import com.ralletec.utils.CommitMessage;
import com.ralletec.wifishareV2.R;

public class WifiIdDialog extends Dialog implements View.OnClickListener {

    public WifiIdDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.layout_wifi_id);
        initViews();
    }

    public void initViews() {
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        TextView TextView = (TextView) findViewById(R.id.wifiidtitle);
        String title = AppServices.getContext().getString(R.string.wifi_id_title);
        // The id and the title are joined by a single space.
        TextView.setText(CommitMessage.M_WIFI_ID + " " + title);
        ImageView cancel_v2 = (ImageView) findViewById(R.id.cancel_v2);
        cancel_v2.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both cancel controls close the dialog the same way, and other ids are ignored.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.cancel_v2:
                dismiss();
                break;
        }
    }
}
