/*
 * Scans installed packages through PackageManager into LocalApp records and matches them against a
 * server-supplied app list to find local apps that have newer versions. One shared instance holds
 * the last scan in localAppList. getLocalAppList fills it on a worker thread and then signals a
 * Handler, and getUpdateLocalList must run after that signal because it reads the list and then
 * clears it. The single-package lookups run on the caller's thread and return null, or a null
 * icon, when the package is not installed.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.constants.ServiceConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能说明：在线升级辅助类
 *  
 */
public class FileUpdate {
	/**
	 * Guards creation of the single instance in getInstance.
	 */
	private static final Object mSyncObject = new Object();
	private static FileUpdate mInstance = null;
	
	private Context mContext = null;
	private FileUpdate(Context ctx) {
		mContext = ctx;
	}
	/**
	 * 
	 * 功能说明：获取检查更新辅助类实例
	 * @param ctx
	 * @return
	 */
	public static FileUpdate getInstance(Context ctx) {
		// Once an instance exists, later calls return it and ignore their ctx, so the context from
		// the first call is used for every package query.
		synchronized (mSyncObject) {
			if (mInstance != null) {
				return mInstance;
			}
			mInstance = new FileUpdate(ctx);
			return mInstance;
		}
	}
	
	/**
	 * Written only through setUpdateAppList.
	 */
	public ArrayList<LocalApp> needUpdateLocalAppList = null;
	//本地app列表
	public ArrayList<LocalApp> localAppList = null;
	
	/**
	 * 功能说明：获取本地app列表
	 */
	public void getLocalAppList(final Handler handler) {
		new Thread(){
			public void run() {
				// Runs on a worker thread, so localAppList is replaced off the caller's thread and
				// is only complete once MSG_GET_LOCALAPP_LIST arrives.
				List<PackageInfo> mlist=mContext.getPackageManager().getInstalledPackages(0);
				localAppList = new ArrayList<LocalApp>();
				for (PackageInfo info : mlist) {
					// Keeps only apps without FLAG_SYSTEM, so packages installed in the system
					// image never appear in the list.
					if((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
						LocalApp appInfo = new LocalApp();
						//app名称
						appInfo.appName = info.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
						//app package name string
						appInfo.packageName = info.packageName;
						appInfo.versionName = info.versionName;
						File file = new File(info.applicationInfo.publicSourceDir);
						// Size is the APK file's length formatted as display text, not a byte
						// count.
						appInfo.apkSize = FileUtils.formateFileSize(file.length());
						appInfo.versionCode = info.versionCode;
						appInfo.icon = info.applicationInfo.loadIcon(mContext.getPackageManager());
						localAppList.add(appInfo);
					}
				}
				// The handler must be non-null; MSG_GET_LOCALAPP_LIST tells its owner that
				// localAppList is ready to read.
				Message msg = handler.obtainMessage();
				msg.what = ServiceConstants.MSG_GET_LOCALAPP_LIST;
				msg.sendToTarget();
			};
		}.start();
	}
	/**
	 * 
	 * 功能说明：根据标识符获取已安装的app信息
	 * @param pkgName
	 * @return
	 */
	public LocalApp getPackageInfoByPkgName(String pkgName){
		PackageInfo packageInfo;
		try {
			// getPackageInfo throws NameNotFoundException for an unknown name, which becomes a
			// null return.
			packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			LocalApp appInfo = new LocalApp();
			appInfo.appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			appInfo.packageName = packageInfo.packageName;
			appInfo.icon = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
			File file = new File(packageInfo.applicationInfo.publicSourceDir);
			appInfo.apkSize = FileUtils.formateFileSize(file.length());
			appInfo.versionCode = packageInfo.versionCode;
			return appInfo;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	/**
	 * 
	 * 功能说明：根据标识符和版本号验证是否安装
	 * @param pkgName
	 * @return
	 */
	public LocalApp getPackageInfoByPkgNameAndVersionCode(String pkgName,int versionCode){
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			// A record is returned only when the installed versionCode equals the requested one
			// exactly; an older or newer installed version also yields null.
			if(versionCode == packageInfo.versionCode){
				LocalApp appInfo = new LocalApp();
				appInfo.appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
				appInfo.packageName = packageInfo.packageName;
				appInfo.icon = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
				File file = new File(packageInfo.applicationInfo.publicSourceDir);
				appInfo.apkSize = FileUtils.formateFileSize(file.length());
				appInfo.versionCode = packageInfo.versionCode;
				return appInfo;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * 
	 * 功能说明：根据标识符获取图标
	 * @param pkgName
	 * @return
	 */
	public Drawable getIconByPkgName(String pkgName){
		PackageInfo packageInfo;
		Drawable drawable = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			drawable = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
		} catch (PackageManager.NameNotFoundException e1) {
		}
		// Null when the package is not installed.
		return drawable;
	}
	
	/**
	 * 功能说明：根据服务端app列表获取需要更新的本地app列表
	 */
	public ArrayList<LocalApp> getUpdateLocalList(ArrayList<LocalApp> proLocalApps){
		ArrayList<LocalApp> updataLocalapps= new ArrayList<LocalApp>();
		// Without a completed scan localAppList is null and the result is empty.
		if (localAppList != null) {
			for (LocalApp deviceapp : proLocalApps) {
				for (LocalApp localapp : localAppList) {
					// A local app is chosen only when the server offers a strictly higher
					// versionCode: local 5 against server 6 is added, but server 5 is not. The
					// LocalApp from the scan is updated in place with the server's version, URL
					// and id, and break ends the inner search at the first package-name match.
					if (deviceapp.packageName.equals(localapp.packageName) && deviceapp.versionCode>localapp.versionCode) {
						localapp.versionName = deviceapp.versionName;
						localapp.versionCode = deviceapp.versionCode;
						localapp.appUrl = deviceapp.appUrl;
						localapp.id = deviceapp.id;
						updataLocalapps.add(localapp);
						break;
					}
				}
			}
		}
		
		// Because the scan is cleared here, a second call without a new getLocalAppList returns an
		// empty list.
		localAppList = null;
		return updataLocalapps;
	}
	
	public void setUpdateAppList(ArrayList<LocalApp> appList) {
		needUpdateLocalAppList = appList;
	}
}
