/*
 * Stand-in for the WebView renderer's page capture, which Robolectric lacks (capturePicture()
 * returns null): a blank white Picture of the view's size, empty while the view has no size. The rest is Robolectric's ShadowWebView.
 * Named in robolectric.properties.
 */
package com.solletia.kuaiwan.kwbrowser.host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowRenderedWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	/**
	 * Unlike a real WebView's capture, this never holds page content.
	 */
	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
			return picture;
		}
		Canvas canvas = picture.beginRecording(webView.getWidth(), webView.getHeight());
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
