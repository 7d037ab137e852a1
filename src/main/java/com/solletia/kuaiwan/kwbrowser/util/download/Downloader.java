/*
 * Runs HTTP file downloads keyed by URL, keeping one active afinal HttpHandler per URL in
 * httpHandlers and mirroring each DLBean's progress and status into the "dl.db" FinalDb table.
 * startDownload registers callbacks that update a notification, the database row and an optional
 * UI Handler. A completed download opens the file as an APK and records a GameBean through DBUtil.
 * pauseDownLoad and deleteDownload stop the handler and drop the URL, so the same address can be
 * started again. Status is written as 1 while running, 2 on pause, 3 on completion and 4 on
 * failure.
 */
package com.solletia.kuaiwan.kwbrowser.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.fragment.GameDownloadFragment;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.DownloadNotification;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;
import com.solletia.kuaiwan.kwbrowser.util.LogUtil;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class Downloader {

	private FinalDb db;

	private Handler handler;

	
	private Context context;
	private DBUtil dbUtil;
	
	/**
	 * An entry means the URL is downloading. onLoading ignores callbacks once the URL has been
	 * removed.
	 */
	private HashMap<String, HttpHandler> httpHandlers = new HashMap<String, HttpHandler>();
	public Downloader(Context context) {
		this.context = context;
	}

	// escapes single quotes for use inside a quoted SQL literal
	private static String escape(String value) {
		// Doubling each quote keeps the URL inside the '...' literal of every where-clause below.
		// For example, it's becomes it''s. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Starts only when no handler is registered for the URL; otherwise it shows a toast. The
	 * notification id is the URL's hashCode, the same id the cancel calls use.
	 */
	public void startDownload(final DLBean dl, DownloadService.DownloadCallBackListener listener) {
		if (dbUtil == null) dbUtil = new DBUtil(context);
		final HttpHandler httpHandler =  httpHandlers.get(dl.getUrl());
		if(httpHandler == null){
			ToastUtil.getInstance(context).showDoalodToast();
			DownloadNotification.notify(context, dl.getName(), 0, dl.getUrl().hashCode());
			FinalHttp fh = new FinalHttp();
			HttpHandler httpHandler2 = fh.download(dl.getUrl(), dl.getFilepath(), true,
					new AjaxCallBack<File>() {
						@Override
						public void onStart() {
							// Status 1 is sent and saved here only when a UI Handler has been set.
							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.what = GameDownloadFragment.DOWNLOAD_START;
								msg.obj = dl;
								msg.sendToTarget();
								dl.setStatus(1);
								db.update(dl, " url = '" + escape(dl.getUrl()) + "'");
							}
							super.onStart();
						}

						@Override
						public void onLoading(long count, long current) {
							// Progress that arrives after pause, delete or completion has removed
							// the URL is dropped.
							if (httpHandlers.get(dl.getUrl()) != null) {
								String title = dl.getName();
								// Uses double division, so 512 of 2048 bytes gives 25. A count of
								// 0 with current 0 gives NaN, which the int cast turns into 0.
								int progress = (int) (((double) current / count) * 100);
								DownloadNotification.notify(context, title, progress, dl.getUrl().hashCode());
								dl.setCountSize(count);
								dl.setCurrentSize(current);

								// Completion is detected here, when current reaches count, rather
								// than in onSuccess.
								if (count == current) {
									// 下载完成，同一地址可以再次下载
									httpHandlers.remove(dl.getUrl());
									dl.setStatus(3);
									db.update(dl, " url = '" + escape(dl.getUrl()) + "'");
									FileUtils.openFile(new File(dl.getFilepath()), context,"application/vnd.android.package-archive");
									// A game record is added only when the bean carries a
									// non-empty package name. The insert holds the shared DBUtil's
									// lock.
									if(dl.getPackageName() != null &&  !dl.getPackageName().equals("")){
										synchronized (dbUtil) {
											GameBean gameBean = new GameBean();
											gameBean.setFilePath(dl.getFilepath());
											gameBean.setGameName(dl.getName());
											gameBean.setIcon(dl.getIcon());
											gameBean.setPackageName(dl.getPackageName());
											gameBean.setType(dl.getFiletype());
											gameBean.setVersionCode(dl.getVersionCode());
											gameBean.setVersionName(dl.getVersionName());
											gameBean.setGameId(dl.getGameId());
											dbUtil.addGame(gameBean);
										}
									}
								} else {
									dl.setStatus(1);
								}
								// Saves the latest byte counts and status on every progress
								// callback.
								db.update(dl, " url = '" + escape(dl.getUrl()) + "'");
								if (handler != null) {
									Message msg = handler.obtainMessage();
									if (count == current) {
										msg.what = GameDownloadFragment.DOWNLOAD_COMPLETE;
									} else {
										msg.what = GameDownloadFragment.DOWNLOAD_PROGRESS;
									}
						
									msg.obj = dl;
									msg.sendToTarget();
								}

								super.onLoading(count, current);
							}
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A failure with this message is treated as a user stop: only the
							// notification is cancelled, and the row and httpHandlers are left as
							// they are.
							if(strMsg != null && strMsg.equals("user stop download thread")){
								DownloadNotification.cancel(context, dl.getUrl().hashCode());
							}else{
								if (handler != null) {
									Message msg = handler.obtainMessage();
									msg.what = GameDownloadFragment.DOWNLOAD_FAIL;
									msg.obj = dl;
									msg.sendToTarget();
								}
								dl.setStatus(4);
								db.update(dl, " url = '" + escape(dl.getUrl()) + "'");
								httpHandlers.remove(dl.getUrl());
							}
							LogUtil.e("downloadFail", ""+strMsg);
							super.onFailure(t, errorNo, strMsg);
						}

					});
			// The database is opened lazily after the handler is created. A row is saved only if
			// none exists for this URL, so a restart reuses the existing row.
			if(db == null){
				db = FinalDb.create(context,
						"dl.db");
			}
			if (db.findAllByWhere(DLBean.class," url='" + escape(dl.getUrl()) + "'").size() == 0) {
				db.save(dl);
			}
			// Registering the handler marks the URL active, which later startDownload calls check.
			httpHandlers.put(dl.getUrl(), httpHandler2);

		}else{
			
			Toast.makeText(context, "下载已存在", 0).show();
		}
	}
	
	/**
	 * Does nothing when the URL has no active handler. Otherwise it stops the transfer, frees the
	 * URL for a new start and saves status 2.
	 */
	public void pauseDownLoad(DLBean bean){
		HttpHandler httpHandler = httpHandlers.get(bean.getUrl());
		if(httpHandler != null){
			httpHandler.stop();
			httpHandlers.remove(bean.getUrl());
			bean.setStatus(2);
			db.update(bean," url = '" + escape(bean.getUrl()) + "'");
		}
	}
	
	

	/**
	 * Pauses any active transfer, cancels the notification and deletes the row by URL. The file on
	 * disk is removed only when delFile is true. Exceptions are printed, not thrown.
	 */
	public void deleteDownload(DLBean bean,boolean delFile){
		try
		{
			if(db == null){
				db = FinalDb.create(context,
						"dl.db");
			}
			pauseDownLoad(bean);
			DownloadNotification.cancel(context, bean.getUrl().hashCode());
			db.deleteByWhere(DLBean.class," url='" + escape(bean.getUrl()) + "'");
			if(delFile){
				File file = new File(bean.getFilepath());
				file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Messages carry a GameDownloadFragment constant in what and the DLBean in obj. Without a
	 * handler, no messages are sent.
	 */
	public void setHandler(Handler hand) {
		handler = hand;
	}


	public void destory() {
	}


}
