/*
 * Shows three pages in a ViewPager, a bills list, a top-up page and a point bills page, chosen
 * with a radio group whose first button also displays the gold balance. onCreate builds the static
 * billsUrl and installs this activity's handler as AppManager's current handler before initViews
 * runs. Each onResume requests the gold balance, which returns to that handler as code 207 and
 * updates the stored value and the button label. Code 24 passes a quick-login response to the
 * login manager and then redraws the label from preferences.
 */
package com.ralletec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.adapter.FragmentListAdapter;
import com.ralletec.fragment.BillsFragment;
import com.ralletec.fragment.BillsPointFragment;
import com.ralletec.fragment.TopUpFragment;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillsActivity extends FragmentActivity implements View.OnClickListener{
	public static String billsUrl;
	private ArrayList<Fragment> fragments;
	private ImageView backImage;
	private ImageView settingImage;
	private TextView titleText;
	BillsFragment firstFragment;
	TopUpFragment secondFragment;
	BillsPointFragment thirdFragment;
	ViewPager viewPager;
	RadioGroup radioGroup;
    RadioButton goldButton;
    /**
     * Receives the quick-login result as 24 and the gold query result as 207; other codes are
     * ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.log("handlemessage " + msg.what);
            switch (msg.what) {
                case 24:
                    AppManager.getLoginManager().handleLoginResponse(msg.obj, CommitMessage.QUICKLOGIN);
                    refreshGold();
                    break;
                case 207:
                    handleGoldResult(msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

	private void initViews(){
		backImage = (ImageView) findViewById(R.id.title_imgEvent);
		backImage.setImageResource(R.drawable.selector_bg_btn_back_justin);
		settingImage = (ImageView) findViewById(R.id.title_imgSetting);
		settingImage.setVisibility(View.GONE);
		backImage.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.bills_viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.bills_radioGroup);

        goldButton = (RadioButton)findViewById(R.id.bills_radioBtn1);
        String gold = AppManager.getContext().getString(R.string.mine_Gold);
        String golds = AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
        // A missing balance or the literal string "null" is shown as 0, so the label reads, for
        // example, "Gold:0".
        if (golds == null || golds.equals("null")) {
            golds = "0";
        }
        goldButton.setText(gold + ":" + golds);

		fragments = new ArrayList<>();
		firstFragment = new BillsFragment();
		secondFragment = new TopUpFragment();
		thirdFragment = new BillsPointFragment();
        // Only the bills and point fragments receive this activity as their context; the top-up
        // fragment does not.
        thirdFragment.setContext(this);
        firstFragment.setContext(this);
		fragments.add(firstFragment);
		fragments.add(secondFragment);
		fragments.add(thirdFragment);
		// viewpager绑定适配器
		viewPager.setAdapter(new FragmentListAdapter(
				getSupportFragmentManager(), fragments));
		// Radio buttons 1 to 3 select pages 0 to 2, and false jumps straight to the page without a
		// scroll animation.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				switch (id) {
					case R.id.bills_radioBtn1:
						viewPager.setCurrentItem(0, false);
						break;
					case R.id.bills_radioBtn2:
						viewPager.setCurrentItem(1, false);
						break;
					case R.id.bills_radioBtn3:
						viewPager.setCurrentItem(2, false);
						break;
				}
			}
		});
	}

    /**
     * Redraws the label from preferences only, using the same "null" to 0 rule as initViews; it
     * does nothing before goldButton is set.
     */
    public void refreshGold() {
        if (goldButton != null) {
            String gold = AppManager.getContext().getString(R.string.mine_Gold);
            String golds = AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
            if (golds == null || golds.equals("null")) {
                golds = "0";
            }
            goldButton.setText(gold + ":" + golds);
        }
    }

    /**
     * Only a success code changes anything. The raw M_RETOBJ string is saved to preferences before
     * "null" becomes "0", so preferences may hold "null", which refreshGold also treats as 0.
     * Nothing is saved while goldButton is still null.
     */
    public void handleGoldResult(Object obj) {
        try {
            JSONObject response = new JSONObject((String) obj);
            String success = response.getString(CommitMessage.M_SUCCESS);
            if(success.equals(CommitMessage.M_SUCCESSCODE)){
                String gold = response.getString(CommitMessage.M_RETOBJ);
                if (goldButton != null) {
                    AppManager.getContext().getString(R.string.mine_store);
                    String first = AppManager.getContext().getString(R.string.mine_Gold);
                    AppManager.getPreferences().putString(CommitMessage.M_GOLDS, gold);
                    if (gold.equals("null")) {
                        gold = "0";
                    }
                    String data = first + ":" + gold;
                    goldButton.setText(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	// Override the onClick method of the OnClickListener interface.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgEvent:
				finish();
				break;
		}
	}

	// onCreate of the class
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bills);
		
		// Set before onResume, whose gold request is sent to AppManager.getCurrentHandler(), so
		// the code 207 result comes back to this activity's handler.
		AppManager.setCurrentHandler(handler);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		
		getIntent().getStringExtra("shop");
		String sessionId = AppManager.getLoginManager().getSessionId();
		String versionname = AppManager.getCommonUtils().getVersionName(AppManager.getContext());
		int versionCode = AppManager.getCommonUtils().getVersionCode(AppManager.getContext());
		
		String language = AppManager.getCommonUtils().getLanguage();
		
		titleText.setText(R.string.mine_bills);
		// billsUrl is static and rebuilt on each onCreate, for example
		// billUrl?sessionId=S&source=shop&versionname=V&versioncode=C&language=L.
		billsUrl = ServerUrls.billUrl + "?sessionId=" +sessionId +"&source=shop&versionname=" + versionname+ "&versioncode=" + versionCode + "&language="+ language;
		
		initViews();
	}
	
	protected void onResume() {
		super.onResume();
		AppManager.getCommonUtils().setCurrentActivity(this);

        // The balance is requested again on every resume, so the label catches changes made on
        // other screens.
        AppManager.getApi().getGoldForM10(AppManager.getCurrentHandler(), 207);

        if (!AppManager.getCommonUtils().isNetworkAvailable(this))
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
	}
}
