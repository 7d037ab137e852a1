package com.solletia.kuaiwan.kwbrowser.statistics;

import android.content.Context;
import android.net.Uri;

import com.solletia.kuaiwan.kwbrowser.constants.Config;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 统计: reports game downloads and emulator starts to the statistics server.
 */
public class StatisticsUtil {

	/** 游戏下载统计 */
	public static void GameDownLoad(String type, String gameId, String recommendId, Context context) {
		report(Uri.parse(Config.STATISTICS_WIKI).buildUpon()
				.appendQueryParameter("event", "game_download")
				.appendQueryParameter("type", type)
				.appendQueryParameter("game_id", gameId)
				.appendQueryParameter("recommend_id", recommendId));
	}

	/** 模拟器启动统计 */
	public static void EmulatorStart(String gameId, String type, String version, Context context) {
		report(Uri.parse(Config.STATISTICS_WIKI).buildUpon()
				.appendQueryParameter("event", "emulator_start")
				.appendQueryParameter("game_id", gameId)
				.appendQueryParameter("type", type)
				.appendQueryParameter("version", version));
	}

	private static void report(Uri.Builder url) {
		new FinalHttp().get(url.build().toString(), new AjaxCallBack<Object>() {
		});
	}
}
