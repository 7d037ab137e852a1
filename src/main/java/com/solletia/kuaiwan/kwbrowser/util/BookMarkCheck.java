/*
 * Static helpers that check, add and delete bookmarks by URL, each opening a new DBUtil on the
 * given Context.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.content.Context;

import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;

import java.util.Date;
import java.util.List;

public class BookMarkCheck {
	public static boolean CheckBookMark(String url,Context context){
		DBUtil manager = new DBUtil(context);
		List<WebPageUrlBean> list = manager.getBookMarkList(url);
		// A null result and an empty result both count as not bookmarked.
		if(list == null || list.size()<= 0){
			return false;
		}else{
			return true;
		}
	}
	
	public static boolean AddBookMark(String url,String title,Context context){
		DBUtil manager = new DBUtil(context);
		WebPageUrlBean entity = new WebPageUrlBean();
		entity.setTime(new Date().getTime());
		entity.setTitle(title);
		entity.setUrl(url);
		manager.addBookMark(entity);
		// Returns true whatever addBookMark did. The stored time is epoch milliseconds taken at
		// the call.
		return true;
	}
	
	public static boolean removeBookMark(String url,Context context){
		DBUtil manager = new DBUtil(context);
		return manager.DeleteBookMark(url);
	}
}
