/*
 * A WebView that adds only a constructor taking a context.
 */
package com.solletia.kuaiwan.kwbrowser.view;

import android.content.Context;
import android.webkit.WebView;

/** 浏览窗口 */
public class KwWebView extends WebView {

	public KwWebView(Context context) {
		super(context);
	}
}
