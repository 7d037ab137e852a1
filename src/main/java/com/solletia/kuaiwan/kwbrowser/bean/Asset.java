/*
 * Describes one game as read from JSON objects. Each set method copies a different subset of keys
 * into the public fields, from the short recommend entries up to setGameAllInfos, which reads them
 * all. Every setter catches JSONException and only prints it, so fields read before a missing or
 * mistyped key are kept and the rest keep their previous values. String fields start as empty
 * strings, so readers get "" rather than null for anything not filled. No method here clears the
 * two list fields; they are only appended to.
 */
package com.solletia.kuaiwan.kwbrowser.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset implements Serializable{
	public int _id;
	public int appId;
	public String appName = "";
	public String size = "";
	public String httpUrl = "";
	public String p2pUrl = "";
	public String bigIconUrl = "";
	public String iconUrl = "";
	public String pkgName = "";
	public String versionName = "";
	public int versionCode;
	public String description = "";
	public String category = "";
	public int rating = 0;
	public String author = "";
	public String language = "";
	public String create_time = "";
	/** 游戏状态 */
	public int state = 0;
	/** 游戏预览图 */
	public ArrayList<String> app_preview_img_urls = new ArrayList<String>();
	public ArrayList<String> app_permissions = new ArrayList<String>();
	
	private static final String TAG = "Asset";

	/**
	 * Puts icon_img into bigIconUrl, whereas the other setters store the same key in iconUrl.
	 */
	public void setSpecialRecommendGameInfos(JSONObject obj) {
		try {
			appId = obj.getInt("id");
			appName = obj.getString("name");
			bigIconUrl = obj.getString("icon_img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setRecommendGameInfos(JSONObject obj) {
		try {
			appId = obj.getInt("id");
			appName = obj.getString("name");
			iconUrl = obj.getString("icon_img");
			size = obj.getString("size");
			// The rating is read as a double and cast, which truncates toward zero: 4.7 becomes 4.
			rating = (int) obj.getDouble("rating");
			httpUrl = obj.getString("http_url");
			p2pUrl = obj.getString("p2p_url");
			pkgName = obj.getString("package_name");
			versionName = obj.getString("version_name");
			versionCode = obj.getInt("version_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves name, size, URLs and version untouched; those keep whatever a previous setter stored.
	 */
	public void setGameDetailInfo(JSONObject obj) {
		JSONArray pre_arr;
		JSONArray permission_arr;
		try {
			appId = obj.getInt("id");
			category = obj.getString("category");
			language = obj.getString("language");
			create_time = obj.getString("create_time");
			pre_arr = obj.getJSONArray("shot_imgs");
			int index = 0;
			int pre_arr_length = pre_arr.length();
			while (index < pre_arr_length) {
				String screenShotUrl = pre_arr.getString(index);
				// Appends, so calling this twice on the same object lists every screenshot twice.
				app_preview_img_urls.add(screenShotUrl);
				index++;
			}
			// description and permissions are read after the screenshot loop, so a missing
			// shot_imgs array skips both.
			description = obj.getString("description");
			permission_arr = obj.getJSONArray("permissions");
			int j = 0;
			int permission_arr_length = permission_arr.length();
			while (j < permission_arr_length) {
				String permission = permission_arr.getString(j);
				app_permissions.add(permission);
				j++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setRelativeRecommendGameInfos(JSONObject obj) {
		try {
			appId = obj.getInt("id");
			appName = obj.getString("name");
			iconUrl = obj.getString("icon_img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the keys of setRecommendGameInfos and setGameDetailInfo together; as there, a failure
	 * midway leaves the remaining fields unchanged.
	 */
	public void setGameAllInfos(JSONObject obj) {
		JSONArray pre_arr;
		JSONArray permission_arr;
		try {
			appId = obj.getInt("id");
			appName = obj.getString("name");
			size = obj.getString("size");
			rating = (int) obj.getDouble("rating");
			iconUrl = obj.getString("icon_img");
			httpUrl = obj.getString("http_url");
			p2pUrl = obj.getString("p2p_url");
			pkgName = obj.getString("package_name");
			versionName = obj.getString("version_name");
			versionCode = obj.getInt("version_code");
			category = obj.getString("category");
			language = obj.getString("language");
			create_time = obj.getString("create_time");
			pre_arr = obj.getJSONArray("shot_imgs");
			int index = 0;
			int pre_arr_length = pre_arr.length();
			while (index < pre_arr_length) {
				String screenShotUrl = pre_arr.getString(index);
				app_preview_img_urls.add(screenShotUrl);
				index++;
			}
			description = obj.getString("description");
			permission_arr = obj.getJSONArray("permissions");
			int j = 0;
			int permission_arr_length = permission_arr.length();
			while (j < permission_arr_length) {
				String permission = permission_arr.getString(j);
				app_permissions.add(permission);
				j++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
