package com.solletia.kuaiwan.kwbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;
import com.solletia.kuaiwan.kwbrowser.util.FileUpdate;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, as a device would do it: mounts external storage, has mobile data on and Wi-Fi
 * off, runs the real DownloadService
 * and hands its binder to the application's bindService, then starts the application. Each test is
 * a fresh process to the app, so the singletons that keep a context start anew, and the servers
 * it talks to are the portal stand-in.
 */
public class HostApplication extends KuaiWanApplication {

	@Override
	public void onCreate() {
		try {
			// Started before the application's own onCreate, whose first requests need it.
			Host.portal();
			// Clears every static field holding an instance of its own class, so each getInstance
			// builds anew with this test's context.
			for (Class<?> type : new Class<?>[] { KuaiWanPrefs.class, FileUpdate.class, ToastUtil.class }) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Mounted, so the SD card paths in Config can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED);
		ShadowConnectivityManager network = shadowOf(getSystemService(ConnectivityManager.class));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Mobile is the active network and Wi-Fi is down; the only-Wi-Fi download setting
		// therefore refuses downloads.
		network.setActiveNetworkInfo(mobile);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class);
		// Must equal the intent the application binds with, action and package, or the shadow
		// hands back no binder.
		Intent intent = new Intent("com.solletia.kuaiwan.kwbrowser.service.DownloadService")
				.setPackage(getPackageName());
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, DownloadService.class), service.get().onBind(null));
		// Created before super.onCreate, so the binder is live when the application binds.
		service.create();
		super.onCreate();
	}

	/** A network as the device reports it, with its type name. */
	private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
		// newInstance leaves the type name unset; it is written into mTypeName so getTypeName
		// reports MOBILE or WIFI.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		try {
			Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
			typeName.setAccessible(true);
			typeName.set(info, name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return info;
	}
}
