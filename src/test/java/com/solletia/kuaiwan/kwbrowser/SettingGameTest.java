/*
 * Checks the settings screen and the ways a game is started. It covers the Wi-Fi-only switch
 * against a device with just mobile data, clearing the image cache, and fetching a flash game
 * before handing it to an installed emulator. It also covers copying a ROM for the arcade
 * emulator, downloading an emulator that is missing, and refusing games that fail to load.
 * GameLoadActivity does the loading on worker threads, so its tests wait until it finishes, then
 * read the intent it started, the files on external storage and the requests the portal logged.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.game.RomUtils;
import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingGameTest {

	/**
	 * Builds and shows the loading screen for one game id and type, as the app's intent would.
	 */
	static GameLoadActivity load(String id, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameLoadActivity.class)
				.putExtra("game_id", id).putExtra("game_type", type);
		return Robolectric.buildActivity(GameLoadActivity.class, intent).setup().get();
	}

	@Test
	public void onlyWifiSettingIsStoredAndStopsADownloadWithoutWifi() {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.cb_setting_justwifi).performClick();
		// A single tap on the checkbox stores the setting under the key only_wifi_download.
		assertTrue(KuaiWanPrefs.getInstance(setting).getBooleanValueForSetting("only_wifi_download"));

		Host.runFor(10);
		DownloadDialogActivity dialog = DownloadTest.dialog(new Intent()
				.putExtra("url", DownloadTest.FARM).putExtra("size", 262144L));
		dialog.findViewById(R.id.btn_dlg_dl_ok).performClick();
		// HostApplication makes mobile data the active network with Wi-Fi disconnected, so OK
		// keeps the dialog open and shows a message instead. No unfinished row reaches dl.db.
		assertFalse(dialog.isFinishing());
		assertEquals("已设置仅在Wi-Fi下下载，当前没有连接Wi-Fi", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.content)).getText().toString());
		assertEquals(0, DownloadTest.db().findAllByWhere(DLBean.class, " status != 3").size());
	}

	@Test
	public void cleanCacheShowsItsSpinnerClearsTheImageCacheAndSaysSo() throws Exception {
		File cached = new File(Config.SDCARD_PATH_KUAIWAN_CACHE_IMAGE, "icon.png");
		cached.getParentFile().mkdirs();
		java.nio.file.Files.write(cached.toPath(), new byte[20000]);
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.btn_setting_cleanCache).performClick();
		// The file is gone right after the tap, while the spinner still shows.
		assertFalse(cached.exists());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.pb_setting_cleanCache).getVisibility());
		// After 3 s the toast has been shown and the button is back in place of the spinner.
		Host.runFor(3000);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_setting_cleanCache).getVisibility());
	}

	@Test
	public void flashGameIsFetchedThenStartedInTheEmulatorAndKeptInMyGames() throws Exception {
		PackageInfo ion = new PackageInfo();
		ion.packageName = "com.solletia.kuaiwan.ion";
		// An installed emulator package with version 5; that version is what the start event
		// reports below.
		ion.versionCode = 5;
		ion.applicationInfo = new ApplicationInfo();
		ion.applicationInfo.packageName = ion.packageName;
		ion.applicationInfo.publicSourceDir = "ion.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ion);

		GameLoadActivity screen = load("1001", "flash");
		// Loading runs in the background and the screen finishes once it has started the emulator.
		Host.idleUntil(screen::isFinishing);
		Intent emulator = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.solletia.kuaiwan.ion.IonFlashActivity", emulator.getComponent().getClassName());
		String swf = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + "1001.swf";
		assertEquals(swf, emulator.getStringExtra("swf_path"));
		assertTrue(emulator.getStringExtra("swf_config").contains("\"keymap\""));
		// The fetched game file is 20480 bytes; the .p file and the My Games row are written along
		// with it.
		assertEquals(20480, new File(swf).length());
		assertTrue(new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + "1001.p").exists());
		assertEquals("星际飞车", new DBUtil(screen).getMyGameById("1001").getGameName());
		List<String> requests = Host.portal().requests;
		String stats = "GET http://stats.gamesite.example/doc/?event=";
		// Stats events are sent from a thread, so the test waits until both are in the portal's
		// request log.
		Host.idleUntil(() -> requests.contains(stats + "emulator_start&game_id=1001&type=flash&version=5")
				&& requests.contains(stats + "game_download&type=flash&game_id=1001"));
	}

	@Test
	public void romGameIsCopiedUnderTheNameTheEmulatorIsGiven() throws Exception {
		File rom = new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + "romstar.zip");
		rom.getParentFile().mkdirs();
		java.nio.file.Files.write(rom.toPath(), new byte[4096]);
		// Created without setup, so no load starts; startRomEmulator alone copies the ROM and
		// starts the emulator.
		GameLoadActivity screen = Robolectric.buildActivity(GameLoadActivity.class).get();
		RomUtils.startRomEmulator(screen, "romstar", "1002");
		Intent emulator = shadowOf(screen).getNextStartedActivity();
		assertEquals("romstar.zip", emulator.getStringExtra("rom_name"));
		// The copy keeps its name and all 4096 bytes in the ROM folder, and that name is what the
		// emulator receives.
		assertEquals(4096, new File(Config.SDCARD_PATH_ROM + "romstar.zip").length());
	}

	@Test
	public void missingEmulatorIsDownloadedInsteadOfLoadingTheGame() {
		MainActivity main = Host.browser();
		GameBean game = new GameBean();
		game.setGameId("1002");
		game.setType("rom");
		// No emulator package is installed in this test, so starting a ROM game shows a toast and
		// downloads the emulator instead.
		com.solletia.kuaiwan.kwbrowser.game.GameUtil.StartGame(game, main);
		assertEquals("没有街机模拟器，开始下载", ShadowToast.getTextOfLatestToast());
		Host.downloaded("http://downloads.example/android-mame/");
		assertEquals(1, DownloadTest.db().findAllByWhere(DLBean.class, " name = 'mame.apk'").size());
		// The finished download starts the package installer. The next call gets null, so the game
		// screen was never started.
		assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void gameLoadFailsForAnUnknownGameAndRefusesAPathOutsideTheDownloadFolder() throws Exception {
		GameLoadActivity unknown = load("1055", "flash");
		Host.idleUntil(unknown::isFinishing);
		assertEquals("游戏加载失败", ShadowToast.getTextOfLatestToast());
		// An unknown id ends in the failure toast without writing its config file.
		assertFalse(new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE + "1055.config").exists());

		GameLoadActivity outside = load("1099", "rom");
		Host.idleUntil(outside::isFinishing);
		assertEquals("游戏加载失败", ShadowToast.getTextOfLatestToast());
		// For 1099 the load fails too: nothing appears outside the download folder, and no request
		// for that zip reaches the portal.
		assertFalse(new File(Config.SDCARD_ROOT_PATH + "/KuaiWan/outside.zip").exists());
		assertTrue(Host.portal().requests.stream().noneMatch(request -> request.endsWith("/files/sf2.zip")));
	}
}
