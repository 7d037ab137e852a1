/*
 * Carries one download between the downloader and the dl.db table: where it comes from, the file
 * it is saved to, the game and package it belongs to, its progress and its status. Apart from
 * iconDrawable, every field has a getter and setter pair with the same name. Queries and FinalDb
 * depend on those names.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

import android.graphics.drawable.Drawable;

/**
 * A download, kept by FinalDb as a row of dl.db; the field names are the column names that the
 * queries read. Status: 1 running, 2 paused, 3 complete, 4 failed.
 */
public class DLBean {
	/** the row id that FinalDb keeps */
	private int id;
	private String url;
	private String name;
	/**
	 * The full path of the saved file. The tests build it as the app download folder followed by
	 * the name, for example farm.apk.
	 */
	private String filepath;
	/**
	 * The kind of file as lower-case text. The tests use apk and swf.
	 */
	private String filetype;
	private String gameId;
	private String icon;
	private String packageName;
	private String versionName;
	/**
	 * Bytes on disk so far. The tests seed 1000 against a countSize of 262144.
	 */
	private long currentSize;
	/**
	 * The total size in bytes. A 262144-byte file is 262144 / 1048576 = 0.25 MiB, which the
	 * download dialog shows as 0.25M.
	 */
	private long countSize;
	private int status;
	private int versionCode;
	private boolean install;
	/** the installed app's icon, not stored */
	private Drawable iconDrawable;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getCountSize() {
		return countSize;
	}

	public void setCountSize(long countSize) {
		this.countSize = countSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}
}
