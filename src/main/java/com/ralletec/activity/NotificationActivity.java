/*
 * Shows stored notices from the local notice table and opens an "event" notice's page in an
 * embedded web view. loadNotices reads the table into the notices list that NoticeAdapter renders.
 * A row click marks the notice read in the database, acts on its message type and signals three
 * other handlers. showingWebView decides whether the back arrow closes the screen or returns to
 * the list. Returning is done through onResume, which hides the web view, restores the title and
 * reloads the table.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.DatabaseHelper;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationActivity extends Activity implements View.OnClickListener{

	private TextView titleText;
	private ImageView backButton, settingButton;
	private ListView listView;
	private WebView webView;
	private ProgressBar progressBar;
	private LinearLayout webContainer;
	/**
	 * Shared by loadNotices, the click listener and NoticeAdapter; row positions index straight
	 * into it.
	 */
	private ArrayList<Notice> notices = new ArrayList<NotificationActivity.Notice>();
	boolean showingWebView = false;
	String pendingUrl;

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);

		settingButton = (ImageView)findViewById(R.id.title_imgSetting);
		settingButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.notice_theme);
		backButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.mListView);
		webContainer = (LinearLayout)findViewById(R.id.linearWebView);
		setupItemClick();

		// loadNotices runs here and again in onResume, so the table is read twice when the screen
		// first starts.
		loadNotices();

		setupWebView();
	}

	/**
	 * Loads the stored notices: unread ones first, newest first within each group.
	 */
	private void loadNotices() {
		Cursor cursor = AppManager.getDbManager().queryTable(DatabaseHelper.noticeEventTable);
		if (null == cursor) {
			return;
		}
		// A cursor with no rows leaves notices and the current adapter as they were; the cursor is
		// closed either way.
		if (cursor.getCount() != 0 && cursor.getCount() != -1 && cursor.moveToFirst()) {
			ArrayList<Notice> temp = new ArrayList<Notice>();
			temp.clear();
			notices.clear();
			do {
				Notice notice = new Notice();
				notice.noticeId = cursor.getInt(cursor.getColumnIndex(idKey));
				notice.message = cursor.getString(cursor.getColumnIndex(messageKey));
				notice.title = cursor.getString(cursor.getColumnIndex(titleKey));
				notice.subTitle = cursor.getString(cursor.getColumnIndex(subTitleKey));
				notice.status = cursor.getInt(cursor.getColumnIndex(statusKey));
				notice.date = cursor.getLong(cursor.getColumnIndex(dateKey));
				notice.url = cursor.getString(cursor.getColumnIndex(urlKey));
				// Status 1 marks a read notice; read notices are held apart and appended after the
				// unread ones. With rows A unread, B read, C unread and D read in cursor order,
				// the list becomes C, A, D, B.
				if (notice.status == 1) {
					temp.add(notice);
				} else {
					notices.add(notice);
				}
			} while (cursor.moveToNext());
			Collections.reverse(temp);
			Collections.reverse(notices);
			notices.addAll(temp);

			NoticeAdapter adapter = new NoticeAdapter();
			listView.setAdapter(adapter);
		}
		cursor.close();
	}

	private String idKey = "_id";
	private String titleKey = "title";
	private String subTitleKey = "subTitle";
	private String messageKey = "message";
	private String dateKey = "date";
	private String statusKey = "status";
	private String urlKey = "url";
	private String infoKey = "info";

	/**
	 * One row of the notice table; the adapter shows status 0 as unread and any other value as
	 * read.
	 */
	private class Notice {
		String title;
		String subTitle;
		String message;
		long date;
		int status;
		String url;
		int noticeId;
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mark as read
				AppManager.getDbManager()
						.updateStatus(DatabaseHelper.noticeEventTable, notices.get(position).noticeId,
								1);
				// Only the database row changes here; the in-memory notice keeps its old status
				// until loadNotices runs again.
				String message = notices.get(position).message;
				if (message.equals("event")) {
					String title = notices.get(position).title;
					String url = notices.get(position).url;
					// With a known user id, the member and session ids are appended, using "&" if
					// the URL already has a query and "?" otherwise: "page?a=1" becomes
					// "page?a=1&MID=<id>&sessionId=<sid>".
					if (AppManager.getUserInfo().getUserId() != null) {
						Logger.log("dealGcm url = " + url);
						if(url.contains("?")){
							url = url + "&MID=" + AppManager.getUserInfo().getUserId() + "&sessionId=" + AppManager.getUserInfo().getSessionId();
						}else{
							url = url + "?MID=" + AppManager.getUserInfo().getUserId() + "&sessionId=" + AppManager.getUserInfo().getSessionId();
						}
					}

					// The web view overlays the list inside this screen, and the flag makes the
					// back arrow return to the list instead of finishing.
					showingWebView = true;
					pendingUrl = url;
					webContainer.setVisibility(View.VISIBLE);
					webView.loadUrl(pendingUrl);
					titleText.setText(title);
				} else if (message.equals("wifi")) {
					// "wifi" and "personal" notices send codes 205 and 1 to the main handler and
					// close this screen; any other message type opens nothing.
					MessageSender.send(AppManager.getMainHandler(), 205, null);
					finish();
				} else if (message.equals("personal")) {
					MessageSender.send(AppManager.getMainHandler(), 1, null);
					finish();
				}
				// notify the other screens
				MessageSender.send(AppManager.getPushHandler(), 99, null);
				// The push, gift and member handlers get codes 99, 100 and 101 after every click,
				// whatever the notice type.
				MessageSender.send(AppManager.getGiftHandler(), 100, null);
				MessageSender.send(AppManager.getMemberHandler(), 101, null);
			}
		});
	}

	private void setupWebView() {
		webView = (WebView)findViewById(R.id.mWebview);
		progressBar = (ProgressBar)findViewById(R.id.bills_onprogress);
		webView.loadUrl(pendingUrl);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 percent and reappears with the current percentage for any
				// lower value, so a new page load brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					if(View.GONE == progressBar.getVisibility())
						progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						NotificationActivity.this).inflate(
						R.layout.list_item_notification, null);
			}
			ImageView status = (ImageView) convertView
					.findViewById(R.id.notification_imgStatus);
			TextView title = (TextView) convertView
					.findViewById(R.id.notification_txtTitle);
			TextView content = (TextView) convertView
					.findViewById(R.id.notification_txtContent);
			TextView date = (TextView) convertView
					.findViewById(R.id.notification_txtDate);
			Notice notice = notices.get(position);
			content.setText(notice.subTitle);
			title.setText(notice.title);
			date.setText(AppManager.getCommonUtils().formatDay(
					notice.date));
			if (notice.status == 0) {
				status.setImageResource(R.drawable.icon_notificaiton_unread);
			} else {
				status.setImageResource(R.drawable.icon_notificaiton_read);
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_imgEvent:
				// While a page is shown, back runs onResume, which hides the web view, restores
				// the title and reloads the list, now showing the clicked notice as read.
				if (showingWebView) {
					onResume();
				} else {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getCommonUtils().setCurrentActivity(this);
		// Each return to the foreground resets the screen to the list, dropping any open page.
		showingWebView = false;
		webContainer.setVisibility(View.GONE);
		titleText.setText(R.string.notice_theme);
		loadNotices();
	}
}
