/*
 * Lists the user's past cash orders with their status and lets the user load larger pages of them.
 * onResume and the more button each start a new orders list and request pageSize orders. The 85
 * reply reaches showHistory through handler, which parses the orders, rebuilds the adapter and
 * sizes the ListView to fit every row inside its ScrollView. pageSize grows 10, 30, 50 and is not
 * reset on resume, so returning to the page reloads the larger page. An empty, failed or
 * unparsable reply hides the list and shows an empty image instead.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPointCashHistoryActivity extends Activity
        implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;

    /**
     * Wraps the list; hidden while the empty image is shown.
     */
    private LinearLayout listLayout;
    ListView listView;
    CashHistoryAdapter adapter;
    private ImageView emptyImage;

    private Button moreButton;

    LoadingDialog loadingDialog;
    private ScrollView scrollView;

    /**
     * Number of orders requested; starts at 10 and the more button raises it by 20 per tap.
     */
    int pageSize = 10;
    /**
     * Replaced by a new empty list before each request, so showHistory fills it from one reply
     * only.
     */
    List<CashOrder> orders = new ArrayList<CashOrder>();

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.upoint_cash_history);
        backButton.setOnClickListener(this);

        listLayout = (LinearLayout) findViewById(R.id.linear_listView);

        emptyImage = (ImageView) findViewById(R.id.img_bg);

        listView = (ListView) findViewById(R.id.cashHistory_listView);

        scrollView = (ScrollView) findViewById(R.id.scrollViewlist);
        moreButton = (Button) findViewById(R.id.morepoint);
        moreButton.setOnClickListener(this);
    }

    /**
     * Measures every row the adapter builds with an unspecified size, then sets the ListView
     * height to their sum plus the dividers between them. The whole list then shows inside the
     * ScrollView without scrolling on its own. Example: three rows of 60 pixels with 1-pixel
     * dividers give 180 + 2 = 182. Does nothing before the first reply creates an adapter.
     */
    public void resizeListView() {
        if (adapter != null) {
            if (listView != null) {
                int totalHeight = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight
                        + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        }
    }

    /**
     * Handles the order reply (what 85). A new adapter is built over orders each time, and the
     * more click and each resume start a new orders list before asking again.
     */
    public void showHistory(Object requestMessage) {
        try {
            if (moreButton != null) {
                // Shows the button only while a bigger page can still be requested; from 50 on it
                // stays hidden.
                if (pageSize < 50 ? true : false) {
                    moreButton.setVisibility(View.VISIBLE);
                }
                // Re-enables the taps that the more click turned off, now that its reply has
                // arrived.
                moreButton.setClickable(true);
            }


            JSONObject jsonObject = new JSONObject((String) requestMessage);
            if (jsonObject.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
                JSONArray goldsMoneyExOrderList = jsonObject.getJSONArray(CommitMessage.M_RETOBJ);
                for (int i = 0; i < goldsMoneyExOrderList.length(); i++) {
                    CashOrder cashOrder = new CashOrder();
                    JSONObject order = goldsMoneyExOrderList.getJSONObject(i);

                    cashOrder.orderId = order.getString(orderIdKey);
                    cashOrder.status = order.getString(requestStatusKey);
                    cashOrder.amount = order.getString(amountKey);
                    cashOrder.requestTime = order.getString(requestTimeKey);
                    orders.add(cashOrder);
                }

                // A fresh adapter over the rebuilt list replaces the old one, and resizing must
                // follow because the height depends on the new rows.
                adapter = new CashHistoryAdapter(orders, this);
                listView.setAdapter(adapter);
                resizeListView();

                // Only the first page scrolls back to the top; after a more tap the scroll
                // position is kept.
                if (pageSize <= 10) {
                    scrollView.scrollTo(0, 0);
                    scrollView.smoothScrollTo(0, 0);
                }


                if (orders.size() == 0) {
                    listLayout.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }

            } else {
                //显示提示信息
                listLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }
            if (orders != null) {
                // A reply shorter than the requested page means there is nothing more to load.
                // Example: pageSize 30 with 12 orders hides the button; a failed reply leaves 0
                // orders and hides it too.
                if (pageSize > orders.size()) {
                    if (moreButton != null) {
                        moreButton.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception err) {
            //显示提示信息
            listLayout.setVisibility(View.GONE);
            // Any error in parsing, such as a missing order key or a non-string reply, ends here
            // even if some orders were already added.
            emptyImage.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Renders each order as number, amount, status and formatted request time. getItem and
     * getItemId return fixed placeholders, so callers read items directly.
     */
    public class CashHistoryAdapter extends BaseAdapter {


        List<CashOrder> items;
        LayoutInflater inflater;

        public CashHistoryAdapter(List<CashOrder> points, Context context) {
            items = points;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size() == 0 ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;
            // Recycles the passed row when there is one; resizeListView passes null, so rows are
            // always inflated there.
            if (row == null) {
                row = inflater.inflate(R.layout.list_item_cash_history, null);
            }

            //order number
            TextView orderNumberText = (TextView) row.findViewById(R.id.cashHistoryItem_txtOrderNum);
            //money amount
            TextView amountText = (TextView) row.findViewById(R.id.cashHistoryItem_txtMoney);
            //status
            TextView statusText = (TextView) row.findViewById(R.id.cashHistoryItem_txtStatus);
            //time
            TextView timeText = (TextView) row.findViewById(R.id.cashHistoryItem_txtTime);
            String time = items.get(i).requestTime;
            // requestTime must be a numeric string, or Long.valueOf throws. When that happens
            // through resizeListView, the catch in showHistory takes it.
            timeText.setText(AppManager.getCommonUtils().formatDateTimeShort(Long.valueOf(time)));


            orderNumberText.setText(String.valueOf(items.get(i).orderId));
            amountText.setText(items.get(i).amount);
            String status = items.get(i).status;

            // Status codes: 0 waiting for verification, 1 failed, 2 applying, 3 completed; any
            // other value shows the app failure text.
            if (status.equals("0")) {
                statusText.setText(getResources().getString(R.string.upoint_cash_wait_verify));
            } else if (status.equals("1")) {
                statusText.setText(getResources().getString(R.string.fail));
            } else if (status.equals("2")) {
                statusText.setText(getResources().getString(R.string.applying));
            } else if (status.equals("3")) {
                statusText.setText(getResources().getString(R.string.completed));
            } else {
                statusText.setText(getResources().getString(R.string.app_fail));
            }
            return row;
        }
    }


    /**
     * Bound to the main thread with the activity, so showHistory can update views. The dialog is
     * only hidden here, and onPause dismisses it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 85:
                    loadingDialog.hide();
                    showHistory(msg.obj);//更新界面数据
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_imgBack:
                finish();
                break;

            case R.id.morepoint://更多k金币
                // Starts a new list and asks for a page 20 larger: 10 becomes 30, then 50. The
                // button is hidden once the size reaches 50 and stays unclickable until the reply
                // arrives.
                orders = new ArrayList<CashOrder>();
                pageSize = pageSize + 20;
                // This request sends the user id from getUserInfo, while onResume sends the stored
                // mid.
                AppManager.getCashApi().requestCashOrders(AppManager.getUserInfo().getUserId(), handler, String.valueOf(pageSize), 85);
                if (pageSize >= 50) {
                    if (moreButton != null) {
                        moreButton.setVisibility(View.GONE);
                    }
                }
                moreButton.setClickable(false);
                break;
            default:
                break;
        }
    }

    String orderIdKey = "cashOrderId";
    String amountKey = "amount";
    String requestTimeKey = "requestTime";
    String requestStatusKey = "requestStatus";

    // a cash order returned by the backend
    public class CashOrder {
        String orderId;
        String amount;
        String requestTime;
        String status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upoint_cash_history);//绑定布局
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getCommonUtils().setCurrentActivity(this);
        // A new list keeps orders from an earlier visit from being listed twice.
        orders = new ArrayList<CashOrder>();
        loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);//加载框
        loadingDialog.show();
        String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
        // Uses the current pageSize, so a page enlarged by more taps is reloaded at that size.
        AppManager.getCashApi().requestCashOrders(mid, handler, String.valueOf(pageSize), 85);
    }

    @Override
    protected void onPause() {
        // Always set here, since onResume creates the dialog before any pause.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
