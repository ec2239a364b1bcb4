/*
 * Lets the user choose one of four fixed points amounts and then requests a payment page for it.
 * The amount row toggles a popup of amounts shown below positionText; picking one sets
 * selectedAmount and the label and closes the popup. The top-up row checks the amount and, for a
 * logged-in user, shows a loading dialog and asks the server API for a payment URL, whose reply
 * comes back on unipayHandler as message 74. handleTopUpResponse then opens ChargeWebviewActivity
 * with the URL under payUrlKey.
 */
package com.ralletec.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.activity.ChargeWebviewActivity;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

public class TopUpFragment extends Fragment implements View.OnClickListener {

    private PopupWindow popupWindow;
    private RelativeLayout enterAmountLayout, topupNowLayout;
    /**
     * Empty until a popup amount is picked; it only ever holds one of the four fixed digit
     * strings, so parsing it as int succeeds.
     */
    String selectedAmount = "";
    private TextView topTitleText, amountText, positionText;
    private View rootView;
    /**
     * Intent extra key carrying the charge URL to ChargeWebviewActivity.
     */
    public static String payUrlKey = "pay_url";
    LoadingDialog loadingDialog;
    /**
     * Needs rootView inflated, so it runs from onCreateView; it hides the title bar and recolors
     * the top text.
     */
    private void initViews(){
        rootView.findViewById(R.id.titleTopUp).setVisibility(View.GONE);
        enterAmountLayout = rootView.findViewById(R.id.topup_linearEnterAmount);
        topupNowLayout = rootView.findViewById(R.id.topup_linearTopupNow);
        enterAmountLayout.setOnClickListener(this);
        topupNowLayout.setOnClickListener(this);

        positionText = rootView.findViewById(R.id.topup_txtPosition);
        amountText = rootView.findViewById(R.id.topup_txtBtn1);

        topTitleText = rootView.findViewById(R.id.topUp_txtTop);
        topTitleText.setBackgroundColor(Color.parseColor("#e5eaf0"));
        topTitleText.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * The popup takes its width from anchorLayout but is dropped below positionText. Each call
     * builds a new PopupWindow and overwrites the field, and the four amount items send their
     * clicks back to onClick.
     */
    private void showTopUpPopup(RelativeLayout anchorLayout, TextView positionText){

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup_top_up_points, null);

        popupWindow = new PopupWindow(popupView, anchorLayout.getWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        // ^This code is Important to dismiss by touching outside

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(positionText);

        popupView.findViewById(R.id.topupPoints_1W).setOnClickListener(this);
        popupView.findViewById(R.id.topupPoints_10W).setOnClickListener(this);
        popupView.findViewById(R.id.topupPoints_50W).setOnClickListener(this);
        popupView.findViewById(R.id.topupPoints_100W).setOnClickListener(this);
    }


    /**
     * Expects a JSON string whose success code matches before retObj is read. A wrong type, bad
     * JSON, a missing key or another code ends with no navigation and the error toast, since every
     * exception is caught here.
     */
    public void handleTopUpResponse(Object response) {

        try {
            String topUpJsonString = (String) response;
            Logger.log("topup--" + topUpJsonString);
            JSONObject rootJson = new JSONObject(topUpJsonString);

            String successCode = rootJson.getString(CommitMessage.M_SUCCESS);
            if (successCode.equals(CommitMessage.M_SUCCESSCODE)) {
                // retObj is read as text and parsed again to reach the charge URL.
                JSONObject rsObject = new JSONObject(rootJson.getString(CommitMessage.M_RETOBJ));
                String url = rsObject.getString(CommitMessage.M_CHARGE_URL);
                if (url == null)
                    return;
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChargeWebviewActivity.class);
                intent.putExtra(payUrlKey, url);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.add_error, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.add_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topup_linearEnterAmount:
                // popupWindow stays set after a touch-outside dismiss, so the row opens the popup
                // when none is showing, else dismisses and clears it.
                if(popupWindow == null || !popupWindow.isShowing()){
                    showTopUpPopup(enterAmountLayout, positionText);
                } else {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
            case R.id.topup_linearTopupNow:
                // With no pick, the charge_cpoint toast shows; amounts below 100 get the minimum
                // message, which no popup value can trigger since the smallest is 10000. Only the
                // logged-in branch sends a request.
                if(selectedAmount == null || selectedAmount.length() == 0){
                    Toast.makeText(getActivity(), R.string.charge_cpoint, Toast.LENGTH_SHORT).show();
                }else if(Integer.valueOf(selectedAmount) < 100){
                    Toast.makeText(getActivity(), "The amount must be greater than 100", Toast.LENGTH_SHORT).show();
                }else {
                    if (AppManager.getUserHelper().isLoggedIn()) {
                        // The dialog is created once and reused on later taps; it stays open until
                        // unipayHandler receives message 74.
                        if (loadingDialog == null)
                            loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialogStyle);
                        loadingDialog.show();
                        AppManager.getServerApi().getUnipayUrl(unipayHandler, Integer.parseInt(selectedAmount), 74);
                    } else {
                        // When not logged in, it starts a quick login instead; no payment request
                        // is sent.
                        AppManager.getUserHelper().quickLoginWithCode(AppManager.getMainHandler(),
                                24,
                                45);
                    }
                }
                break;
            case R.id.topupPoints_1W:
                // These items exist only in the showing popup, so popupWindow is set when they
                // fire; each one closes it and clears the field.
                amountText.setText("10000");
                selectedAmount = "10000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.topupPoints_10W:
                amountText.setText("100000");
                selectedAmount = "100000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.topupPoints_50W:
                amountText.setText("500000");
                selectedAmount = "500000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.topupPoints_100W:
                amountText.setText("1000000");
                selectedAmount = "1000000";
                popupWindow.dismiss();
                popupWindow = null;
                break;
            default:break;
        }
    }

    /**
     * Runs on the thread that creates the fragment; 74 matches the code passed to getUnipayUrl.
     * The dialog is cancelled after handling in every case, since handleTopUpResponse catches its
     * own exceptions.
     */
    Handler unipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 74:
                    handleTopUpResponse(msg.obj);
                    loadingDialog.cancel();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_bills_top_up, whose title view initViews then hides.
        rootView = inflater.inflate(R.layout.fragment_bills_top_up, container, false);
        initViews();
        return rootView;
    }
}
