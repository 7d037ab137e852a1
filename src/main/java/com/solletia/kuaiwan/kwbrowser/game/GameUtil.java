/*
 * Routes a tapped game to the right way of starting it, based on its type string ("flash", "rom"
 * or "apk"). StartGame first calls DownloadEmulator, which uses checkEmulator to see whether the
 * needed emulator app is installed. If it is missing, DownloadEmulator starts a download and
 * returns true, so StartGame launches nothing. Otherwise flash and rom games open
 * GameLoadActivity. An apk game is installed, updated or launched depending on the installed
 * version.
 */
package com.solletia.kuaiwan.kwbrowser.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.GameLoadActivity;
import com.solletia.kuaiwan.kwbrowser.KuaiWanApplication;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.net.KWNetUtils;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.FileUpdate;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;

import java.io.File;

/**
 * 游戏启动工具类 
 *
 */
public class GameUtil {


	/**
	 * 点击游戏如何启动，先判断本地有没有模拟器模拟器，然后再启动相应的游戏。</br>
	 * 本地没有模拟器，下载相应的模拟器。
	 * @param game
	 * @param ctx
	 * */
	public static void StartGame(GameBean game, Context ctx){

		// true means the emulator was missing: either its download has started or the Wi-Fi-only
		// dialog is showing. In both cases the game is not launched.
		boolean flag = DownloadEmulator(game.getType(),ctx);

		if(flag == false){

			// Flash and rom take the same path and only pass the id and type. GameLoadActivity
			// then picks the emulator.
			if(game.getType().equals("flash")){

				Intent intent = new Intent(ctx,GameLoadActivity.class);
				intent.putExtra("game_id", game.getGameId());
				intent.putExtra("game_type", game.getType());
				ctx.startActivity(intent);

			}else if(game.getType().equals("rom")){

				Intent intent = new Intent(ctx,GameLoadActivity.class);
				intent.putExtra("game_id", game.getGameId());
				intent.putExtra("game_type", game.getType());
				ctx.startActivity(intent);


			}else if(game.getType().equals("apk")){

				// A bean without a package name is reloaded from the database by its game id, to
				// get the package, file path and version.
				String apk = game.getPackageName();
				if(apk==null){
					DBUtil dbUtil = new DBUtil(ctx);
					game = dbUtil.getMyGameById(game.getGameId());
				}

				LocalApp app = FileUpdate.getInstance(ctx).getPackageInfoByPkgName(game.getPackageName());
				// Opens the stored APK with the package-archive MIME type so the system installer
				// handles it. This covers both a fresh install and an upgrade.
				if(app == null) {
					FileUtils.openFile(new File(game.getFilePath()),ctx,"application/vnd.android.package-archive");
				}else if(app.versionCode < game.getVersionCode()){
					FileUtils.openFile(new File(game.getFilePath()),ctx,"application/vnd.android.package-archive");
				}else{
					try{

						// Any exception while starting the app, including a null launch intent, is
						// caught and printed.
						Intent it = ctx.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
						ctx.startActivity(it);					

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * 如果模拟器不存在，返回true，否则，返回false
	 * @param type
	 * @param ctx
	 * @return
	 */
	public static boolean DownloadEmulator(String type,Context ctx){

		boolean flag = false;
		// APK games need no emulator, so they always return false.
		if(type.equals("apk")){
			flag = false;
		}else{

			LocalApp localApp = checkEmulator(type, ctx);

			if(localApp == null){
				// When downloads are limited to Wi-Fi and Wi-Fi is off, the user sees a dialog and
				// nothing is downloaded. It still returns true so the caller does not launch the
				// game.
				if(KWNetUtils.showWifiSettingTipDialog(ctx)) {
					return  true;
				}

				String filepath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD;
				File file = new File(filepath);
				if(!file.exists()){

					// Makes sure the download folder exists before the service writes the emulator
					// APK into it.
					file.mkdirs();
				}
				// ctx must be an Activity whose application is KuaiWanApplication, because the
				// download service is taken from there.
				KuaiWanApplication kw =  (KuaiWanApplication)((Activity)ctx).getApplication();
				DownloadService service = kw.getDlService();
				DLBean dlFile = new DLBean();
				// The emulator itself is fetched as an APK, whatever the game type is.
				dlFile.setFiletype("apk");

				String url = "";
				String emulatorname ="";
				ToastUtil.getInstance(ctx);
				if(type.equals("flash")){
					Toast.makeText(ctx,ctx.getString(R.string.no_flash_emulator), Toast.LENGTH_SHORT).show();

					emulatorname = "ion.apk";
					url = "http://downloads.example/android-ion/";
				}else if(type.equals("rom")){
					Toast.makeText(ctx,ctx.getString(R.string.no_rom_emulator), Toast.LENGTH_SHORT).show();

					emulatorname = "mame.apk";
					url = "http://downloads.example/android-mame/";
				}
				filepath = filepath + emulatorname;
				dlFile.setName(emulatorname);
				dlFile.setFilepath(filepath);
				dlFile.setUrl(url);
				// Zero current and total sizes together with status 1 describe a fresh download
				// that hasn't started.
				dlFile.setCurrentSize(0L);
				dlFile.setCountSize(0L);
				dlFile.setStatus(1);
				// The download runs in the service, so this method returns before the emulator is
				// installed.
				service.startDownload(dlFile,null);

				flag = true;

			}
		}
		return flag;
	}
	/**
	 * 检测模拟器是否真的安装
	 * @param type
	 * @param ctx
	 * @return
	 */
	public static LocalApp checkEmulator(String type,Context ctx){

		// Returns null when the emulator is not installed, and also for any type other than
		// "flash" or "rom".
		LocalApp marker = null;
		if(type.equals("flash")){
			marker = FileUpdate.getInstance(ctx).getPackageInfoByPkgName("com.solletia.kuaiwan.ion");
		}else if(type.equals("rom")){
			marker = FileUpdate.getInstance(ctx).getPackageInfoByPkgName("com.seleuco.mame4all");
		}

		return marker;
	}

}
