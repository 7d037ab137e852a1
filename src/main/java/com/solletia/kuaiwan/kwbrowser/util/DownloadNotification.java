/*
 * Shows and updates one download's progress notification and removes download notifications by id
 * or all at once. The notify method picks the notification's look from the progress value: 0 shows
 * an indeterminate bar with a wait message, 100 shows a completed message that clears when tapped,
 * and any other value shows a determinate bar with text such as "42%". The caller's infoId becomes
 * the notification id, so repeated calls with the same id update one entry, and cancel with that
 * id removes it. Tapping the notification opens DownloadListActivity.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.solletia.kuaiwan.kwbrowser.DownloadListActivity;
import com.solletia.kuaiwan.kwbrowser.R;

public class DownloadNotification {

	public static void notify(Context context, String fileName, int progress,
			int infoId) {
		Resources res = context.getResources();
		Bitmap picture = BitmapFactory.decodeResource(res,
				R.drawable.ic_ntf_download);
		String ticker = res.getString(R.string.downloading);
		boolean isTitleShow = (progress == 0);

		Intent intent = new Intent(context, DownloadListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an open DownloadListActivity instead of stacking a new
		// copy on each tap.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_stat_download)
				.setContentTitle(fileName).setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(picture)
				.setTicker(ticker)
				.setContentIntent(
						PendingIntent.getActivity(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT));
		// Assigned to n.flags after build, so it replaces any flags the builder set.
		int behaviour = 0;
		if (progress == 100) {
			// A finished download can be swiped away or clears when tapped. setProgress is not
			// called, so no bar is shown.
			behaviour = Notification.FLAG_AUTO_CANCEL;
			builder.setContentText(res.getString(R.string.downloadcomplete));
		} else {
			// While downloading, the entry cannot be cleared by the user, so it stays until a 100%
			// update or cancel.
			behaviour = Notification.FLAG_NO_CLEAR;
			builder.setProgress(100, progress, isTitleShow);
			if (isTitleShow)
				builder.setContentText(res.getString(R.string.wait));
			else
				builder.setContentText(progress + "%");
		}

		Notification n = builder.build();
		n.flags = behaviour;
		// A when value of 0 keeps a fixed timestamp, so repeated progress updates do not reorder
		// the entry by time.
		n.when = 0;
		notify(context, n, infoId);
	}

	@TargetApi(5)
	private static void notify(Context ctx, Notification n, int id) {
		NotificationManager mgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 5) {
			mgr.notify(id, n);
		} else {
			mgr.notify(id, n);
		}
	}

	@TargetApi(5)
	public static void cancel(Context ctx, int id) {
		NotificationManager mgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 5) {
			mgr.cancel(id);
		} else {
			mgr.cancel(id);
		}
	}

	/**
	 * Removes every notification this app has posted, not only download ones.
	 */
	public static void cancleAll(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancelAll();
	}
}
