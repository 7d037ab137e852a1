/*
 * Wraps private SharedPreferences files behind a process-wide singleton: one maps URLs to MD5
 * strings and one holds boolean settings keyed by the SETTING_ constants and SHOW_GUIDE. Every
 * write uses commit(), which writes synchronously and returns whether it succeeded. Each call
 * fetches the preferences again by file name from the stored Context.
 */
package com.solletia.kuaiwan.kwbrowser.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 快玩SharedPrefs偏好存储类
 */
public class KuaiWanPrefs {

    /**
     * Lock for the lazy creation of mInstance, so concurrent first calls build only one instance.
     */
    private static Object syncObject = new Object();

    private Context mContext;

    private static KuaiWanPrefs mInstance = null;
    
    private final String URL_MD5_VALUE = "url_value_prefs";
    
    private final String SETTIINGS = "settings_prefs";
    
    private final String NOTIFIERS = "notifier_prefs";
    
    public static final String SETTING_APP_FILTER = "app_filter";//应用过滤
    public static final String SETTING_AUTO_CLEAN_CACHE = "auto_clean_cache";//自动清除缓存
    public static final String SETTING_LOAD_APP_ICON = "load_app_icon";//加载应用图标
    public static final String SETTING_LOAD_APP_SHOTSCREEN = "load_app_shotscreen";//加载应用截屏
    public static final String SETTING_NOTIFIER_APP_UPDATE = "notifier_app_update";//接收应用更新消息
    public static final String SETTING_HELP_FLAG = "had_showed_help";// 是否已经显示过帮助
    public static final String SETTING_ONLY_WIFI_DOWNLOAD = "only_wifi_download";//仅WIFI环境下下载
	public static final String SHOW_GUIDE = "show_guide";//是否显示新用户深度引导
	public static final String SETTING_FIRST_ENTER = "first_enter_setting_page";
	
	public static final String NOTIFIER_TO_DOWNLOAD="to_download";
    
	 public static final String NOTIFIER_TO_UPGRADE = "to_upgrade";
    
    private KuaiWanPrefs(Context ctx) {
        mContext = ctx;
    }

    /**
     * Only the first call's Context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static KuaiWanPrefs getInstance(Context ctx) {
        synchronized (syncObject) {
            if (mInstance != null) {
                return mInstance;
            } else {
                mInstance = new KuaiWanPrefs(ctx);
                return mInstance;
            }
        }
    }
    
    /**
     * The URL itself is the key, so a second put for the same URL overwrites the earlier MD5.
     */
    public boolean putUrlMD5Value(String url ,String md5_value){
    	boolean flag = false;
    	SharedPreferences url_pref = mContext.getSharedPreferences(URL_MD5_VALUE, Context.MODE_PRIVATE);
    	flag = url_pref.edit().putString(url, md5_value).commit();
    	return flag;
    }
    
    /**
     * Returns null when no MD5 has been stored for this URL.
     */
    public String getMD5ValueByUrl(String url){
    	String md5_value = null;
    	SharedPreferences url_pref = mContext.getSharedPreferences(URL_MD5_VALUE, Context.MODE_PRIVATE);
    	md5_value = url_pref.getString(url, null);
    	return md5_value;
    }
    
    /**
     * Returns false when the URL has no entry, without opening an editor. Otherwise it returns the
     * commit result.
     */
    public boolean removeUrlByKey(String url){
    	boolean flag = false;
    	SharedPreferences url_pref = mContext.getSharedPreferences(URL_MD5_VALUE, Context.MODE_PRIVATE);
    	if(url_pref.contains(url))
    		flag = url_pref.edit().remove(url).commit();
    	return flag;
    }
    
    public boolean putBooleanValueForSetting(String key,boolean value){
    	boolean flag = false;
    	SharedPreferences sp = mContext.getSharedPreferences(SETTIINGS, Context.MODE_PRIVATE);
    	flag = sp.edit().putBoolean(key, value).commit();
    	return flag;
    }
    
    /**
     * Missing keys fall back per key: SETTING_LOAD_APP_ICON, SETTING_LOAD_APP_SHOTSCREEN,
     * SETTING_NOTIFIER_APP_UPDATE and SHOW_GUIDE default to true, and any other key to false. For
     * example, on a fresh install SHOW_GUIDE reads true and SETTING_ONLY_WIFI_DOWNLOAD reads
     * false. A null key throws at key.equals.
     */
    public boolean getBooleanValueForSetting(String key){
    	boolean value = false;
    	boolean default_none = false;
    	boolean default_all = true;
    	SharedPreferences sp = mContext.getSharedPreferences(SETTIINGS, Context.MODE_PRIVATE);
    	if(key.equals(SETTING_LOAD_APP_ICON) || key.equals(SETTING_LOAD_APP_SHOTSCREEN) || key.equals(SETTING_NOTIFIER_APP_UPDATE) || key.equals(SHOW_GUIDE))
    		value = sp.getBoolean(key, default_all);
    	else
    		value = sp.getBoolean(key, default_none);
    	return value;
    }

    public String getDeviceName() {
        return null;
    }

    public String getDeviceSolution() {
        return null;
    }

    public String getDeviceOsVersion() {
        return null;
    }

}
