/*
 * Starts an arcade ROM in the installed MAME4all emulator and records the game in the local
 * database. startRomEmulator first copies the ROM zip from the download folder into the ROM
 * folder, where the emulator looks for it. It then launches the emulator with the ROM's file name.
 * Afterwards it reads the game's .config JSON to save the game's name and icon, and logs a start
 * event.
 */
package com.solletia.kuaiwan.kwbrowser.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.statistics.StatisticsUtil;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class RomUtils {

	/**
	 * 启动模拟器玩街机游戏
	 * @param ctx
	 * @param packageName
	 * @param gameId
	 */
	public static void startRomEmulator(Context ctx,String packageName,String gameId){

		// The ROM file name comes from packageName, while the config file further down is found by
		// gameId.
		String romName = packageName+".zip";
		String sourceFPath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE+romName;
		String destFPath = Config.SDCARD_PATH_ROM+(romName.replace(".rom",".zip"));
		//创建ROM文件夹
		File romDir = new File(Config.SDCARD_PATH_ROM);
		if(!romDir.exists()){
			// mkdirs creates any missing parent folders, so the copy below has somewhere to go.
			romDir.mkdirs();
		}
		
		//复制.zip格式的ROM文件到SDCard
		if(!new File(destFPath).exists()){
			try {
				// Copies only when the target is missing, so an existing copy is never replaced.
				// If the copy fails, it is printed and the emulator is still launched.
				FileUtils.copyFile(new File(sourceFPath),new File(destFPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.seleuco.mame4all", "com.seleuco.mame4all.MAME4all");
		intent.setComponent(comp);
		// The emulator gets just the file name, not a path, and finds it inside the ROM folder.
		intent.putExtra("rom_name", romName.replace(".rom",".zip"));
		intent.putExtra("is_tv_version", false);
		
		ctx.startActivity(intent);
		
		// Stays empty if the config file can't be read. Parsing it then throws, which the catch
		// below handles.
		String ss_config = "";
		try {
			ss_config = FileUtils.readFileToString(new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE+gameId+".config"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
			try{
			
				// The database record and the statistics call share one try, so a bad config skips
				// both. The emulator has already started by then.
				JSONObject jsonObj = new JSONObject(ss_config).getJSONObject("data");
				String gameName = jsonObj.optString("name");

			String iconUrl = "";

			if(jsonObj.has("icon_imgs")){

				iconUrl = jsonObj.optString("icon_imgs");

			}else{
				iconUrl = jsonObj.optString("icon_img");
			}
			
			GameBean  bean = new GameBean();
			// The saved path is the download-folder copy, not the one in the ROM folder.
			bean.setFilePath(sourceFPath);
			bean.setGameId(gameId);
			bean.setGameName(gameName);
			bean.setPackageName(packageName);
			bean.setIcon(iconUrl);
			bean.setType("rom");
			DBUtil dbUtil = new DBUtil(ctx);
			dbUtil.addGame(bean);
			
			int ver = ctx.getPackageManager().getPackageInfo("com.seleuco.mame4all", 0).versionCode;
			StatisticsUtil.EmulatorStart(gameId,"rom",ver+"",ctx);
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
