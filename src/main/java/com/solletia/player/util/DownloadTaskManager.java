/*
 * Wraps a native P2P download library behind one process-wide instance, with tasks named by the
 * hash string that createTask returns and that the run, pause, delete and query calls take back.
 * The static initializer loads the native libraries before any native method is bound, and init
 * must run before tasks are used. A failed init sets a static flag that makes createTask, both
 * queryTask overloads, queryTaskList and uninit skip native code. Native queries fill NetTaskInfo
 * objects, which the converters turn into DownloadApp beans, and native code reports errors
 * through postEventFromNative.
 */
package com.solletia.player.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.DownloadApp;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;
import com.solletia.kuaiwan.kwbrowser.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {
	private static final String TAG = "DownloadTaskManager";
	/**
	 * Built eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static final DownloadTaskManager downloadTaskManager = new DownloadTaskManager();
	private Context mContext;
	
	/**
	 * Last error code reported by native code; overwritten on every postEventFromNative callback.
	 */
	public static int errortype=0;
	public static int[] lens=new int[4];
	/**
	 * Set when qnet_init fails and checked before createTask, the queries and uninit call into
	 * native code.
	 */
	private static boolean INIT_ERROE=false;
	
	/**
	 * Set by a successful init and by uninit, which always set these two flags to opposite values.
	 */
	public static boolean IS_UNINIT=false;
	public static boolean IS_INIT=false;
	
	static {
		// Runs once, at class initialization, in the order listed; a missing file throws
		// UnsatisfiedLinkError here, before any qnet_ call can run.
		System.load("/data/data/com.solletia.kuaiwan.kbroswer/libstlport_shared.so");	
		System.load("/data/data/com.solletia.kuaiwan.kbroswer/libqvodbase.so");	
		System.load("/data/data/com.solletia.kuaiwan.kbroswer/libkwjni.so");//加载p2p的本地库
	}

	/**
	 * Number of slots in queryTaskList's first query array.
	 */
	public static final int MAX_TASK_NUM = 10;
	/**
	 * Return codes of the qnet_ calls: zero is success, and createTask and queryTaskList branch on
	 * the negative ones.
	 */
	public static final int E_NET_OK = 0;
	public static final int E_NET_FALSE = -1;
	public static final int E_NET_BUFFER_NOT_ENOUGH = -15;
	public static final int E_NET_DISK_NOT_ENOUGH = -13;

	private DownloadTaskManager() {
	};

	public static DownloadTaskManager getInstance() {
		return downloadTaskManager;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	// for jni call back
	@SuppressWarnings("unused")
	public void postEventFromNative(int what, int arg1, int arg2) {
		// Of the three values only arg1 is kept, in errortype; what and arg2 are only logged.
		LogUtil.e(TAG, "postEventFromNative called from P2P ,P2P Error arg1:"+arg1);
		errortype=arg1;
		LogUtil.e(TAG, "postEventFromNative P2P Error errortype:"+errortype+" what = "+what + " arg1 = "+arg1 +" arg2 = "+arg2);
	}
	
	

	/**
	 * On success this marks the manager initialised and at once sets the default download
	 * directory from Config; on failure only the error flag is set and no path is set.
	 */
	public void init(String endpoint) {
		int code = qnet_init(endpoint);
		if (code != E_NET_OK) {
			INIT_ERROE=true;
			Log.e(TAG,"qnet_init() error! code = " + code + "; path=" + endpoint);
		} else {//初始化成功后，马上把默认下载路径 设置掉
			IS_INIT=true;
			IS_UNINIT=false;
			LogUtil.e(TAG, "qnet_init() code = " + code + "; path=" + endpoint);
			setDefaultDownPath(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE);
		}
	}

	/**
	 * Does nothing when init failed; release calls this after pausing active tasks.
	 */
	public void uninit() {
		LogUtil.e("exit p2p  5");
		if(!INIT_ERROE){
			qnet_uninit();
			IS_UNINIT=true;
			IS_INIT=false;
			LogUtil.e("exit p2p  6");
			LogUtil.e(TAG, "uninit()");
		}
	}
	
	public int setDefaultDownPath(String para) {
		int errorCode = qnet_setDefaultDownPath(para);
		return errorCode;
	}

	/**
	 * 创建下载任务，并返回相应的hash值。
	 */
	public String createTask(String url,final Handler mHandler) {

		// An empty string means failure, either a failed init or a nonzero native code. Native
		// code writes into a 40-byte buffer, and all 40 bytes are decoded with the default
		// charset.
		String hash;
		
		if(INIT_ERROE){
			Log.e(TAG, "qnet_init() error! url = " + url);
			hash="";
		}else{
			byte[] bytes = new byte[40];
			int errorCode = qnet_createTask(url, bytes);
			if (errorCode != 0) {
				Log.e(TAG, "createTask->" + errorCode);
				// Only the disk-full and generic-failure codes show a message, posted to the
				// handler's thread because a Toast needs a Looper thread; other codes are only
				// logged, and a null handler skips the message.
				if(errorCode == E_NET_DISK_NOT_ENOUGH){
					if(mHandler!=null){
						mHandler.post(new Runnable() {
							public void run() {
							 	 final Toast toast = Toast.makeText(Config.currentContext, Config.currentContext.getString(R.string.sdcard_not_enough_space), Toast.LENGTH_SHORT);
								   	 toast.show();
							}
						});
					}
				}else if(errorCode == E_NET_FALSE){
					if(mHandler!=null){
						mHandler.post(new Runnable() {
							public void run() {
								  final Toast toast = Toast.makeText(Config.currentContext, Config.currentContext.getString(R.string.error_net_msg2), Toast.LENGTH_SHORT);
								   toast.show();
							}
						});
					}
				}
				hash = "";
			} else {
				LogUtil.i(getClass(), "createTask", "hash=" + bytes);
	
				hash = new String(bytes);
			}

		}
		

		return hash;

	}

	/**
	 * A null hash returns E_NET_FALSE without a native call; otherwise the native code is returned
	 * unchanged. pauseTask and deleteTask follow the same pattern.
	 */
	public int runTask(String mhash) {
		Log.d(TAG, "runTask.. hash = " + mhash);
		if (mhash == null) {
			return E_NET_FALSE;
		}
		return qnet_runTask(mhash);
	}

	public int pauseTask(String mhash) {
		Log.d(TAG, "pauseTask.. hash = " + mhash);
		if (mhash == null) {
			return E_NET_FALSE;
		}
		return qnet_pauseTask(mhash);
	}

	public int deleteTask(String mhash) {
		Log.d(TAG, "deleteTask.. hash = " + mhash);
		if (mhash == null) {
			return E_NET_FALSE;
		}
		return qnet_deleteTask(mhash);
	}

	/**
	 * 
	 * @param appInfo
	 *            hash是必须的。
	 * @return the DownloadApp
	 */

	public DownloadApp queryTask(final DownloadApp appInfo) {
		// Fills the caller's appInfo in place and returns it, or returns null when init failed or
		// native code left the hash null. appInfo must not be null, since its hash is read; the
		// native return code is not checked.
		DownloadApp resultApp = null;
		if(!INIT_ERROE){
			NetTaskInfo netTaskInfo = new NetTaskInfo();
			qnet_queryTaskByHash(appInfo.hash, netTaskInfo);
			LogUtil.e("queryTask", "hash=" + (netTaskInfo.hash!=null?new String(netTaskInfo.hash):null) + "; fileName=" + netTaskInfo.szFileName.substring(netTaskInfo.szFileName.lastIndexOf("\\")+1).split("\\|")[0]+ "; totalSize=" + netTaskInfo.filelen + "; state=" + netTaskInfo.status);
				resultApp = netTaskInfo2DownloadApp(netTaskInfo, appInfo);
		}
		

		return resultApp;
	}

	public DownloadApp queryTask(String hash) {
		
		// Same as the other overload but returns a new DownloadApp rather than filling one.
		DownloadApp resultApp = null;
		
		if(!INIT_ERROE){
			NetTaskInfo netTaskInfo = new NetTaskInfo();
			qnet_queryTaskByHash(hash, netTaskInfo);
			resultApp = netTaskInfo2DownloadApp(netTaskInfo);
		}
        return resultApp;
		
	}

	/**
	 * 获取下载记录列表
	 */
	public List<DownloadApp> queryTaskList() {
		// Returns null only when init failed, an empty list on E_NET_FALSE, and otherwise one
		// entry per slot that native code filled.
		List<DownloadApp> appInfos = null;
		
		if(!INIT_ERROE){
			NetTaskInfo[] netappinfos = new NetTaskInfo[MAX_TASK_NUM];
			for (int i = 0; i < netappinfos.length; i++) {
				netappinfos[i] = new NetTaskInfo();
			}
			int[] num = new int[1];
			int errorCode = qnet_queryTaskInfo(netappinfos,
					num);
			Log.d(TAG,"err="+errorCode);
			if(errorCode == E_NET_BUFFER_NOT_ENOUGH){
				if(num[0]>0){
					Log.d(TAG,"buffer not enough!!! num[0]="+num[0]);
					// num[0] holds the count native code needs; for example 12 tasks gives a
					// 16-slot array for the second query.
					netappinfos = new NetTaskInfo[num[0]+4];
					for (int i = 0; i < netappinfos.length; i++) {
						netappinfos[i] = new NetTaskInfo();
					}
					
					errorCode = qnet_queryTaskInfo(netappinfos, num);// 再查一次。
				}
			}
			if(errorCode == E_NET_FALSE){
				appInfos = new ArrayList<DownloadApp>(0);
			}else{
				// other negative error codes must not be used as the capacity
				appInfos = new ArrayList<DownloadApp>(Math.max(errorCode, 0));
				// Entries are added only on E_NET_OK, so a second buffer shortfall or any other
				// code yields an empty list.
				if (errorCode == E_NET_OK) {
					for (NetTaskInfo info : netappinfos) {
						// Slots that native code did not fill keep the null hash of a fresh
						// NetTaskInfo.
						if (info.hash != null) {
							appInfos.add(netTaskInfo2DownloadApp(info));
							Log.d("tasktread", "queryTaskList->info: " + info.toString());
						}
					}
				}
			}
			
			
		}
		
		return appInfos;
	}

	/**
	 * Keeps tasks with state 1, which NetTaskInfo's status comment marks as downloading; the
	 * result is never null, even when queryTaskList returns null.
	 */
	public List<DownloadApp> getDownloadingAppList() {
		List<DownloadApp> resultList = new ArrayList<DownloadApp>();
		List<DownloadApp> list = queryTaskList();
		if (list != null) {
			Log.d(TAG,"appList size="+list.size());
			for (final DownloadApp downloadApp : list) {
				if (downloadApp.state == 1) {
					resultList.add(downloadApp);
				}
			}
		}

		return resultList;

	}

	public void release() {
		release(true);
	}

	/**
	 * Active tasks are paused before uninit because pausing needs the native side still running;
	 * release(false) does nothing.
	 */
	public void release(boolean stopTask) {
		if (stopTask) {
			stopAllTask();
			uninit();
		}
	}

	/**
	 * Pauses each task in state 1 and ignores the pause return codes.
	 */
	public void stopAllTask() {
		List<DownloadApp> list = queryTaskList();
		if (list != null) {
			for (final DownloadApp appInfo : list) {
				if (1 == appInfo.state) {
					getInstance().pauseTask(appInfo.hash);
				}
			}
		}
	}

	/**
	 * Returns null and leaves appInfo unchanged when the hash is null; otherwise copies into
	 * appInfo, or into a new one when it is null. The file path keeps the text after the last
	 * backslash, cut at the first '|': "dir\name.apk|x" becomes "name.apk". The raw rate goes to
	 * speedValue, and its FileUtils format goes to speed.
	 */
	public static DownloadApp netTaskInfo2DownloadApp(NetTaskInfo netTaskInfo,
			DownloadApp appInfo) {
		DownloadApp resultApp = null;

		if (appInfo == null) {
			appInfo = new DownloadApp();
		}
		
		if (netTaskInfo.hash != null) {
			appInfo.hash = netTaskInfo.hash!=null?new String(netTaskInfo.hash):null;
			appInfo.apkFilePath = netTaskInfo.szFileName.substring(netTaskInfo.szFileName.lastIndexOf("\\")+1).split("\\|")[0];
			appInfo.totalSize = netTaskInfo.filelen;
			appInfo.currentSize = netTaskInfo.totaldownload;
			appInfo.state = netTaskInfo.status;
			Log.e("debug-xxx","info.status = "+netTaskInfo.status);
			appInfo.speedValue = netTaskInfo.downloadrate;
			appInfo.speed = FileUtils.formateFileSize(netTaskInfo.downloadrate);

			resultApp = appInfo;
		}

		return resultApp;
	}

	public static DownloadApp netTaskInfo2DownloadApp(NetTaskInfo netTaskInfo) {
		return netTaskInfo2DownloadApp(netTaskInfo, null);
	}

	// //////////////////////////////jni
	/*-----------------------qnet---------------------------------------*/
	public static native int qnet_init(String endPoint);

	/**
	 * Called only from uninit, which skips it after a failed init.
	 */
	public static native void qnet_uninit();

	/*------------------------设置默认下载路径-------------------------------------*/
	public static native int qnet_setDefaultDownPath(String part);

	/*-----------------------任务操作相关-----------------------------------*/
	public static native int qnet_createTask(String url, byte[] hash);

	public static native int qnet_runTask(String hash);

	public static native int qnet_pauseTask(String hash);

	public static native int qnet_deleteTask(String hash);

	/**
	 * Fills task in place; callers read its hash to tell whether a task was found.
	 */
	public static native int qnet_queryTaskByHash(String hash, NetTaskInfo task);

	/**
	 * queryTaskList reads the task count from num[0] and retries when E_NET_BUFFER_NOT_ENOUGH says
	 * the array was too small.
	 */
	public static native int qnet_queryTaskInfo(NetTaskInfo[] tasks, int[] num);

	/*-----------------------网络环境变化相关-----------------------------------*/
	public static native int qnet_setNetworkStatus(boolean isnetwork);

	public static native int qnet_setUploadStatus(boolean bupload);
			
	/*-----------------------p2p版本-----------------------------------*/
	public static native String qnet_getP2pVersion();

}
