/*
 * Shows a list of events read from a disk cache and refreshed from the server, and opens the
 * gift-code and inviter dialogs. onCreate must set dataCache before initViews, because initViews
 * loads the cached events into the shared messages array that EventAdapter reads. fetchMessages
 * then downloads the list, and saveMessages marks each entry new, caches it, runs it back through
 * the event helper and refreshes the adapter. Tapping a row or its details button builds the event
 * URL, marks the event opened, finishes this screen and posts code 202 to the main handler. Dialog
 * results return through handler as 71 for an invite and 49 for a redeem.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralletec.cache.CacheStore;
import com.ralletec.progressDialog.CdKeyDialog;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.InviteDialog;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMessageActivity extends Activity implements View.OnClickListener{
    CacheStore dataCache;
	private ImageView backImage;
	private TextView midTitle;
	private TextView settingText;
	private EventAdapter adapter;
	private JSONArray messages = new JSONArray();
	private ListView listView;
	private LinearLayout messageLayout;
	private RelativeLayout allMessageRelative;
	private RelativeLayout giftCodeLayout;
    private RelativeLayout invitedFriendLayout;
	public BitmapUtils bitmapUtils;
    private InviteDialog inviteHelper;
	private CdKeyDialog progressDialog;

	/**
	 * Receives results from the CdKeyDialog and InviteDialog created in onClick, which are given
	 * this handler; msg.obj is expected to be the raw JSON response string, and other codes are
	 * ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
				case 71:
					handleInviteResult(msg.obj);
					break;
				case 49:
					handleRedeemResult(msg.obj);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Fully transparent first layer of the fade, so a freshly downloaded image fades in from
	 * nothing rather than from the loading placeholder.
	 */
	ColorDrawable emptyDrawable = new ColorDrawable(0);

	/**
	 * Only used for images not yet in the disk cache, so the fade-in runs just on first download
	 * and cached images appear at once.
	 */
	public class NewsBitmapLoadCallback extends DefaultBitmapLoadCallBack {
		private final EventItemHolder holder;

		public NewsBitmapLoadCallback(EventItemHolder holder) {
			this.holder = holder;
			Logger.log("news CustomBitmapLoadCallBack =");
		}

		@Override
		public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
			showLoadingProgress((ImageView) container, uri, config, total, current);
		}

		@Override
		public void onLoadCompleted(View container, String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
			showLoadedImage((ImageView) container, uri, bitmap, config, from);
		}

		public void showLoadedImage(ImageView image, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			Logger.log("news onLoadCompleted =" + uri);
			fadeInBitmap(image, bitmap);
		}

		public void showLoadingProgress(ImageView image, String uri, BitmapDisplayConfig config, long total, long current) {
			Logger.log("news onLoading =" + uri + ",current = " + current);
		}
	}

	/**
	 * Cross-fades from emptyDrawable to the bitmap over 500 ms; the TransitionDrawable replaces
	 * whatever the ImageView showed before.
	 */
	private void fadeInBitmap(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
				emptyDrawable,
				new BitmapDrawable(imageView.getResources(), bitmap)
		});
		imageView.setImageDrawable(td);
		td.startTransition(500);
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.title_imgBack);
		backImage.setOnClickListener(this);
        // The back arrow is hidden, so the title setting text, which finishes the activity in
        // onClick, is the on-screen way out.
        backImage.setVisibility(View.GONE);
		messageLayout = (LinearLayout) findViewById(R.id.allMessage_linearMessage);
		allMessageRelative = (RelativeLayout) findViewById(R.id.allMessage_relative);
		giftCodeLayout = (RelativeLayout) findViewById(R.id.gift_code);
        invitedFriendLayout = (RelativeLayout) findViewById(R.id.invited_friend);
		settingText = (TextView) findViewById(R.id.title_txtSetting);
		settingText.setOnClickListener(this);
			giftCodeLayout.setOnClickListener(this);
            invitedFriendLayout.setOnClickListener(this);
			messageLayout.setOnClickListener(this);
		midTitle = (TextView) findViewById(R.id.title_txtMidTitle);

		// Runs before the adapter is attached so the first getCount already sees cached events; it
		// needs dataCache, which onCreate sets before calling initViews.
		loadCachedMessages();
		listView = (ListView) findViewById(R.id.allMessage_listView);
		adapter = new EventAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj;
				try {
					// The row position indexes messages directly, matching getItemId; a bad index
					// or missing eventUrl or eventName is caught and only logged.
					obj = messages.getJSONObject(position);
					String url = buildEventUrl(obj);
					openEventPage(url, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadMessages(JSONArray arr) {
		// Replaces the whole shared array with the helper's result; the list only redraws once the
		// adapter is notified, as saveMessages does right after.
		messages = AppManager.getEventHelper().mergeEventStates(arr);
	}

	private void loadCachedMessages() {

		try {
			// If the cache entry is missing or reading it throws, messages keeps its previous
			// contents.
			JSONArray cachedEvent = dataCache.getJsonArray(AppConstants.allEventKey);
			messages = AppManager.getEventHelper().mergeEventStates(cachedEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String buildImageUrl(String string) {
		// Plain concatenation, so eventImage must be a path relative to serverBaseUrl.
		return ServerUrls.serverBaseUrl + string;
	}

	/**
	 * Appends the user id and session id only when a user id exists, choosing "?" or "&" by
	 * whether the URL already has a query: page becomes page?MID=u&sessionId=s, and page?x=1
	 * becomes page?x=1&MID=u&sessionId=s. If eventUrl is missing, it returns an empty string.
	 */
	public String buildEventUrl(JSONObject news) {
		String url = "";
		try {
			url = news.getString("eventUrl");
			if (AppManager.getLoginManager().getUserId() != null) {
				if (url.contains("?")) {
					url = url + "&MID=" + AppManager.getLoginManager().getUserId() + "&sessionId="
							+ AppManager.getLoginManager().getSessionId();
				} else {
					url = url + "?MID=" + AppManager.getLoginManager().getUserId() + "&sessionId="
							+ AppManager.getLoginManager().getSessionId();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * The fields carry ViewInject bindings, but getView also assigns each one by findViewById
	 * before calling ViewUtils.inject.
	 */
	private class EventItemHolder {
		@ViewInject(R.id.event_layout)
        private LinearLayout eventLayout;
		@ViewInject(R.id.image)
		private ImageView image;
		@ViewInject(R.id.title)
		private TextView titleText;
		@ViewInject(R.id.time)
		private TextView timeText;
		@ViewInject(R.id.state)
		private TextView stateText;
		@ViewInject(R.id.details)
		private Button detailsButton;
	}

	private class EventAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Replaces a null messages with an empty array, so the list shows zero rows instead of
			// throwing.
			if (messages == null) {
				messages = new JSONArray();
			}
			return messages.length();
		}

		@Override
		public Object getItem(int i) {
			if (messages == null) {
				messages = new JSONArray();
			}
			// For an index the array cannot return, the caught exception leaves the result as
			// Integer 0 rather than an event.
			Object obj = 0;
			try {
				obj = messages.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Every row is inflated fresh and the recycled view argument is ignored, so gray
			// colors and finished styling set for one event never carry over to another row.
			final EventItemHolder holder = new EventItemHolder();
			View listItem = getLayoutInflater().inflate(R.layout.list_item_event_new, null);
            holder.eventLayout = (LinearLayout) listItem.findViewById(R.id.event_layout);
			holder.image = (ImageView) listItem.findViewById(R.id.image);
			holder.stateText = (TextView) listItem.findViewById(R.id.state);
			holder.titleText = (TextView) listItem.findViewById(R.id.title);
			holder.timeText = (TextView) listItem.findViewById(R.id.time);
			holder.detailsButton = (Button) listItem.findViewById(R.id.details);
			ViewUtils.inject(holder, listItem);

			try {
				final JSONObject event = (JSONObject) messages.get(i);
				if (event != null) {
					String image = event.getString("eventImage");
					String url = buildImageUrl(image);

					// An image already on disk is shown with the default behavior; otherwise
					// NewsBitmapLoadCallback takes over display so the download fades in.
					File file = bitmapUtils.getBitmapFileFromDiskCache(url);
					if (file != null && file.exists()) {
						Logger.log("news cache ");
						bitmapUtils.display(holder.image, url);
					} else {
						Logger.log("news imageurl " + url);
						bitmapUtils.display(holder.image, url, new NewsBitmapLoadCallback(holder));
					}

					// A missing time, name or state field throws into the catch below, which
					// leaves the rest of that row at its layout defaults.
					Long beginTime = event.getLong("beginTime");
					String beginTimeStr = AppManager.getCommonUtils().formatDay(beginTime);
					Long endTime = event.getLong("endTime");
					String endTimeStr = AppManager.getCommonUtils().formatDay(endTime);
					holder.timeText.setText(beginTimeStr + "-" + endTimeStr);
					String eventName = event.getString("eventName");
					holder.titleText.setText(eventName);

					holder.detailsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String detailUrl = buildEventUrl(event);
							openEventPage(detailUrl, event);
						}
					});
					// Opened events get a gray title. Finished events also get the finished label,
					// its background, a gray details button and padding of 8 dp left and 28 dp
					// right, each converted to pixels. Any other state keeps the layout defaults.
					int eventState = event.getInt("eventState");
					if (eventState == AppConstants.eventStateOpened) {
						ColorStateList grayColor = AllMessageActivity.this.getBaseContext().getResources().getColorStateList(R.color.gray_200);
						holder.titleText.setTextColor(grayColor);
					} else if (eventState == AppConstants.eventStateFinished) {
						ColorStateList grayColor = AllMessageActivity.this.getBaseContext().getResources().getColorStateList(R.color.gray_200);
						holder.titleText.setTextColor(grayColor);

						holder.stateText.setText(R.string.event_Finished);
						holder.stateText.setBackgroundResource(R.drawable.icon_events_bg2);
						int verticalPadding =0;
						int leftDp =8;
						int rightDp = 28;
						int left = AppManager.getCommonUtils().dpToPx(AllMessageActivity.this ,leftDp);
						int right = AppManager.getCommonUtils().dpToPx(AllMessageActivity.this ,rightDp);
						holder.stateText.setPadding(left,verticalPadding,right,verticalPadding);

						holder.detailsButton.setTextColor(grayColor);
						holder.detailsButton.setBackgroundResource(R.drawable.selector_border_finished);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return listItem;
		}
	}

	// fetch messages from server
	public void fetchMessages() {
		// The event list URL depends on the current language.
		String url = AppManager.getUrlHelper().getEventListUrl(AppManager.getCommonUtils().getLanguage());
		HttpUtils http = new HttpUtils();
		// 1000 * 10 sets the HttpUtils cache expiry to 10,000 ms, so the same GET repeated inside
		// that window may be answered from the cache.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		Logger.log("xutils req = " + url);

		http.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Logger.log("xutils req= " + responseInfo.result);
						try {
							// The body must be a JSON object whose M_RETOBJ is an array; a parse
							// failure is only logged and the cached list stays on screen.
							JSONObject resp = new JSONObject(responseInfo.result);
							JSONArray list = resp.getJSONArray(CommitMessage.M_RETOBJ);
							saveMessages(list);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// A failed request is only logged, so the list keeps whatever came from
						// the cache.
						Logger.log("xutils  error = " + error + ",msg = " + msg);
					}
				});

	}

	/**
	 * Parses the CdKeyDialog response delivered with code 49, so progressDialog is the dialog
	 * opened by the last gift-code click. On success the message depends on type: "time" is
	 * formatted with formatDuration, "point" and "Volume" use the raw value, and "Volume" reuses
	 * the time strings. Codes 7005, 7010 and 7011 show the invalid-key error in the dialog and a
	 * toast; other codes toast the server message. A non-String obj or a missing field shows
	 * add_error.
	 */
	public void handleRedeemResult(Object obj) {
		try {
			JSONObject response = new JSONObject((String) obj);
			String success = response.getString(CommitMessage.M_SUCCESS);
			String message = response.getString(CommitMessage.M_MESSAGE);
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				JSONObject data = response.getJSONObject(CommitMessage.M_RETOBJ);
				String type = data.getString(CommitMessage.M_TYPE);
				String value = data.getString(CommitMessage.M_VALUE);
				if (type.equals("time")) {
					String start = getResources().getString(R.string.congratulation_time_pre);
					String end = getResources().getString(R.string.congratulation_time_end);
					String time = AppManager.getCommonUtils().formatDuration(value, false);
					progressDialog.showResult(start + " " + time + " " + end);
				} else if (type.equals("point")) {
					String start = getResources().getString(R.string.congratulation_point_pre);
					String end = getResources().getString(R.string.congratulation_point_end);
					progressDialog.showResult(start + " " + value + " " + end);
				} else if (type.equals("Volume")) {
					String start = getResources().getString(R.string.congratulation_time_pre);
					String end = getResources().getString(R.string.congratulation_time_end);
					progressDialog.showResult(start + " " + value + " " + end);
				} else {
					progressDialog.showResult("Success");
				}

			} else if (success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7005)
					|| success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7010)
					|| success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7011)) {
				progressDialog.showError(R.string.input_correct_cd_key);
				Toast.makeText(AppManager.getContext(), R.string.input_correct_cd_key, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(AppManager.getContext(), message, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(AppManager.getContext(), R.string.add_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The event is marked opened before anything else. If eventName is missing, the exception is
	 * swallowed before finish, so nothing happens and the screen stays open. Otherwise the
	 * activity finishes and the main handler receives code 202 with the URL, title and this class
	 * as the back target.
	 */
	public void openEventPage(String url, JSONObject obj) {
		try {
			JSONObject data = new JSONObject();
			data.put(AppConstants.urlKey, url);
			data.put(AppConstants.titleKey, obj.getString("eventName"));
			data.put(AppConstants.backKey, AllMessageActivity.class);
			AppManager.getEventHelper().setEventState(obj, AppConstants.eventStateOpened);
			finish();
			MessageSender.send(AppManager.getMainHandler(), 202, data);
		} catch (Exception e) {
		}
	}

	public void saveMessages(JSONArray list) {
		try {
			// A null or empty server list is ignored, so the cache and the on-screen list are left
			// as they were.
			if( list != null && list.length() != 0){
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					// Every downloaded entry is stamped as new before caching, so locally kept
					// states come only from what mergeEventStates returns in loadMessages.
					obj.put("eventState", AppConstants.eventStateNew);
				}
				// The list is cached under allEventKey with a lifetime value of 172800.
				dataCache.putJsonArray(AppConstants.allEventKey, list, 172800);
				loadMessages(list);
				// 刷新Adapter
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the InviteDialog response delivered with code 71. On success, the success code is
	 * stored under M_PROMOTE_PARENT, a toast appears and the dialog closes. Error 1020 toasts the
	 * server message, stores that code the same way and also closes the dialog. Any other code
	 * keeps the dialog open with invite_no_exist. M_MESSAGE is read only when the request failed,
	 * so a success response need not contain it.
	 */
	public void handleInviteResult(Object obj) {
		try {
			JSONObject response = new JSONObject((String) obj);
			String success = response.getString(CommitMessage.M_SUCCESS);
			//邀请码验证成功
			if (success.equals(CommitMessage.M_SUCCESSCODE)) {
				AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_PARENT, success);
				Toast.makeText(AllMessageActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
				inviteHelper.dismiss();
			} else {
				String message = response.getString(CommitMessage.M_MESSAGE);
				if (success.equals(CommitMessage.M_SUCCESSCODE_ERROR_1020)) {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_PARENT, success);
					inviteHelper.dismiss();
				} else {
					inviteHelper.setMessage(R.string.invite_no_exist);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.add_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both dialog entries check the network first and, without it, only toast. Each click
		// builds a new dialog bound to this activity's handler, and its reference is kept for the
		// later result handler.
		switch (v.getId()) {
			case R.id.gift_code:
                AppManager.trackEvent("Analytics", "questionnaire", "Analytics");
                if(!AppManager.getCommonUtils().isNetworkAvailable(AppManager.getContext())){
                    Toast.makeText(AppManager.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    break;
                }else {
                    progressDialog = new CdKeyDialog(this, handler);
                    progressDialog.show();
                }
				break;
			case R.id.invited_friend:
                AppManager.trackEvent("Analytics", "Friend_who_invited_me", "Analytics");
                if(!AppManager.getCommonUtils().isNetworkAvailable(AppManager.getContext())){
                    Toast.makeText(AppManager.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    break;
                }else {
                    inviteHelper = new InviteDialog(this, handler);
                    inviteHelper.show();
                }
				break;
			case R.id.title_txtSetting:
				finish();
				break;
			default:
				break;
		}
	}

	// onCreate of the class
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// dataCache must exist before initViews reads the cache. Images are loaded as RGB_565,
		// cached on disk and capped at the screen size scaled down by 3.
		super.onCreate(savedInstanceState);
		dataCache = CacheStore.getInstance(this);
		AppManager.getLoginManager().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
		setContentView(R.layout.activity_all_message);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_news_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_news_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));

		initViews();
		fetchMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cached events into messages on every resume and warns when there is no
		// network.
		AppManager.getCommonUtils().setCurrentActivity(this);
		loadCachedMessages();

		if (!AppManager.getCommonUtils().isNetworkAvailable(this))
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
	}

}
