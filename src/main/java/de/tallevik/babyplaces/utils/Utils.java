package de.tallevik.babyplaces.utils;

import android.text.TextUtils;

public class Utils {

	/**
	 * Upper-cases the first character and leaves the rest as is; null and "" are returned
	 * unchanged.
	 */
	public static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Prefixes "http://" when the text starts with neither "http://" nor "https://"; null and ""
	 * are returned unchanged.
	 */
	public static String urlify(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}
}
