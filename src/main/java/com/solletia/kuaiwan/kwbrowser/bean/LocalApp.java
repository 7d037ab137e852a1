/*
 * Plain record of one app's id, name, URL, icon, package, size, version and state; toString
 * returns appName, which is null until a name is set.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

import android.graphics.drawable.Drawable;

public class LocalApp {

	public int id;
	public String appName;
	public String appUrl;
	public Drawable icon;
	public String packageName;
	public String apkSize;
	public String versionName;
	public int versionCode;
	public int state;
	public boolean locationSDSard = false;

	@Override
	public String toString() {
		return appName;
	}
}
