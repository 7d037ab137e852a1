/*
 * Download record built from either a LocalApp or an Asset, copying the fields each source has and
 * leaving the rest null or zero. Both constructors rewrite a p2p URL ending in ".rar|", and equals
 * treats two records as the same download when their appId or their non-null hash matches.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

import android.graphics.drawable.Drawable;

public class DownloadApp {

	private static final long serialVersionUID = 1L;

	public String appName;
	public String fileType;
	public String downloadId;
	public String hash;
	public String totalSizeString;
	public String httpUrl;
	public String p2pUrl;
	/** 下载保存文件路径 */
	public String apkFilePath;
	public long totalSize;
	public long currentSize;
	public String speed;
	public int speedValue;

	/** 应用id */
	public int appId;
	public String iconUrl;
	public Drawable icon;
	public String packageName;
	public int versionCode;
	public int state;

	public DownloadApp() {
	}

	public DownloadApp(LocalApp app) {
		this.appId = app.id;
		this.p2pUrl = app.appUrl;
		// Drops the last five characters and re-adds the bar: "game.rar|" becomes "game|".
		// app.appUrl must not be null, or endsWith throws.
		if (this.p2pUrl.endsWith(".rar|")) {
			this.p2pUrl = this.p2pUrl.substring(0, this.p2pUrl.length() - 5);
			this.p2pUrl = p2pUrl + "|";
		}
		this.appName = app.appName;
		this.icon = app.icon;
		this.packageName = app.packageName;
		this.totalSizeString = app.apkSize;
		this.versionCode = app.versionCode;
	}

	public DownloadApp(Asset asset) {
		this.appId = asset.appId;
		this.httpUrl = asset.httpUrl;
		this.p2pUrl = asset.p2pUrl;
		if (this.p2pUrl.endsWith(".rar|")) {
			this.p2pUrl = this.p2pUrl.substring(0, this.p2pUrl.length() - 5);
			this.p2pUrl = p2pUrl + "|";
		}
		this.appName = asset.appName;
		this.iconUrl = asset.iconUrl;
		this.packageName = asset.pkgName;
		this.totalSizeString = asset.size;
		this.versionCode = asset.versionCode;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof DownloadApp) {
			DownloadApp app = (DownloadApp) o;
			// Records made with the no-arg constructor all have appId 0 and so equal each other
			// regardless of hash.
			if (this.appId == app.appId) {
				return true;
			} else if (this.hash != null && app.hash != null && this.hash.equals(app.hash)) {
				return true;
			}
		}
		return false;
	}
}
