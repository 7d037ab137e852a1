/*
 * Static helpers, built on Apache Commons IO FileUtils, for the browser's storage. They check the
 * SD card, measure free and total space on the SD card and data partition, trim or clear the image
 * cache, convert sizes to and from text, and create the app's working directories. Space queries
 * build a StatFs on a path from Config and multiply the block count by the block size. The cache
 * routines measure a directory in megabytes with getTotalSizeOnDir and delete files by age, and
 * several helpers need Config.currentContext to be set before they run.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;

import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.constants.ServiceConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public final class FileUtils extends org.apache.commons.io.FileUtils {

	/**
	 * Age limit in whole days, used by removeExpiredCacheFile.
	 */
	private static final int CACHE_EXPIRED_TIME = 7;// 7 days
	
	/**
	 * 功能说明：检测SD卡可用性
	 * @return 返回SD卡可用或不可用
	 */
	public static boolean checkSDCardIsAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 功能说明：生成图片缓存路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getMD5Path(String path) {
		MessageDigest md5Algorithm = null;
		try {
			md5Algorithm = MessageDigest.getInstance("MD5");
			md5Algorithm.reset();
			md5Algorithm.update(path.getBytes("UTF-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The MD5 digest is 16 bytes, written below as 32 lowercase hex digits.
		byte[] byteArray = md5Algorithm.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// 0xFF & turns the signed byte into 0..255, so -1 becomes ff. Single-digit values get
			// a leading zero, so 10 becomes 0a rather than a.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * 
	 * 功能说明：获取SDCard可用空间
	 * 
	 * @return 返回MB为单位的int值
	 */
	public static int getFreeSpaceOnSDCardByMB() {
		StatFs sf = new StatFs(Config.SDCARD_ROOT_PATH);
		// Casting to double before multiplying keeps block count times block size from overflowing
		// int. The final cast truncates, so 1,572,864 bytes is 1.5 MB and returns 1.
		double freeSpaceMB = (double) sf.getAvailableBlocks()
				* sf.getBlockSize() / (1024 * 1024);
		return (int) freeSpaceMB;
	}
	
	/**
	 * 
	 * 功能说明：获取SDCard总空间
	 * 
	 * @return 返回MB为单位的int值
	 */
	public static int getAllSpaceOnSDCardByMB() {
		StatFs sf = new StatFs(Config.SDCARD_ROOT_PATH);
		double freeSpaceMB = (double) sf.getBlockCount()
				* sf.getBlockSize() / (1024 * 1024);
		return (int) freeSpaceMB;
	}

	/**
	 * 
	 * 功能说明：获取SDCard可用空间
	 * 
	 * @return 返回格式化后的空间大小文本
	 */
	public static String getFreeSpaceTextOnSDCard() {
		StatFs sf = new StatFs(Config.SDCARD_ROOT_PATH);
		// The long cast comes before the multiplication, so the byte total cannot overflow int.
		return formateFileSize((long)sf.getAvailableBlocks() * sf.getBlockSize());
	}
	
	/**
	 * 
	 * 功能说明：获取SDCard总空间
	 * 
	 * @return 返回格式化后的空间大小文本
	 */
	public static String getAllSpaceTextOnSDCard() {
		StatFs sf = new StatFs(Config.SDCARD_ROOT_PATH);
		return formateFileSize((long)sf.getBlockCount() * sf.getBlockSize());
	}
	
	/**
	 * 
	 * 功能说明：获取SDCard可用空间
	 * 
	 * @return 返回long类型的以byte为单位的的值
	 */
	public static long getFreeSpaceOnSDCard() {
		StatFs sf = new StatFs(Config.SDCARD_ROOT_PATH);
		long freeSpace =  (long)sf.getAvailableBlocks() * sf.getBlockSize();
		return freeSpace;
	}
	
	/**
	 * 
	 * 功能说明：获取SDCard总空间
	 * 
	 * @return 返回long类型的以byte为单位的的值
	 */
	public static long getAllSpaceOnSDCard() {
		StatFs sf = new StatFs(Config.SDCARD_ROOT_PATH);
		long allSpace =  (long)sf.getBlockCount() * sf.getBlockSize();
		return allSpace;
	}
	
	/**
	 * 
	 * 功能说明：获取手机data/data可用空间
	 * 
	 * @return 返回MB为单位的int值
	 */
	public static int getFreeSpaceOnPhoneByMB() {
		StatFs sf = new StatFs(Config.ANDROID_DATA_DIRECTORY);
		double freeSpaceMB = (double) sf.getAvailableBlocks()
				* sf.getBlockSize() / (1024 * 1024);
		return (int) freeSpaceMB;
	}
	
	/**
	 * 
	 * 功能说明：获取手机data/data总空间
	 * 
	 * @return 返回MB为单位的int值
	 */
	public static int getAllSpaceOnPhoneByMB() {
		StatFs sf = new StatFs(Config.ANDROID_DATA_DIRECTORY);
		double freeSpaceMB = (double) sf.getBlockCount()
				* sf.getBlockSize() / (1024 * 1024);
		return (int) freeSpaceMB;
	}

	/**
	 * 
	 * 功能说明：获取手机data/data可用空间
	 * 
	 * @return 返回格式化后的空间大小文本
	 */
	public static String getFreeSpaceTextOnPhone() {
		StatFs sf = new StatFs(Config.ANDROID_DATA_DIRECTORY);
		return formateFileSize((long)sf.getAvailableBlocks() * sf.getBlockSize());
	}
	
	/**
	 * 
	 * 功能说明：获取手机data/data总空间
	 * 
	 * @return 返回格式化后的空间大小文本
	 */
	public static String getAllSpaceTextOnPhone() {
		StatFs sf = new StatFs(Config.ANDROID_DATA_DIRECTORY);
		return formateFileSize((long)sf.getBlockCount() * sf.getBlockSize());
	}
	
	/**
	 * 
	 * 功能说明：获取手机data/data可用空间
	 * 
	 * @return 返回long类型的以byte为单位的的值
	 */
	public static long getFreeSpaceOnPhone() {
		StatFs sf = new StatFs(Config.ANDROID_DATA_DIRECTORY);
		long freeSpace =  (long)sf.getAvailableBlocks() * sf.getBlockSize();
		return freeSpace;
	}
	
	/**
	 * 
	 * 功能说明：获取手机data/data总空间
	 * 
	 * @return 返回long类型的以byte为单位的的值
	 */
	public static long getAllSpaceOnPhone() {
		StatFs sf = new StatFs(Config.ANDROID_DATA_DIRECTORY);
		long allSpace =  (long)sf.getBlockCount() * sf.getBlockSize();
		return allSpace;
	}

	/**
	 * 
	 * 功能说明:删除传递的超期文件
	 * 
	 * @param cachePath
	 *            缓存文件绝对路径
	 * @param fileName
	 *            文件名
	 */
	public static void removeExpiredCacheFile(final String cachePath,
			final String fileName) {
		File file = new File(cachePath, fileName);

		// Age is truncated to whole days, so a file 7.9 days old counts as 7 and is kept, while
		// one 8 days old is deleted. A missing file reports lastModified 0 and so looks expired;
		// delete then simply fails.
		if (((System.currentTimeMillis() - file.lastModified()) / (1000 * 24 * 60 * 60)) > CACHE_EXPIRED_TIME) {
			LogUtil.i(FileUtils.class,"removeExpiredCacheFile", "clear expired cache file : " + fileName);
			file.delete();
		}
	}

	/**
	 * 
	 * 功能说明：删除给定目录下的缓存文件
	 * 
	 * @param cachePath
	 *            缓存文件路径
	 * @return
	 */
	public static boolean removeCacheFiles(String... cachePath) {
		// Limit in megabytes, compared against getTotalSizeOnDir.
		int maxCacheSize = 10;
		// With no arguments the image cache is used: the SD card folder with a 10 MB limit, or the
		// app cache's images folder with a 1 MB limit when the SD card is not mounted. Explicit
		// paths always use 10 MB.
		if (cachePath.length == 0) {

			cachePath = new String[] { null };
			if (checkSDCardIsAvailable()) {
				cachePath[0] = Config.SDCARD_PATH_KUAIWAN_CACHE_IMAGE;
			} else {
				maxCacheSize = 1 ;
				cachePath[0] = Config.currentContext.getCacheDir().getPath()
						+ "/images/";
			}
		}
		for (String string : cachePath) {
			float size = getTotalSizeOnDir(string);
			// 判断缓存文件总大小是否大于最大size
			while (size >= maxCacheSize) {
				File dir = new File(string);
				File[] files = dir.listFiles();
				if (files == null) {
					return true;
				}
				// 删除缓存文件并更新缓存总大小
				int removeFactor = (int) ((0.5 * files.length) + 1);
				// FileLastModifySort puts the oldest file first, so the loop below removes the
				// least recently modified files.
				Arrays.sort(files, new FileLastModifySort());
				for (int i = 0; i < removeFactor; i++) {
					LogUtil.i(FileUtils.class,"removeCacheFile",
						"the cache data more than 10M ,this file will be removed :"
								+ files[i].getName());
					files[i].delete();
				}
				size = FileUtils.getTotalSizeOnDir(string);
			}
		}
		return true;
	}
	
	/**
	 * Deletes every entry in the current image cache folder. If handler is non-null, it then posts
	 * MSG_DELETE_CACHE_SUCCESS or MSG_DELETE_CACHE_FAILED.
	 */
	public static void removeAllCacheFiles(Handler handler) {
		LogUtil.i(FileUtils.class, "removeAllCacheFiles", "begin remove all cache files ~~");
		String[] cachePath = new String[] { null };
		if (checkSDCardIsAvailable()) {
			cachePath[0] = Config.SDCARD_PATH_KUAIWAN_CACHE_IMAGE;
		} else {
			cachePath[0] = Config.currentContext.getCacheDir().getPath()
					+ "/images/";
		}
		boolean doResult = true;
		for (String string : cachePath) {
			float size = FileUtils.getTotalSizeOnDir(string);
			// 判断目录下是否有缓存文件
			if (size > 0) {
				File dir = new File(string);
				File[] files = dir.listFiles();
				if (files == null) {
					return;
				}
				// 删除缓存文件
				for (int i = 0; i < files.length; i++) {
					LogUtil.i(FileUtils.class,"removeCacheFile",
							"the cache data  will be removed :" + files[i].getName());
					// One failed deletion makes the whole result a failure.
					doResult = files[i].delete() && doResult;
				}
			}
		}
		
		if (handler != null) {
			Message msg = handler.obtainMessage();
			if (doResult) {
				msg.what = ServiceConstants.MSG_DELETE_CACHE_SUCCESS;
			} else {
				msg.what = ServiceConstants.MSG_DELETE_CACHE_FAILED;
			}
			msg.sendToTarget();
		}
	}
	
	/**
	 * Deletes only the direct entries of dir. A subdirectory is removed only if it is already
	 * empty, because File.delete fails on a non-empty one.
	 */
	public static void deleteFiles(String dir) {
		File dirFile = new File(dir);
		if (dirFile.exists()) {
			File[] files = dirFile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					LogUtil.i(FileUtils.class,"deleteFiles",
							"the file  will be removed :" + files[i].getName());
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Sorts ascending by lastModified, so the oldest file comes first.
	 */
	public static class FileLastModifySort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}

	/**
	 * 
	 * 功能说明：得到目录下文件总大小并统计
	 * 
	 * @param dir
	 *            文件目录
	 * 
	 */
	public static float getTotalSizeOnDir(String dir) {
		// Sums the lengths of the direct entries only and returns megabytes rounded to two
		// decimals: 1,000,000 bytes is 0.9537 MB, times 100 rounds to 95, giving 0.95. A path that
		// is not a readable directory returns 0.
		File dirFile = new File(dir);
		File[] files = dirFile.listFiles();
		if (files != null) {
			long totalSize = 0;
			for (File file : files) {
				totalSize += file.length();
			}
			double temp = totalSize / 1024.0 / 1024.0;
			float size = (float) (Math.round(temp * 100) / 100.0);
			LogUtil.i(FileUtils.class,"getTotalSizeOnDir", "size=" + size + " MB");
			return size;
		}
		return 0;
	}
	
	/**
	 * 
	 * 功能说明：分离文件名
	 * 
	 * @param Url
	 *            文件地址
	 * @return
	 */
	public static String getFileNameFromUrl(String Url) {
		try {
			String[] buffer = Url.split(File.separator);
			return buffer[buffer.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 
	 * 功能说明：格式化App文件大小
	 * 
	 * @param byteSize
	 * @return
	 */
	public static String formateFileSize(long byteSize) {
		// Produces localized text such as 1.5 MB through Android's Formatter, using
		// Config.currentContext.
		return Formatter.formatFileSize(Config.currentContext, byteSize);
	}

	/**
	 * 
	 * 功能说明：格式化App文件大小，返回为byte为单位的大小
	 * 
	 * @param sizeString
	 * @return
	 */
	public static long formateFileSize(String sizeString) {
		// Null or empty input returns 0.
		if(sizeString!=null&&!sizeString.equals("")){
			char[] charArray= sizeString.toCharArray();
			StringBuffer buf1=new StringBuffer();
			StringBuffer buf2=new StringBuffer();
			for (int i = 0; i < charArray.length; i++) {
				// Characters above '9' form the unit label and all other characters form the
				// number, so 1.5MB splits into 1.5 and MB and gives 1.5 * 1024 * 1024 = 1572864.
				// An unknown label leaves the value at 0, and a string with no number part makes
				// parseFloat throw NumberFormatException.
				if(charArray[i]>'9'){
					buf2.append(charArray[i]);
				}else {
					buf1.append(charArray[i]);
				}
				
			}
			String lable=buf2.toString();
			float f = Float.parseFloat(buf1.toString());
			long value=0;
			if(lable.equals("B")){
				value=(long) (f);
			}else if(lable.equals("KB")){
				value=(long) (f*1024f);
			}else if(lable.equals("MB")){
				value=(long) (f*1024f*1024f);
			}else if(lable.equals("GB")){
				value=(long) (f*1024f*1024f*1024f);
			}
			if(lable.equals("TB")){
				value=(long) (f*1024f*1024f*1024f*1024f);
			}
			return value;
		}
		return 0;
	}
	/**
	 * 功能说明：删除指定文件
	 */
	public static void delteFile(final String fileName) {
		if (fileName != null) {
			// Deletion runs on a new thread, so the method returns before the file is gone.
			// Directories are not deleted.
			new Thread(){
				public void run() {
					LogUtil.i("delteFile", "delete file: " + fileName);
					File file = new File(fileName);
					if (file.isFile() && file.exists()) {
						file.delete();
					}
				};
			}.start();
		}
	}

	/**
	 * 功能说明：保存图标
	 */
	public static void saveFavicon(Bitmap icon, String url) {
		File file = new File(Config.SDCARD_PATH_KUAIWAN_BROSWER_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			// Utils.GetFaviconUrl supplies the target file path for this url.
			String fileName = Utils.GetFaviconUrl(url);
			File iconFile = new File(fileName);
			// An existing file is left untouched, and in that case the bitmap is not recycled.
			if (!iconFile.exists()) {
				iconFile.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(iconFile));
				try {
					icon.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				// After a new file is written the bitmap is recycled, so the caller must not draw
				// it again.
				if (!icon.isRecycled()) {
					icon.recycle();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public static void openFile(File file, Context context, String fileType) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as a
		// service or the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), fileType);
		context.startActivity(intent);
	}
	
	public static void CreateDirs() {
		// mkdirs creates any missing parents too, so the order of this list does not matter, and
		// existing directories are skipped.
		String[] path = {Config.SDCARD_PATH_KUAIWAN,Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD,Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD_FILE,
				Config.SDCARD_PATH_ROM,Config.DOWNLOAD_CACHE_FILE_DIR,Config.SDCARD_PATH_KUAIWAN_BROSWER_CACHE,Config.SDCARD_PATH_KUAIWAN_CACHE_IMAGE};
		try {
			for (int i = 0; i < path.length; i++) {
				File file = new File(path[i]);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
