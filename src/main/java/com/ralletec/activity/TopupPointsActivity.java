/*
 * Lets the user pick one of four fixed point amounts from a drop-down popup, then asks the server
 * for a payment URL and opens ChargeWebviewActivity with it. onCreate builds the views through
 * initViews, and onClick handles every tap: the amount row opens or closes the popup, each popup
 * option stores its amount, and the top-up row checks that amount. A valid request shows the
 * loading dialog and calls getUnipayUrl with the handler and reply code 74. The handler passes
 * that reply to onTopupResult and then closes the dialog. A user who is not logged in gets the
 * quick-login call instead of a request.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class TopupPointsActivity extends Activity implements View.OnClickListener{

    private ImageView settingImage, eventImage;
    private TextView titleText;
    /**
     * Created on the first valid top-up tap and reused after that; the handler cancels it once the
     * reply has been handled.
     */
    LoadingDialog loadingDialog;
    private RelativeLayout enterAmountLayout, topupNowLayout;
    private TextView positionText, amountText;
    /**
     * Null means no popup is showing: the amount-row toggle opens a popup only when this is null,
     * and every option case clears it after dismissing.
     */
    private PopupWindow popupWindow;
    /**
     * Empty until a popup option is picked, and only those four cases set it; it holds the digits
     * that are checked and sent to the server.
     */
    String amount = "";
    /**
     * Public and static, so other classes can read the payment URL extra under the same key.
     */
    public static String payUrlKey="pay_url";

    /**
     * Created while the activity is constructed on the main thread, so replies run on the UI
     * thread and may touch views and the dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 74 is the reply code passed to getUnipayUrl in onClick.
                case 74:
                    onTopupResult(msg.obj);
                    // By the time a reply arrives, the dialog exists, because it is created and
                    // shown before the request is sent.
                    loadingDialog.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        eventImage = (ImageView) findViewById(R.id.title_imgEvent);
        settingImage = (ImageView) findViewById(R.id.title_imgSetting);
        titleText = (TextView) findViewById(R.id.title_txtTitle);
        titleText.setText(R.string.mine_top_up_points);

        eventImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);

        // The settings image gets a drawable but is then hidden, so only the back image shows in
        // the title bar.
        settingImage.setImageResource(R.drawable.selector_bg_main_store_item6);
        settingImage.setVisibility(View.GONE);
        eventImage.setImageResource(R.drawable.selector_bg_btn_back_justin);


        enterAmountLayout = (RelativeLayout) findViewById(R.id.topup_linearEnterAmount);
        topupNowLayout = (RelativeLayout) findViewById(R.id.topup_linearTopupNow);
        enterAmountLayout.setOnClickListener(this);
        topupNowLayout.setOnClickListener(this);

        positionText = (TextView) findViewById(R.id.topup_txtPosition);
        amountText = (TextView) findViewById(R.id.topup_txtBtn1);


    }

    /**
     * Inflates the option list into a popup that is as wide as the top view and as tall as its
     * content, and anchors it below the position view.
     */
    private void showPopup(RelativeLayout top, TextView position) {
        View popupView;
        popupView = LayoutInflater.from(this).inflate(
                R.layout.layout_popup_top_up_points, null);
        popupWindow = new PopupWindow(popupView,
                top.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // With a background drawable set, a touch outside the popup can close it along with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(position);
        // The four options use this activity as their listener, so a choice is handled in onClick
        // by its view id.
        popupView.findViewById(R.id.topupPoints_1W).setOnClickListener(this);
        popupView.findViewById(R.id.topupPoints_10W).setOnClickListener(this);
        popupView.findViewById(R.id.topupPoints_50W).setOnClickListener(this);
        popupView.findViewById(R.id.topupPoints_100W).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_imgEvent:
                finish();
                break;
            case R.id.topup_linearEnterAmount:
                // toggles the amount picker popup
                if(popupWindow == null){
                    showPopup(enterAmountLayout, positionText);
                }else{
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
            case R.id.topup_linearTopupNow:

                // An amount that is null or empty means no option was picked yet, so the user gets
                // a prompt instead of a request.
                if(amount == null||amount.length() == 0){
                    Toast.makeText(this, R.string.charge_cpoint, Toast.LENGTH_SHORT).show();
                }else if(Integer.valueOf(amount) < 100){
                    Toast.makeText(this, "The amount must be greater than 100", Toast.LENGTH_SHORT).show();
                }else{
                    // Only a logged-in session may request a payment URL; otherwise quick login is
                    // started on the main handler and nothing is sent.
                    if(AppManager.getUserSession().isLoggedIn()){

                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(TopupPointsActivity.this, R.style.LoadingDialogStyle);
                        }
                        loadingDialog.show();

                        // For example, the 100000 option sends 100000, and the reply comes back as
                        // message 74 to this activity's handler.
                        AppManager.getApi().getUnipayUrl(handler,Integer.parseInt(amount),74);
                    }else {
                        AppManager.getUserSession().quickLoginWithCode(AppManager.getMainHandler(),24,45);
                    }
                }
                break;
            // Each option writes the same string to the label and to amount, then dismisses the
            // popup and clears the field so the next tap on the amount row opens a new one.
            case R.id.topupPoints_1W:
                amountText.setText("10000");
                amount = "10000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.topupPoints_10W:
                amountText.setText("100000");
                amount = "100000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.topupPoints_50W:
                amountText.setText("500000");
                amount = "500000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.topupPoints_100W:
                amountText.setText("1000000");
                amount = "1000000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_points);

        initViews();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the navigator always points at whichever screen is in front.
        AppManager.getNavigator().setCurrentActivity(this);
        // The network check only shows a warning; the screen stays usable.
        if (!AppManager.getNavigator().isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG)
                    .show();
        }

    }


    /**
     * Expects a JSON string. The retObj field is itself a JSON string and is parsed again. A
     * payment screen opens only on the success code; another code, a parse error or a missing key
     * shows the error toast.
     */
    public void onTopupResult(Object obj) {
        // A non-String reply makes this cast throw, and the catch below turns that into the error
        // toast.
        String result = (String) obj;
        Logger.log("topup" + "--" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String successCode = jsonObject.getString(CommitMessage.M_SUCCESS);
            if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {
                // retObj arrives as a string inside the response, so it has to be parsed into its
                // own JSONObject before the URL can be read.
                JSONObject retObj = new JSONObject(jsonObject.getString(CommitMessage.M_RETOBJ));
                String payUrI = retObj.getString(CommitMessage.M_CHARGE_URL);
                if(payUrI!=null){
                    Intent intent = new Intent();
                    // The URL travels to the web view screen under payUrlKey.
                    intent.setClass(TopupPointsActivity.this,ChargeWebviewActivity.class);
                    intent.putExtra(payUrlKey,payUrI);
                    startActivity(intent);
                }

            } else {
                Toast.makeText(this, R.string.add_error, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // The exception is logged before the toast, so the reason for a failure shows up in
            // the log.
            Logger.log("topup" + "--" + e);
            Toast.makeText(this, R.string.add_error, Toast.LENGTH_SHORT).show();
        }
    }
}
