/*
 * Stores strings and JSON arrays as files in a cache directory, with optional expiry in seconds
 * and least-recently-used eviction under size and count limits. One CacheStore per directory and
 * process is kept in a static map. Writes go through putString, which deletes the old file, writes
 * the new one and then has DiskLruStore record it, evicting the oldest files first. Reads touch
 * the file so it counts as recently used; CacheUtils then checks and strips the expiry header, and
 * expired entries are removed.
 */
package com.ralletec.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class CacheStore {

	private DiskLruStore store;

	/**
	 * Keyed by absolute directory path plus the process id, so each process gets its own instance
	 * for the same directory.
	 */
	private static Map<String, CacheStore> instances = new HashMap<String, CacheStore>();

	public static CacheStore getInstance(Context ctx) {
		return getInstance(ctx, "ACache");
	}

	public static CacheStore getInstance(Context ctx, String cacheName) {
		File f = new File(ctx.getCacheDir(), cacheName);
		// Default limits are 50,000,000 bytes and no practical file-count cap.
		return getInstance(f, 50000000L, Integer.MAX_VALUE);
	}

	public static CacheStore getInstance(File cacheDir, long max_zise, int max_count) {
		CacheStore manager = instances.get(cacheDir.getAbsoluteFile()
				+ processSuffix());
		if (manager == null) {
			manager = new CacheStore(cacheDir, max_zise, max_count);
			instances.put(cacheDir.getAbsolutePath() + processSuffix(), manager);
		}
		return manager;
	}

	private static String processSuffix() {
		return "_" + android.os.Process.myPid();
	}

	private CacheStore(File dir, long max_size, int max_count) {
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException("can't make dirs in "
					+ dir.getAbsolutePath());
		}
		store = new DiskLruStore(dir, max_size, max_count);
	}

	/**
	 * 保存 String数据 到 缓存中
	 * 
	 * @param key
	 *            保存的key
	 * @param value
	 *            保存的String数据
	 */
	public void putString(String key, String value) {
		File file = store.fileFor(key);
		// Deleting first removes the old entry from the counters, so recordFile does not count the
		// same file twice.
		store.delete(key);
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs even if writing threw an IOException, so the file is counted with whatever
			// length it has on disk.
			store.recordFile(file);
		}
	}
	
	/**
	 * 保存 String数据 到 缓存中
	 * 
	 * @param key
	 *            保存的key
	 * @param value
	 *            保存的String数据
	 * @param saveTime
	 *            保存的时间，单位：秒
	 */
	public void putString(String key, String value, int saveTime) {
		putString(key, CacheUtils.withHeader(saveTime, value));
	}

	/**
	 * 读取 String数据
	 * 
	 * @param key
	 * @return String 数据
	 */
	public String getString(String key) {
		// touch refreshes the file's last-used time before reading, so reads protect an entry from
		// eviction.
		File file = store.touch(key);
		if (!file.exists())
			return null;
		BufferedReader in = null;
		boolean expired = false;
		try {
			StringBuilder readString = new StringBuilder();
			in = new BufferedReader(new FileReader(file));
			char[] buffer = new char[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				readString.append(buffer, 0, read);
			}
			// Values without a header never expire and come back unchanged.
			if (CacheUtils.isExpired(readString.toString())) {
				expired = true;
			} else {
				return CacheUtils.stripHeader(readString.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// expired entries are dropped from the cache
		if (expired) {
			remove(key);
		}
		return null;
	}
	
	public void putJsonArray(String key, JSONArray jsonArray, int saveTime) {
		putString(key, jsonArray.toString(), saveTime);
	}

	public JSONArray getJsonArray(String key) {
		String result = getString(key);
		JSONArray jsonArray = null;
		try {
			// A missing or expired entry gives a null string. That case and any parse failure are
			// caught and yield null.
			jsonArray = new JSONArray(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	public boolean remove(String key) {
		return store.delete(key);
	}

	public class DiskLruStore {
		protected File cacheDir;
		/**
		 * Maps each file to its last-use time in millis; evictOldest picks the smallest value.
		 * Iteration is synchronized on the map, as a synchronizedMap requires.
		 */
		private final Map<File, Long> lastUsed = Collections
				.synchronizedMap(new HashMap<File, Long>());
		private final AtomicLong totalSize;
		private final AtomicInteger fileCount;
		private final long maxSize;
		private final int maxCount;

		private DiskLruStore(File cacheDir, long max_size, int max_count) {
			this.cacheDir = cacheDir;
			this.maxSize = max_size;
			this.maxCount = max_count;
			totalSize = new AtomicLong();
			this.fileCount = new AtomicInteger();
			// Existing files are counted on a background thread, so totals may be low for writes
			// made right after construction.
			scanExisting();
		}

		// 读文件不要走record 不需要锁 写才需要
		private File touch(String key) {
			File file = fileFor(key);
			Long now = System.currentTimeMillis();
			if (file.exists()) {
				file.setLastModified(now);
				lastUsed.put(file, now);
			}
			return file;
		}

		private void scanExisting() {
			new Thread(new Runnable() {
				public void run() {
					File[] files = cacheDir.listFiles();
					if (files != null) {
						int count = files.length;
						int size = 0;
						for (File file : files) {
							long fileSize = fileSize(file);
							size += fileSize;
							lastUsed.put(file, file.lastModified());
						}
						totalSize.addAndGet(size);
						fileCount.addAndGet(count);
					}
				}
			}).start();
		}

		// evicts least recently used files until count and size limits allow the new file
		private void recordFile(File file) {
			int curFileCount = fileCount.get();
			// Evicts one file per pass and lowers the count until it is below maxCount, then adds
			// the new file. For example, with maxCount 3 and 3 files, one is evicted, the count
			// drops to 2, then goes back to 3.
			for (int i = curFileCount; i >= maxCount; i = fileCount.addAndGet(-1)) {
				long evictSize = evictOldest();
				totalSize.addAndGet(-evictSize);
			}
			fileCount.addAndGet(1);
			long size = fileSize(file);
			// Evicts the oldest files, subtracting each size, until the current total plus the new
			// file's length fits within maxSize.
			for (long curSize = totalSize.get(); curSize + size > maxSize; curSize = totalSize
					.addAndGet(-evictOldest()))
				;
			totalSize.addAndGet(size);
			Long now = System.currentTimeMillis();
			file.setLastModified(now);
			lastUsed.put(file, now);
		}

		private long evictOldest() {
			if (lastUsed.isEmpty())
				return 0;
			Set<Map.Entry<File, Long>> entries = lastUsed.entrySet();

			File leastLru = null;
			synchronized (lastUsed) {
				Long leastTime = null;
				for (Map.Entry<File, Long> entry : entries) {
					if (leastLru == null) {
						leastLru = entry.getKey();
						leastTime = entry.getValue();
					} else {
						Long lastTime = entry.getValue();
						if (lastTime < leastTime) {
							leastTime = lastTime;
							leastLru = entry.getKey();
						}
					}
				}
			}
			long fileSize = fileSize(leastLru);
			// The entry stays in lastUsed if deletion fails, though its size is still returned and
			// subtracted by the caller.
			if (leastLru.delete()) {
				lastUsed.remove(leastLru);
			}
			return fileSize;
		}

		private long fileSize(File file) {
			return file.length();
		}

		private File fileFor(String key) {
			// Files are named by the key's hashCode, so keys with equal hash codes share one file.
			return new File(cacheDir, "" + key.hashCode());
		}

		private boolean delete(String key) {
			File file = fileFor(key);
			long size = fileSize(file);
			// Returns false for a file that does not exist. The counters change only if the file
			// was tracked in lastUsed.
			if (!file.delete()) {
				return false;
			}
			if (lastUsed.remove(file) != null) {
				fileCount.addAndGet(-1);
				totalSize.addAndGet(-size);
			}
			return true;
		}
	}

	// entries with an expiry are prefixed "<13-digit millis>-<seconds> "
	private static class CacheUtils {
		private static int indexOf(byte[] bytes, char c) {
			for (int i = 0; i < bytes.length; ++i) {
				if (bytes[i] == c) {
					return i;
				}
			}
			return -1;
		}

		private static byte[] copyRange(byte[] from, int begin, int end) {
			int len = end - begin;
			if (len < 0) {
				throw new IllegalArgumentException(begin + " > " + end);
			}
			byte[] ret = new byte[len];
			// Copies at most what remains in from; any shortfall stays as zero bytes.
			System.arraycopy(from, begin, ret, 0, Math.min(from.length - begin,
					len));
			return ret;
		}

		private static boolean hasHeader(byte[] cacheData) {
			// A header needs more than 15 bytes, a '-' at index 13 and the first space after index
			// 14, e.g. 13 millis digits, '-', 60, a space, then the value.
			return cacheData != null && cacheData.length > 15
					&& cacheData[13] == '-'
					&& indexOf(cacheData, ' ') > 14;
		}

		private static String[] splitHeader(byte[] cacheData) {
			if (!hasHeader(cacheData)) {
				return null;
			}
			String millis = new String(copyRange(cacheData, 0, 13));
			String expiry = new String(copyRange(cacheData, 14, indexOf(
					cacheData, ' ')));
			return new String[] { millis, expiry };
		}

		private static boolean isExpired(String cacheData) {
			return isExpired(cacheData.getBytes());
		}

		private static boolean isExpired(byte[] cacheData) {
			String[] pieces = CacheUtils.splitHeader(cacheData);
			if (pieces != null && pieces.length == 2) {
				String timeStr = pieces[0];
				// Leading zeros from the padding are stripped before parsing.
				while (timeStr.startsWith("0")) {
					timeStr = timeStr.substring(1, timeStr.length());
				}
				Long savedTime = Long.valueOf(timeStr);
				long expiry = Long.valueOf(pieces[1]);
				long nowMillis = System.currentTimeMillis();
				// An entry is expired once now passes save time plus expiry seconds times 1000;
				// expiry 60 expires 60,000 ms after saving.
				if (nowMillis > savedTime + expiry * 1000) {
					return true;
				}
			}
			return false;
		}

		private static String withHeader(int expiry, String value) {
			return buildHeader(expiry) + value;
		}

		private static String buildHeader(int expiry) {
			long now = System.currentTimeMillis();
			String millisStr = "" + now;
			// Pads to 13 digits so the '-' falls at index 13, as hasHeader expects.
			while (millisStr.length() < 13) {
				millisStr = "0" + millisStr;
			}
			return millisStr + "-" + expiry + " ";
		}

		private static String stripHeader(String cacheData) {
			if (cacheData != null && hasHeader(cacheData.getBytes())) {
				// The first space ends the header, since the header itself has none, so spaces
				// inside the value are kept.
				return cacheData.substring(cacheData.indexOf(' ') + 1,
						cacheData.length());
			} else {
				return cacheData;
			}
		}
	}
}
