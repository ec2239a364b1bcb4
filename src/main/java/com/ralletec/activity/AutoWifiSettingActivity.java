/*
 * Holds one switch whose checked state mirrors the boolean preference "close_auto_wifi_connect":
 * it reads the preference once when the views are built, and each toggle writes it back
 * immediately. The header arrow finishes the screen, and the activity registers with AppManager on
 * create and as the current activity on resume.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.widget.MineItemView2;
import com.ralletec.wifishareV2.R;

public class AutoWifiSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_auto_connect_setting);
        AppManager.addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getCommonUtils().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initViews() {
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.wifi_auto_connect_setting);
        ((ImageView) findViewById(R.id.headerLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MineItemView2 itemView = (MineItemView2) findViewById(R.id.switch_auto_connect);
        itemView.setIcon(R.drawable.nav_icon_auto_connect);
        itemView.setTitle(R.string.wifi_auto_connect_setting);
        // The switch shows the stored value directly, so checked means the preference is true; it
        // defaults to false when the preference was never set.
        itemView.setCheckValue(AppManager.getPreferences().getBoolean("close_auto_wifi_connect", false));

        itemView.setCheckOnclick(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, with no confirm step, so leaving the screen needs no
                // extra save.
                AppManager.getPreferences().putBoolean("close_auto_wifi_connect", isChecked);
            }
        });

    }
}
