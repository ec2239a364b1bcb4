// A small replacement for xUtils 2's HttpUtils, written for this project: send() runs the GET with
// HttpURLConnection on a background thread and calls back on the main thread. Replies to a GET
// are kept in memory by URL for the configured expiry.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final long DEFAULT_EXPIRY_MS = 60 * 1000L;
	private static final int TIMEOUT_MS = 15 * 1000;
	private static final int CACHE_ENTRIES = 100;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/** url -> body and the time (SystemClock.elapsedRealtime) after which it is stale. */
	private static final Map<String, Object[]> CACHE = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
			return size() > CACHE_ENTRIES;
		}
	};

	private long currentExpiry = DEFAULT_EXPIRY_MS;

	public HttpUtils() {
	}

	/** How long (ms) a reply to a GET of the same URL may be answered from memory. */
	public void configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
	}

	public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		final long expiry = currentExpiry;
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		String cached = getCached(url);
		if (cached != null) {
			deliverSuccess(callBack, cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String body = get(url, callBack);
					if (expiry > 0) {
						synchronized (CACHE) {
							CACHE.put(url, new Object[] { body, SystemClock.elapsedRealtime() + expiry });
						}
					}
					deliverSuccess(callBack, body);
				} catch (final HttpException e) {
					main().post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static Handler main() {
		return new Handler(Looper.getMainLooper());
	}

	private static String getCached(String url) {
		synchronized (CACHE) {
			Object[] entry = CACHE.get(url);
			if (entry == null) {
				return null;
			}
			if ((Long) entry[1] <= SystemClock.elapsedRealtime()) {
				CACHE.remove(url);
				return null;
			}
			return (String) entry[0];
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliverSuccess(final RequestCallBack<T> callBack, final String body) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>((T) body));
			}
		});
	}

	/** Reads the whole reply as UTF-8, reporting progress; a status outside 2xx fails. */
	private static String get(String url, final RequestCallBack<?> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpException(status, conn.getResponseMessage(), null);
			}
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			final long current = out.size();
			main().post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total < 0 ? current : total, current, false);
				}
			});
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(0, String.valueOf(e), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
