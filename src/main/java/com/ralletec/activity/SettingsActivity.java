/*
 * Settings screen that shows the login state, user ID, avatar and app version. Its rows open the
 * profile, invite, rating, tutorial, customize, feedback and FAQ screens, logging an analytics
 * event for each. It also hosts a Facebook LoginButton: onCreate initializes the Facebook helper
 * before inflating the layout, onActivityResult forwards results to that helper, and onDestroy
 * releases it. Bind replies reach messageHandler, whose handleBindResult either logs the user in
 * or offers a choice among several device accounts. onResume refreshes the login views and avatar
 * each time the screen becomes visible.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.ralletec.model.DeviceAccount;
import com.ralletec.progressDialog.DeviceChoiceDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ImageStorage;
import com.ralletec.utils.Logger;
import com.ralletec.view.CircleImageView;
import com.ralletec.widget.StoreItemView;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/////////////////
	//title         //
	/////////////////

	//button of return
    private ImageView backButton;
	//button of settings
	private ImageView settingImage;
	//text of title
	private TextView titleText;

    /////////
    //setup//
    /////////

	// Icon of user
	private CircleImageView userIcon;
	//Name of user
	private TextView userNameText;
	//Edit of user information
	private LinearLayout editLayout;
	//Layout of login
	private LinearLayout loginLayout;
	//Layout of Logged in
	private LinearLayout loggedInLayout;
    //Version of application
    private TextView versionText;

	////////////////////
	//fun share(list) //
	////////////////////

    private StoreItemView shareItem;
    private StoreItemView rateItem;

	/////////////////
	//help(list)   //
	/////////////////

	private StoreItemView tutorialItem;
	private StoreItemView customizeItem;
	private StoreItemView contactItem;
	private StoreItemView faqItem;


	LoginButton facebookLoginButton;

	DeviceChoiceDialog progressDialog;
	/**
	 * Message 20 carries a bind reply. Because that case has no break, control continues into case
	 * 225, so the login views are refreshed right after the reply is handled. Message 225 on its
	 * own only refreshes them. This handler is also passed to DeviceChoiceDialog.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Logger.log("settings handlemessage " + msg.what);
			switch (msg.what) {
				case 20:
					handleBindResult(msg.obj);
				case 225:
					refreshLoginState();
					break;
				default:
					break;
			}

		}
	};

    //初始化控件
    private void initViews() {

        //标题控件
		backButton = (ImageView) findViewById(R.id.title_imgEvent);
        backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);

		settingImage = (ImageView) findViewById(R.id.title_imgSetting);
		settingImage.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.action_settings);

        //setup
        /////////////////
        //个人信息（setup）
        /////////////////
		userIcon = (CircleImageView) findViewById(R.id.settings_imgIcon);
		userNameText = (TextView) findViewById(R.id.settings_txtName);
		editLayout = (LinearLayout) findViewById(R.id.settings_linearEdit);

        ////////////////////////
        //App version（setup）
        ////////////////////////
        versionText = (TextView) findViewById(R.id.settings_txtVersion);
        // The version text is the fixed prefix followed by the version name reported by the app
        // utilities.
        versionText.setText("WiFiShare V."+ AppManager.getAppUtils().getVersionName(this));

        ////////////////
        //login状态模式（setup）
        ///////////////
		loginLayout = (LinearLayout) findViewById(R.id.settings_LinearLogin);
		// loggedInLayout is looked up with the same id as editLayout, so both fields refer to one
		// view. Showing or hiding it for the login state also shows or hides the edit row.
		loggedInLayout = (LinearLayout) findViewById(R.id.settings_linearEdit);

        //fun share(list)
        shareItem = (StoreItemView) findViewById(R.id.settings_share);
        rateItem = (StoreItemView) findViewById(R.id.settings_rateUs);


        //help(list)
        tutorialItem = (StoreItemView) findViewById(R.id.settings_tutorial);
        customizeItem = (StoreItemView) findViewById(R.id.settings_customize);
        contactItem = (StoreItemView) findViewById(R.id.settings_contact);
        faqItem = (StoreItemView) findViewById(R.id.settings_faq);


		shareItem.setIcon(R.drawable.selector_bg_uinfo_share);

        ///////////////////////
        //各个组件定义click事件
        ///////////////////////

		//setup
		userIcon.setOnClickListener(this);
		editLayout.setOnClickListener(this);
        //fun share(list)
		shareItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        //help(list)
		tutorialItem.setOnClickListener(this);
        customizeItem.setOnClickListener(this);
		contactItem.setOnClickListener(this);
		faqItem.setOnClickListener(this);

        ////////////////////////////
        //send和界面上的相应文字对应
        ///////////////////////////

		//fun share(list)
		shareItem.setItem(R.string.mine_share);
        rateItem.setItem(R.string.mine_fragment_rate_us);
        //help(list)
		tutorialItem.setItem(R.string.mine_more_tutorial);
        customizeItem.setItem(R.string.settings_customize);
		contactItem.setItem(R.string.mine_fragment_contact_us);
		faqItem.setItem(R.string.mine_more_faq);


		facebookLoginButton = (LoginButton) findViewById(R.id.btn_account);
        // Add the read permissions
		facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));

	}

	/**
	 * Shows one of the two layouts, chosen by whether the login manager reports a logged-in user.
	 * When a user ID exists it is shown with the "ID: " prefix. Without one, the name view keeps
	 * its previous text but is still made visible.
	 */
	private void refreshLoginState() {

        //login认证成功
		if (AppManager.getLoginManager().isLoggedIn()) {
			loggedInLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);

        //未登录
		} else {
			loggedInLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);

		}

		userNameText.setVisibility(View.VISIBLE);
		if (AppManager.getLoginManager().getUserId() != null) {
			userNameText.setText("ID: " + AppManager.getLoginManager().getUserId());
		}
	}

	private void refreshAvatar() {
		loadAvatarFile();

	}

	//读取avatar文件
	private void loadAvatarFile(){

		//检查文件路径是否存在
		if(ImageStorage.fileExists(AppConstants.picDir)) {

			Bitmap headBmp = null;
			try{
				if(headBmp == null){
					headBmp = BitmapFactory.decodeFile(AppConstants.picDir + "/user_icon.jpg");
					if(headBmp != null) {
						userIcon.setImageBitmap(headBmp);
					} else {
						//判断SDCARD是否有足够的空间
						if(AppManager.getAppUtils().getAvailableStorageKb() < 200 ){
							Toast.makeText(SettingsActivity.this, R.string.memory_is_full, Toast.LENGTH_SHORT).show();
						}
						userIcon.setImageResource(R.drawable.default_avatar);
					}
				}
			}catch(Exception e){
				userIcon.setImageResource(R.drawable.default_avatar);
				e.printStackTrace();
			}
		}else{
			userIcon.setImageResource(R.drawable.default_avatar);
		}
	}


	/**
	 * Parses the bind reply. On the success code with a returned array of more than one entry,
	 * each entry becomes a DeviceAccount and a DeviceChoiceDialog lists them. With zero or one
	 * entry, the stored user data is cleared, the reply is processed as a Facebook login, and the
	 * wifi id is synced through the main handler. Code M_SUCCESSCODE_ERROR_1009 logs out of
	 * Facebook with the already-bound toast, and other codes log out silently.
	 */
	public void handleBindResult(Object mObject) {   //Handling returned results of binding
		try {
			String update = (String) mObject;
			JSONObject jsonObject = new JSONObject(update);
			String code = jsonObject.getString(CommitMessage.M_SUCCESS);
			if (code.equals(CommitMessage.M_SUCCESSCODE)) {
				// getJSONArray throws JSONException when the array field is missing, and each
				// getString throws when an entry lacks a field. Both cases end in the catch, which
				// logs out of Facebook and shows the bind-failed toast.
				JSONArray jsonArray = jsonObject.getJSONArray(CommitMessage.M_RETOBJ);
				if ((jsonArray != null) && (jsonArray.length() > 1)) {
					List<DeviceAccount> list = new ArrayList<DeviceAccount>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						DeviceAccount account = new DeviceAccount();
						account.deviceId = object.getString(CommitMessage.M_DEVICEID);
						account.phoneModel = object.getString(CommitMessage.M_PHONEMODEL);
						account.golds = object.getString(CommitMessage.M_GOLDS);
						account.mid = object.getString(CommitMessage.M_MID);
						account.fbUserId = object.getString(CommitMessage.M_FBUSERID);
						list.add(account);
					}
					// The dialog is attached to the app's current activity and receives
					// messageHandler along with the parsed list.
					progressDialog = new DeviceChoiceDialog(AppManager.getCurrentActivity(), list, messageHandler, R.style.ActionSheetDialogStyle);
					progressDialog.show();
				} else {
					AppManager.getLoginManager().clearUserData();
					AppManager.getLoginManager().handleLoginResponse(mObject, CommitMessage.FACEBOOKLOGIN);
					AppManager.getLoginManager().syncWifiId(AppManager.getMainHandler());
				}

			} else if (code.equals(CommitMessage.M_SUCCESSCODE_ERROR_1009)) {
				AppManager.getFacebookHelper().logout();
				Toast.makeText(AppManager.getCurrentActivity(), R.string.binded_anther_facebook, Toast.LENGTH_SHORT).show();
			} else {
				AppManager.getFacebookHelper().logout();

			}
			Logger.log("update =" + update);
		} catch (JSONException e) {
			AppManager.getFacebookHelper().logout();
			Toast.makeText(AppManager.getCurrentActivity(), R.string.bind_facebook_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	//追加调用callback上面的OnActiviry事件结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request and result code is passed on to the Facebook helper unfiltered.
		AppManager.getFacebookHelper().handleActivityResult(requestCode, resultCode, data);
	}

    //点击功能的具体实现
	@Override
	public void onClick(View v) {
		// Every row logs an analytics event before acting, and the profile icon and the edit row
		// both open UserInfoActivity.
		switch (v.getId()) {

			case R.id.title_imgEvent: { //返回
				finish();
				} break;

			case R.id.settings_imgIcon: { //点击头像（setup）
				AppManager.trackEvent("Analytics","personal_center","Analytics");
				AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), UserInfoActivity.class);
				} break;

			case R.id.settings_linearEdit: {//编辑个人信息（setup）
				AppManager.trackEvent("Analytics","personal_center","Analytics");
                AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), UserInfoActivity.class);
				} break;

			case R.id.settings_share: {//邀请朋友（fun share(list)）
				AppManager.trackEvent("Analytics","inviteFriends","Analytics");
				// Inviting requires a member id stored under M_MID. Without one, a login prompt
				// toast is shown and nothing opens.
				String userId = AppManager.getPreferences().getString(CommitMessage.M_MID);
				if (userId == null) {
					Toast.makeText(AppManager.getCurrentActivity(), R.string.login_pre, Toast.LENGTH_SHORT).show();
					return;
				}else{
					AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), InviteActivity.class);
				}

				} break;

			case R.id.settings_rateUs:{ //评价（fun share(list)）
				AppManager.trackEvent("Analytics","Rate_Us","Analytics");
				AppManager.getAppUtils().openMarket();
				} break;

			case R.id.settings_tutorial:{ //新手教程（help(list)）
                AppManager.trackEvent("Analytics","NewbieGuide","Analytics");
                AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), NoviceTutorialActivity.class);
				} break;

			case R.id.settings_customize:{//定制服务（help(list)）
				AppManager.trackEvent("Analytics","GeneralSetting","Analytics");
				AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), CustomizeSettingsActivity.class);
				} break;

			case R.id.settings_contact:{//提交反馈（help(list)）
				AppManager.trackEvent("Analytics","feedback","Analytics");
				// Feedback checks the network through getNetworkChecker and opens
				// MyQuestionActivity only when it is available.
				boolean networkAvailable=AppManager.getNetworkChecker().isNetworkAvailable(AppManager.getCurrentActivity());
				if(!networkAvailable){
					Toast.makeText(AppManager.getCurrentActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
					return;
				}
				AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), MyQuestionActivity.class);
                } break;

            case R.id.settings_faq:{//FAQ（help(list)）
				AppManager.trackEvent("Analytics","FAQ","Analytics");
				AppManager.getAppUtils().openActivity(AppManager.getCurrentActivity(), FAQActivity.class);
				} break;

			default:
                break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook helper is initialized with the saved state before setContentView inflates
		// the layout that holds the LoginButton.
		AppManager.getFacebookHelper().initSdk(savedInstanceState, this);

		//记载布局文件
		setContentView(R.layout.activity_setting_justing);

		//初始化控件
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Facebook helper that onCreate initialized.
		AppManager.getFacebookHelper().release();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a login, logout or avatar change made elsewhere
		// shows up here. The Facebook helper is reset before the views are refreshed.
		super.onResume();
        AppManager.getAppUtils().setCurrentActivity(this);
		AppManager.getFacebookHelper().reset();
		refreshLoginState();
		refreshAvatar();

	}

}
