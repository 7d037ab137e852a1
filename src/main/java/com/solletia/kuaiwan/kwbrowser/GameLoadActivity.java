/*
 * Loads a game's details from the server, makes sure the game file is on the SD card, then
 * launches the matching emulator and closes. onCreate requests the detail JSON, stores the raw
 * text as "<gameId>.config", fetches an optional thumbnail as "<gameId>.p", and then calls
 * gameLoading. gameLoading starts the game at once if the config and game file already exist;
 * otherwise it downloads the game with a progress bar. The fields type, gameId and gameName are
 * shared: the first two come from the intent, and gameName is set only by the detail response, so
 * rom paths depend on that response having arrived.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.game.FlashUtils;
import com.solletia.kuaiwan.kwbrowser.game.RomUtils;
import com.solletia.kuaiwan.kwbrowser.statistics.StatisticsUtil;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;
import com.solletia.kuaiwan.kwbrowser.util.LogUtil;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLoadActivity extends YouMenBaseActivity {

	private TextView tv_progress;
	private ProgressBar pb;
	private String type;
	private String gameId;
	private String gameName;
	private GameBean gameBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_load);
		
		
		
		type = getIntent().getStringExtra("game_type");
		gameId = getIntent().getStringExtra("game_id");
		
		tv_progress = (TextView) findViewById(R.id.tv_gameloading_progress);
		pb = (ProgressBar) findViewById(R.id.pb_gameloading);
		
		 FinalHttp finalHttp = new FinalHttp();
		 // The first path segment is the numeric id modulo 100; for example, game id "12345" gives
		 // 45.
		 int Gamecid = Integer.parseInt(gameId)%100;
		 String url = "http://m.gameportal.example/android/game/detail/" + Gamecid +"/" + gameId +".html";
	
		 // The download directory is created before any callback writes the config or thumbnail
		 // into it.
		 final String filePath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE;
		 File file = new File(filePath);
		if (!file.exists())
			file.mkdirs();
		 finalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					final String thumbPath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameId +".p";
					String result = t.toString();
					// The raw response is written before it is parsed, so the config file exists
					// even when the JSON later proves invalid.
					FileUtils.write(new File(filePath + gameId +".config"), result);
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					String thumbUrl = json.getString("joystick_img");
					final String gameUrl = json.getString("http_url");
					// For rom games this value becomes the zip file name; optString yields "" when
					// the key is absent.
					gameName = json.optString("package_name");
					// With no thumbnail URL, the game load starts directly and the second request
					// is skipped.
					if (thumbUrl == null || thumbUrl.length() ==0) {
						gameLoading(gameUrl);
						return;
					}
					FinalHttp http = new FinalHttp();
					http.download(thumbUrl,thumbPath, new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File t) {
							gameLoading(gameUrl);
						}
						// A failed thumbnail download does not stop the game from loading; both
						// outcomes continue with gameLoading.
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							gameLoading(gameUrl);
							super.onFailure(t, errorNo, strMsg);
						}
					});
				} catch (IOException e) {
					gameLoading(null);
					e.printStackTrace();
				} catch (JSONException e) {
					gameLoading(null);
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				gameLoading(null);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	 }
		
	
	
	
	
	private void gameLoading(String gameUrl) {
		String configPath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameId + ".config";
		String gamePath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE;
		
		// A flash game is stored as "<gameId>.swf" and a rom as "<gameName>.zip". Any other type
		// leaves gamePath as the directory itself, which the check below rejects because it lacks
		// the trailing separator.
		if(type.equals("flash"))
			gamePath = gamePath + gameId + ".swf";
		else if (type.equals("rom"))
			gamePath = gamePath + gameName + ".zip";
		
		// A name from the server that resolves outside the download directory (for example, one
		// containing "../") stops the load here.
		if (!isInDownloadDir(gamePath)) {
			gameLoadFail();
			return;
		}
		
		// Both the config and the game file must exist to skip the download.
		if(new File(configPath).exists() && new File(gamePath).exists()) {
			startGame();
		} else {
			if(gameUrl == null) {
				gameLoadFail();
			} else {
				StatisticsUtil.GameDownLoad(type, gameId, null, this);
				FinalHttp finalHttp = new FinalHttp();
				File file = new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE);
				if (!file.exists()) {
					try {
						file.mkdirs();
					} catch (Exception e) {
						Toast.makeText(this, getString(R.string.sdcard_invaliable), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}
				finalHttp.download(gameUrl,gamePath, new AjaxCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onLoading(long count, long current) {
						// For example, 512 of 2048 bytes gives (512/2048.0)*100 = 25. Dividing by
						// a double avoids the integer division that would yield 0.
						int progress = (int) ((current/(double) count)*100);
						
						pb.setProgress(progress);
						tv_progress.setText(progress + "%");
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(File t) {
						// 文件下载完成后再启动游戏
						startGame();
						super.onSuccess(t);
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure, the partial files are deleted before the activity closes.
						gameLoadFail();
						LogUtil.e("gameloadFail",strMsg+"");
						super.onFailure(t, errorNo, strMsg);
					}
					
				});
			}
		}
	}
	
	/**
	 * Any type other than flash or rom launches nothing, but the activity still finishes.
	 */
	private void startGame() {
		if(type.equals("flash"))
			FlashUtils.startFlashEmulator(this, gameId);
		else if(type.equals("rom"))
			RomUtils.startRomEmulator(this, gameName,gameId);
		finish();
	}

	/**
	 * Any exception during deletion is only printed, so the toast and finish always happen. The
	 * rom zip is deleted only if its path passes the same directory check.
	 */
	private void gameLoadFail() {
		try {
			FileUtils.delteFile(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameId + ".config");
			FileUtils.delteFile(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameId + ".p");
			if(type.equals("flash"))
				FileUtils.delteFile(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameId + ".swf");
			else if(type.equals("rom") && isInDownloadDir(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameName + ".zip"))
				FileUtils.delteFile(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + gameName + ".zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, getString(R.string.game_load_fail), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Both paths are compared in canonical form, and the base gets a trailing separator so that a
	 * sibling such as "download2" does not count as inside "download". An IOException counts as
	 * outside.
	 */
	private boolean isInDownloadDir(String path) {
		try {
			String base = new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
