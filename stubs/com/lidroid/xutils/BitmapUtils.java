// A small replacement for xUtils 2's BitmapUtils, written for this project: loads an image from
// http(s), a file path or assets/..., keeps it in memory (and http images on disk when enabled),
// and shows it in the view, with the loading and failure placeholders.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final String ASSETS_PREFIX = "assets/";
	private static final String DISK_CACHE_DIR = "xBitmapCache";
	private static final int TIMEOUT_MS = 15 * 1000;

	/** Decoded bitmaps by uri, up to an eighth of the heap (in KB). */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024 + 1;
		}
	};

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/** The uri each view waits for (main thread only); a result for another uri is dropped. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private boolean diskCacheEnabled;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		config.loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		config.loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		config.bitmapConfig = bitmapConfig;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
		config.maxSize = maxSize;
	}

	/** The disk cache file of an http(s) uri, or null when it is not cached. */
	public File getBitmapFileFromDiskCache(String uri) {
		if (!diskCacheEnabled || uri == null) {
			return null;
		}
		File file = diskFile(uri);
		return file.exists() ? file : null;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		PENDING.put(container, uri);
		if (uri == null || uri.length() == 0) {
			PENDING.remove(container);
			cb.onLoadFailed(container, uri, drawable(config.loadFailedImage));
			return;
		}
		Bitmap cached = MEMORY_CACHE.get(uri);
		if (cached != null) {
			PENDING.remove(container);
			cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (config.loadingImage != 0) {
			cb.setDrawable(container, drawable(config.loadingImage));
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					byte[] data;
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						File file = diskFile(uri);
						if (diskCacheEnabled && file.exists()) {
							data = readAll(new FileInputStream(file));
							from = BitmapLoadFrom.DISK_CACHE;
						} else {
							data = download(container, uri, cb);
							if (diskCacheEnabled) {
								writeFile(file, data);
							}
						}
					} else if (uri.startsWith(ASSETS_PREFIX)) {
						data = readAll(context.getAssets().open(uri.substring(ASSETS_PREFIX.length())));
					} else {
						data = readAll(new FileInputStream(uri));
					}
					bitmap = decode(data);
				} catch (IOException e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadFrom = from;
				main().post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(PENDING.get(container))) {
							return;
						}
						PENDING.remove(container);
						if (result == null) {
							cb.onLoadFailed(container, uri, drawable(config.loadFailedImage));
						} else {
							MEMORY_CACHE.put(uri, result);
							cb.onLoadCompleted(container, uri, result, config, loadFrom);
						}
					}
				});
			}
		});
	}

	private static Handler main() {
		return new Handler(Looper.getMainLooper());
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	private File diskFile(String uri) {
		return new File(new File(context.getCacheDir(), DISK_CACHE_DIR), md5(uri));
	}

	private <T extends View> byte[] download(final T container, final String uri, final BitmapLoadCallBack<T> cb)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + uri);
			}
			final long total = conn.getContentLength();
			final byte[] data = readAll(conn.getInputStream());
			main().post(new Runnable() {
				@Override
				public void run() {
					cb.onLoading(container, uri, config, total < 0 ? data.length : total, data.length);
				}
			});
			return data;
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes with the configured pixel format, sampled down to about the configured maximum size. */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		BitmapSize max = config.maxSize;
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= max.getWidth() && opts.outHeight / (sample * 2) >= max.getHeight()) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		opts.inPreferredConfig = config.bitmapConfig;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Best effort: an image that cannot be written to disk is still shown. */
	private static void writeFile(File file, byte[] data) {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			tmp.renameTo(file);
		} catch (IOException e) {
			tmp.delete();
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
