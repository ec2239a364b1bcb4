/*
 * Lets the user pick a bank from a fixed list and hands the choice back to the page that started
 * this one for a result. Tapping a row writes that name into the launching intent under
 * "bankName", sets RESULT_OK and finishes. The back arrow finishes without setting a result.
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
 * activity for choosing a bank
 */
public class UPointCashChooseBankActivity extends Activity
        implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;

    private ListView bankList;

    /**
     * Row positions index this array directly in both the adapter and the click handler, so its
     * order is the list order.
     */
    private String[] bankNames = {"Bank ANZ Indonesia"
            , "Bank CIMB Niaga"
            , "Bank Commonwealth"
            , "Bank Danamon"
            , "Bank Mandiri"
            , "Bank Maybank Indonesia"
            , "Bank OCBC NISP"
            , "Bank Panin"
            , "Bank Permata "
            , "Bank Sinarmas"
            , "Bank UOB Indonesia"
            , "BCA"
            , "BTN"
            , "BII"
            , "BNI"
            , "BRI"};


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_aaccount_wt);
        backButton.setOnClickListener(this);

        bankList = (ListView) findViewById(R.id.bankListView);
        BankListAdapter adapter = new BankListAdapter();
        bankList.setAdapter(adapter);
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position equals the array index because the adapter shows one row per entry,
                // in order.
                String bankname = bankNames[i];
                // The intent that started this page is sent back as the result, so its other
                // extras go back too.
                Intent intent = getIntent();
                intent.putExtra("bankName", bankname);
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
        setContentView(R.layout.activity_upoint_cash_account_banklist);//绑定布局
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getCommonUtils().setCurrentActivity(this);
    }

    /**
     * Serves one row per bank name; getItem returns the name and getItemId returns the position.
     */
    class BankListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bankNames.length;
        }

        @Override
        public Object getItem(int i) {
            return bankNames[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;
            // A recycled row is reused and only its text is reset; otherwise a new row is inflated
            // without a parent.
            if (view == null) {
                row = LayoutInflater.from(UPointCashChooseBankActivity.this).inflate(R.layout.list_item_bank, null);
            }
            TextView bankNameText = (TextView) row.findViewById(R.id.bankItemName);
            bankNameText.setText(bankNames[i]);
            return row;
        }
    }
}
