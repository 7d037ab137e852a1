package com.solletia.kuaiwan.kwbrowser.net;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;
import com.solletia.kuaiwan.kwbrowser.view.SystemMsgDialog;

/**
 * Static helpers that check network state and enforce the user's Wi-Fi-only download setting.
 * netIsValiable checks for an active connection, and wiFiIsValiable scans every network for a
 * connected Wi-Fi one. showWifiSettingTipDialog combines the stored setting with wiFiIsValiable to
 * decide whether to block a download. When it blocks, it shows a dialog that offers to open the
 * system network settings.
 */
public class KWNetUtils {

	//检查手机网络是否可用
	public static boolean netIsValiable(Context ctx){
		// ctx is only checked for null; the connectivity service comes from Config.currentContext.
		if(ctx !=null){
			ConnectivityManager manager = (ConnectivityManager) Config.currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager !=null){
				NetworkInfo currentNetWork = manager.getActiveNetworkInfo();
				// Gives true only for an active network that is both connected and in the
				// CONNECTED state. Having no active network gives false.
				if(currentNetWork !=null && currentNetWork.isConnected()){
					if(currentNetWork.getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		return false;

	}

	// 判断当前状态wifi是不是可用：

	public static boolean wiFiIsValiable(Context ctx){

		ConnectivityManager connectManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connectManager!=null){

			NetworkInfo[] infos = connectManager.getAllNetworkInfo();

			if(infos!=null){

				for(int i =0 ;i<infos.length; i++){

					// Matches networks by the type name "WIFI". It returns on the first connected
					// one, and returns false if there are none.
					if(infos[i].getTypeName().equals("WIFI")&&infos[i].isConnected()){

						return true;
					}
				}
			}
		}

		return false;
	}
	/**
	 * 如果是在设置中设为仅wifi下载,并且没有连接wifi，返回true,否则返回false
	 * @param context
	 * @return
	 */
	public static boolean showWifiSettingTipDialog(final Context context) {
		boolean result = false;
		// Blocks only when both are true: the "only_wifi_download" setting is on, and no Wi-Fi is
		// connected. Returning true does not wait for the user.
		if(KuaiWanPrefs.getInstance(context).getBooleanValueForSetting("only_wifi_download")&&!wiFiIsValiable(context)) {
			result = true;
			SystemMsgDialog mMessageDIalog = new SystemMsgDialog(context);
			mMessageDIalog.setTitle(context.getString(R.string.attention));
			mMessageDIalog.setContent(context.getString(R.string.only_wifi_attention));
			mMessageDIalog.setPositiveButton(context.getString(R.string.setting), new SystemMsgDialog.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog, int whitch) {
					try{
						// The "/" action is replaced by setAction below. The explicit component
						// targets the system wireless settings screen.
						Intent intent = new Intent("/");
						ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(cm);
						intent.setAction("android.settings.WIRELESS_SETTINGS");
						context.startActivity(intent);
					}catch(Exception e){
						// If the wireless screen can't be started, this falls back to the general
						// settings screen.
						Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						context.startActivity(intent);
					}
					// The dialog is closed whichever settings screen opened.
					dialog.dismiss();	
				}
			});
			mMessageDIalog.setNegativeButton(context.getString(R.string.cancle), new SystemMsgDialog.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog, int whitch) {
					dialog.dismiss();
				}
			});
			mMessageDIalog.show();
		}
		return result;

	}
}
