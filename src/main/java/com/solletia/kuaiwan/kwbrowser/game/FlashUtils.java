/*
 * Launches an installed Flash emulator app on a downloaded .swf game, and checks whether that
 * emulator is installed and current. startFlashEmulator reads the game's .config file from the
 * download folder and renames two keys in it. It passes the game files and the config to the
 * emulator's activity, then records the game in the local database and logs a start event.
 * isLatestVerison builds on isFlashEmulatorExsit, and deleteUpdateFile uses it to remove the
 * stored emulator file once an up-to-date emulator is installed.
 */
package com.solletia.kuaiwan.kwbrowser.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.statistics.StatisticsUtil;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.FileUpdate;
import com.solletia.kuaiwan.kwbrowser.util.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashUtils {
	
	public static void startFlashGame(Context cxt,String packageName){

	}
	/**
	 * 启动flash模拟器
	 * @param cxt
	 * @param packageName
	 */
	public static void startFlashEmulator(Context cxt,String packageName) {

		// The .swf, .config and .p files are all expected in the download folder, named after
		// packageName.
		String swf_path = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE+packageName+".swf";
		// Stays empty if the config file can't be read, so the emulator still starts but gets an
		// empty config.
		String swf_config = ""; 
		Intent intent = new Intent();
		try{
			swf_config = FileUtils.readFileToString(new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE+packageName+".config"));
		  // modify config to adapter new lunch 
			if(swf_config.indexOf("emulator_keymap")>=0){
				// replaceAll takes a regex, but this pattern has no special characters, so each
				// "emulator_keymap" becomes "keymap".
				swf_config = swf_config.replaceAll("emulator_keymap", "keymap");
			}

			if(swf_config.indexOf("emulator_params")>=0){
				swf_config = swf_config.replaceAll("emulator_params", "params");
			}

		} catch (IOException e){
			e.printStackTrace();
		}
		String help_img = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + packageName + ".p";

		ComponentName comp = new ComponentName("com.solletia.kuaiwan.ion", "com.solletia.kuaiwan.ion.IonFlashActivity");
		intent.setComponent(comp);
		intent.putExtra("swf_path", swf_path);
		intent.putExtra("swf_config", swf_config);
		intent.putExtra("help_img", help_img);
		intent.putExtra("is_tv", false);
		// The cast means cxt must be an Activity, or a ClassCastException is thrown here.
		float rate = Utils.getScreenSize((Activity)cxt)[0];
		// Scales against a 1280 baseline: a first screen value of 1920 gives a density of 1.5, and
		// 640 gives 0.5.
		rate = (float) (rate/1280.0);
		intent.putExtra("density", rate);
		// Needed so startActivity also works when cxt is not running in a task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		cxt.startActivity(intent);

		try{
			// Runs after the launch, so a missing or bad config (an empty string throws
			// JSONException) only skips the database record, not the game.
			JSONObject jsonObj = new JSONObject(swf_config).getJSONObject("data");
			String game_name = jsonObj.optString("name");

			String icon_url = "";

			// The plural "icon_imgs" key wins when both are present.
			if(jsonObj.has("icon_imgs")){

				icon_url = jsonObj.optString("icon_imgs");

			}else{
				icon_url = jsonObj.optString("icon_img");
			}

			GameBean game = new GameBean();
			game.setFilePath(swf_path);
			game.setGameId(packageName);
			game.setGameName(game_name);
			game.setIcon(icon_url);
			game.setType("flash");
			DBUtil dbUtil = new DBUtil(cxt);
			dbUtil.addGame(game);
		} catch(JSONException e){
			e.printStackTrace();
		}

		try{
			// Any failure here, including the emulator not being installed, is silently ignored,
			// so no start event is logged.
			int ver = cxt.getPackageManager().getPackageInfo("com.solletia.kuaiwan.ion", 0).versionCode;
			StatisticsUtil.EmulatorStart(packageName,"flash",ver+"",cxt);
		}catch(Exception e){

		}
	}

	//删除过期版本的Ion模拟器文件对象
	public static void deleteUpdateFile(Context ctx) {
		// Deletes the stored emulator file only when the installed emulator's versionCode is at
		// least Config.ION_VERSION_CODE.
		boolean isbl = isLatestVerison(ctx);
		if(isbl){
			FileUtils.deleteQuietly(new File(Config.SDCARD_PATH_FLASH_ION));
		}
	}
	//判断Ion模拟器是不是最新版本
	public static boolean  isLatestVerison(Context ctx) {

		LocalApp app = FileUpdate.getInstance(ctx).getPackageInfoByPkgName("com.solletia.kuaiwan.ion");
		
		// Returns false if the emulator is not installed or its versionCode is below
		// Config.ION_VERSION_CODE. For example, an installed 5 against a required 6 gives false.
		if(!isFlashEmulatorExsit(ctx) || app == null || (app.versionCode < Config.ION_VERSION_CODE)){
			return false;
		}
		return true;
	}
	// 判断Ion模拟器是否已安装
	public static boolean isFlashEmulatorExsit(Context ctx){		
		LocalApp app = FileUpdate.getInstance(ctx).getPackageInfoByPkgName("com.solletia.kuaiwan.ion");
		if(app == null){
			return false;
		} 
		return true;
	}

}
