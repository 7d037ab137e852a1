package com.solletia.kuaiwan.kwbrowser.util;

import android.util.Patterns;

import com.solletia.kuaiwan.kwbrowser.constants.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

	/**
	 * 地址栏输入转为url: an address gets http:// when it has no scheme, any other text becomes a
	 * search.
	 */
	public static String checkUrl(String input) {
		String text = input.trim();
		if (text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			return text;
		}
		if (Patterns.WEB_URL.matcher(text).matches()) {
			return "http://" + text;
		}
		try {
			return Config.URL_BAIDU_SEARCH + URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return Config.URL_BAIDU_SEARCH + text;
		}
	}
}
