/*
 * Static helpers that show or hide the soft keyboard for an EditText, read the default display's
 * size in pixels, and map a page URL to the local file that holds its favicon.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solletia.kuaiwan.kwbrowser.constants.Config;

public class Utils {

	/** 隐藏软键盘 */
	public static void HintSoftInput(EditText editText, int flags) {
		// The flags go unchanged to InputMethodManager.hideSoftInputFromWindow, which uses the
		// field's window token.
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), flags);
	}

	/** 显示软键盘 */
	public static void ShowSoftInput(EditText editText, int flags) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, flags);
	}

	/** 屏幕宽高 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Index 0 holds the width and index 1 the height.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 网页图标的本地路径, where FileUtils.saveFavicon stores the icon of the page's host */
	public static String GetFaviconUrl(String url) {
		// Every page on one host maps to the same file, so an icon saved for /a is found for
		// /other. Text with no host is hashed whole.
		String host = Uri.parse(url).getHost();
		return Config.SDCARD_PATH_KUAIWAN_BROSWER_CACHE
				+ FileUtils.getMD5Path(host == null ? url : host);
	}
}
