/*
 * Keeps the notification IDs and one shared NotificationManager holder, built from the context
 * passed to the first getInstance call. Callers refer to notifications by DOWNLOAD_NOTIFIER,
 * APP_UPDATE_NOTIFIER and SERVICE_NOTIFIER.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 
 * 功能说明：应用程序系统通知栏管理类 用于管理应用程序系统通知栏
 */
public class SystemNotifierManager {
	public static final int DOWNLOAD_NOTIFIER = 1; // 下载通知栏
	public static final int APP_UPDATE_NOTIFIER = 2; // app更新通知栏
	public static final int SERVICE_NOTIFIER = 3; // 服务通知栏

	private static SystemNotifierManager mInstance = null;
	private static final Object oSync = new Object();
	private Context mContext = null;
	
	private Notification downloadNotification = null; // 下载通知
	private Notification upgradeNotification = null; // app更新通知
	private Notification serviceNotification = null;
	public static int downloadingAppCount = 0;
	private NotificationManager notificationManager = null;

	private SystemNotifierManager(Context ctx) {
		this.mContext = ctx;
		// The NotificationManager is looked up once here and reused for as long as the instance
		// lives.
		this.notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static SystemNotifierManager getInstance(Context ctx) {
		// Later calls return the existing instance and ignore their ctx.
		synchronized (oSync) {
			if (mInstance != null) {
				return mInstance;
			}
			mInstance = new SystemNotifierManager(ctx);

			return mInstance;
		}
	}
	
	/**
	 * 功能说明：更新下载通知栏内容
	 */
	public void updateDownloadNotification() {
	}
	/**
	 * 功能说明：更新app更新栏内容
	 */
	public void updateAppUpdateNotification(final int updateAppSum) {
	}
	
	/**
	 * 功能说明：显示程序图标覆盖通知
	 */
	public void showServiceNotification() {
		
	}
	
	/**
	 * 
	 * 功能说明：取消某个通知
	 *
	 * @param notifyID
	 */
	public void cancleNotification(int notifyID) {
	}
	
	/**
	 * 功能说明：清除所有通知
	 */
	public void clearNotification() {
	}
}
