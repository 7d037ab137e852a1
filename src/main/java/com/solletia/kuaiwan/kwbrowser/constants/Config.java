/*
 * Gathers server URLs, storage paths and a few mutable runtime values shared across the app as
 * statics. The storage paths are chained by string concatenation from the external storage root,
 * which Environment supplies once when Config is first loaded, so they do not follow later changes
 * of that root. The non-final fields start with defaults (800 by 480, -1 versions, empty strings,
 * null activity) until other code assigns them.
 */
package com.solletia.kuaiwan.kwbrowser.constants;

import android.app.Activity;
import android.os.Environment;

public class Config {

	/**
	 * Same host as HOST_FORMAL with "/android/" appended, the prefix that URL_HOME_RECOMMEND and
	 * URL_GAME_DETAIL also build on.
	 */
	public static final String KUAIWAN_HOST = "http://m.gamesite.example/android/";
	/**
	 * Holds the same address as STATISTICS_WIKI_FOMAL.
	 */
	public static final String STATISTICS_WIKI = "http://stats.gamesite.example/doc/";

	/** 正式服务器 */
	public static final String HOST_FORMAL = "http://m.gamesite.example";
	/** 开发服务器 */
	public static final String HOST_DEV = "http://192.168.60.121:7801";
	/** 正式主页推荐 */
	public static final String URL_HOME_RECOMMEND = HOST_FORMAL
			+ "/android/home/";

	/** 游戏详细 */
	public static final String URL_GAME_DETAIL = HOST_FORMAL
			+ "/android/game/detail/";

	/** 版本更新检测 */
	public static final String URL_VERSION_CHECK = "http://stc3.gamesite.example/conf/mobile/android_browser.xml";

	/** 正式http */
	public static final String URL_FLASH_EMULATOR_DOWNLOAD = "http://shorturl.example/android-ion/";
	/** 正式http */
	public static final String URL_ROM_EMULATOR_DOWNLOAD = "http://shorturl.example/android-mame/";

	/** 统计 正式服务器 */
	public static final String STATISTICS_WIKI_FOMAL = "http://stats.gamesite.example/doc/";
	/** 统计 开发服务器 */
	public static final String STATISTICS_WIKI_DEV = "http://192.168.1.90:11023/doc/";

	/** 百度搜索地址 */
	public static final String URL_BAIDU_SEARCH = "http://www.baidu.com/s?wd=";

	public static final String STATIC = ".html";
	/** 图片缓存到手机的大小 */
	public static final int CACHE_IMAGE_TO_PHONE_SIZE = 1;
	/** 缓存图片到SDCARD大小 */
	public static final int CACHE_IMAGE_TO_SDCARD_SIZE = 10;

	/**
	 * A single shared slot for an Activity; whoever reads it must allow for null, its initial
	 * value.
	 */
	public static Activity currentContext = null;
	/**
	 * Width 800 and height 480 are initial values that stay in effect until real screen sizes are
	 * written here.
	 */
	public static int screenWidth = 800;
	/** 屏幕高度 */
	public static int screenHeight = 480;
	public static String DEVICE_RESOLUTION = "";
	/** ROM 版本号 */
	public static int ROM_VERSION_CODE = -1;
	/** ION 版本号 */
	public static int ION_VERSION_CODE = -1;
	/** 设备操作系统版本号 */
	public static String DEVICE_OS_VERSION = "";

	/** 首页推荐GameList缓存文件 */
	public static final String DATA_FILE_HOME2 = "home2.data";

	/** 打开url的ACTION */
	public static final String ACTION_OPEN_URL = "com.solletia.kuaiwan.broswer.openurl";
	/** 文件路径前缀 */
	public static String FILE_HEAD = "file://";
	/** android系统内存目录 */
	public static final String ANDROID_DATA_DIRECTORY = Environment
			.getDataDirectory().getPath();
	/** 模拟器url缓存db文件名称 */
	public static String URL_DBNAME = "kwURL.db";
	/** SD卡默认根目录 */
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath();
	/** KuaiWan应用程序目录 */
	public static final String SDCARD_PATH_KUAIWAN = SDCARD_ROOT_PATH
			+ "/KuaiWan/";
	/** KuaiWan缓存文件，如浏览图片等 */
	public static final String SDCARD_PATH_KUAIWAN_BROSWER_CACHE = SDCARD_PATH_KUAIWAN
			+ ".CACHE/";
	/** KWBroswer缓存图片 */
	public static final String SDCARD_PATH_KUAIWAN_CACHE_IMAGE = SDCARD_PATH_KUAIWAN
			+ "cache/images/";
	/** KuaiWan应用程序下载目录 */
	public static final String SDCARD_PATH_KUAIWAN_APP_DOWNLOAD = SDCARD_PATH_KUAIWAN
			+ "downloads/";
	/** KuaiWan应用程序下载文件目录 */
	public static final String SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE = SDCARD_PATH_KUAIWAN_APP_DOWNLOAD
			+ "Media/";

	/** ROM游戏存储路径 */
	public static final String SDCARD_PATH_ROM = SDCARD_ROOT_PATH
			+ "/ROMs/MAME4all/roms/";
	/** KuaiWan下载缓存文件目录 */
	public static final String DOWNLOAD_CACHE_FILE_DIR = SDCARD_PATH_KUAIWAN_APP_DOWNLOAD
			+ "Data/";
	/** 快玩下载缓存文件名前缀 */
	public static final String DOWNLOAD_CACHE_FILE_NAME = "_KuaiWan_downloads_Media_";
	/** 快玩下载缓存文件后缀 */
	public static final String DOWNLOAD_CACHE_FILE_NAME_MEM = ".mem";
	/** 快玩下载缓存文件后缀 */
	public static final String DOWNLOAD_CACHE_FILE_NAME_TORRENT = ".torrent";
	/** 快玩下载临时文件后缀 */
	public static final String DOWNLOAD_TEMP_FILE_NAME = ".!mv";

	/**
	 * Resolves to the external root plus "/KuaiWan/downloads/Media/ion.apk", inside the same
	 * folder as SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE.
	 */
	public static final String SDCARD_PATH_FLASH_ION = SDCARD_PATH_KUAIWAN_APP_DOWNLOAD
			+ "Media/ion.apk";

}
