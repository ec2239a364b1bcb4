/*
 * Shows the store tab either as a native menu (points, data volume, unread badge, banner slideshow
 * and a grid of item tiles) or as an embedded web page inside the same root view. refreshView
 * picks between the two from a static visibility flag and a static argument object, and onResume
 * calls it each time the fragment resumes. Server replies arrive on the fragment's handler, which
 * onCreateView hands to AppManager. The handler routes each reply code in msg.what to a method
 * that parses a JSON reply with a success field and then updates views or saves results in
 * preferences. A back-key listener registered with MainActivity in onAttach lets the web page
 * consume the back key before the activity does.
 */
package com.ralletec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.activity.AllMessageActivity;
import com.ralletec.activity.BillsActivity;
import com.ralletec.activity.DataVolumeActivity;
import com.ralletec.activity.EarnRewardsActivity;
import com.ralletec.activity.InviteActivity;
import com.ralletec.activity.LocalOffersActivity;
import com.ralletec.activity.MyPointsActivity;
import com.ralletec.activity.NotificationActivity;
import com.ralletec.activity.QuestionActivity;
import com.ralletec.activity.TopupPointsActivity;
import com.ralletec.cache.CacheStore;
import com.ralletec.model.DeviceAccount;
import com.ralletec.progressDialog.CdKeyDialog;
import com.ralletec.progressDialog.DeviceChoiceDialog;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.progressDialog.NoticeDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.widget.SlideShowViewUrl;
import com.ralletec.widget.StoreItemView;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment  implements View.OnClickListener
{

	/**
	 * Static, so every instance shares it; onCreateView replaces it on each inflation, and
	 * refreshView inflates a detached copy when it is still null.
	 */
	private static View rootView;
	/**
	 * Requests web-page mode; refreshView ignores a true value while arguments is null. Static
	 * like rootView, so it outlives any one instance.
	 */
	private static boolean visible = false;
	/**
	 * Holds the page url, title and back target class, plus an optional show-menu flag, read by
	 * initWebView and returnToMain.
	 */
	private static JSONObject arguments=null;
	private WebView webView;

	private CdKeyDialog messageDialog;

	private StoreItemView shareItem;
	private StoreItemView promoItem;
	private StoreItemView offersItem;
	private StoreItemView earnItem;
	private StoreItemView billsItem;
	private StoreItemView topupItem;
	private StoreItemView gamesItem;

	private RelativeLayout pointLayout;
	private RelativeLayout dataLayout;

	private TextView pointText;
	private TextView dataText;
	private ImageView settingImage;
	private ImageView eventImage;

	private TextView messageCountText;
	private PopupWindow popupWindow;
	DeviceChoiceDialog deviceListDialog;
	SlideShowViewUrl slideShow;
	/**
	 * Parallel to eventUrls: the same index pairs a banner image with the link for that event.
	 * Both hold at most four entries.
	 */
	List<String> imageUrls;
	List<String> eventUrls;

	TextView titleView;
	LoadingDialog loadingDialog;

	CacheStore localCache;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. In most cases msg.obj is the raw JSON reply string. This class requests code
	 * 33 (events), 30 (card park), and 24 with 45 (quick login).
	 */
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Logger.log("handlemessage " + msg.what);

			switch (msg.what)
			{
				// Returns early while pointText and dataText are unbound, which happens if a reply
				// arrives before initViews has run.
				case 24:
				{
					//这里状态栏的显示数据只读取客户端会话有效的数据
					if (pointText == null || dataText == null)
					{
						return;
					}

					// The reply is handled first, so the preference read below sees whatever this
					// call stores.
					AppManager.getUserManager().handleLoginResponse(msg.obj, CommitMessage.QUICKLOGIN);

					String goldsString = AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
					if (goldsString != null)
					{
						String goldName = AppManager.getAppContext().getResources().getString(R.string.mine_Gold);
						pointText.setText(goldsString + " " + goldName);
					}

					dataText.setText(AppManager.getUserManager().getVolumeDisplay());
					break;
				}
				// Code 45 is the second code passed to quickLoginWithCode alongside 24. Its reply
				// goes through the account-list handling.
				case 45:
				{
					handleAccountList(msg.obj);

					break;
				}
				// Reply to a Facebook bind request, parsed as an account list.
				case 20:
				{
					handleFacebookBind(msg.obj);
					break;
				}
				case 21:
				{
					// Code 21 replies are accepted and dropped.
					ignoreMessage(msg.obj);
					break;
				}
				case 31:
				{
					handleQuickLogin(msg.obj);
					break;
				}
				case 101:
				{
					// unread message badge
					if (messageCountText == null)
					{
						break;
					}
					// The badge shows the count as text, for example "3", and is hidden when the
					// count is zero or negative.
					int messageCount = AppManager.getMessageCenter().getUnreadCount();
					if (messageCount > 0)
					{
						messageCountText.setVisibility(View.VISIBLE);
						messageCountText.setText(messageCount + "");
					}
					else
					{
						messageCountText.setVisibility(View.GONE);
					}
					break;
				}
				case 2001:
				{
					handleQuestionVersion(msg.obj);

					break;
				}
				case 2002:
				{
					handleQuestionContext(msg.obj);

					break;
				}
				// Reply to the events request made in onCreateView.
				case 33:
				{
					loadEventBanners(msg.obj);
					Logger.log("storeFragment--" + (String) msg.obj);
					break;
				}
				// Updates the gold total in the web-page title.
				case 207:
				{
					updateGoldText(msg.obj);

					break;
				}
				// Result of redeeming a CD key.
				case 49:
				{
					handleCdKeyResult(msg.obj);

					break;
				}
				// Reply to the card-park request made in requestWifiMessages.
				case 30:
				{
					handleWifiMessages((msg.obj));

					break;
				}
				// Saves the shop menu setting.
				case 25:
				{
					saveSetting(msg.obj);
					break;
				}
				default:
					break;
			}
		}

		;
	};

	public boolean getVisible()
	{
		return visible;
	}

	public JSONObject getArgs()
	{
		return arguments;
	}

	/**
	 * Casts without checking, so anything other than a JSONObject throws ClassCastException.
	 * Passing null makes refreshView fall back to the menu.
	 */
	public void setArgs(Object arg)
	{
		arguments = (JSONObject) arg;
	}

	/**
	 * Writes the static flag, so the change applies to every instance.
	 */
	public void setVisible(boolean visible)
	{
		ShopFragment.visible = visible;
	}

	/**
	 * Used for the cached event array when offline. Unlike loadEventBanners it does not check
	 * endTime; it takes the first four entries in order, so six cached events give four banners. A
	 * parse error in any entry stops the loop and leaves the slideshow unchanged.
	 */
	private void showBanners(JSONArray eventsArray)
	{
		try
		{
			slideShow.setBackgroundColor(Color.parseColor("#ffffffff"));

			imageUrls = new ArrayList<>();
			eventUrls = new ArrayList<>();
			for (int i = 0; i < eventsArray.length(); i++)
			{
				JSONObject event = eventsArray.getJSONObject(i);
				String eventImage = event.getString("eventImage");

				// Image paths in the reply are relative and are joined to the server base URL.
				String imageUrl = ServerUrls.serverBaseUrl + eventImage;
				if (imageUrls.size() < 4)
				{
					imageUrls.add(imageUrl);
					eventUrls.add(event.getString("eventUrl"));
				}

			}

			// With no usable entries the method returns before setData, so the slideshow keeps
			// whatever it showed before.
			if (imageUrls == null || imageUrls.size() == 0)
			{
				return;
			}
			slideShow.setData(imageUrls, eventUrls, getActivity());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses the events reply. M_RETOBJ holds the array as JSON text, so it is read as a string
	 * and parsed again.
	 */
	private void loadEventBanners(Object obj)
	{
		String re = (String) obj;
		Logger.log("storeFragment--" + re);
		JSONObject resultObject;
		try
		{
			resultObject = new JSONObject(re);

			String success = resultObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				imageUrls = new ArrayList<>();
				eventUrls = new ArrayList<>();

				JSONArray eventsArray = new JSONArray(resultObject.getString(CommitMessage.M_RETOBJ));

				for (int i = 0; i < eventsArray.length(); i++)
				{
					JSONObject event = eventsArray.getJSONObject(i);
					String imageName = event.getString("eventImage");

					// endTime is compared with currentTimeMillis, so it is taken as epoch
					// milliseconds. An event ending 1000 ms from now is kept, one ending exactly
					// now is skipped because the difference is not above zero, and after four kept
					// events the rest are ignored.
					Long curtime = System.currentTimeMillis();
					Long endTime = event.getLong("endTime");
					String imageUrl = ServerUrls.serverBaseUrl + imageName;
					Logger.log("curtime =" + curtime + ",endTime =" + endTime);

					// at most four banners, expired events are skipped
					if (imageUrls.size() < 4 && endTime - curtime > 0)
					{
						imageUrls.add(imageUrl);
						eventUrls.add(event.getString("eventUrl"));
					}

				}
				if (imageUrls == null || imageUrls.size() == 0)
				{
				}
				else
				{
					slideShow.setBackgroundColor(Color.parseColor("#ffffffff"));

					slideShow.setData(imageUrls, eventUrls, getActivity());
				}

				// The full array is cached, expired events included, even when no banner was
				// shown. The offline path in onCreateView reads it back through showBanners.
				localCache.putJsonArray("event_json_array", eventsArray, 2);

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void ignoreMessage(Object object)
	{

	}

	/**
	 * Builds the web-page mode from the arguments object. A missing url, title or back key throws
	 * JSONException, which is caught at the end and skips everything after it.
	 */
	public void initWebView(View v)
	{
		webView = (WebView) v.findViewById(R.id.webView_message);

		JSONObject jobj = getArgs();
		try
		{
			String url = jobj.getString(AppConstants.urlKey);
			String title = jobj.getString(AppConstants.titleKey);

			// The back target must be a Class object stored directly in the JSONObject; the cast
			// below throws otherwise and is caught by the outer handler.
			Object backClass = jobj.get(AppConstants.backKey);
			// Optional key; without it the flag stays false.
			Boolean showPopMenu = false;
			if (jobj.has(AppConstants.showMenuKey))
			{
				showPopMenu = jobj.getBoolean(AppConstants.showMenuKey);
			}

			Logger.log("initWebView url = " + url);
			final Class<?> targetClass = (Class<?>) backClass;
			ImageView tv_imgBack = (ImageView) v.findViewById(R.id.title_imgBack);
			tv_imgBack.setVisibility(View.GONE);

			titleView = (TextView) v.findViewById(R.id.title_txtMidTitle);
			titleView.setText(title);

			TextView tv_breaktext = (TextView) v.findViewById(R.id.title_txtSetting);
			tv_breaktext.setBackgroundResource(R.drawable.selector_bg_btn_back_justin);
			tv_breaktext.setVisibility(View.VISIBLE);

			TextView popUpBtn = (TextView) v.findViewById(R.id.title_txtPop);
			if (showPopMenu)
			{
			}
			tv_breaktext.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A tap moves back in the page history when it can. Otherwise it blanks the
					// page, clears the flag and redraws, which brings the menu back.
					if (webView != null && webView.isShown() && webView.canGoBack())
					{
						webView.goBack();
					}
					else
					{
						webView.loadUrl("about:blank");
						setVisible(false);
						refreshView();

					}
				}
			});

			tv_imgBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				}
			});

			try
			{
				// The dialog is created once and reused. Any exception from show is swallowed so
				// the page still loads.
				if (loadingDialog == null)
				{
					loadingDialog = new LoadingDialog(AppManager.getAppContext(), R.style.LoadingDialogStyle);
				}
				loadingDialog.show();
			}
			catch (Exception e)
			{
			}

			webView.loadUrl(url);

			// These settings are applied after loadUrl has been issued for the first page.
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);          //支持缩放
			webSettings.setBuiltInZoomControls(true);   //启用内置缩放装置

			webSettings.setUseWideViewPort(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setDisplayZoomControls(false);//hide the +/- zoom buttons
			webSettings.setLoadWithOverviewMode(true);


			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// 使本地跳转有效
					Logger.log("-----------" + url);
					if (url.indexOf("wifishare://MainPage/?") != -1)
					{
						AppManager.getUtils().openMainPage(AppManager.getAppContext(), url);
					}
					else if (url.indexOf("wifishare://Activity/?") != -1)
					{
						AppManager.getUtils().openLinkActivity(getActivity(), url);
					}
					else if (url.indexOf("market://details?") != -1 || url.indexOf("play.google.com/store/apps/details?") != -1)
					{
						AppManager.getUtils().openMarket();
					}

					//accept share info
					else if (url.contains("wifishare://share/?"))
					{
						AppManager.getShareManager().share(AppManager.getAppContext(), url);
					}
					else if (url.contains("wifishare://topup"))
					{
						AppManager.getUtils().openActivity(getActivity(), TopupPointsActivity.class);
					}
					else if (!url.contains("wifishare://"))
					{
						if (targetClass.equals(ShopFragment.class))
						{
						}

						view.loadUrl(url);
					}

					return true;
				}

			});

			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					//页面加载进度
					Logger.log("onProgressChanged newProgress =" + newProgress);
					// Hides the spinner at 100 and shows it again below 40, so a new navigation
					// brings it back. For example, 30 shows it, 70 leaves it as it is, and 100
					// hides it.
					if (newProgress == 100 && loadingDialog != null)
					{

						loadingDialog.hide();

					}
					else
					{
						if (newProgress < 40 && loadingDialog != null)
						{


							loadingDialog.show();


						}
					}


					super.onProgressChanged(view, newProgress);


				}
			});

			// One second after start, the history and cache are cleared, so pages reached before
			// then drop out of history and back returns to the menu.
			webView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					webView.clearHistory();
					webView.clearCache(true);
				}
			}, 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Compares by equality, not order, so any different new version counts as an update, a lower
	 * one included. Examples: old null gives true; old "3" and new "3" give false; new "4" gives
	 * true; new null gives false. The blank test matches a single space only.
	 */
	public boolean needsUpdate(String newVersion, String oldVersion)
	{
		boolean needsUpdate = false;

		if (oldVersion == null || " ".equals(oldVersion))
		{
			needsUpdate = true;
			return needsUpdate;
		}

		if (newVersion == null || " ".equals(newVersion) || newVersion.equals(oldVersion))
		{
			needsUpdate = false;
		}
		else
		{
			needsUpdate = true;
		}

		return needsUpdate;

	}

	/**
	 * Binds the menu views and fills points and data only when logged in; otherwise those texts
	 * keep their layout values. refreshView calls this on every menu redraw, which re-registers
	 * all click listeners.
	 */
	public void initViews(View v)
	{
		pointText = (TextView) v.findViewById(R.id.store_txtPoint);
		dataText = (TextView) v.findViewById(R.id.store_txtData);

		if (AppManager.getUserManager().isLoggedIn())
		{
			String goldsString = AppManager.getPreferences().getString(CommitMessage.M_GOLDS);
			if (goldsString != null)
			{
				String goldName = AppManager.getAppContext().getResources().getString(R.string.mine_Gold);
				// The gold count is followed by a space and the mine_Gold string.
				pointText.setText(goldsString + " " + goldName);
			}

			dataText.setText(AppManager.getUserManager().getVolumeDisplay());

		}

		settingImage = (ImageView) v.findViewById(R.id.title_imgSetting);
		settingImage.setImageResource(R.drawable.selector_bg_popup_menu);

		eventImage = (ImageView) v.findViewById(R.id.title_imgEvent);

		messageCountText = (TextView) v.findViewById(R.id.title_txtNum);

		// Same badge rule as handler code 101.
		int messageCount = AppManager.getMessageCenter().getUnreadCount();
		if (messageCount > 0)
		{
			messageCountText.setVisibility(View.VISIBLE);
			messageCountText.setText(messageCount + "");
		}
		else
		{
			messageCountText.setVisibility(View.GONE);
		}

		shareItem = (StoreItemView) v.findViewById(R.id.store_one);
		promoItem = (StoreItemView) v.findViewById(R.id.store_two);
		offersItem = (StoreItemView) v.findViewById(R.id.store_three);
		earnItem = (StoreItemView) v.findViewById(R.id.store_four);
		billsItem = (StoreItemView) v.findViewById(R.id.store_five);
		topupItem = (StoreItemView) v.findViewById(R.id.store_six);
		// The games tile gets a label below but no icon.
		gamesItem = (StoreItemView) v.findViewById(R.id.store_siven);


		pointLayout = (RelativeLayout) v.findViewById(R.id.store_linearPoint);
		dataLayout = (RelativeLayout) v.findViewById(R.id.store_linearData);

		shareItem.setOnClickListener(this);
		promoItem.setOnClickListener(this);
		offersItem.setOnClickListener(this);
		earnItem.setOnClickListener(this);
		billsItem.setOnClickListener(this);
		topupItem.setOnClickListener(this);
		gamesItem.setOnClickListener(this);
		pointLayout.setOnClickListener(this);
		dataLayout.setOnClickListener(this);

		settingImage.setOnClickListener(this);
		eventImage.setOnClickListener(this);


		shareItem.setIcon(R.drawable.selector_bg_uinfo_share);
		promoItem.setIcon(R.drawable.selector_bg_main_store_item2);
		offersItem.setIcon(R.drawable.selector_bg_main_store_item3);
		earnItem.setIcon(R.drawable.selector_bg_main_store_item4);
		billsItem.setIcon(R.drawable.selector_bg_main_store_item5);
		topupItem.setIcon(R.drawable.selector_bg_main_store_item6);

		shareItem.setItem(R.string.mine_share);
		promoItem.setItem(R.string.mine_promo);
		offersItem.setItem(R.string.mine_local_offers);
		earnItem.setItem(R.string.record_of_points_earn);
		billsItem.setItem(R.string.mine_bills);
		topupItem.setItem(R.string.mine_top_up_points);
		gamesItem.setItem(R.string.mine_games);

	}

	/**
	 * The version request and the wifi-message request run on a new thread, and their replies come
	 * back through the handler.
	 */
	public void fetchQuestions()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				AppManager.getApi().getQuestionVersion(handler, AppManager.getUtils().getLanguage());

				requestWifiMessages();

			}
		}.start();
	}

	public void showNewTaskDialog()
	{
		boolean newtaskDialog = true;
		// The first-show flag is stored per user by adding the user id to the key, and it defaults
		// to true.
		newtaskDialog = AppManager.getPreferences().getBoolean(CommitMessage.M_FRISTSHOWDIALOG + AppManager.getUserManager().getUserId(), true);
		Logger.log("newtaskDialog = " + newtaskDialog);
		if (newtaskDialog)
		{
			// No case in the handler matches code 47, so its reply falls to the default branch.
			AppManager.getApi().seletUserTaskMessage(handler, 47);
		}
	}

	/**
	 * When rootView is still null, as before onCreateView, it inflates a copy with no parent. That
	 * copy is not attached to the fragment's container.
	 */
	public void refreshView()
	{


		if (rootView == null)
		{
			rootView = LayoutInflater.from(AppManager.getAppContext()).inflate(R.layout.mine_fragment_layout_nine, null);
			if (rootView == null)
			{
				return;
			}
		}

		RelativeLayout mineLayout = (RelativeLayout) rootView.findViewById(R.id.mine_layout);
		LinearLayout webViewLayout = (LinearLayout) rootView.findViewById(R.id.mine_webView_layout);

		// This local copy shadows the static field. Example: flag true with arguments null gives
		// the menu.
		boolean visible = getVisible();
		if (visible && getArgs() == null)
		{
			visible = false;
		}

		if (visible)
		{

			mineLayout.setVisibility(View.GONE);
			webViewLayout.setVisibility(View.VISIBLE);

			initWebView(rootView);

		}
		else
		{

			mineLayout.setVisibility(View.VISIBLE);
			webViewLayout.setVisibility(View.GONE);

			initViews(rootView);

		}
	}

	/**
	 * Consumes back only while the web view is on screen: it goes back in history if possible,
	 * otherwise it leaves the page. Returning false lets MainActivity handle the key as usual.
	 */
	public MainActivity.BackKeyListener keyListener = new MainActivity.BackKeyListener()
	{
		@Override
		public boolean handleBackKey(KeyEvent event)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{

				if (webView != null && webView.isShown() && webView.canGoBack())
				{
					webView.goBack();
					return true;
				}
				else if (webView != null && webView.isShown())
				{
					returnToMain();
					return true;
				}

			}

			return false;
		}
	};

	/**
	 * If the back target is this fragment, it dismisses any popup and redraws the menu in place.
	 * Otherwise it clears the flag and opens the target activity without redrawing. Null arguments
	 * or a bad back value throw, and the exception is swallowed.
	 */
	private void returnToMain()
	{

		JSONObject jo = getArgs();

		try
		{
			Class<?> targetClass = (Class<?>) jo.get(AppConstants.backKey);
			if (targetClass.equals(ShopFragment.class))
			{
				if (popupWindow != null)
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				setVisible(false);
				refreshView();

				return;
			}

			setVisible(false);
			AppManager.getUtils().openActivity(AppManager.getAppContext(), targetClass);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * The cast requires MainActivity as host. Each attach adds the listener again.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (keyListener != null)
		{
			if (getActivity() == null)
			{
				return;
			}
			((MainActivity) getActivity()).addBackKeyListener(keyListener);
		}

	}

	/**
	 * Every handled tile logs an analytics event and opens its screen. The invite and bills tiles
	 * need a stored member id first, and bills also needs a network connection. The games tile has
	 * no case and falls to default.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_imgSetting:
				// Code 103 goes to the main handler, not this fragment's handler.
				MessageSender.send(AppManager.getMainHandler(), 103, null);
				break;
			case R.id.title_imgEvent:
				AppManager.trackEvent("Analytics", "notification", "Analytics");

				AppManager.getUtils().openActivity(AppManager.getAppContext(), NotificationActivity.class);

				break;
			case R.id.store_linearPoint:
				AppManager.trackEvent("Analytics", "pointsHistory", "Analytics");
				AppManager.getUtils().openActivity(AppManager.getAppContext(), MyPointsActivity.class);
				break;
			case R.id.store_linearData:
				AppManager.trackEvent("Analytics", "datavolume", "Analytics");
				AppManager.getUtils().openActivity(AppManager.getAppContext(), DataVolumeActivity.class);
				break;
			case R.id.store_one:
				AppManager.trackEvent("Analytics", "inviteFriends", "Analytics");
				if (AppManager.getPreferences().getString(CommitMessage.M_MID) == null)
				{
					Toast.makeText(AppManager.getAppContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
					return;
				}

				AppManager.getUtils().openActivity(AppManager.getAppContext(), InviteActivity.class);

				break;
			case R.id.store_two:
				AppManager.trackEvent("Analytics", "promo", "Analytics");
				AppManager.getUtils().openActivity(AppManager.getAppContext(), AllMessageActivity.class);

				break;
			case R.id.store_three:

				AppManager.trackEvent("Analytics", "localoffers", "Analytics");

				AppManager.getUtils().openActivity(AppManager.getAppContext(), LocalOffersActivity.class);

				break;
			case R.id.store_four:
				AppManager.trackEvent("Analytics", "Earn", "Analytics");

				AppManager.getUtils().openActivity(AppManager.getAppContext(), EarnRewardsActivity.class);

				break;
			case R.id.store_five:
				AppManager.trackEvent("Analytics", "shop", "Analytics");
				if (AppManager.getPreferences().getString(CommitMessage.M_MID) == null)
				{
					Toast.makeText(AppManager.getAppContext(), R.string.login_pre, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!AppManager.getCommonUtils().isNetworkAvailable(AppManager.getAppContext()))
				{
					Toast.makeText(AppManager.getAppContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
					return;
				}

				// The quick-login reply goes to the main handler with codes 24 and 45.
				// BillsActivity starts right away, without waiting for that reply.
				AppManager.getUserManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
				//开始加载
				Intent it2 = new Intent();
				it2.putExtra("shop", "shop");
				it2.setClass(getActivity(), BillsActivity.class);
				startActivity(it2);

				break;
			case R.id.store_six:
				AppManager.trackEvent("Analytics", "Topup", "Analytics");
				// Uses the current activity as the context, where the other tiles use the
				// application context.
				AppManager.getUtils().openActivity(AppManager.getCurrentActivity(), TopupPointsActivity.class);
				break;
			default:
				break;
		}

	}

	private String completeStatus = "Complete Status";

	/**
	 * Applies only when titleView exists, which happens after initWebView has run; without it the
	 * gold value is not saved either. A reply value of "50" gives the title as store label, two
	 * spaces, gold label, a colon and "50".
	 */
	public void updateGoldText(Object object)
	{
		try
		{
			JSONObject resultObject;

			resultObject = new JSONObject((String) object);
			String success = resultObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				String goldString = resultObject.getString(CommitMessage.M_RETOBJ);

				if (titleView != null)
				{
					String storeString = AppManager.getAppContext().getString(R.string.mine_store);
					String goldsString = AppManager.getAppContext().getString(R.string.mine_Gold);
					AppManager.getPreferences().putString(CommitMessage.M_GOLDS, goldString);

					// A reply equal to the gold label itself is shown as "0", but the unchanged
					// value is what gets stored.
					goldString = goldString.equals(goldsString) ? "0" : goldString;

					goldString = goldString + "";
					String totalGoldString = storeString + "  " + goldsString + ":" + goldString;
					titleView.setText(totalGoldString);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Requests the card park only while no all-message data is stored and a user id exists, so
	 * after the first success it is skipped.
	 */
	public void requestWifiMessages()
	{
		String mid = AppManager.getUserManager().getUserId();
		String allCardsJsonString = AppManager.getPreferences().getString(CommitMessage.M_WIFI_ID_ALL_MESSAGE);
		if (allCardsJsonString != null || mid == null)
		{
			return;
		}

		AppManager.getApi().getCardPark(handler, mid, 30, CommitMessage.M_WIFI_ID);


	}

	/**
	 * Stores the M_RETOBJ string as it is, under the shop menu key.
	 */
	public void saveSetting(Object object)
	{
		String settingJson = (String) object;
		try
		{
			JSONObject result = new JSONObject(settingJson);

			String success = result.getString(CommitMessage.M_SUCCESS);

			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				AppManager.getPreferences().putString(AppConstants.shopMenuKey, result.getString(CommitMessage.M_RETOBJ));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Treats error 7009 like success and stores the M_RETOBJ object as JSON text. Parse errors are
	 * swallowed without logging.
	 */
	public void handleWifiMessages(Object object)
	{
		JSONObject resultObject;
		try
		{
			resultObject = new JSONObject((String) object);
			String success = resultObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE) || success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7009))
			{
				JSONObject retObject = resultObject.getJSONObject(CommitMessage.M_RETOBJ);
				AppManager.getPreferences().putString(CommitMessage.M_WIFI_ID_ALL_MESSAGE, retObject.toString());

				NoticeDialog nd = new NoticeDialog(AppManager.getAppContext());

			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Does not redraw; callers such as reloadPage follow with refreshView.
	 */
	public void resetWebView()
	{
		if (webView != null)
		{
			webView.loadUrl("about:blank");
		}

		setVisible(false);

	}

	/**
	 * A tap on the Mine tab while it is already shown: leaves the in-tab web page for the store
	 * menu.
	 */
	public void reloadPage()
	{
		resetWebView();
		refreshView();
	}

	/**
	 * With more than one account, the user picks one in a choice dialog that reports back to this
	 * handler. With one or none, the session is replaced directly as a Facebook login. Only
	 * JSONException is caught, so a non-String obj throws ClassCastException to the caller.
	 */
	public void handleAccountList(Object object)
	{
		try
		{
			JSONObject loginObject = new JSONObject((String) object);
			String success = loginObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				{
					JSONArray accounts = loginObject.getJSONArray(CommitMessage.M_RETOBJ);

					// Example: two accounts open the dialog, one account logs in directly.
					if (accounts != null && accounts.length() > 1)
					{
						List<DeviceAccount> accountList = new ArrayList<DeviceAccount>();//device lists
						for (int i = 0; i < accounts.length(); i++)
						{
							JSONObject userInfo = accounts.getJSONObject(i);
							DeviceAccount deviceAccount = new DeviceAccount();
							deviceAccount.deviceId = userInfo.getString(CommitMessage.M_DEVICEID);
							deviceAccount.phoneModel = userInfo.getString(CommitMessage.M_PHONEMODEL);
							deviceAccount.golds = userInfo.getString(CommitMessage.M_GOLDS);
							deviceAccount.mid = userInfo.getString(CommitMessage.M_MID);
							deviceAccount.fbUserId = userInfo.getString(CommitMessage.M_FBUSERID);

							accountList.add(deviceAccount);
						}

						deviceListDialog = new DeviceChoiceDialog(AppManager.getAppContext(), accountList, handler, R.style.ActionSheetDialogStyle);
						deviceListDialog.show();
					}
					else
					{
						AppManager.getUserManager().clearUserData();
						AppManager.getUserManager().handleLoginResponse(object, CommitMessage.FACEBOOKLOGIN);
						AppManager.getUserManager().syncWifiId(AppManager.getMainHandler());
						AppManager.getUserManager().setFacebookLogin();


					}
				}

			}
			else if (success.equals(CommitMessage.M_SUCCESSCODE_ERROR_1009))
			{
			}
			else if (success.equals(CommitMessage.M_SUCCESSCODE_ERROR_1013))
			{
				AppManager.getUserManager().logoutFacebook();
				AppManager.getUserManager().clearUserData();
				AppManager.getUserManager().handleLoginResponse(object, CommitMessage.QUICKLOGIN);
				// Retries quick login with the reply going to the main handler.
				AppManager.getUserManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
			}

			Logger.log("update =" + object);
		}
		catch (JSONException e)
		{
			AppManager.getLoadingDialog().dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Account handling matches handleAccountList. The error paths differ: 1009 and any other code
	 * dismiss the shared loading dialog, 1009 also shows the already-bound toast, and a parse
	 * error shows the bind-failure toast.
	 */
	public void handleFacebookBind(Object object)
	{
		try
		{
			JSONObject loginObject = new JSONObject((String) object);
			String success = loginObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				{
					JSONArray accounts = loginObject.getJSONArray(CommitMessage.M_RETOBJ);

					if (accounts != null && accounts.length() > 1)
					{
						List<DeviceAccount> accountList = new ArrayList<DeviceAccount>();//device lists
						for (int i = 0; i < accounts.length(); i++)
						{
							JSONObject userInfo = accounts.getJSONObject(i);
							DeviceAccount deviceAccount = new DeviceAccount();
							deviceAccount.deviceId = userInfo.getString(CommitMessage.M_DEVICEID);
							deviceAccount.phoneModel = userInfo.getString(CommitMessage.M_PHONEMODEL);
							deviceAccount.golds = userInfo.getString(CommitMessage.M_GOLDS);
							deviceAccount.mid = userInfo.getString(CommitMessage.M_MID);
							deviceAccount.fbUserId = userInfo.getString(CommitMessage.M_FBUSERID);

							accountList.add(deviceAccount);
						}

						deviceListDialog = new DeviceChoiceDialog(AppManager.getAppContext(), accountList, handler, R.style.ActionSheetDialogStyle);
						deviceListDialog.show();
					}
					else
					{
						AppManager.getUserManager().clearUserData();
						AppManager.getUserManager().handleLoginResponse(object, CommitMessage.FACEBOOKLOGIN);
						AppManager.getUserManager().syncWifiId(AppManager.getMainHandler());
						AppManager.getUserManager().setFacebookLogin();


					}
				}

			}
			else if (success.equals(CommitMessage.M_SUCCESSCODE_ERROR_1009))
			{
				AppManager.getLoadingDialog().dismiss();
				Toast.makeText(AppManager.getAppContext(), R.string.binded_anther_facebook, Toast.LENGTH_SHORT).show();
			}
			else
			{
				AppManager.getLoadingDialog().dismiss();


			}

			Logger.log("update =" + object);
		}
		catch (JSONException e)
		{
			AppManager.getLoadingDialog().dismiss();
			Toast.makeText(AppManager.getAppContext(), R.string.bind_facebook_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Uses toString rather than a cast, so any reply object works. A changed version triggers a
	 * question-content request that returns on this handler. A non-success reply clears the
	 * question state.
	 */
	public void handleQuestionVersion(Object obj)
	{
		if (obj == null)
		{
			return;

		}

		JSONObject versionObject;
		try
		{
			versionObject = new JSONObject(obj.toString());
			String success = versionObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				String version = versionObject.getString(CommitMessage.M_RETOBJ);
				boolean needsUpdate = needsUpdate(version, AppManager.getPreferences().getString(QuestionActivity.questionVersionKey));
				if (needsUpdate)
				{
					AppManager.getApi().getQuestionContext(handler, AppManager.getUtils().getLanguage());
				}
			}
			else
			{
				AppManager.getUserManager().clearQuestionState();
			}


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored session with the quick-login reply. A non-success reply shows a toast
	 * and changes nothing.
	 */
	public void handleQuickLogin(Object obj)
	{
		if (obj == null)
		{
			return;
		}
		try
		{
			JSONObject resultObject = new JSONObject((String) obj);
			String success = resultObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				AppManager.getUserManager().clearUserData();
				AppManager.getUserManager().handleLoginResponse(obj, CommitMessage.QUICKLOGIN);
				AppManager.getUserManager().syncWifiId(AppManager.getMainHandler());
				AppManager.getUserManager().setFacebookLogin();
			}
			else
			{
				Toast.makeText(AppManager.getAppContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * M_RETOBJ holds the content as JSON text. The saved version lets the next needsUpdate call
	 * skip an unchanged set, and the whole raw reply is stored, not just M_RETOBJ.
	 */
	public void handleQuestionContext(Object obj)
	{
		if (obj == null)
		{
			return;
		}
		try
		{
			JSONObject resultObject = new JSONObject(obj.toString());
			String success = resultObject.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				JSONObject centextObject = new JSONObject(resultObject.getString(CommitMessage.M_RETOBJ));
				String version = centextObject.getString(QuestionActivity.versionKey);
				AppManager.getPreferences().putString(QuestionActivity.questionVersionKey, version);
				AppManager.getPreferences().putString(QuestionActivity.questionsKey, obj.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * M_MESSAGE is read before the success check, so a reply without it throws, and the silent
	 * catch shows nothing. "time" values are formatted as durations. "Volume" uses the time
	 * strings with the raw value.
	 */
	public void handleCdKeyResult(Object obj)
	{
		try
		{
			JSONObject resultObject = new JSONObject((String) obj);
			String success = resultObject.getString(CommitMessage.M_SUCCESS);
			String message = resultObject.getString(CommitMessage.M_MESSAGE);
			if (success.equals(CommitMessage.M_SUCCESSCODE))
			{
				JSONObject dataObject = resultObject.getJSONObject(CommitMessage.M_RETOBJ);
				String type = dataObject.getString(CommitMessage.M_TYPE);
				String value = dataObject.getString(CommitMessage.M_VALUE);

				if (type.equals("time"))
				{
					String preString = getResources().getString(R.string.congratulation_time_pre);
					String endString = getResources().getString(R.string.congratulation_time_end);
					value = AppManager.getUtils().formatDuration(value, false);
					messageDialog.showResult(preString + " " + value + " " + endString);

				}
				else if (type.equals("point"))
				{
					String preString = getResources().getString(R.string.congratulation_point_pre);
					String endString = getResources().getString(R.string.congratulation_point_end);
					messageDialog.showResult(preString + " " + value + " " + endString);
				}
				else if (type.equals("Volume"))
				{
					String preString = getResources().getString(R.string.congratulation_time_pre);
					String endString = getResources().getString(R.string.congratulation_time_end);
					messageDialog.showResult(preString + " " + value + " " + endString);
				}
				else
				{
					messageDialog.showResult("Success");
				}
			}
			else if (success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7005) ||
					success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7010) || success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7011))
			{
				// Errors 7005, 7010 and 7011 show the same message both in the dialog and as a
				// toast.
				messageDialog.showError(R.string.input_correct_cd_key);
				Toast.makeText(AppManager.getAppContext(), R.string.input_correct_cd_key, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(AppManager.getAppContext(), message, Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Replaces the static root view each time the view is created.
		rootView = inflater.inflate(R.layout.mine_fragment_layout_nine, container, false);

		slideShow = (SlideShowViewUrl) rootView.findViewById(R.id.store_slideshowView);
		// Lets other code send messages to this fragment through AppManager.
		AppManager.setShopHandler(handler);

		localCache = CacheStore.getInstance(getActivity());


		// offline: show cached banners, online: request fresh ones
		if (!AppManager.getCommonUtils().isNetworkAvailable(getActivity()))
		{
			Logger.log("storeFragment--" + "无网络");
			JSONArray eventsArray = localCache.getJsonArray("event_json_array");
			if (eventsArray == null || eventsArray.length() == 0)
			{

			}
			else
			{
				showBanners(eventsArray);
			}

		}
		else
		{
			Logger.log("storeFragment--" + "有网络");
			AppManager.getEventApi().requestEvents(AppManager.getUtils().getLanguage(), handler, 33);

		}

		slideShow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		return rootView;

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Each resume re-picks menu or web page, and in menu mode it refreshes points, data and
		// the badge.
		refreshView();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreateView; the null check in handler code 24 covers replies that
		// arrive before the views exist.
		if (AppManager.getUserManager().isLoggedIn() && isVisibleToUser)
		{
			fetchQuestions();

			// Unlike the bills tile, this sends both replies to this fragment: 24 refreshes the
			// points and data text, and 45 goes to handleAccountList.
			AppManager.getUserManager().quickLoginWithCode(handler, 24, 45);
		}
		Logger.log("onlineFragment setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
	}



}
