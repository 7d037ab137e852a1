/*
 * Stand-in for afinal's FinalHttp (afinal is served by no registry): a small working replacement
 * with only the members this project calls. Requests run on a worker thread with
 * HttpURLConnection; every callback is posted to the main looper, in order.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	/** the least time between two progress reports */
	private static final long LOADING_INTERVAL_MS = 200;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(final String url, final AjaxCallBack<Object> callBack) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					int status = conn.getResponseCode();
					if (status >= 400) {
						postFailure(callBack, new IOException("HTTP " + status), status,
								conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					final String body = new String(in.readAllBytes(), "UTF-8");
					in.close();
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (IOException e) {
					postFailure(callBack, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	public HttpHandler download(String url, String target, AjaxCallBack<File> callBack) {
		return download(url, target, false, callBack);
	}

	/**
	 * Saves url to target. With isResume and a partial target file, only the rest is asked for
	 * and appended; the counts then cover the whole file.
	 */
	public HttpHandler download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler handler = new HttpHandler();
		new Thread() {
			@Override
			public void run() {
				post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
				File file = new File(target);
				HttpURLConnection conn = null;
				try {
					long done = isResume && file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int status = conn.getResponseCode();
					if (status >= 400) {
						postFailure(callBack, new IOException("HTTP " + status), status,
								conn.getResponseMessage());
						return;
					}
					if (status != HttpURLConnection.HTTP_PARTIAL) {
						done = 0;
					}
					long length = conn.getContentLengthLong();
					long count = length < 0 ? -1 : done + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					byte[] buffer = new byte[8192];
					long lastReport = 0;
					int read;
					try {
						while ((read = in.read(buffer)) != -1) {
							if (handler.isStop()) {
								postFailure(callBack, null, 0, "user stop download thread");
								return;
							}
							out.write(buffer, 0, read);
							done += read;
							long now = System.currentTimeMillis();
							if (count > 0 && done != count && now - lastReport >= LOADING_INTERVAL_MS) {
								lastReport = now;
								postLoading(callBack, count, done);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					postLoading(callBack, done, done);
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					postFailure(callBack, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
		return handler;
	}

	private void postLoading(final AjaxCallBack<?> callBack, final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void postFailure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
