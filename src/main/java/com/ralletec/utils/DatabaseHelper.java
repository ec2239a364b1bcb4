package com.ralletec.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

/**
 * The app's local database: Wi-Fi usage and online time waiting for upload, the networks the
 * server or the user shared, today's used networks and shop ads, the blacklist and the notices.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "wifishare.db";
	private static final int DB_VERSION = 1;

	public static final String serverListTable = "server_list";
	public static final String sharewifiInfoTable = "sharewifi_info";
	public static final String usedListTable = "used_list";
	public static final String connectedShopAdTable = "connected_shop_ad";
	public static final String wifiUsedTimeTable = "wifi_used_time";
	public static final String onlineTimeTable = "online_time";
	public static final String shopAdShowTimeTable = "shop_ad_show_time";
	public static final String noticeEventTable = "notice_event";
	public static final String blacklistTable = "blacklist";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + serverListTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT UNIQUE, password TEXT, mac TEXT, status INTEGER)");
		db.execSQL("CREATE TABLE " + sharewifiInfoTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT UNIQUE, password TEXT, mac TEXT)");
		db.execSQL("CREATE TABLE " + usedListTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT, date TEXT)");
		db.execSQL("CREATE TABLE " + connectedShopAdTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT, title TEXT, img_path TEXT, logo TEXT, bg_path TEXT, date TEXT,"
				+ " mad_id INTEGER, is_default INTEGER, extra1 TEXT, extra2 TEXT)");
		db.execSQL("CREATE TABLE " + wifiUsedTimeTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT, used_time TEXT, mac TEXT, dataTraffic TEXT, latitude TEXT,"
				+ " longitude TEXT, value TEXT)");
		db.execSQL("CREATE TABLE " + onlineTimeTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " starttime TEXT, endtime TEXT)");
		db.execSQL("CREATE TABLE " + shopAdShowTimeTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " mad_id INTEGER, count INTEGER, time TEXT, click_times INTEGER)");
		db.execSQL("CREATE TABLE " + noticeEventTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " title TEXT, subTitle TEXT, message TEXT, date INTEGER, status INTEGER,"
				+ " url TEXT, info TEXT)");
		db.execSQL("CREATE TABLE " + blacklistTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private Cursor select(String table, String selection, String... args) {
		return getReadableDatabase().query(table, null, selection, args, null, null, null);
	}

	/** Every row of the table, oldest first. */
	public Cursor queryTable(String table) {
		return select(table, null);
	}

	public Cursor queryRowBySsid(String table, String ssid) {
		return select(table, "ssid = ?", ssid);
	}

	/** Server networks with that SSID that were not added to the phone yet (status not 0). */
	public Cursor queryDisconnectedBySsid(String table, String ssid) {
		return select(table, "ssid = ? AND status <> 0", ssid);
	}

	/** Rows of that SSID when ssid is given, else rows of that date. */
	public Cursor queryByDateOrSsid(String table, String ssid, String date) {
		if (ssid != null) {
			return select(table, "ssid = ?", ssid);
		}
		return select(table, "date = ?", date);
	}

	public Cursor queryByMadId(String table, int adId) {
		return select(table, "mad_id = ?", String.valueOf(adId));
	}

	public Cursor queryByMadIdAndSsid(String table, int adId, String ssid) {
		return select(table, "mad_id = ? AND ssid = ?", String.valueOf(adId), ssid);
	}

	public void clearTable(String table) {
		getWritableDatabase().delete(table, null, null);
	}

	public void deleteBySsid(String table, String ssid) {
		getWritableDatabase().delete(table, "ssid = ?", new String[] { ssid });
	}

	/** A server network: the row of that SSID is replaced. Status -1 = saved, 0 = added to the phone. */
	public void saveServerItem(String ssid, String password, String mac, int status) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("password", password);
		values.put("mac", mac);
		values.put("status", status);
		getWritableDatabase().insertWithOnConflict(serverListTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateServerStatus(String table, int status, String ssid) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update(table, values, "ssid = ?", new String[] { ssid });
	}

	/** A network the user shared: the row of that SSID is replaced. */
	public void saveWifi(String ssid, String password, String mac) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("password", password);
		values.put("mac", mac);
		getWritableDatabase().insertWithOnConflict(sharewifiInfoTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertUsedList(String ssid, String date) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("date", date);
		getWritableDatabase().insert(usedListTable, null, values);
	}

	public void insertConnectedShopAd(String ssid, String title, String imgPath, String logo, String bgPath,
			String date, int madId, int isDefault, String extra1, String extra2) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("title", title);
		values.put("img_path", imgPath);
		values.put("logo", logo);
		values.put("bg_path", bgPath);
		values.put("date", date);
		values.put("mad_id", madId);
		values.put("is_default", isDefault);
		values.put("extra1", extra1);
		values.put("extra2", extra2);
		getWritableDatabase().insert(connectedShopAdTable, null, values);
	}

	public void insertWifiUsedTime(String ssid, String usedTime, String mac, String dataTraffic,
			String latitude, String longitude, String value) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("used_time", usedTime);
		values.put("mac", mac);
		values.put("dataTraffic", dataTraffic);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("value", value);
		getWritableDatabase().insert(wifiUsedTimeTable, null, values);
	}

	/** One online-time range (epoch ms as text); the other arguments are not stored. */
	public void record(String startTime, String endTime, String ssid, String mac, int type) {
		ContentValues values = new ContentValues();
		values.put("starttime", startTime);
		values.put("endtime", endTime);
		getWritableDatabase().insert(onlineTimeTable, null, values);
	}

	/** Stores a downloaded event as an unread notice. */
	public void addEvent(JSONObject event) {
		ContentValues values = new ContentValues();
		values.put("title", event.optString("eventName"));
		values.put("subTitle", "");
		values.put("message", "event");
		values.put("date", System.currentTimeMillis());
		values.put("status", 0);
		values.put("url", event.optString("eventUrl"));
		values.put("info", event.toString());
		getWritableDatabase().insert(noticeEventTable, null, values);
	}

	/** Notices: status 0 = unread, 1 = read. */
	public void updateStatus(String table, int id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update(table, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	public int getUnreadCount() {
		Cursor cursor = select(noticeEventTable, "status = ?", "0");
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
