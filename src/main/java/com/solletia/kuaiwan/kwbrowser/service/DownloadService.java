/*
 * A bound service that hands clients its own instance through DownLoadBinder, so callers in the
 * same process call its methods directly. It forwards starting, pausing and deleting downloads,
 * and setting the UI handler, to whichever Downloader was set on it.
 */
package com.solletia.kuaiwan.kwbrowser.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.util.download.Downloader;

/**
 * 下载服务: the application binds it and gives it the Downloader; every call is handed on to it.
 */
public class DownloadService extends Service {

	private final DownLoadBinder binder = new DownLoadBinder();
	private Downloader downloader;

	public interface DownloadCallBackListener {
	}

	public class DownLoadBinder extends Binder {
		/**
		 * Returns the enclosing service. This only works for clients in the same process as the
		 * service.
		 */
		public DownloadService getDownloadService() {
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Must run before any other method here, because each of them dereferences downloader.
	 */
	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

	public void setHandler(Handler handler) {
		downloader.setHandler(handler);
	}

	public void startDownload(DLBean bean, DownloadCallBackListener listener) {
		downloader.startDownload(bean, listener);
	}

	public void pauseDownLoad(DLBean bean) {
		downloader.pauseDownLoad(bean);
	}

	/**
	 * When delFile is true, the saved file is removed as well as the row. The removal dialog's
	 * tick box in the download list drives this.
	 */
	public void deleteDownload(DLBean bean, boolean delFile) {
		downloader.deleteDownload(bean, delFile);
	}
}
