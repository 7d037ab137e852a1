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
		report("event", "game_download", "type", type, "game_id", gameId, "recommend_id", recommendId);
	}

	/** 模拟器启动统计 */
	public static void EmulatorStart(String gameId, String type, String version, Context context) {
		report("event", "emulator_start", "game_id", gameId, "type", type, "version", version);
	}

	/** names and values in turn; a null value is left out */
	private static void report(String... params) {
		// Uri.Builder query-encodes each value, so a space is sent as %20.
		Uri.Builder url = Uri.parse(Config.STATISTICS_WIKI).buildUpon();
		// params must alternate name and value; an odd count makes params[i + 1] run past the end.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		// The response is not used; the empty callback only satisfies the call.
		new FinalHttp().get(url.build().toString(), new AjaxCallBack<Object>() {
		});
	}
}
