/*
 * Checks for newer versions of the browser and of two companion emulator packages. check() fetches
 * an XML manifest asynchronously, parses it into an AppUpdateBean and passes it to
 * showUpdateDialog on the UI thread. The dialog compares installed version codes with the manifest
 * and offers at most one download, which the positive button hands to the application's
 * DownloadService. The Context must be an Activity, because it is cast for runOnUiThread and
 * getApplication.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solletia.kuaiwan.kwbrowser.KuaiWanApplication;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.AppUpdateBean;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppUpdateCheck{
	
	//检查应用内置软件是否需要更新
	public static void check(final Context context){
		// A null context skips the check without any message.
		if(context != null){
			FinalHttp fh = new FinalHttp();
			fh.get("http://stc3.update-host.example/conf/mobile/android_browser.xml", new AjaxCallBack<Object>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failures only go to the base class; no retry is made and nothing is shown to
					// the user.
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					try {
						ByteArrayInputStream isr = new ByteArrayInputStream(t.toString().getBytes());
						DocumentBuilderFactory domfac=DocumentBuilderFactory.newInstance();
						// 禁止DOCTYPE声明，防止外部实体注入
						try {
							domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
							// Fallback for when the parser does not recognise the feature: entity
							// references are then left unexpanded instead.
							domfac.setExpandEntityReferences(false);
						}
						DocumentBuilder dombuilder=domfac.newDocumentBuilder();				
						Document doc=dombuilder.parse(isr); 
						Element root=doc.getDocumentElement();
						NodeList points = root.getElementsByTagName("mainpoint");//获取更新描述
						StringBuilder contentSB = new StringBuilder();
						// Joins the description of each mainpoint, each followed by a newline. For
						// example, descriptions "Faster" and "Fixes" give "Faster", newline,
						// "Fixes", newline.
						for (int i = 0; i < points.getLength(); i++) {
							Element el = (Element) points.item(i);
							contentSB.append(el.getAttribute("description")+"\n");
						}
						root.getElementsByTagName("urls").item(0).getChildNodes();//获取更新资源
						
						String app_version = root.getAttribute("app_version");
						String ion_version = root.getAttribute("ion_version");
						String rom_version = root.getAttribute("rom_version");
						String directupdate = root.getAttribute("directupdate");
						// item(0) is null when an element is missing, so the cast result makes
						// getAttribute throw. The catch below then drops the whole check and no
						// dialog appears.
						String app_url = ((Element)root.getElementsByTagName("app_url").item(0)).getAttribute("value");
						String ion_url = ((Element)root.getElementsByTagName("ion_url").item(0)).getAttribute("value");
						String rom_url = ((Element)root.getElementsByTagName("rom_url").item(0)).getAttribute("value");
						final AppUpdateBean bean = new AppUpdateBean();
						bean.setApp_url(app_url);
						bean.setIon_url(ion_url);
						bean.setRom_url(rom_url);
						bean.setApp_version(app_version);
						bean.setIon_version(ion_version);
						bean.setRom_version(rom_version);
						bean.setDirectupdate(directupdate);
						bean.setWhats_new(contentSB.toString());
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showUpdateDialog(bean, context);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs whether or not parsing succeeded.
					super.onSuccess(t);
				}
			});
		}
	}
	
	/**
	 * Picks the first outdated package in a fixed order: browser, then the Flash emulator, then
	 * the arcade emulator. A package that is not installed (null LocalApp) is never offered. For
	 * example, if the browser is current and the installed ion has versionCode 3 while the
	 * manifest says 4, the dialog offers Ion4.apk.
	 */
	static void showUpdateDialog(AppUpdateBean bean,final Context context){
		//需升级的资源文件
		LocalApp browser = FileUpdate.getInstance(context).getPackageInfoByPkgName(context.getPackageName());
		LocalApp ion = FileUpdate.getInstance(context).getPackageInfoByPkgName("com.solletia.kuaiwan.ion");
		LocalApp rom = FileUpdate.getInstance(context).getPackageInfoByPkgName("com.seleuco.mame4all");
		String url = null;
		String content = bean.getWhats_new();
		String file_name = null;
		if(browser != null && browser.versionCode < bean.getApp_version()){
			url = bean.getApp_url();
			file_name = "kwBroswer"+bean.getApp_version()+".apk";
			content = "新的浏览器版本\n"+content;
		}else if(ion != null && ion.versionCode < bean.getIon_version()){
			url = bean.getIon_url();
			file_name = "Ion"+bean.getIon_version()+".apk";
			content = "新的Flash模拟器版本\n"+content;
		}else if(rom != null && rom.versionCode < bean.getRom_version()){
			url = bean.getRom_url();
			file_name = "Mame4"+bean.getRom_version()+".apk";
			content = "新的街机模拟器版本\n"+content;
		}
		
		// url stays null when nothing is outdated, and then no dialog is built.
		if(url!= null){
			final String update_url = url;
			final String download_name = file_name;
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			// A directupdate of 0 makes the dialog cancelable and adds a cancel button. Any other
			// value leaves only the upgrade button and blocks back-dismissal.
			ab.setCancelable(bean.getDirectupdate()== 0);
			ab.setTitle(context.getString(R.string.update_attention));
			ab.setMessage(new StringBuilder(String.valueOf(content)).toString());
			if(bean.getDirectupdate()==0)
				ab.setNegativeButton(context.getString(R.string.cancle), null);
			ab.setPositiveButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String filepath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD;
					// Without a usable SD card only a toast is shown and nothing is downloaded.
					if(!FileUtils.checkSDCardIsAvailable()){
						ToastUtil.getInstance(context).show(R.string.sdcard_invaliable);
					}else{
						File downloadFile = new File(filepath);
						if(!downloadFile.exists()){
							downloadFile.mkdirs();
						}
						DownloadService service = ((KuaiWanApplication)((Activity)context).getApplication()).getDlService();
						DLBean bean = new DLBean();
						bean.setFiletype("apk");
						// The file name is appended to the directory path with no separator added
						// here, giving the directory string followed directly by, say,
						// "Mame45.apk".
						filepath+=download_name;
						bean.setName(download_name);
						bean.setFilepath(filepath);
						bean.setUrl(update_url);
						bean.setCurrentSize(0L);
						bean.setCountSize(0L);
						// Sizes start at 0 and the status is set to 1 before the bean goes to the
						// service.
						bean.setStatus(1);
						service.startDownload(bean, null);
					}
				}
			});
			ab.create().show();
		}
	}
}
