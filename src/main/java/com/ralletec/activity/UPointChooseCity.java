/*
 * Lets the user pick a province from a fixed list and returns it to the page that started this one
 * for a result. It reuses the bank picker's screen layout, row layout and list id. The chosen name
 * goes back under the "bankName" extra, so callers read the province from that key, and RESULT_OK
 * is set before finishing. The back arrow finishes without setting a result.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

/**
 * activity for choosing a province
 */
public class UPointChooseCity extends Activity
        implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;

    private ListView cityList;

    /**
     * Row positions index this array directly, so its order is the order shown; nothing sorts it
     * at run time.
     */
    private String[] cityNames = {"Bali"
            , "Banten"
            , "Bandar Lampung"
            , "Bengkulu"
            , "Central Java"
            , "Central Kalimantan"
            , "Central Sulawesi"
            , "Daerah Istimewa Yogyakarta"
            , "DKI Jakarta"
            , "East Java"
            , "East Kalimantan"
            , "East Nusa Tenggara"
            , "Gorontalo"
            , "Jambi"
            , "Kepulauan Bangka Belitung"
            , "Kepulauan Riau"
            , "Maluku"
            , "Papua"
            , "Nanggroe Aceh Darussalam"
            , "North Sumatera"
            , "North Sulawesi"
            , "South Kalimantan"
            , "South Sulawesi"
            , "South Sumatera"
            , "Southeast Sulawesi"
            , "Riau"
            , "West Java"
            , "West Kalimantan"
            , "West Nusa Tenggara"
            , "West Sumatera"
            , "West Sulawesi"
    };


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.uid_choose_step1_city);
        backButton.setOnClickListener(this);
        // The id comes from the shared bank list layout set in onCreate.
        cityList = (ListView) findViewById(R.id.bankListView);
        CityListAdapter adapter = new CityListAdapter();
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String cityname = cityNames[i];
                // The starting intent is sent back as the result, carrying its existing extras
                // along with the chosen name.
                Intent intent = getIntent();
                // Same key as the bank picker uses, despite holding a province here.
                intent.putExtra("bankName", cityname);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_imgBack:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_cash_account_banklist);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getCommonUtils().setCurrentActivity(this);
    }

    /**
     * One row per name, in array order, with the position as item id.
     */
    class CityListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityNames.length;
        }

        @Override
        public Object getItem(int i) {
            return cityNames[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;
            // A recycled row keeps its inflated layout and only gets new text; otherwise a new row
            // is inflated without a parent.
            if (view == null) {
                row = LayoutInflater.from(UPointChooseCity.this).inflate(R.layout.list_item_bank, null);
            }
            TextView bankNameText = (TextView) row.findViewById(R.id.bankItemName);
            bankNameText.setText(cityNames[i]);
            return row;
        }
    }
}
