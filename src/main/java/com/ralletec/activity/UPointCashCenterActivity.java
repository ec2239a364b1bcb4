/*
 * Shows the user's points, cash balance and any open cash order, and routes taps to the cash,
 * account, history and privacy pages. Each onResume sends three requests. Their replies come back
 * through handler under what codes 83, 84 and 85, which call showGolds, showBalance and
 * showLatestOrder to fill the views and cache values in preferences. hasBankAccount, also reread
 * on each resume, decides whether the cash button and account row open the apply and preview pages
 * or account setup. showLatestOrder switches the cash button between its saved original look and a
 * disabled look while an order is open.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity for the cash center
 * switch to cash,account or history page
 */
public class UPointCashCenterActivity extends Activity
        implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;
    private Button cashButton;
    private LinearLayout historyLayout;
    private LinearLayout accountLayout;

    //shows when there is a cash order
    private LinearLayout orderingLayout;

    private TextView pointText;
    private TextView moneyText;

    private ImageView accountImage;
    private TextView accountText;
    // ordering
    private TextView orderNumberText;
    private TextView orderTimeText;
    private TextView orderMoneyText;
    private TextView orderStatusText;


    private TextView privacyText;

    // original look of the cash button, restored when no order is pending
    private Drawable cashButtonBackground;
    private ColorStateList cashButtonTextColors;

    LoadingDialog loadingDialog;

    /**
     * Passed as the page-size string of the order request sent in onResume.
     */
    int pageSize = 10;
    /**
     * Collects the orders that showLatestOrder parses, up to and including the first open one.
     */
    List<CashOrder> orders = new ArrayList<CashOrder>();

    /**
     * Read from preferences on each resume; onClick uses it to choose between the apply or preview
     * pages and account setup.
     */
    boolean hasBankAccount = false;

    private static final int highlightColor = Color.parseColor("#446087");

    /**
     * Binds views and listeners and saves the cash button's original background and text colours
     * so showLatestOrder can restore them. It hides the ordering panel until an open order is
     * found and prefills the points from the golds value that showGolds caches.
     */
    private void initViews() {

        backButton = (ImageView) findViewById(R.id.title_imgBack);
        titleText = (TextView) findViewById(R.id.title_txtMidTitle);
        titleText.setText(R.string.uid_point_ex);
        backButton.setOnClickListener(this);

        cashButton = (Button) findViewById(R.id.uPointCash_btnCash);
        historyLayout = (LinearLayout) findViewById(R.id.uPointCash_linearHistory);
        accountLayout = (LinearLayout) findViewById(R.id.uPointCash_linearAccount);
        cashButton.setOnClickListener(this);
        cashButtonBackground = cashButton.getBackground();
        cashButtonTextColors = cashButton.getTextColors();
        historyLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        orderingLayout = (LinearLayout) findViewById(R.id.uPointCash_linearOrdering);
        orderingLayout.setVisibility(View.GONE);

        pointText = (TextView) findViewById(R.id.uPointCash_txtPoint);
        moneyText = (TextView) findViewById(R.id.uPointCash_txtMoney);
        orderNumberText = (TextView) findViewById(R.id.order_txtNumber);
        orderTimeText = (TextView) findViewById(R.id.order_txtTime);
        orderMoneyText = (TextView) findViewById(R.id.order_txtMoney);
        orderStatusText = (TextView) findViewById(R.id.order_txtStatus);

        privacyText = (TextView) findViewById(R.id.center_txtUprivacy);
        privacyText.setOnClickListener(this);

        accountImage = (ImageView) findViewById(R.id.imgAccount);
        accountText = (TextView) findViewById(R.id.txtAccount);
        // On first entry preferences may hold no golds yet, and the null check then keeps the
        // layout's default text.
        String golds = AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
        if (golds != null) {
            pointText.setText(golds);
        }

    }

    /**
     * Handles the 85 reply. It restores the cash button, then walks the array, adding each order
     * to orders. The first order with status "0" or "2" disables the button, fills the ordering
     * panel and returns, so later orders are neither added nor checked. Example: statuses
     * ["3","2","0"] add two orders and show the second one as applying. An empty array leaves the
     * panel as it was. Any parse error is swallowed, leaving the views as they stood at that
     * point.
     */
    public void showLatestOrder(Object requestMessage) {

        try {
            JSONObject jsonObject = new JSONObject((String) requestMessage);
            if (jsonObject.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {
                JSONArray goldsMoneyExOrderList = jsonObject.getJSONArray(CommitMessage.M_RETOBJ);
                // The reset runs on every successful reply, so a button disabled by an earlier
                // open order comes back once none is open.
                cashButton.setBackgroundDrawable(cashButtonBackground);
                cashButton.setClickable(true);
                cashButton.setTextColor(cashButtonTextColors);
                for (int i = 0; i < goldsMoneyExOrderList.length(); i++) {
                    CashOrder cashOrder = new CashOrder();
                    JSONObject order = goldsMoneyExOrderList.getJSONObject(i);
                    cashOrder.orderId = order.getString(orderIdKey);
                    cashOrder.status = order.getString(requestStatusKey);
                    cashOrder.amount = order.getString(amountKey);
                    cashOrder.requestTime = order.getString(requestTimeKey);
                    orders.add(cashOrder);

                    // check if we have a ordering order
                    //only apply and wait verify will be displayed on the order
                    String status = order.getString(requestStatusKey);
                    // The history page labels 0 as waiting for verification and 2 as applying; 1,
                    // 3 and any other code count as finished here.
                    if (status.equals("0") || status.equals("2")) {
                        cashButton.setBackgroundResource(R.drawable.bg_btn_coner_center_unclickable);
                        cashButton.setClickable(false);
                        cashButton.setTextColor(highlightColor);
                        orderingLayout.setVisibility(View.VISIBLE);
                        orderNumberText.setText(cashOrder.orderId);
                        orderMoneyText.setText(cashOrder.amount);
                        // requestTime must be a numeric string. Otherwise Long.valueOf throws, the
                        // panel is already visible, and the outer catch absorbs the error.
                        orderTimeText.setText(AppManager.getCommonUtils().formatDateTimeShort(Long.valueOf(cashOrder.requestTime)));
                        if (cashOrder.status.equals("0")) {
                            //equals 0 :wait_verify  ==> wait for Confirm
                            orderStatusText.setText(getResources().getString(R.string.upoint_cash_wait_verify));
                        } else {
                            //equals 2 :applying   ==> Processing
                            orderStatusText.setText(getResources().getString(R.string.applying));
                        }
                        return;
                    }else {
                        // Runs for each finished order, so the panel ends hidden when no order in
                        // the list is open.
                        orderingLayout.setVisibility(View.GONE);
                    }
                }

            }
        } catch (Exception err) {
        }

    }

    /**
     * Handles the 84 reply. On success the returned balance string is cached in preferences and
     * shown; any other success code shows a connection-error toast. A reply that is not JSON or
     * lacks the keys only prints a stack trace.
     */
    public void showBalance(Object requestMessage) {
        try {
            Logger.log("upoint  " + requestMessage);

            JSONObject jsonObject = new JSONObject((String) requestMessage);

            if (jsonObject.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {

                String moneyBalance = jsonObject.getString(CommitMessage.M_RETOBJ);
                if (moneyBalance != null) {
                    AppManager.getPreferences().putString(CommitMessage.M_CAN_BE_MONEY, moneyBalance);
                }

                moneyText.setText(moneyBalance);

            } else {
                Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the 83 reply. The retObj field is itself a JSON string, so it is parsed a second
     * time to read the golds. The golds are cached for initViews and shown, and failures behave as
     * in showBalance.
     */
    public void showGolds(Object requestMessage) {
        try {

            JSONObject jsonObject = new JSONObject((String) requestMessage);

            if (jsonObject.getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE)) {

                JSONObject jsonObject2 = new JSONObject(jsonObject.getString(CommitMessage.M_RETOBJ));
                String golds = jsonObject2.getString(CommitMessage.M_GOLDS);
                Logger.log("gold ===== " + golds);
                //保存金币
                AppManager.getPreferences().putString(CommitMessage.M_GOLDS, golds);
                pointText = (TextView) findViewById(R.id.uPointCash_txtPoint);
                pointText.setText(golds);


            } else {
                Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The what codes handled here must match the ones passed in onResume. Only 83 dismisses the
     * loading dialog, so a missing golds reply leaves it on screen until the page pauses.
     */
    public Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so handleMessage runs there
        // and the show methods may touch views.
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 83:
                    loadingDialog.dismiss();//收到消息，加载框消失
                    showGolds(msg.obj);//更新界面数据
                    break;
                case 84:
                    showBalance(msg.obj);//更新界面数据
                    break;
                case 85:
                    showLatestOrder(msg.obj);//更新界面数据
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
            case R.id.uPointCash_btnCash:
                if (hasBankAccount) {
                    AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointApplyCashActivity.class);
                } else {
                    AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointCashAccountActivity.class);
                }
                break;
            case R.id.uPointCash_linearHistory:
                AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointCashHistoryActivity.class);
                break;
            case R.id.uPointCash_linearAccount:
                if (hasBankAccount) {
                    AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointCashAccountPreviewActivity.class);
                } else {
                    AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointCashAccountActivity.class);
                }
                break;
            case R.id.center_txtUprivacy:
                AppManager.getCommonUtils().openActivity(AppManager.getCurrentActivity(), UPointPrivacyActivity.class);
            default:
                break;
        }
    }


    // a cash order returned by the backend
    public class CashOrder {
        String orderId;
        String amount;
        String requestTime;
        String status;
    }

    //key is the key for the backend
    String orderIdKey = "cashOrderId";
    String amountKey = "amount";
    String requestTimeKey = "requestTime";
    String requestStatusKey = "requestStatus";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls find nothing.
        setContentView(R.layout.activity_upoint_cash_center);
        initViews();
    }

    //when entering, check if we have an order that is in "apply" or "wait for verify"
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this page as current, which onClick relies on when it opens other pages
        // through getCurrentActivity.
        AppManager.getCommonUtils().setCurrentActivity(this);
        //获取mid
        String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
        // Nothing here orders the three replies; handler matches each one by its what code.
        AppManager.getPointsApi().getGolds(handler, 83);
        AppManager.getCashApi().requestBalance(mid, handler, 84);

        AppManager.getCashApi().requestCashOrders(mid, handler, String.valueOf(pageSize), 85);

        // Reread here so that a bank account set up on another page takes effect on return.
        hasBankAccount = AppManager.getPreferences().getBoolean(CommitMessage.M_HAVE_BANK_MSG, false);
        loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);//加载框
        loadingDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from outliving the page when the golds reply never
        // arrived.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
