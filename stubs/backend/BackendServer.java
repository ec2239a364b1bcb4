/*
 * Replacement backend server (stand-in for the app's API host, not the original service).
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, keeping its state in
 * memory. It answers the request layer (com.ralletec.utils.RequestManager): POST (form or
 * multipart) or GET to <base>/wifi.do with field "action" = the request method's name and the
 * common fields sessionId, mid, deviceId, lang, ver, channel. Every reply is
 * {"code": "0" | error code, "message": text or session id, "retObj": payload}.
 * It also serves the other URLs the app fetches (images, version file, speed-test file, portal,
 * shop and payment pages) from stubs/backend/content/, filling ${...} fields of text files from
 * the session's account. Start: BackendServer.start(port) (0 = a free port), or main [port].
 * Point the app's ServerUrls at it with pointUrls() / the field list printed by main.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer
{
	private final HttpServer http;
	private final File content;
	private final SecureRandom random = new SecureRandom();
	private final long bootTime = System.currentTimeMillis();
	private final Map<String, Object> config;

	// ---- state
	static class User
	{
		String mid, deviceId, phoneModel, fbUserId, payHash, nickname, gender, birthday, email, mobile, channel, inviteCode, parentMid,
			shortUrl, realName, city, address, idCardPath, iconPath;
		long golds, volume, timeSec, created, invited, lastSignDay = Long.MIN_VALUE;
		int streak, profileStatus, cashOutStatus, giftsOpened;
		boolean newbieRead;
		Map<String, Object> bank;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> devices = new HashMap<>(), sessions = new HashMap<>(), gcmIds = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>(); // mid|address -> code, expiry
	private final Map<String, String> outbox = new HashMap<>(); // address -> last code "sent"
	private final List<Map<String, Object>> ledger = new ArrayList<>(), signins = new ArrayList<>(), wifis = new ArrayList<>(),
		usage = new ArrayList<>(), reports = new ArrayList<>(), cards = new ArrayList<>(), accounts = new ArrayList<>(),
		feedback = new ArrayList<>(), cashOrders = new ArrayList<>(), payOrders = new ArrayList<>(), bonusClaims = new ArrayList<>(),
		answers = new ArrayList<>();
	private final Map<String, String> usedCdKeys = new HashMap<>();
	// hotspot captive portals (wifi.id, Biznet): cookies and link tokens they issued, clients online
	private final java.util.Set<String> portalIssued = new java.util.HashSet<>(), portalOnline = new java.util.HashSet<>();
	private final List<String> portalLogins = new ArrayList<>();
	private int nextId = 1000;

	private BackendServer(int port) throws IOException
	{
		content = findContent();
		config = obj(JSON.parse(read("config.json")));
		for (Object c : list(config.get("cards")))
			cards.add(new LinkedHashMap<>(obj(c)));
		for (Object a : list(config.get("wifiIdAccounts")))
			accounts.add(new LinkedHashMap<>(obj(a)));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		http.start();
	}

	public static BackendServer start(int port) throws IOException
	{
		return new BackendServer(port);
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	public void stop()
	{
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** The last code "sent" by SMS or e-mail to address (what the user would read), or null. */
	public synchronized String sentCode(String address)
	{
		return outbox.get(address);
	}

	/** The logins the hotspot portals accepted ("wifiid <user>" or "biznet <client>"), oldest first. */
	public synchronized List<String> portalLogins()
	{
		return new ArrayList<>(portalLogins);
	}

	/** The ServerUrls field values that point the app at this server (field name -> URL). */
	public Map<String, String> pointUrls()
	{
		String b = baseUrl();
		Map<String, String> m = new LinkedHashMap<>();
		String[] t = {"apiUrl", "/wifi.do", "defaultApiUrl", "/wifi.do", "shopUrl", "/shop/index.do", "defaultShopUrl", "/shop/index.do",
			"portalUrl", "/portal/index.html", "apkUploadUrl", "/apk/", "apkBaseUrl", "/apk/", "speedTestUrl", "/speedtest.bin",
			"promoteDownloadPrefixUrl", "/promote/download.do?promote_id=", "promoteDownloadUrl", "/promote/download.do",
			"spreadUrl", "/promote/download.do?promote_id=", "iconUrl", "/images/icon.png", "unipinPayUrl", "/pay/unipin.do",
			"serverBaseUrl", "", "shopBaseUrl", "/", "imageBaseUrl", "/images/", "puzzleImageBaseUrl", "/images/",
			"logoPngUrl", "/images/icon.png", "logoJpgUrl", "/images/icon.png", "privacyPolicyUrl", "/privacy/pp.html",
			"billUrl", "/bill/index.do", "activityCenterUrl", "/activityCenter/index.html?", "eventPuzzleUrl",
			"/eventPuzzle/getByPeId.do?source=shop&peId=10", "wifiIdApkUrl", "/apk/wifiid/",
			"googleAdConversionUrl", "/pagead/conversion/", "googleUrl", "/portal/wifiid/", "microsoftUrl", "/portal/biznet/"};
		for (int i = 0; i < t.length; i += 2)
			m.put(t[i], b + t[i + 1]);
		return m;
	}

	public static void main(String[] args) throws Exception
	{
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on " + s.baseUrl());
		s.pointUrls().forEach((k, v) -> System.out.println("  ServerUrls." + k + " = " + v));
	}

	// ---- content

	private static File findContent() throws IOException
	{
		String prop = System.getProperty("backend.content");
		if (prop != null)
			return new File(prop);
		File f = new File("stubs/backend/content");
		if (f.isDirectory())
			return f;
		try
		{
			for (File d = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); d != null; d = d.getParentFile())
			{
				if (new File(d, "stubs/backend/content").isDirectory())
					return new File(d, "stubs/backend/content");
				if (new File(d, "content/config.json").isFile())
					return new File(d, "content");
			}
		}
		catch (Exception e)
		{
		}
		throw new IOException("stubs/backend/content not found (run from the project root or set -Dbackend.content)");
	}

	private String read(String name) throws IOException
	{
		return new String(Files.readAllBytes(new File(content, name).toPath()), StandardCharsets.UTF_8);
	}

	private List<Object> contentList(String name)
	{
		try
		{
			return list(JSON.parse(template(read(name), null)));
		}
		catch (IOException e)
		{
			return new ArrayList<>();
		}
	}

	/** Fills ${base}, ${now} and, with a user, ${mid}, ${nickname}, ${golds}, ... into text. */
	private String template(String text, User u)
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (int j; (j = text.indexOf("${", i)) >= 0; )
		{
			int k = text.indexOf('}', j);
			sb.append(text, i, j);
			String key = text.substring(j + 2, k), v;
			if (key.equals("base"))
				v = baseUrl();
			else if (u == null)
				v = "";
			else
			{
				Object o = userJson(u).get(key);
				v = o == null ? "" : String.valueOf(o);
			}
			sb.append(html(v));
			i = k + 1;
		}
		return sb.append(text.substring(i)).toString();
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[][] file = new byte[1][];
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9), q, file);
			else if (body.length > 0)
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			q.putIfAbsent("phoneModel", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
			if (path.endsWith("/wifi.do"))
			{
				String reply;
				synchronized (this)
				{
					reply = JSON.write(api(q, file[0]));
				}
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
			else
				page(ex, path, q);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s)
	{
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String p : s.split("&"))
			{
				int eq = p.indexOf('=');
				if (eq > 0)
					m.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> q, byte[][] file)
	{
		String text = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary)))
		{
			int head = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (head < 0 || n < 0)
				continue;
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			if (name.equals("file"))
				file[0] = value.getBytes(StandardCharsets.ISO_8859_1);
			else
				q.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Files of content/, text ones filled from the session's account; pay pages act on orders. */
	private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException
	{
		if (path.startsWith("/portal/wifiid/") || path.startsWith("/portal/biznet/"))
		{
			hotspot(ex, path, q);
			return;
		}
		User u;
		synchronized (this)
		{
			u = byId(first(q.get("sessionId"), q.get("sessionid"), q.get("id"), q.get("MID")));
			if (path.equals("/pay/confirm.do"))
				confirmPayment(q.get("orderId"));
			if (path.startsWith("/games/") && u != null) // a game page opened by the account is a game played
				reports.add(map("mid", u.mid, "kind", "game", "time", System.currentTimeMillis()));
			if (path.equals("/pay/mimopay.do") && u != null && num(q.get("amount"), 0) > 0)
			{
				q.put("orderId", newPayOrder(u, num(q.get("amount"), 0)));
				path = "/pay/unipin.do"; // the same order page: "Pay now" settles and credits it
			}
		}
		if (path.endsWith("version_v2.xml"))
			path = "/apk/version_v2.xml";
		if (path.startsWith("/promote/download.do"))
			u = userByInvite(q.get("promote_id"));
		File f = new File(content, path);
		if (!f.isFile() && path.endsWith(".do"))
			f = new File(content, path.substring(0, path.length() - 3) + ".html");
		if (!f.isFile() && path.endsWith("/"))
			f = new File(f, "index.html");
		if (!f.getCanonicalPath().startsWith(content.getCanonicalPath()) || !f.isFile())
		{
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
			: name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream";
		byte[] data = Files.readAllBytes(f.toPath());
		if (type.startsWith("text/"))
		{
			String text = new String(data, StandardCharsets.UTF_8);
			if (path.startsWith("/pay/"))
				text = text.replace("${orderId}", html(String.valueOf(q.get("orderId")))).replace("${orderStatus}", orderStatus(q.get("orderId")))
					.replace("${sessionId}", html(String.valueOf(q.get("sessionId"))));
			if (path.startsWith("/promote/"))
				text = text.replace("${code}", html(String.valueOf(q.get("promote_id"))));
			data = template(text, u).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, 200, type, data);
	}

	/**
	 * A hotspot's captive portal. Until its client logs in, the probe page (any path but login.do)
	 * sets a cookie and names the login URL: wifi.id in "var urlx" with the client's address as ipc,
	 * Biznet as the "n-button" link with a token. wifi.id logs in by a POST of the form with that
	 * cookie and ipc; Biznet by a GET of the link. A client that is online gets a plain page.
	 */
	private void hotspot(HttpExchange ex, String path, Map<String, String> q) throws IOException
	{
		boolean wifiId = path.startsWith("/portal/wifiid/");
		String client = ex.getRemoteAddress().getAddress().getHostAddress(), key = (wifiId ? "wifiid|" : "biznet|") + client;
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).replaceAll(".*portal=(\\w+).*", "$1"), body;
		synchronized (this)
		{
			if (path.endsWith("/login.do"))
			{
				String user = q.get("username");
				if (wifiId && (!portalIssued.contains(cookie) || !client.equals(q.get("ipc")) || user == null
					|| !user.endsWith("@sharespot@hypernet@isp") || first(q.get("password")) == null))
					body = "Login failed: check your user name, password and session.";
				else if (!wifiId && !portalIssued.contains(String.valueOf(q.get("token"))))
					body = "Login failed: this link has expired.";
				else
				{
					if (portalOnline.add(key))
						portalLogins.add(wifiId ? "wifiid " + user : "biznet " + client);
					body = "Login successful. You are online.";
				}
			}
			else if (portalOnline.contains(key))
				body = "You are online.";
			else
			{
				byte[] b = new byte[8];
				random.nextBytes(b);
				String token = String.format("%016x", new java.math.BigInteger(1, b));
				portalIssued.add(token);
				ex.getResponseHeaders().add("Set-Cookie", "portal=" + token + "; Path=/");
				body = wifiId ? "<script>var urlx = \"" + baseUrl() + "/portal/wifiid/login.do?ipc=" + client + "\";</script>Please log in."
					: "<a class=\"n-button\" href=\"" + baseUrl() + "/portal/biznet/login.do?token=" + token + "\">Connect</a>";
			}
		}
		send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	// ---- replies

	private static Map<String, Object> reply(String code, String message, Object retObj)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("message", message);
		m.put("retObj", retObj);
		return m;
	}

	private static Map<String, Object> ok(Object retObj)
	{
		return reply("0", "ok", retObj);
	}

	private static Map<String, Object> err(String code, String message)
	{
		return reply(code, message, null);
	}

	static Map<String, Object> map(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o)
	{
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o)
	{
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	private long cfg(String key)
	{
		return ((Number) config.get(key)).longValue();
	}

	private static String first(String... s)
	{
		for (String x : s)
			if (x != null && !x.isEmpty() && !x.equals("null"))
				return x;
		return null;
	}

	private static long num(Object o, long def)
	{
		try
		{
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	private static double dbl(String s)
	{
		try
		{
			return Double.parseDouble(s);
		}
		catch (Exception e)
		{
			return Double.NaN;
		}
	}

	private String newId()
	{
		return String.valueOf(nextId++);
	}

	private static long today()
	{
		return LocalDate.now().toEpochDay();
	}

	// ---- accounts

	private User byId(String id)
	{
		if (id == null)
			return null;
		String mid = sessions.getOrDefault(id, id);
		return users.get(mid);
	}

	/** The caller: its session, else the id it passes, else its device. */
	private User resolve(Map<String, String> q)
	{
		User u = byId(first(q.get("sessionId")));
		if (u == null)
			u = byId(first(q.get("uid"), q.get("mid")));
		if (u == null && q.get("deviceId") != null)
			u = users.get(devices.get(q.get("deviceId")));
		return u;
	}

	private String newSession(User u)
	{
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		sessions.put(sb.toString(), u.mid);
		return sb.toString();
	}

	private User createUser(Map<String, String> q)
	{
		User u = new User();
		u.mid = String.valueOf(100000 + users.size() + 1);
		u.created = System.currentTimeMillis();
		u.channel = first(q.get("promoteId"), q.get("channel"));
		u.phoneModel = q.get("phoneModel");
		users.put(u.mid, u);
		Map<String, Object> start = obj(config.get("newUser"));
		u.cashOutStatus = (int) num(start.get("cashOutStatus"), 0); // 1: cash-out offered to this account
		credit(u, "points", num(start.get("golds"), 0), "Welcome bonus", "welcome");
		credit(u, "volume", num(start.get("volumeMB"), 0), "Welcome bonus", "welcome");
		credit(u, "time", num(start.get("timeSeconds"), 0), "Welcome bonus", "welcome");
		return u;
	}

	/** Adds (amount > 0) or takes (amount < 0) points, data volume (MB) or time (s), with a ledger row. */
	private void credit(User u, String kind, long amount, String remark, String tag)
	{
		if (amount == 0)
			return;
		if (kind.equals("points"))
			u.golds += amount;
		else if (kind.equals("volume"))
			u.volume += amount;
		else
			u.timeSec = Math.max(0, u.timeSec + amount);
		ledger.add(map("mid", u.mid, "kind", kind, "amount", Math.abs(amount), "remark", remark, "logTime", System.currentTimeMillis(),
			"action", amount > 0 ? "1" : "2", "tag", tag));
	}

	private int level(User u)
	{
		long earned = 0;
		for (Map<String, Object> r : ledger)
			if (u.mid.equals(r.get("mid")) && "points".equals(r.get("kind")) && "1".equals(r.get("action")))
				earned += num(r.get("amount"), 0);
		int level = 0;
		for (Object t : list(config.get("levels")))
			if (earned >= num(t, 0))
				level++;
		return Math.max(1, level);
	}

	private int giftsLeft(User u)
	{
		int today = 0;
		for (Map<String, Object> c : bonusClaims)
			if (u.mid.equals(c.get("mid")) && num(c.get("day"), 0) == today())
				today++;
		return (int) Math.max(0, obj(config.get("gift")).containsKey("dailyCap") ? num(obj(config.get("gift")).get("dailyCap"), 0) - today : 0);
	}

	private Map<String, Object> userJson(User u)
	{
		return map("mid", u.mid, "secPassword", u.payHash != null ? "set" : null, "birthday", u.birthday, "nickname", u.nickname,
			"gender", u.gender, "email", u.email, "mobile", u.mobile, "level", String.valueOf(level(u)), "shortUrl", u.shortUrl,
			"timeBalance", String.valueOf(u.timeSec / 60), "volumeBalance", String.valueOf(u.volume), "publicWifiChannel", u.channel,
			"golds", u.golds, "address", u.address, "realName", u.realName, "city", u.city, "idCardPath", u.idCardPath,
			"cashOutStatus", u.cashOutStatus, "profileStatus", u.profileStatus, "giftBigBoxCount", u.giftsOpened / 7,
			"giftBoxCount", giftsLeft(u), "deviceId", u.deviceId, "phoneModel", u.phoneModel, "fbUserId", u.fbUserId,
			"promoteId", u.inviteCode);
	}

	private String hash(User u, String pwd) throws Exception
	{
		byte[] d = MessageDigest.getInstance("SHA-256").digest((u.mid + ":" + pwd).getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(d);
	}

	/** Makes, keeps (10 min) and "sends" a 6-digit code for address. */
	private Map<String, Object> sendCode(User u, String address)
	{
		if (address == null || address.trim().isEmpty())
			return err("1", "address missing");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(u.mid + "|" + address, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
		outbox.put(address, code);
		System.out.println("[backend] verification code " + code + " sent to " + address);
		return reply("0", "code sent", null);
	}

	/** null when the code sent to address matches, else the error reply (3001 wrong, 3002 expired). */
	private Map<String, Object> checkCode(User u, String address, String code)
	{
		String[] c = codes.get(u.mid + "|" + address);
		if (c == null || code == null || !c[0].equals(code.trim()))
			return err("3001", "wrong verification code");
		if (System.currentTimeMillis() > Long.parseLong(c[1]))
			return err("3002", "verification code expired");
		codes.remove(u.mid + "|" + address);
		return null;
	}

	private boolean boundElsewhere(User u, String field, String value)
	{
		for (User o : users.values())
			if (o != u && value.equals(field.equals("email") ? o.email : o.mobile))
				return true;
		return false;
	}

	private User userByInvite(String code)
	{
		for (User o : users.values())
			if (code != null && code.equalsIgnoreCase(o.inviteCode))
				return o;
		return null;
	}

	private List<Object> rows(User u, String kind, String tag, String amountKey, String pageSize)
	{
		List<Object> out = new ArrayList<>();
		for (int i = ledger.size() - 1; i >= 0 && out.size() < num(pageSize, 20); i--)
		{
			Map<String, Object> r = ledger.get(i);
			if (u.mid.equals(r.get("mid")) && kind.equals(r.get("kind")) && (tag == null || tag.equals(r.get("tag"))))
				out.add(map(amountKey, r.get("amount"), "remark", r.get("remark"), "logTime", r.get("logTime"), "action", r.get("action")));
		}
		return out;
	}

	private Map<String, Object> findWifi(String ssid, String bssid)
	{
		Map<String, Object> bySsid = null;
		for (Map<String, Object> w : wifis)
			if (w.get("ssid").equals(ssid))
			{
				if (bssid != null && bssid.equalsIgnoreCase(String.valueOf(w.get("macAddress"))))
					return w;
				if (bySsid == null && (bssid == null || w.get("macAddress") == null))
					bySsid = w;
			}
		return bySsid;
	}

	private static Map<String, Object> wifiJson(Map<String, Object> w)
	{
		return map("ssid", w.get("ssid"), "password", w.get("password"), "macAddress", w.get("macAddress"), "latitude", w.get("latitude"),
			"longitude", w.get("longitude"));
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2)
	{
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
			+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	private Map<String, Object> thread(Map<String, Object> f)
	{
		return map("logId", f.get("logId"), "contactInfo", f.get("contactInfo"), "suggestion", f.get("suggestion"), "logTime", f.get("logTime"),
			"replies", list(f.get("replies")).isEmpty() ? null : f.get("replies"));
	}

	private Map<String, Object> feed(User u, String logId)
	{
		for (Map<String, Object> f : feedback)
			if (f.get("logId").equals(logId) && f.get("mid").equals(u.mid))
				return f;
		return null;
	}

	private static String enc(String s)
	{
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private boolean reported(User u, String action)
	{
		for (Map<String, Object> r : reports)
			if (u.mid.equals(r.get("mid")) && action.equals(r.get("action")))
				return true;
		return false;
	}

	private int count(List<Map<String, Object>> table, String key, Object value)
	{
		int n = 0;
		for (Map<String, Object> r : table)
			if (value != null && value.equals(r.get(key)))
				n++;
		return n;
	}

	/** A waiting payment order of amount points for the account; returns its id. */
	private String newPayOrder(User u, long amount)
	{
		String id = newId();
		payOrders.add(map("orderId", id, "mid", u.mid, "amount", amount, "status", "0", "time", System.currentTimeMillis()));
		return id;
	}

	private void confirmPayment(String orderId)
	{
		for (Map<String, Object> o : payOrders)
			if (o.get("orderId").equals(orderId) && "0".equals(o.get("status")))
			{
				o.put("status", "1");
				credit(users.get(o.get("mid")), "points", num(o.get("amount"), 0), "Top-up " + orderId, "pay");
			}
	}

	private synchronized String orderStatus(String orderId)
	{
		for (Map<String, Object> o : payOrders)
			if (o.get("orderId").equals(orderId))
				return "1".equals(o.get("status")) ? "paid" : "waiting for payment";
		return "unknown order";
	}

	private Map<String, Object> cardJson(Map<String, Object> c)
	{
		return map("CARD_PWD", c.get("cardPwd"), "PACK_ITEM_ID", c.get("packItemId"), "CARD_SN", c.get("cardSn"), "CREATE_TIME",
			String.valueOf(c.get("sentTime")), "PRODUCT_NAME", c.get("productName"), "SMALL_PICTURE", c.get("smallPicture"));
	}

	// ---- actions

	private Map<String, Object> api(Map<String, String> q, byte[] file) throws Exception
	{
		String action = String.valueOf(q.get("action"));
		long now = System.currentTimeMillis();
		if (action.equals("quickLogin"))
		{
			String device = first(q.get("deviceId"));
			if (device == null)
				return err("1", "device id missing");
			User u = users.get(devices.get(device));
			if (u == null)
			{
				u = createUser(q);
				devices.put(device, u.mid);
			}
			u.deviceId = device;
			return reply("0", newSession(u), userJson(u));
		}
		User u = resolve(q);
		// actions open to callers without an account
		switch (action)
		{
			case "reqAd":
			{
				List<Object> out = new ArrayList<>();
				for (Object o : contentList("ads.json"))
				{
					Map<String, Object> a = obj(o);
					out.add(map("adId", a.get("adId"), "adFileUri", a.get("adFileUri"), "adActionType", a.get("adActionType"), "adUrl",
						a.get("adUrl"), "adExpireTime", bootTime + num(a.get("validDays"), 1) * 86400000L));
				}
				return ok(out);
			}
			case "requestEvents":
			case "getEventListUrl":
			{
				List<Object> out = new ArrayList<>();
				for (Object o : contentList("events.json"))
				{
					Map<String, Object> e = new LinkedHashMap<>(obj(o));
					long begin = bootTime + num(e.remove("beginDays"), 0) * 86400000L, end = bootTime + num(e.remove("endDays"), 1) * 86400000L;
					if (end < now)
						continue;
					e.put("beginTime", begin);
					e.put("endTime", end);
					out.add(e);
				}
				return ok(out);
			}
			case "getLocalOffersReq":
			{
				double lat = dbl(q.get("lat")), lng = dbl(q.get("lng"));
				List<Map<String, Object>> out = new ArrayList<>();
				for (Object o : contentList("offers.json"))
				{
					Map<String, Object> a = new LinkedHashMap<>(obj(o));
					double d = Double.isNaN(lat) ? 0 : distance(lat, lng, ((Number) a.remove("lat")).doubleValue(), ((Number) a.remove("lng")).doubleValue());
					a.remove("lat");
					a.remove("lng");
					a.put("DISTANCE", (int) Math.round(d));
					out.add(a);
				}
				out.sort(Comparator.comparingInt(a -> (Integer) a.get("DISTANCE")));
				return ok(out);
			}
			case "getQuestionVersion":
				return ok(String.valueOf(obj(JSON.parse(read("questionnaire.json"))).get("version")));
			case "getQuestionContext":
				return ok(JSON.parse(read("questionnaire.json")));
			case "getNearWifi":
			{
				double lat = dbl(q.get("lat")), lng = dbl(q.get("lng"));
				List<Map<String, Object>> near = new ArrayList<>();
				for (Map<String, Object> w : wifis)
					if (w.get("latitude") != null)
						near.add(w);
				if (!Double.isNaN(lat) && (lat != 0 || lng != 0))
					near.sort(Comparator.comparingDouble(w -> distance(lat, lng, (Double) w.get("latitude"), (Double) w.get("longitude"))));
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> w : near.subList(0, Math.min(50, near.size())))
					out.add(wifiJson(w));
				return ok(out);
			}
			case "commitShareRet":
			case "sendGCMIDS":
			case "commitLog":
			case "appRate":
			case "report":
			case "commitSpeedInfo":
			case "statistics":
			{
				Map<String, Object> r = new LinkedHashMap<>(q);
				r.put("mid", u != null ? u.mid : null);
				r.put("time", now);
				reports.add(r);
				if (action.equals("sendGCMIDS") && q.get("deviceId") != null)
					gcmIds.put(q.get("deviceId"), q.get("regId"));
				return reply("0", "recorded", null);
			}
		}
		if (u == null)
			return err("1013", "session expired, please log in again");
		String ssid = q.get("ssid"), bssid = first(q.get("bssid"));
		switch (action)
		{
			case "getGolds":
			{
				String sid = first(q.get("sessionId"));
				return reply("0", sid != null && sessions.containsKey(sid) ? sid : newSession(u), userJson(u));
			}
			case "facebookLoginforAllMessage":
			{
				String fb = first(q.get("fbId"));
				if (fb == null)
					return err("1", "facebook id missing");
				if (u.fbUserId != null && !u.fbUserId.equals(fb))
					return err("1009", "this account is bound to another facebook account");
				u.fbUserId = fb;
				if (u.nickname == null)
					u.nickname = first(q.get("name"));
				if (u.gender == null && q.get("gender") != null)
					u.gender = q.get("gender").equalsIgnoreCase("male") ? "1" : q.get("gender").equalsIgnoreCase("female") ? "0" : null;
				if (u.email == null)
					u.email = first(q.get("email"));
				String b = first(q.get("birthday"));
				if (u.birthday == null && b != null && b.matches("\\d\\d/\\d\\d/\\d{4}"))
					u.birthday = b.substring(6) + "-" + b.substring(0, 2) + "-" + b.substring(3, 5);
				List<Object> out = new ArrayList<>();
				out.add(userJson(u));
				for (User o : users.values())
					if (o != u && fb.equals(o.fbUserId))
						out.add(userJson(o));
				return reply("0", newSession(u), out);
			}
			case "choiceDeviceId":
			{
				User target = users.get(first(q.get("uid")));
				if (target == null || !java.util.Objects.equals(target.fbUserId, u.fbUserId))
					return err("1", "account not found");
				if (q.get("deviceId") != null)
				{
					devices.put(q.get("deviceId"), target.mid);
					target.deviceId = q.get("deviceId");
				}
				List<Object> out = new ArrayList<>();
				out.add(userJson(target));
				return reply("0", newSession(target), out);
			}
			case "getGoldForM10":
				return ok(u.golds);
			case "CommitPersonBirthdayMessage":
			case "setNickname":
			case "setGender":
			{
				String v = first(q.get("value"));
				if (v == null || (action.equals("setGender") && !v.matches("[01]")) || (action.startsWith("Commit") && !v.matches("\\d{4}-\\d{2}-\\d{2}")))
					return err("1", "invalid value");
				if (action.equals("setNickname"))
					u.nickname = v;
				else if (action.equals("setGender"))
					u.gender = v;
				else
					u.birthday = v;
				return reply("0", "saved", null);
			}
			case "commitPersonMessage":
			{
				String name = first(q.get("realName")), city = first(q.get("city")), addr = first(q.get("address"));
				if (name == null || city == null || addr == null)
					return err("1", "name, city and address are required");
				u.realName = name;
				u.city = city;
				u.address = addr;
				return reply("0", "saved", null);
			}
			case "PostIdcard":
			case "PostPersonImage":
			{
				if (file == null || file.length == 0)
					return err("1", "no file received");
				File dir = new File(System.getProperty("java.io.tmpdir"), "backend-uploads");
				dir.mkdirs();
				File f = new File(dir, u.mid + (action.equals("PostIdcard") ? "-idcard.jpg" : "-icon.jpg"));
				Files.write(f.toPath(), file);
				if (action.equals("PostIdcard"))
				{
					u.idCardPath = f.getName();
					u.profileStatus = 1;
				}
				else
					u.iconPath = f.getName();
				return reply("0", "uploaded", null);
			}
			case "setPayPassword":
			{
				String pwd = first(q.get("new"));
				if (pwd == null || pwd.length() < 6)
					return err("1", "the password needs 6 characters");
				if (u.payHash != null && !u.payHash.equals(hash(u, String.valueOf(q.get("old")))))
					return err("1", "wrong old password");
				u.payHash = hash(u, pwd);
				return reply("0", "pay password saved", null);
			}
			case "resetPayPassword":
			{
				String address = "email".equals(q.get("type")) ? u.email : u.mobile, pwd = first(q.get("new"));
				if (address == null)
					return err("1", "no bound " + q.get("type"));
				Map<String, Object> bad = checkCode(u, address, q.get("code"));
				if (bad != null)
					return bad;
				if (pwd == null || pwd.length() < 6)
					return err("1", "the password needs 6 characters");
				u.payHash = hash(u, pwd);
				return reply("0", "pay password reset", null);
			}
			case "SendSMSCode":
			case "sendCodeAgain":
			{
				String address = first(q.get("address"));
				if (address != null && boundElsewhere(u, "email".equals(q.get("type")) ? "email" : "mobile", address))
					return err("1", address + " is bound to another account");
				return sendCode(u, address);
			}
			case "bindMobile":
			case "bindEmail":
			{
				String address = first(q.get("address"));
				Map<String, Object> bad = address == null ? err("1", "address missing") : checkCode(u, address, q.get("code"));
				if (bad != null)
					return bad;
				if (action.equals("bindMobile"))
					u.mobile = address;
				else
					u.email = address;
				return reply("0", "bound", null);
			}
			case "resetEmailOrPhone":
			{
				// the code went to the address bound now; the new one replaces it
				boolean email = "email".equals(q.get("type"));
				String current = email ? u.email : u.mobile, address = first(email ? q.get("email") : q.get("phone"));
				if (address == null || boundElsewhere(u, email ? "email" : "mobile", address))
					return err("1", "the new address is missing or bound to another account");
				Map<String, Object> bad = current == null ? err("1", "nothing bound yet") : checkCode(u, current, q.get("code"));
				if (bad != null)
					return bad;
				if (email)
					u.email = address;
				else
					u.mobile = address;
				return reply("0", "changed", null);
			}
			case "getPerSignMessage":
			{
				List<Object> points = list(config.get("signPoints")), honors = list(config.get("seasonHonor"));
				boolean signedToday = u.lastSignDay == today();
				int day = signedToday ? u.streak : u.lastSignDay == today() - 1 ? u.streak + 1 : 1;
				Map<String, Object> award = new LinkedHashMap<>(), honor = new LinkedHashMap<>();
				for (int i = 0; i < 7; i++)
				{
					award.put(String.valueOf(i + 1), points.get(i));
					if (!honors.isEmpty())
						honor.put(String.valueOf(i + 1), honors.get(i));
				}
				Map<String, Object> r = map("pointAward", award, "seasonStatus", !honors.isEmpty(), "todayStatus", signedToday, "signContinues", day);
				if (!honors.isEmpty())
					r.put("honorAward", honor);
				return ok(r);
			}
			case "signIn":
			{
				if (u.lastSignDay == today())
					return err("1018", "already checked in today");
				u.streak = u.lastSignDay == today() - 1 ? u.streak + 1 : 1;
				u.lastSignDay = today();
				int slot = (u.streak - 1) % 7;
				long award = num(list(config.get("signPoints")).get(slot), 0);
				credit(u, "points", award, "Check-in day " + (slot + 1), "checkin");
				signins.add(map("mid", u.mid, "signDate", now));
				Map<String, Object> r = map("pointAward", String.valueOf(award));
				List<Object> honors = list(config.get("seasonHonor"));
				if (!honors.isEmpty())
					r.put("honorAward", String.valueOf(honors.get(slot)));
				return ok(r);
			}
			case "signInHistory":
			{
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> s : signins)
					if (u.mid.equals(s.get("mid")))
						out.add(map("signDate", s.get("signDate")));
				return ok(out);
			}
			case "selectPointsModForCheckIn":
				return ok(rows(u, "points", "checkin", "golds", "50"));
			case "selectPointsMod":
				return ok(rows(u, "points", null, "golds", q.get("pageSize")));
			case "getOnlineTime":
				return ok(rows(u, "time", null, "times", q.get("pageSize")));
			case "selectDataVolumeHistory":
				return ok(rows(u, "volume", null, "volume", q.get("pageSize")));
			case "readNewbieMessage":
				if (!u.newbieRead)
					credit(u, "points", cfg("newbieReward"), "Tutorial read", "newbie");
				u.newbieRead = true;
				return reply("0", "ok", null);
			case "getEventReq":
			case "seletUserTaskMessage":
			{
				boolean profile = u.realName != null && u.city != null && u.address != null && u.birthday != null && u.nickname != null;
				Map<String, Object> tasks = map("Social Share", reported(u, "commitShareRet") ? 1 : 0, "Invite Friend",
					invitees(u).isEmpty() ? 0 : 1, "Invited by friend", u.parentMid != null ? 1 : 0,
					"Complete Profile", profile ? 1 : 0, "APP Rate", reported(u, "appRate") ? 1 : 0, "Share WIFI", count(wifis, "mid", u.mid) > 0 ? 1 : 0);
				if (action.equals("getEventReq"))
					return ok(tasks);
				List<Object> open = new ArrayList<>();
				tasks.forEach((k, v) -> {
					if (v.equals(0))
						open.add(k);
				});
				return ok(open);
			}
			case "getHoreMessageReq":
			{
				int games = 0, bought = 0;
				for (Map<String, Object> r : reports)
					if (u.mid.equals(r.get("mid")) && "game".equals(r.get("kind")))
						games++;
				for (Map<String, Object> o : payOrders)
					if (u.mid.equals(o.get("mid")) && "1".equals(o.get("status")))
						bought++;
				return ok(map("Play A Game", games, "Share One WiFi Hotspot", count(wifis, "mid", u.mid), "Invite One Friend", invitees(u).size(),
					"Buy Anything In Shop", bought));
			}
			case "applySpread":
			{
				if (u.inviteCode != null)
					return reply("1021", "invite code exists", u.inviteCode);
				String code; // 6 digits, not starting with 0: the QR scanner takes the last 6 of the invite link
				do
					code = String.valueOf(100000 + random.nextInt(900000));
				while (userByInvite(code) != null);
				u.inviteCode = code;
				u.shortUrl = baseUrl() + "/promote/download.do?promote_id=" + code;
				return ok(code);
			}
			case "seletSpreadMessage":
			{
				List<Object> out = new ArrayList<>();
				for (User o : invitees(u))
					out.add(map("nickname", o.nickname, "gender", o.gender, "createTime", o.invited));
				return ok(out);
			}
			case "addSpreadMessage":
			{
				String code = first(q.get("code"));
				if (code != null && code.length() > 6)
					code = code.substring(code.length() - 6);
				User parent = userByInvite(code);
				if (parent == null || parent == u)
					return err("1", "invite code does not exist");
				if (u.parentMid != null)
					return err("1020", "you have already been invited");
				u.parentMid = parent.mid;
				u.invited = now;
				credit(parent, "points", cfg("inviteReward"), "Invited a friend", "invite");
				credit(u, "points", cfg("invitedReward"), "Joined by invitation", "invited");
				return reply("0", "invitation accepted", null);
			}
			case "getUnipayUrl":
			{
				long amount = num(q.get("amount"), 0);
				if (amount <= 0)
					return err("1", "invalid amount");
				return ok(map("chargeUrl", baseUrl() + "/pay/unipin.do?orderId=" + newPayOrder(u, amount) + "&sessionId=" + q.get("sessionId")));
			}
			case "requestAccountInfo":
				return ok(u.bank); // null until an account is saved
			case "commitAccountInfo":
			{
				String bank = first(q.get("bankName")), number = first(q.get("accountNumber")), name = first(q.get("accountName"));
				if (bank == null || number == null || name == null || !number.matches("\\d{6,20}"))
					return err("1", "bank name, account number (digits) and name are required");
				u.bank = map("bankName", bank, "accountNumber", number, "accountName", name);
				return reply("0", "bank account saved", null);
			}
			case "requestBalance":
				return ok(u.golds * cfg("idrPerPoint"));
			case "requestCashOut":
			{
				long amount = num(q.get("amount"), -1);
				if (amount <= 0)
					return err("1", "invalid amount");
				if (u.bank == null)
					return err("1", "no bank account");
				if (amount > u.golds * cfg("idrPerPoint"))
					return err("1026", "balance not enough");
				long points = (amount + cfg("idrPerPoint") - 1) / cfg("idrPerPoint");
				credit(u, "points", -points, "Cash out " + amount + " " + first(q.get("currency"), "IDR"), "cash");
				cashOrders.add(map("cashOrderId", newId(), "mid", u.mid, "amount", String.valueOf(amount), "requestStatus", "0", "requestTime", now));
				return reply("0", "cash-out requested", null);
			}
			case "requestCashOrders":
			{
				List<Object> out = new ArrayList<>();
				for (int i = cashOrders.size() - 1; i >= 0 && out.size() < num(q.get("pageSize"), 20); i--)
					if (u.mid.equals(cashOrders.get(i).get("mid")))
					{
						Map<String, Object> o = new LinkedHashMap<>(cashOrders.get(i));
						o.remove("mid");
						out.add(o);
					}
				return ok(out);
			}
			case "sendCdKey":
			{
				String code = first(q.get("code"));
				Map<String, Object> key = null;
				for (Object o : list(config.get("cdKeys")))
					if (code != null && code.trim().equalsIgnoreCase(String.valueOf(obj(o).get("code"))))
						key = obj(o);
				if (key == null)
					return err("7005", "unknown code");
				if (usedCdKeys.containsKey(String.valueOf(key.get("code"))))
					return err("7010", "code already used");
				if (LocalDate.parse(String.valueOf(key.get("expires"))).isBefore(LocalDate.now()))
					return err("7011", "code expired");
				usedCdKeys.put(String.valueOf(key.get("code")), u.mid);
				String type = String.valueOf(key.get("type"));
				long value = num(key.get("value"), 0);
				credit(u, type.equals("point") ? "points" : type.equals("time") ? "time" : "volume", value, "Code " + key.get("code"), "cdkey");
				return ok(map("type", type, "value", String.valueOf(value)));
			}
			case "getCard":
			{
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> c : cards)
					if (u.mid.equals(c.get("mid")) && !Boolean.TRUE.equals(c.get("deleted")))
						out.add(cardJson(c));
				return ok(out);
			}
			case "deleteCard":
				for (Map<String, Object> c : cards)
					if (u.mid.equals(c.get("mid")) && String.valueOf(c.get("packItemId")).equals(q.get("packItemId")) && !Boolean.TRUE.equals(c.get("deleted")))
					{
						c.put("deleted", true);
						return reply("0", "deleted", null);
					}
				return err("1", "no such card");
			case "getCardPark":
			{
				String type = first(q.get("type"), "@wifi.id");
				for (Map<String, Object> c : cards)
					if (u.mid.equals(c.get("mid")) && type.equals(c.get("type")) && !Boolean.TRUE.equals(c.get("used")))
						return reply("7009", "you already have a card", map("cardPwd", c.get("cardPwd"), "cardSn", c.get("cardSn"), "sentTime", c.get("sentTime")));
				for (Map<String, Object> c : cards)
					if (c.get("mid") == null && type.equals(c.get("type")))
					{
						c.put("mid", u.mid);
						c.put("sentTime", now);
						c.put("packItemId", newId());
						return ok(map("cardPwd", c.get("cardPwd"), "cardSn", c.get("cardSn"), "sentTime", now));
					}
				return err("1", "no free card left");
			}
			case "usedCardPark":
			case "backCardPark":
				for (Map<String, Object> c : cards)
					if (u.mid.equals(c.get("mid")) && (String.valueOf(c.get("cardSn")).equals(q.get("cardId")) || String.valueOf(c.get("packItemId")).equals(q.get("cardId"))))
					{
						if (action.equals("usedCardPark"))
							c.put("used", true);
						else if (!Boolean.TRUE.equals(c.get("used")))
						{
							c.remove("mid");
							c.remove("packItemId");
						}
						return reply("0", "ok", null);
					}
				return err("1", "no such card");
			case "getOnlineAccounts":
			{
				if (!"md".equals(u.channel))
					return err("1", "not available on this channel");
				for (Map<String, Object> a : accounts)
					if (u.mid.equals(a.get("mid")) && !Boolean.TRUE.equals(a.get("used")))
						return ok(accountJson(a));
				for (Map<String, Object> a : accounts)
					if (a.get("mid") == null)
					{
						a.put("mid", u.mid);
						a.put("sendTime", now);
						return ok(accountJson(a));
					}
				return err("1", "no free account left");
			}
			case "usedWiFiWAID":
				for (Map<String, Object> a : accounts)
					if (u.mid.equals(a.get("mid")) && String.valueOf(a.get("waid")).equals(q.get("waid")))
					{
						a.put("used", true);
						return reply("0", "ok", null);
					}
				return err("1", "no such account");
			case "getALLServerPW":
			{
				List<Object> out = new ArrayList<>();
				for (Object o : list(JSON.parse(first(q.get("data"), "[]"))))
				{
					Map<String, Object> w = findWifi(String.valueOf(obj(o).get("ssid")), (String) obj(o).get("bssid"));
					if (w != null && !out.contains(wifiJson(w)))
						out.add(wifiJson(w));
				}
				return ok(out);
			}
			case "getServerPW":
			{
				Map<String, Object> w = ssid == null ? null : findWifi(ssid, bssid);
				return w == null ? err("1", "no shared password for " + ssid) : ok(wifiJson(w));
			}
			case "shareWifiCommit":
			{
				String pwd = q.get("password");
				if (ssid == null || ssid.isEmpty() || pwd == null || pwd.length() < 8)
					return err("1", "ssid and a password of 8 or more characters are required");
				Map<String, Object> w = findWifi(ssid, bssid);
				if (w != null && (bssid == null || bssid.equalsIgnoreCase(String.valueOf(w.get("macAddress")))))
					return err("2", "this Wi-Fi is already shared");
				double lat = dbl(q.get("lat")), lng = dbl(q.get("lng"));
				boolean located = !Double.isNaN(lat) && (lat != 0 || lng != 0);
				wifis.add(map("wid", nextId++, "ssid", ssid, "macAddress", bssid, "password", pwd, "latitude", located ? lat : null,
					"longitude", located ? lng : null, "mid", u.mid, "linkCounts", 0, "status", 1, "logid", nextId++, "time", now));
				credit(u, "points", cfg("shareReward"), "Shared Wi-Fi " + ssid, "share");
				List<Object> puzzles = list(config.get("puzzles"));
				Map<String, Object> p = obj(puzzles.get((count(wifis, "mid", u.mid) - 1) % puzzles.size()));
				return ok(map("puzzleImage", p.get("image"), "puzzleMessage", enc(enc(String.valueOf(p.get("message"))))));
			}
			case "CommitUsedWifi":
			{
				if (ssid == null)
					return err("1", "ssid missing");
				boolean again = false;
				for (Map<String, Object> r : usage)
					if (u.mid.equals(r.get("mid")) && ssid.equals(r.get("ssid")) && num(r.get("day"), 0) == today())
						again = true;
				usage.add(map("mid", u.mid, "ssid", ssid, "bssid", bssid, "day", today(), "time", now));
				Map<String, Object> w = findWifi(ssid, bssid);
				if (w != null && !again && !u.mid.equals(w.get("mid")))
					w.put("linkCounts", (Integer) w.get("linkCounts") + 1);
				List<Object> ads = new ArrayList<>();
				for (Object o : contentList("shopads.json"))
				{
					Map<String, Object> a = new LinkedHashMap<>(obj(o));
					Object only = a.remove("ssid");
					if (only == null || only.equals(ssid))
						ads.add(a);
				}
				return reply(again ? "2009" : "0", again ? "already recorded today" : "ok", map("ssid", ssid, "ads", ads));
			}
			case "CommitUsedWifiPW":
			{
				String pwd = q.get("password");
				Map<String, Object> w = ssid == null ? null : findWifi(ssid, bssid);
				if (w == null || pwd == null || pwd.isEmpty())
					return err("1", "not a shared Wi-Fi");
				if (!pwd.equals(w.get("password")))
					w.put("password", pwd);
				return reply("0", "ok", null);
			}
			case "commitUsedWifiTime":
				for (Object o : list(JSON.parse(first(q.get("data"), "[]"))))
				{
					Map<String, Object> r = new LinkedHashMap<>(obj(o));
					r.put("mid", u.mid);
					r.put("time", now);
					usage.add(r);
				}
				return reply("0", "ok", null);
			case "PostOnlineTime":
			{
				long seconds = 0;
				for (Object o : list(JSON.parse(first(q.get("data"), "[]"))))
					seconds += Math.max(0, num(obj(o).get("endTime"), 0) - num(obj(o).get("startTime"), 0)) / 1000;
				credit(u, "time", -Math.min(seconds, u.timeSec), "Online", "online");
				return reply("0", "ok", null);
			}
			case "BonusFailConnect":
			{
				for (Map<String, Object> c : bonusClaims)
					if (u.mid.equals(c.get("mid")) && String.valueOf(ssid).equals(c.get("ssid")) && String.valueOf(q.get("mac")).equals(c.get("mac")))
						return err("1", "gift already opened for this Wi-Fi");
				if (giftsLeft(u) <= 0)
					return err("1028", "no gifts left today");
				List<Object> kinds = list(obj(config.get("gift")).get("rewards"));
				Map<String, Object> k = obj(kinds.get(random.nextInt(kinds.size())));
				long min = num(k.get("min"), 1), amount = min + random.nextInt((int) (num(k.get("max"), min) - min + 1));
				int type = (int) num(k.get("type"), 1);
				credit(u, type == 1 ? "points" : type == 2 ? "time" : "volume", amount, "Gift bag", "gift");
				bonusClaims.add(map("mid", u.mid, "ssid", String.valueOf(ssid), "mac", String.valueOf(q.get("mac")), "day", today()));
				u.giftsOpened++;
				return ok(map("bonusType", type, "bonus", String.valueOf(amount)));
			}
			case "getMyShareWifiList":
			{
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> w : wifis)
					if (u.mid.equals(w.get("mid")))
						out.add(map("linkCounts", w.get("linkCounts"), "ssid", w.get("ssid"), "mid", Integer.valueOf(u.mid), "wid", w.get("wid"),
							"status", w.get("status"), "logid", w.get("logid")));
				return ok(out);
			}
			case "CommitQuestion":
			{
				Map<String, Object> qn = obj(JSON.parse(read("questionnaire.json")));
				String version = String.valueOf(qn.get("version"));
				for (Map<String, Object> a : answers)
					if (u.mid.equals(a.get("mid")) && version.equals(a.get("version")))
						return err("4002", "already answered");
				if (!version.equals(q.get("token")))
					return err("1", "questionnaire has changed");
				List<String> known = new ArrayList<>();
				for (Object question : list(qn.get("questions")))
					for (Object ans : list(obj(question).get("answers")))
						known.add(String.valueOf(obj(ans).get("aid")));
				String ids = first(q.get("ids"));
				if (ids == null)
					return err("1", "no answers");
				for (String id : ids.split(","))
					if (!known.contains(id.trim()))
						return err("1", "unknown answer " + id);
				answers.add(map("mid", u.mid, "version", version, "ids", ids, "time", now));
				credit(u, "points", cfg("questionReward"), "Questionnaire", "question");
				return reply("0", "thank you", null);
			}
			case "commitFeed":
			{
				String text = first(q.get("content"));
				if (text == null)
					return err("1", "empty feedback");
				feedback.add(map("logId", newId(), "mid", u.mid, "contactInfo", first(q.get("contact"), u.email, u.mobile, ""), "suggestion", enc(text),
					"logTime", now, "replies", new ArrayList<>()));
				return reply("0", "feedback received", null);
			}
			case "SelectHistoryFeedcall":
			{
				List<Object> out = new ArrayList<>();
				for (int i = feedback.size() - 1; i >= 0; i--)
					if (u.mid.equals(feedback.get(i).get("mid")))
						out.add(thread(feedback.get(i)));
				return ok(out);
			}
			case "addSingleFeedcall":
			case "selectSingleFeedcall":
			case "deleteFeed":
			{
				Map<String, Object> f = feed(u, q.get("logId"));
				if (f == null)
					return err("1", "no such question");
				if (action.equals("deleteFeed"))
				{
					feedback.remove(f);
					return reply("0", "deleted", null);
				}
				if (action.equals("addSingleFeedcall"))
				{
					String text = first(q.get("content"));
					if (text == null)
						return err("1", "empty message");
					list(f.get("replies")).add(map("content", enc(text), "replyTime", now, "type", "2"));
					return reply("0", "sent", null);
				}
				return ok(thread(f));
			}
		}
		return err("1", "unknown action " + action);
	}

	private List<User> invitees(User u)
	{
		List<User> out = new ArrayList<>();
		for (User o : users.values())
			if (u.mid.equals(o.parentMid))
				out.add(o);
		return out;
	}

	private static Map<String, Object> accountJson(Map<String, Object> a)
	{
		return map("userName", a.get("userName"), "userPassword", a.get("userPassword"), "userSpName", a.get("userSpName"), "sendTime",
			a.get("sendTime"), "waid", String.valueOf(a.get("waid")));
	}

	// ---- JSON

	/** Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long, Integer or Double. */
	static class JSON
	{
		static String write(Object o)
		{
			StringBuilder sb = new StringBuilder();
			write(sb, o);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object o)
		{
			if (o == null)
				sb.append("null");
			else if (o instanceof Number || o instanceof Boolean)
				sb.append(o);
			else if (o instanceof Map)
			{
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				{
					sb.append(sep);
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			}
			else if (o instanceof List)
			{
				sb.append('[');
				String sep = "";
				for (Object x : (List<?>) o)
				{
					sb.append(sep);
					write(sb, x);
					sep = ",";
				}
				sb.append(']');
			}
			else
			{
				sb.append('"');
				for (char c : String.valueOf(o).toCharArray())
				{
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			}
		}

		static Object parse(String s)
		{
			return value(s, new int[] {0});
		}

		private static void ws(String s, int[] i)
		{
			while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0])))
				i[0]++;
		}

		private static Object value(String s, int[] i)
		{
			ws(s, i);
			char c = s.charAt(i[0]);
			if (c == '{')
			{
				Map<String, Object> m = new LinkedHashMap<>();
				i[0]++;
				for (ws(s, i); s.charAt(i[0]) != '}'; ws(s, i))
				{
					String k = (String) value(s, i);
					ws(s, i);
					i[0]++; // ':'
					m.put(k, value(s, i));
					ws(s, i);
					if (s.charAt(i[0]) == ',')
						i[0]++;
				}
				i[0]++;
				return m;
			}
			if (c == '[')
			{
				List<Object> l = new ArrayList<>();
				i[0]++;
				for (ws(s, i); s.charAt(i[0]) != ']'; ws(s, i))
				{
					l.add(value(s, i));
					ws(s, i);
					if (s.charAt(i[0]) == ',')
						i[0]++;
				}
				i[0]++;
				return l;
			}
			if (c == '"')
			{
				StringBuilder sb = new StringBuilder();
				for (i[0]++; s.charAt(i[0]) != '"'; i[0]++)
				{
					char x = s.charAt(i[0]);
					if (x == '\\')
					{
						x = s.charAt(++i[0]);
						if (x == 'u')
						{
							x = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
							i[0] += 4;
						}
						else if (x == 'n')
							x = '\n';
						else if (x == 't')
							x = '\t';
						else if (x == 'r')
							x = '\r';
						else if (x == 'b')
							x = '\b';
						else if (x == 'f')
							x = '\f';
					}
					sb.append(x);
				}
				i[0]++;
				return sb.toString();
			}
			int start = i[0];
			while (i[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(i[0])) < 0)
				i[0]++;
			String t = s.substring(start, i[0]);
			if (t.equals("null"))
				return null;
			if (t.equals("true") || t.equals("false"))
				return Boolean.valueOf(t);
			if (t.contains(".") || t.contains("e") || t.contains("E"))
				return Double.valueOf(t);
			long v = Long.parseLong(t);
			return v == (int) v ? (Object) (int) v : (Object) v;
		}
	}
}
