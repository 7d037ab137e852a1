/*
 * Extracts each entry of a zip archive under a target directory, skipping any entry whose
 * canonical path would land outside that directory, and returns the first extracted file name
 * ending in ".apk". unzip drives the loop and calls isInside for every entry before it creates a
 * folder or writes a file. Exceptions are printed and swallowed, so the caller gets only a name or
 * null, and null may also mean the extraction failed part way.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils{
    static final int BUFFER = 4096;

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the check, and a
     * path equal to the base counts as inside. Appending the separator to the prefix stops a
     * sibling such as /data/out2 from matching the base /data/out.
     */
    private static boolean isInside(String basePath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
    public static String unzip(String zipFilePath, String targetPath) {
    	String apkfile_name = null;
		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			// The target is canonicalised once, so isInside compares canonical forms on both
			// sides.
			String basePath = new File(targetPath + File.separator).getCanonicalPath();
			
			for (Enumeration<? extends ZipEntry> emu = zipFile.entries(); emu.hasMoreElements();) {
	
				BufferedInputStream bis = null;
				ZipEntry entry = emu
						.nextElement();
				if (entry.isDirectory()) { // 创建文件夹
					File file = new File(targetPath + File.separator + entry.getName());
					if (!isInside(basePath, file)) {
						continue;
					}
					file.mkdirs();
					System.out.println(file.getAbsolutePath());
					continue;
				}
				File file = new File(targetPath + File.separator + entry.getName());
				if (!isInside(basePath, file)) {
					continue;
				}
				bis = new BufferedInputStream(zipFile.getInputStream(entry));
				
				String entryName = file.getName();
				int length = entryName.length();
				// Only the first match is kept, and the test is case-sensitive on the last path
				// component. For example, "game.apk" (length 8) yields substring(4, 8) = ".apk".
				if (apkfile_name == null && entryName.length()>4 && entryName.substring(length - 4, length).equals(".apk")) {
					apkfile_name = entryName;
				}
				
				File parent = file.getParentFile();
				if (parent != null && (!parent.exists())) { // 如果文件的父目录不存在则创建
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
				int count;
				byte data[] = new byte[BUFFER];
				while ((count = bis.read(data, 0, BUFFER)) != -1) {
					bos.write(data, 0, count);
				}
				bos.flush();
				bos.close();
				bis.close();
			}
			zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apkfile_name;
	}
}
