package com.solletia.kuaiwan.kwbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.solletia.kuaiwan.kwbrowser.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, as a device would do it: mounts external storage, runs the real DownloadService
 * and hands its binder to the application's bindService, then starts the application.
 */
public class HostApplication extends KuaiWanApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class);
		Intent intent = new Intent("com.solletia.kuaiwan.kwbrowser.service.DownloadService")
				.setPackage(getPackageName());
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, DownloadService.class), service.get().onBind(null));
		service.create();
		super.onCreate();
	}
}
