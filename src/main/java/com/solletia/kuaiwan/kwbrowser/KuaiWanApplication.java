/*
 * Starts the download service when the process starts and binds to it. When the connection
 * arrives, it gives the service a new Downloader. getDlService returns null until
 * onServiceConnected has run, so callers must allow for an unbound service.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.download.Downloader;

public class KuaiWanApplication extends Application {
	private DownloadService service;
	private boolean isBound = false; 
	@Override
	public void onCreate() {
		//开启下载服务
		Intent intent = new Intent("com.solletia.kuaiwan.kwbrowser.service.DownloadService");
		// Setting the package makes the implicit action intent explicit, limiting it to this app.
		intent.setPackage(getPackageName());
		startService(intent);
		if (!isBound) {
			getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
		super.onCreate();
	}
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBound = true;
			// The binder is cast to the service's own binder type, so the service must run in this
			// process.
			KuaiWanApplication.this.service = ((DownloadService.DownLoadBinder)service).getDownloadService();
			Downloader dl = new Downloader(getApplicationContext());
			KuaiWanApplication.this.service.setDownloader(dl);
		}
	};
	
	public DownloadService getDlService(){
		return service;
	}

	public ServiceConnection getServiceConnection() {
		// 返回当前启动的Service的连接
		return conn;
	}
	
	/**
	 * Unbinding happens only while a connection is recorded; any error from unbindService is
	 * printed and not rethrown.
	 */
	public void unBinderService() {
		if(isBound) {
			try {
				getApplicationContext().unbindService(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
