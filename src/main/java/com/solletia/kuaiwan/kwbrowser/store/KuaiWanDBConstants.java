/*
 * Collects the SQLite file name, schema version, table names, column names and the CREATE TABLE
 * statements for the keywords, recent-search, app-info and download tables. The SQL strings are
 * built by joining the column constants, so renaming a column constant changes the created schema
 * as well. Several constants share one column string, such as "_id", "app_name" and "icon_url",
 * and each is used in its own table.
 */
package com.solletia.kuaiwan.kwbrowser.store;

/**
 * 快玩数据库表的字段定义常量定义
 */
public class KuaiWanDBConstants {

    public final static String DATABASENAME = "kuaiwangames.db";

    public final static int DATABASE_VERSION = 2;

    public static final String TABLE_KEYWORDS = "keywords";

    public static final String TABLE_LATEST_SEARCH = "latest_search";

    public static final String TABLE_APP_INFOS = "app_infos";

    public final static String DOWNLOAD_APK_FILE_PATH = "apk_file_path";// apk绝对路径

    public final static String DOWNLOAD_APP_HASH = "app_hash";

    /**
     * Same column string as APP_ID, KEYWORDS_ID and LATEST_KEYWORDS_ID. In the download table it
     * is a varchar(20) primary key with no autoincrement, so the caller must supply the id on
     * insert.
     */
    public final static String DOWNLOAD_APP_ID = "_id";// ID

    public final static String KEYWORDS_ID = "_id";

    public final static String LATEST_KEYWORDS_ID = "_id";

    public final static String KEYWORDS_NAME = "keyword_name";

    public final static String DOWNLOAD_FILE_TYPE = "file_type";// 文件后缀名

    public final static String APP_ID = "_id";

    public final static String APP_NAME = "app_name";// 名称

    public final static String APP_VERSION_CODE = "version_code";

    public final static String ICON_URL = "icon_url";

    public final static String APP_PACKAGENAME = "packagename";

    public final static String APP_VERSION_NAME = "version_name";

    public final static String APP_URL = "app_url";

    public final static String DOWNLOAD_ICON_URL = "icon_url";

    public final static String APP_STATUS = "app_status";

    /**
     * Created as varchar(20), like DOWNLOAD_CURRENT_SIZE, so sizes are stored as text and have to
     * be parsed back into numbers before any arithmetic.
     */
    public final static String DOWNLOAD_TOTAL_SIZE = "total_size";

    public final static String DOWNLOAD_TOTAL_SIZE_STRING = "total_size_string";// 大小

    public final static String DOWNLOAD_CURRENT_SIZE = "current_size";

    public final static String DOWNLOAD_SPEED = "app_download_speed";// 下载速度

    /**
     * Unlike DOWNLOAD_SPEED, which is a varchar column, this one is created as integer, so it can
     * hold a numeric speed next to the display text.
     */
    public final static String DOWNLOAD_SPEED_VALUE = "app_download_speed_value";// 下载速度

    public final static String DOWNLOAD_APP_NAME = "app_name";// apk名称

    public final static String DOWNLOAD_APP_VERSION_CODE = "app_version_code";// apk版本号

    public final static String DOWNLOAD_APP_PACKAGENAME = "package_name";// apk包名

    public final static String DOWNLOAD_APP_VERSION_NAME = "app_version_name";// apk版本名称

    public final static String DOWNLOAD_HTTP_URL = "http_url";

    public final static String DOWNLOAD_P2P_URL = "p2p_url";

    public final static String DOWNLOAD_STATE = "app_download_state";// 下载状态

    public final static String DOWNLOAD_DOWNLOAD_ID = "download_id";
    /**
     * Table name used by CREATE_DOWNLOADFILE_INFOS_SQL below.
     */
    public final static String TABLE_DOWNLOADFILE_INFOS = "download_file_infos";

    public static final String LATEST_KEYWORDS_NAME = "latest_keyword_name";

    // 创建关键字表
    public static final String CREATE_TABLE_KEYWORDS_SQL = "create table "
            + TABLE_KEYWORDS + " (" + KEYWORDS_ID + " integer primary key autoincrement," + KEYWORDS_NAME
            + " varchar(30));";

    /**
     * Same shape as the keywords table: an autoincrement integer key and a varchar(30) name, here
     * in latest_keyword_name. SQLite does not enforce the varchar length, so longer keywords are
     * still stored.
     */
    public static final String CREATE_TABLE_LATEST_SEARCH_SQL = "create table "
            + TABLE_LATEST_SEARCH + " (" + LATEST_KEYWORDS_ID + " integer primary key autoincrement," + LATEST_KEYWORDS_NAME
            + " varchar(30));";

    // 创建应用信息表
    public static final String CREATE_TABLE_APP_INFOS_SQL = "create table "
            + TABLE_APP_INFOS + " (" + APP_ID + " varchar(20) PRIMARY KEY, " + APP_NAME + " varchar(20),"
            + APP_PACKAGENAME + " varchar(50)," + APP_URL + " varchar(100)," + ICON_URL
            + " varchar(100)," + APP_STATUS + " INTEGER," + APP_VERSION_CODE + " INTEGER," + APP_VERSION_NAME
            + " varchar(50));";

    // 创建游戏下载信息表
    public static final String CREATE_DOWNLOADFILE_INFOS_SQL = "create table "
            + TABLE_DOWNLOADFILE_INFOS + " (" + DOWNLOAD_APP_ID + " varchar(20) PRIMARY KEY,"
            + DOWNLOAD_DOWNLOAD_ID + " varchar(50)," + DOWNLOAD_APK_FILE_PATH + " varchar(100)," + DOWNLOAD_HTTP_URL
            + " varchar(100)," + DOWNLOAD_P2P_URL + " varchar(100),"
            + DOWNLOAD_APP_HASH + " varchar(50)," + DOWNLOAD_FILE_TYPE + " varchar(10)," + DOWNLOAD_APP_NAME + " varchar(50),"
            +  DOWNLOAD_APP_VERSION_CODE + " integer," + DOWNLOAD_APP_PACKAGENAME
            + " varchar(50)," + DOWNLOAD_APP_VERSION_NAME + " varchar(20)," + DOWNLOAD_ICON_URL
            + " varchar(100)," + DOWNLOAD_TOTAL_SIZE + " varchar(20)," + DOWNLOAD_TOTAL_SIZE_STRING + " varchar(20),"
            + DOWNLOAD_CURRENT_SIZE + " varchar(20)," + DOWNLOAD_SPEED + " varchar(20),"
            + DOWNLOAD_SPEED_VALUE + " integer," + DOWNLOAD_STATE + " integer" + ");";

}
