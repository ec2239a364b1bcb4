package com.ralletec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralletec.config.UrlConfig;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The countries offered by the country-code picker. Each entry is a UrlConfig used as a country
 * record: getFaqUrl() is the flag key, getTermsUrl() the dial code and getLocalizedUrl() the name
 * in the current language.
 */
public class CountryRepository {
	/** flag key, dial code, English name, simplified Chinese name, traditional Chinese name */
	private static final String[][] COUNTRIES = {
			{ "yindunixiya", "62", "Indonesia", "印度尼西亚", "印度尼西亞" },
			{ "malaixiya", "60", "Malaysia", "马来西亚", "馬來西亞" },
			{ "xinjiapo", "65", "Singapore", "新加坡", "新加坡" },
			{ "taiguo", "66", "Thailand", "泰国", "泰國" },
			{ "feilvbin", "63", "Philippines", "菲律宾", "菲律賓" },
			{ "yuenan", "84", "Vietnam", "越南", "越南" },
			{ "zhongguo", "86", "China", "中国", "中國" },
			{ "taiwan", "886", "Taiwan", "台湾", "台灣" },
			{ "xianggang", "852", "Hong Kong", "香港", "香港" },
			{ "riben", "81", "Japan", "日本", "日本" },
			{ "hanguo", "82", "Korea", "韩国", "韓國" },
			{ "yindu", "91", "India", "印度", "印度" },
			{ "aodaliya", "61", "Australia", "澳大利亚", "澳大利亞" },
			{ "yingguo", "44", "United Kingdom", "英国", "英國" },
			{ "meiguo", "1", "United States", "美国", "美國" } };

	/**
	 * The list is built in, so the context is not needed to read it.
	 */
	public CountryRepository(Context context) {
	}

	public ArrayList<UrlConfig> getCountries() {
		ArrayList<UrlConfig> countries = new ArrayList<UrlConfig>();
		for (String[] row : COUNTRIES) {
			UrlConfig country = new UrlConfig();
			country.setFaqUrl(row[0]);
			country.setTermsUrl(row[1]);
			country.setDefaultUrl(row[2]);
			country.setZhCnUrl(row[3]);
			country.setZhUrl(row[4]);
			countries.add(country);
		}
		return countries;
	}

	/**
	 * Reads assets/flags/&lt;flagKey&gt;.png. Returns null for a null key, a missing file or any
	 * read error.
	 */
	public static Bitmap loadFlag(String flagKey) {
		if (flagKey == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = AppManager.getContext().getAssets().open("flags/" + flagKey + ".png");
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
