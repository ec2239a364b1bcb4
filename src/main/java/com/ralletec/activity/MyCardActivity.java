/*
 * Lists the user's cards, merging the server's card list with one wifi.id card cached in
 * preferences. onCreate sends requests through loadCards, then initViews sets up the list. Replies
 * come back on handler, whose what code picks handleWifiIdResponse, handleCardList or
 * handleDeleteResult. The first two end in addCachedCard and refreshCardList, and a successful
 * delete reloads through loadCards. cards is the one list shared by these handlers, the adapter
 * and the click listener.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.adapter.MyCardAdapter;
import com.ralletec.config.AccountInfo;
import com.ralletec.progressDialog.NoticeDialog;
import com.ralletec.progressDialog.WifiIdDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCardActivity extends Activity implements OnClickListener {

	private ImageView backImage;
	private TextView titleText;
	private TextView settingText;
	private ListView listView;
	private RelativeLayout emptyLayout;
	MyCardAdapter adapter;

	/**
	 * JSON keys read from each card in the server's card list.
	 */
	public static String KEY_CARD_PWD = "CARD_PWD";
	public static String KEY_PACK_ITEM_ID = "PACK_ITEM_ID";
	public static String KEY_CARD_SN = "CARD_SN";
	public static String KEY_CREATE_TIME = "CREATE_TIME";
	public static String KEY_PRODUCT_NAME = "PRODUCT_NAME";
	public static String KEY_SMALL_PICTURE = "SMALL_PICTURE";
	/**
	 * Shown as the product text of the cached wifi.id card.
	 */
	public static String validityText = "@wifi.id 12 hours";

	private ArrayList<AccountInfo> cards = new ArrayList<AccountInfo>();

	/**
	 * The same handler goes to MyCardAdapter and to the request calls, so their replies arrive
	 * here under what codes 18, 30 and 32.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 18:
				handleWifiIdResponse(msg.obj);
				break;
			case 30:
				handleCardList(msg.obj);
				break;
			case 32:
				handleDeleteResult(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.titleRight_imgBack);
		settingText = (TextView) findViewById(R.id.titleRight_txtSetting);
		settingText.setOnClickListener(this);
		settingText.setVisibility(View.VISIBLE);
		settingText.setText(R.string.illustration);
		backImage.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.titleRight_txtTitle);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.mine_card_title);
		listView = (ListView) findViewById(R.id.myCard_listView);
		emptyLayout = (RelativeLayout) findViewById(R.id.data_list);
		adapter = new MyCardAdapter(this, cards, handler);
		listView.setAdapter(adapter);

		// Tapping a row opens WifiIdDialog only when the row's serial number equals CARD_SN in the
		// cached wifi.id data; other rows do nothing, and parse errors are ignored.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					AccountInfo infos = cards.get(position);
					String wifi_id = AppManager.getPreferences().getString(
							CommitMessage.M_WIFI_ID_ALL_MESSAGE);
					if (wifi_id != null) {
						JSONObject jsonObject = new JSONObject(wifi_id);
						if (jsonObject.getString(CommitMessage.M_CARD_SN).equals(
								infos.getPhone())) {
							new WifiIdDialog(MyCardActivity.this,
									R.style.WifiIdEvent).show();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Asks for the card list on every call; the wifi.id card pack is requested, with reply code
	 * 18, only while no wifi.id data is cached in preferences.
	 */
	private void loadCards() {
		AppManager.getRequestService().getCard(handler);
		String wifi_id = AppManager.getPreferences().getString(
				CommitMessage.M_WIFI_ID_ALL_MESSAGE);
		if (wifi_id == null) {
			AppManager.getRequestService().getCardPark(handler, AppManager.getUserSession().getSessionId(),
					18,
					CommitMessage.M_WIFI_ID);
		}
	}

	/**
	 * Gives the adapter the current cards and shows the empty layout instead of the list when
	 * there are no rows.
	 */
	public void refreshCardList() {
		adapter.setCards(cards);
		adapter.notifyDataSetChanged();
		if (cards != null && cards.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Both M_SUCCESSCODE and M_SUCCESSCODE_ERROR_7009 count as success: retObj is cached as a
	 * string in preferences, a notice is shown and the card is merged into the list. Any other
	 * code or a parse error changes nothing.
	 */
	public void handleWifiIdResponse(Object object) {
		try {
			JSONObject json = new JSONObject((String) object);
			String success = json.getString(CommitMessage.M_SUCCESS);
			if (success.equals(CommitMessage.M_SUCCESSCODE)
					|| success.equals(CommitMessage.M_SUCCESSCODE_ERROR_7009)) {
				JSONObject retJson = json.getJSONObject(CommitMessage.M_RETOBJ);
				AppManager
						.getPreferences()
						.putString(CommitMessage.M_WIFI_ID_ALL_MESSAGE,
								retJson.toString());
				new NoticeDialog(this).show();
				addCachedCard();
				refreshCardList();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a card from the cached wifi.id JSON unless nothing is cached or the M_DELETE_WIFIID
	 * flag is true. It reuses AccountInfo fields: userId holds the card password, phone the serial
	 * number and nickname the sent time.
	 */
	public void addCachedCard() {
		try {
			Boolean bb = AppManager.getPreferences().getBoolean(CommitMessage.M_DELETE_WIFIID,
					false);
			String wifi_id = AppManager.getPreferences().getString(
					CommitMessage.M_WIFI_ID_ALL_MESSAGE);
			if (!(wifi_id == null || bb)) {
				JSONObject jsonObject = new JSONObject(wifi_id);
				AccountInfo infos = new AccountInfo();
				infos.setUserId(jsonObject.getString(CommitMessage.M_CARDPWD));
				infos.setPhone(jsonObject.getString(CommitMessage.M_CARD_SN));
				infos.setNickname(jsonObject.getString(CommitMessage.M_SENTTIME));
				infos.setEmail(validityText);
				if (cards != null) {
					if (cards.size() == 0) {
						cards.add(infos);
					} else {
						// append only if no listed card has the same serial number
						for (int j = 0; j < cards.size()
								&& !cards.get(j).getPhone().equals(infos.getPhone()); j++) {
							// Trace: with cards [A, B] and cached C, j=0 and j=1 both differ, so C
							// is added at j=1, the last index; the loop then checks j=2, finds C
							// matching itself and stops. With cached B it stops at j=1 before
							// adding.
							if (j == cards.size() - 1)
								cards.add(infos);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a success code clears and rebuilds cards; a failure code keeps the old list, and a
	 * parse error partway through keeps the cards read so far. In each case the cached card is
	 * then merged and the view refreshed; a null message does nothing.
	 */
	public void handleCardList(Object object) {
		if (object != null) {
			try {
				JSONObject retObj = new JSONObject(object.toString());
				if (retObj.getString(CommitMessage.M_SUCCESS)
						.equals(CommitMessage.M_SUCCESSCODE)) {
					cards.clear();
					JSONArray jsonArray = retObj
							.getJSONArray(CommitMessage.M_RETOBJ);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						AccountInfo infos = new AccountInfo();
						// AccountInfo fields are reused for card data: userId holds CARD_PWD,
						// token PACK_ITEM_ID, phone CARD_SN, nickname CREATE_TIME, email
						// PRODUCT_NAME and avatarUrl SMALL_PICTURE.
						infos.setUserId(jsonObject.get(KEY_CARD_PWD).toString());
						infos.setToken(jsonObject.getString(KEY_PACK_ITEM_ID));
						infos.setPhone(jsonObject.getString(KEY_CARD_SN));
						infos.setNickname(jsonObject.getString(KEY_CREATE_TIME));
						infos.setEmail(jsonObject.getString(KEY_PRODUCT_NAME));
						infos.setAvatarUrl(jsonObject
								.getString(KEY_SMALL_PICTURE));
						cards.add(infos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			addCachedCard();
			refreshCardList();
		}
	}

	/**
	 * On success the cards are requested again through loadCards rather than removed locally;
	 * failure codes and parse errors show the failure toast.
	 */
	public void handleDeleteResult(Object object) {
		if (object != null) {
			try {
				JSONObject retObj = new JSONObject(object.toString());
				if (retObj.getString(CommitMessage.M_SUCCESS)
						.equals(CommitMessage.M_SUCCESSCODE)) {
					Toast.makeText(this, R.string.mycard_delete_success,
							Toast.LENGTH_SHORT).show();
					loadCards();
				} else {
					Toast.makeText(this, R.string.mycard_delete_fail,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.mycard_delete_fail,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRight_imgBack:
			this.finish();
			break;
		case R.id.titleRight_txtSetting:
			new WifiIdDialog(MyCardActivity.this, R.style.WifiIdEvent).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);
		// loadCards runs before initViews creates adapter, so its replies must be handled after
		// initViews, because refreshCardList uses adapter.
		loadCards();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityTracker().setCurrentActivity(this);
	}

}
