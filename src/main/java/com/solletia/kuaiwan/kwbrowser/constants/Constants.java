/*
 * Shared keys and codes: string keys, package names for the app and its two emulators, and integer
 * codes. APP_STATE values run 0 to 9 through a game's life: not present, downloading, paused,
 * waiting and downloaded, then ROM extraction (5 to 7) and install (8 and 9). Navigation source
 * flags use 0x70 to 0x74 and notification targets 0x75 and 0x76, so the two sets never overlap.
 */
package com.solletia.kuaiwan.kwbrowser.constants;

public class Constants {

	/**
	 * A dotted string value, unlike the integer codes in this class; it has the same
	 * com.solletia.kuaiwan prefix as the package names below.
	 */
	public static final String UPGRADE_SIZE_CHANGED = "com.solletia.kuaiwan.appgrade";

	/** 游戏id */
	public static final String GAME_ID = "game_id";
	/**
	 * FLASH游戏
	 */
	public static final String GAME_TYPE_FLASH = "flash";
	/**
	 * ROM游戏
	 */
	public static final String GAME_TYPE_ROM = "rom";
	/**
	 * APK类型游戏
	 */
	public static final String GAME_TYPE_APK = "apk";
	/**
	 * 快玩包名
	 */
	public static final String kuaiwanPackageName = "com.solletia.kuaiwan.kwbroswer";
	/** 快玩模拟器Flash包名 */
	public static final String KUAIWAN_EMULATOR_FLASH_PACKAGENAME = "com.solletia.kuaiwan.ion";
	/** 快玩模拟器Rom包名 */
	public static final String KUAIWAN_EMULATOR_ROM_PACKAGENAME = "com.seleuco.mame4all";

	/** 游戏类型{gametype} */
	public static final String GAME_TYPE = "game_type";

	/** apk文件类型 */
	public static final String FILE_TYPE_APK = "apk";

	/** apk文件的MIME类型 */
	public static final String APK_IMEI = "application/vnd.android.package-archive";

	/** 没有下载游戏APP */
	public static final int APP_STATE_NON_EXISTENT = 0;
	/** 游戏APP下载中 */
	public static final int APP_STATE_DOWNLOADING = 1;
	/** 游戏APP暂停 */
	public static final int APP_STATE_PAUSE = 2;
	/** 等待下载 */
	public static final int APP_STATE_WAITING = 3;
	/** 游戏APP文件已存在 */
	public static final int APP_STATE_DOWNLOADED = 4;
	/** ROM文件没有解压 */
	public static final int APP_STATE_NOT_EXTRACT = 5;
	/** ROM文件解压中 */
	public static final int APP_STATE_EXTRACTING = 6;
	/** ROM文件解压完成可用 */
	public static final int APP_STATE_EXTRACTED = 7;
	/** 游戏未安装 */
	public static final int APP_STATE_UNINSTALLED = 8;
	/** 游戏已安装 */
	public static final int APP_STATE_INSTALLED = 9;
	/**
	 * 0x10 is 16, outside the 0 to 9 range of the APP_STATE codes.
	 */
	public static final int EXCEPTION_NET_CONNECT_ERROR = 0x10;

	/** 通知跳转 */
	public static final String NOTIFIER_TO_FLAG = "notifier_to_flag";
	/** 通知到MyGame页面 */
	public static final int NOTIFIER_TO_MYGAME = 0x75;

	/** 通知到Upgrade页面 */
	public static final int NOTIFIER_TO_UPGRADE = 0x76;

	/** 来自窗口标记 */
	public static final String FROME_FLAG = "from_flag";
	/** 来自游戏列表 */
	public static final int FROME_GAME_LIST = 0x70;
	/** 来自游戏专题 */
	public static final int FROME_GAME_SPECIAL = 0x71;
	/** 来自攻略详情页面 */
	public static final int FROME_GUIDE_DETAIL = 0x72;
	/** 来自游戏相关推荐列表 */
	public static final int FROME_GAME_RELATIVE = 0x73;
	/** 来自我的游戏页面推荐列表 */
	public static final int FROME_MYGAME = 0x74;

	/** 编辑推荐数据ID */
	public static final String RECOMMEND_ID = "recommend_id";
}
