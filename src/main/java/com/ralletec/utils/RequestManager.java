package com.ralletec.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.ralletec.data.WifiUsedRecord;
import com.ralletec.model.TimeRange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend client. Every request is a form POST to ServerUrls.apiUrl whose field "action" is the
 * method name, plus the common fields sessionId, mid, deviceId, lang, ver and channel. It runs on a
 * worker thread and the reply text reaches the caller's handler as msg.obj under the caller's id
 * (or the id the screens expect when the caller passes none). A null handler or a negative id
 * drops the reply. A failed transfer is delivered as a network error reply.
 */
public class RequestManager
{
	/** Address types of sendCodeAgain and resetPayPassword. */
	public String m_email = "email";
	public String m_mobile = "mobile";

	private static final String NETWORK_ERROR = "{\"code\":\"-1\",\"message\":\"network error\"}";

	private static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "request");
			t.setDaemon(true);
			return t;
		}
	});

	/** The device id of the last quick login; sent as the common deviceId field (URL builders send it once known). */
	private volatile String deviceId;

	public RequestManager()
	{
	}

	// ---- transport

	/** Sends action with name/value pairs (nulls are left out) and delivers the reply. */
	public void post(final Handler h, final int what, final String action, final String... fields)
	{
		worker.execute(new Runnable()
		{
			public void run()
			{
				String body;
				try
				{
					body = send(ServerUrls.apiUrl, form(action, fields), "application/x-www-form-urlencoded; charset=UTF-8");
				}
				catch (Exception e)
				{
					body = NETWORK_ERROR;
				}
				deliver(h, what, body);
			}
		});
	}

	/** Sends action as multipart/form-data with the file in part "file". */
	private void upload(final Handler h, final int what, final String action, final String path, final String fileName)
	{
		worker.execute(new Runnable()
		{
			public void run()
			{
				String body;
				try
				{
					String boundary = "----ralletec" + System.currentTimeMillis();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					String[] pairs = query(getDeviceId(), action).split("&");
					for (String pair : pairs)
					{
						int eq = pair.indexOf('=');
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.substring(0, eq) + "\"\r\n\r\n"
							+ URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n").getBytes("UTF-8"));
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					out.write(readAll(new FileInputStream(new File(path))));
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					body = send(ServerUrls.apiUrl, out.toByteArray(), "multipart/form-data; boundary=" + boundary);
				}
				catch (Exception e)
				{
					body = NETWORK_ERROR;
				}
				deliver(h, what, body);
			}
		});
	}

	private static void deliver(Handler h, int what, String body)
	{
		if (h != null && what >= 0)
			h.obtainMessage(what, body).sendToTarget();
	}

	private byte[] form(String action, String... fields) throws Exception
	{
		return query(getDeviceId(), action, fields).getBytes("UTF-8");
	}

	/** The url-encoded field list: action, the common fields, then the given pairs. */
	private String query(String device, String action, String... fields)
	{
		String[] common = {"action", action, "sessionId", pref(CommitMessage.M_SESSIONID), "mid", pref(CommitMessage.M_MID),
			"deviceId", device, "lang", language(), "ver", String.valueOf(versionCode()), "channel", channel()};
		StringBuilder sb = new StringBuilder();
		for (String[] list : new String[][]{common, fields})
		{
			for (int i = 0; i + 1 < list.length; i += 2)
			{
				if (list[i + 1] == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(list[i]).append('=').append(encode(list[i + 1]));
			}
		}
		return sb.toString();
	}

	private static String send(String url, byte[] data, String type) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", type);
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new java.io.IOException("HTTP " + conn.getResponseCode());
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return s;
		}
	}

	private static String pref(String key)
	{
		return AppManager.getPreferences().getString(key);
	}

	private String getDeviceId()
	{
		if (deviceId == null)
		{
			try
			{
				String id = AppManager.getCommonUtils().getAdvertisingId(AppManager.getContext());
				synchronized (this)
				{
					if (deviceId == null)
						deviceId = id;
				}
			}
			catch (Exception e)
			{
			}
		}
		return deviceId;
	}

	private static String language()
	{
		try
		{
			return AppManager.getCommonUtils().getLanguage();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static int versionCode()
	{
		try
		{
			return AppManager.getCommonUtils().getVersionCode(AppManager.getContext());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static String channel()
	{
		try
		{
			return AppManager.getCommonUtils().getChannel();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static String s(Object o)
	{
		return o == null ? null : String.valueOf(o);
	}

	/** A GET URL on apiUrl for the lists that xUtils fetches itself. */
	private String getUrl(String action, String... fields)
	{
		String base = ServerUrls.apiUrl;
		return base + (base.contains("?") ? "&" : "?") + query(deviceId, action, fields);
	}

	// ---- login and session

	public void quickLogin(Handler h, String deviceId, String promoteId, String secPassword, int what)
	{
		if (deviceId != null)
		{
			synchronized (this)
			{
				this.deviceId = deviceId;
			}
		}
		post(h, what, "quickLogin", "promoteId", promoteId, "secPassword", secPassword);
	}

	/** Gets a session for the page URLs that need one; the main screen saves the login reply. */
	public void requestSession()
	{
		AppManager.getUserSession().quickLoginWithCode(AppManager.getMainHandler(), 24, 45);
	}

	/** Makes sure the value stored under key (the session id) exists before a page is opened. */
	public void commit(String key)
	{
		if (pref(key) == null)
			requestSession();
	}

	public void facebookLoginforAllMessage(Handler h, String mid, String fbId, String birthday, String gender, String email,
		String locale, String link, String name)
	{
		post(h, 20, "facebookLoginforAllMessage", "uid", mid, "fbId", fbId, "birthday", birthday, "gender", gender, "email", email,
			"locale", locale, "link", link, "name", name);
	}

	public void choiceDeviceId(Handler h, String deviceId, String protocol, String userId)
	{
		post(h, 20, "choiceDeviceId", "chosenDeviceId", deviceId, "protocol", protocol, "uid", userId);
	}

	// ---- profile

	public void getGolds(Handler h, int what)
	{
		post(h, what, "getGolds");
	}

	public void getGoldForM10(Handler h, int what)
	{
		post(h, what, "getGoldForM10");
	}

	public void CommitPersonBirthdayMessage(Handler h, String birthday)
	{
		post(h, 27, "CommitPersonBirthdayMessage", "value", birthday);
	}

	public void setNickname(Handler h, String nickname, int what)
	{
		post(h, what, "setNickname", "value", nickname);
	}

	public void setGender(Handler h, String gender, int what)
	{
		post(h, what, "setGender", "value", gender);
	}

	public void commitPersonMessage(Handler h, String realName, String city, String address, int what)
	{
		post(h, what, "commitPersonMessage", "realName", realName, "city", city, "address", address);
	}

	public void PostIdcard(Handler h, String path, String fileName, int what)
	{
		upload(h, what, "PostIdcard", path, fileName);
	}

	public void PostPersonImage(Handler h, String path, String fileName, int what)
	{
		upload(h, what, "PostPersonImage", path, fileName);
	}

	public void setPayPassword(Handler h, String newPassword)
	{
		setPayPassword(h, null, newPassword);
	}

	public void setPayPassword(Handler h, String oldPassword, String newPassword)
	{
		post(h, 25, "setPayPassword", "old", oldPassword, "new", newPassword);
	}

	/** type is m_email or m_mobile: the address the code was sent to. */
	public void resetPayPassword(Handler h, String type, String code, String newPassword)
	{
		post(h, 38, "resetPayPassword", "type", type, "code", code, "new", newPassword);
	}

	/** A code to a mobile number that is not bound yet. */
	public void SendSMSCode(Handler h, String mobile)
	{
		post(h, 33, "SendSMSCode", "address", mobile);
	}

	/** A code to address, which replaces (or confirms) the bound address of this type. */
	public void sendCodeAgain(Handler h, String type, String address)
	{
		post(h, m_email.equals(type) ? 35 : 43, "sendCodeAgain", "type", type, "address", address);
	}

	public void bindMobile(Handler h, String mobile, String code, int what)
	{
		post(h, what, "bindMobile", "address", mobile, "code", code);
	}

	public void bindEmail(Handler h, String email, String code)
	{
		post(h, 36, "bindEmail", "address", email, "code", code);
	}

	public void resetEmailOrPhone(Handler h, String type, String code, String phone, String email)
	{
		post(h, 39, "resetEmailOrPhone", "type", type, "code", code, "phone", phone, "email", email);
	}

	// ---- check-in, points and history

	public void getPerSignMessage(Handler h, int what)
	{
		post(h, what, "getPerSignMessage");
	}

	public void signIn(Handler h, int what)
	{
		post(h, what, "signIn");
	}

	public void signInHistory(Handler h)
	{
		post(h, 41, "signInHistory");
	}

	public void selectPointsModForCheckIn(Handler h, String userId)
	{
		post(h, 44, "selectPointsModForCheckIn", "uid", userId);
	}

	public void selectPointsMod(Handler h, String mid, String pageSize)
	{
		post(h, 42, "selectPointsMod", "uid", mid, "pageSize", pageSize);
	}

	public void getOnlineTime(Handler h, int pageSize, int what)
	{
		post(h, what, "getOnlineTime", "pageSize", String.valueOf(pageSize));
	}

	public void selectDataVolumeHistory(Handler h, String userId, String pageSize, int what)
	{
		post(h, what, "selectDataVolumeHistory", "uid", userId, "pageSize", pageSize);
	}

	public void readNewbieMessage(Handler h, int what)
	{
		post(h, what, "readNewbieMessage");
	}

	public void seletUserTaskMessage(Handler h, int what)
	{
		post(h, what, "seletUserTaskMessage");
	}

	// ---- invitations

	public void applySpread(Handler h, int what)
	{
		post(h, what, "applySpread");
	}

	public void seletSpreadMessage(Handler h, int what)
	{
		post(h, what, "seletSpreadMessage");
	}

	public void addSpreadMessage(Handler h, String code, int what)
	{
		post(h, what, "addSpreadMessage", "code", code);
	}

	// ---- payment and cash-out

	public void getUnipayUrl(Handler h, int amount, int what)
	{
		post(h, what, "getUnipayUrl", "amount", String.valueOf(amount));
	}

	public void requestAccountInfo(String mid, Handler h, int what)
	{
		post(h, what, "requestAccountInfo", "uid", mid);
	}

	public void commitAccountInfo(String mid, String bankName, String accountName, String accountNumber, Handler h, int what)
	{
		post(h, what, "commitAccountInfo", "uid", mid, "bankName", bankName, "accountName", accountName, "accountNumber", accountNumber);
	}

	public void requestCashOut(String mid, String amount, String currency, Handler h, int what)
	{
		post(h, what, "requestCashOut", "uid", mid, "amount", amount, "currency", currency);
	}

	public void requestBalance(String mid, Handler h, int what)
	{
		post(h, what, "requestBalance", "uid", mid);
	}

	public void requestCashOrders(String mid, Handler h, String pageSize, int what)
	{
		post(h, what, "requestCashOrders", "uid", mid, "pageSize", pageSize);
	}

	public void sendCdKey(Handler h, String code, int what)
	{
		post(h, what, "sendCdKey", "code", code);
	}

	// ---- cards and wifi.id accounts

	public void getCard(Handler h)
	{
		post(h, 30, "getCard");
	}

	public void deleteCard(Handler h, String packItemId)
	{
		post(h, 32, "deleteCard", "packItemId", packItemId);
	}

	/** id is the mid or session id of the user, type the card's network (M_WIFI_ID). */
	public void getCardPark(Handler h, String id, int what, String type)
	{
		post(h, what, "getCardPark", "uid", id, "type", type);
	}

	public void usedCardPark(Handler h, String id, int what, String cardId)
	{
		post(h, what, "usedCardPark", "uid", id, "cardId", cardId);
	}

	public void backCardPark(Handler h, String id, int what, String cardId)
	{
		post(h, what, "backCardPark", "uid", id, "cardId", cardId);
	}

	public void getOnlineAccounts(Handler h, String mid, String channel, int type, int what)
	{
		post(h, what, "getOnlineAccounts", "uid", mid, "wifiChannel", channel, "type", String.valueOf(type));
	}

	public void usedWiFiWAID(Handler h, String userId, String waid, int what)
	{
		post(h, what, "usedWiFiWAID", "uid", userId, "waid", waid);
	}

	// ---- shared Wi-Fi

	public void getALLServerPW(Handler h, List<ScanResult> scanResults, int what)
	{
		JSONArray data = new JSONArray();
		try
		{
			for (ScanResult r : scanResults)
				data.put(new JSONObject().put("ssid", r.SSID).put("bssid", r.BSSID));
		}
		catch (Exception e)
		{
		}
		post(h, what, "getALLServerPW", "data", data.toString());
	}

	public void getServerPW(Handler h, ScanResult scanResult, int what)
	{
		post(h, what, "getServerPW", "ssid", scanResult.SSID, "bssid", scanResult.BSSID);
	}

	public void getNearWifi(Handler h, int what)
	{
		double[] at = location();
		post(h, what, "getNearWifi", "lat", s(at[0]), "lng", s(at[1]));
	}

	/** cursor: a row of the share table (ssid, password); the reply goes to case 23. */
	public void shareWifiCommit(Handler h, Cursor cursor, WifiInfo info)
	{
		String[] row = shareRow(cursor);
		double[] at = location();
		post(h, 23, "shareWifiCommit", "ssid", row[0] != null ? row[0] : AppManager.getCommonUtils().getSsid(info), "password", row[1],
			"bssid", info != null ? info.getBSSID() : null, "lat", s(at[0]), "lng", s(at[1]));
	}

	public void CommitUsedWifi(Handler h, Context context, WifiInfo info)
	{
		post(h, 53, "CommitUsedWifi", "ssid", AppManager.getCommonUtils().getSsid(info), "bssid", info != null ? info.getBSSID() : null);
	}

	public void CommitUsedWifiPW(Handler h, Context context, Cursor cursor, WifiInfo info)
	{
		String[] row = shareRow(cursor);
		post(h, -1, "CommitUsedWifiPW", "ssid", AppManager.getCommonUtils().getSsid(info), "bssid", info != null ? info.getBSSID() : null,
			"password", row[1]);
	}

	public void commitUsedWifiTime(Handler h, List<WifiUsedRecord> records, int what)
	{
		JSONArray data = new JSONArray();
		try
		{
			for (WifiUsedRecord r : records)
				data.put(new JSONObject().put("ssid", r.ssid).put("mac", r.mac).put("usedTime", r.usedTime).put("dataTraffic", r.dataTraffic)
					.put("latitude", r.latitude).put("longitude", r.longitude).put("value", r.value));
		}
		catch (Exception e)
		{
		}
		post(h, what, "commitUsedWifiTime", "data", data.toString());
	}

	public void PostOnlineTime(Handler h, List<TimeRange> ranges, int what)
	{
		JSONArray data = new JSONArray();
		try
		{
			for (TimeRange r : ranges)
				data.put(new JSONObject().put("startTime", r.startTime).put("endTime", r.endTime));
		}
		catch (Exception e)
		{
		}
		post(h, what, "PostOnlineTime", "data", data.toString());
	}

	public void BonusFailConnect(Handler h, String ssid, String mac, int what)
	{
		post(h, what, "BonusFailConnect", "ssid", ssid, "mac", mac);
	}

	public void getMyShareWifiList(Handler h)
	{
		post(h, 22, "getMyShareWifiList");
	}

	/** No handler: the result is only recorded. The five trailing values are unused extras. */
	public void commitSpeedInfo(String userId, String connType, String connId, String bssid, String speed, String model, String lat,
		String lng, String extra1, String extra2, String extra3, String extra4, String extra5, int what)
	{
		post(null, what, "commitSpeedInfo", "uid", userId, "connType", connType, "ssid", connId, "bssid", bssid, "speed", speed,
			"model", model, "lat", lat, "lng", lng);
	}

	private static String[] shareRow(Cursor cursor)
	{
		String[] row = new String[2];
		try
		{
			if (cursor != null && cursor.moveToFirst())
			{
				row[0] = cursor.getString(cursor.getColumnIndex("ssid"));
				row[1] = cursor.getString(cursor.getColumnIndex("password"));
			}
		}
		catch (Exception e)
		{
		}
		return row;
	}

	private static double[] location()
	{
		try
		{
			LocationHelper.LocationInfo info = LocationHelper.getLocation(AppManager.getContext());
			return new double[]{info.latitude, info.longitude};
		}
		catch (Throwable e)
		{
			return new double[]{0, 0};
		}
	}

	// ---- questionnaire and feedback

	/** arg is the user id or the language; the server knows both from the common fields. */
	public void getQuestionVersion(Handler h, String arg)
	{
		post(h, 2001, "getQuestionVersion", "uid", arg);
	}

	public void getQuestionContext(Handler h, String arg)
	{
		post(h, 2002, "getQuestionContext", "uid", arg);
	}

	/** answerIds "a1,a3"; token is the questionnaire version answered. */
	public void CommitQuestion(Handler h, String userId, String answerIds, String token)
	{
		post(h, 2004, "CommitQuestion", "pid", userId, "ids", answerIds, "token", token);
	}

	public void commitFeed(Handler h, String contact, String content)
	{
		post(h, 2005, "commitFeed", "contact", contact, "content", content);
	}

	public void SelectHistoryFeedcall(Handler h, String memberId, int what)
	{
		post(h, what, "SelectHistoryFeedcall", "uid", memberId);
	}

	public void addSingleFeedcall(Handler h, String memberId, String logId, String content, int what)
	{
		post(h, what, "addSingleFeedcall", "uid", memberId, "logId", logId, "content", content);
	}

	public void selectSingleFeedcall(Handler h, String memberId, String logId, int what)
	{
		post(h, what, "selectSingleFeedcall", "uid", memberId, "logId", logId);
	}

	public void deleteFeed(Handler h, String memberId, String logId, int what)
	{
		post(h, what, "deleteFeed", "uid", memberId, "logId", logId);
	}

	// ---- ads, events and offers

	public void reqAd(Handler h)
	{
		post(h, 73, "reqAd");
	}

	public void requestEvents(String language, Handler h, int what)
	{
		post(h, what, "requestEvents", "lang", language);
	}

	public String getEventReq()
	{
		return getUrl("getEventReq");
	}

	public String getHoreMessageReq()
	{
		return getUrl("getHoreMessageReq");
	}

	public String getLocalOffersReq(String sessionId, double lat, double lng)
	{
		return getUrl("getLocalOffersReq", "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}

	public String getEventListUrl(String language)
	{
		return getUrl("getEventListUrl", "lang", language);
	}

	// ---- reports (no reply consumer)

	public void commitShareRet(Handler h, String tag, String channel, String target, String text, String facebook, int what)
	{
		post(h, what, "commitShareRet", "tag", tag, "shareChannel", channel, "target", target, "text", text, "facebook", facebook);
	}

	public void sendGCMIDS(Handler h, String regId, int what)
	{
		post(h, what, "sendGCMIDS", "regId", regId);
	}

	public void commitLog(Handler h, String referrer, int what)
	{
		post(h, what, "commitLog", "referrer", referrer);
	}

	public void appRate(Handler h, int what)
	{
		post(h, what, "appRate");
	}

	/** A debug report: obj is the reply being handled, kind tells where it came from. */
	public void report(JSONObject obj, String text1, String text2, int kind)
	{
		post(null, -1, "report", "kind", String.valueOf(kind), "obj", s(obj), "text1", text1, "text2", text2);
	}

	public void report(String tag, String text)
	{
		post(null, -1, "report", "kind", tag, "text1", text);
	}

	/** The text of a page, fetched on the calling thread (which must not be the main one). */
	public String request(String url)
	{
		try
		{
			return new String(readAll(new URL(url).openStream()), "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Texts the server sends URL-encoded twice. */
	public String decodeTwice(String text)
	{
		try
		{
			return URLDecoder.decode(URLDecoder.decode(text, "UTF-8"), "UTF-8");
		}
		catch (Exception e)
		{
			return text;
		}
	}
}
