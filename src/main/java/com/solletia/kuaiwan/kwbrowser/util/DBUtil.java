/*
 * Stores the browser's history, bookmarks, per-URL icon overrides and saved games in one SQLite
 * database. It creates all four tables and seeds default home-screen bookmarks when the database
 * is first created. Each public read or write method opens a database through the helper, runs its
 * SQL and ends with closeDB, which closes both the cursor and the database, so the next call opens
 * it again. Bookmark data is matched by URL: history rows are flagged when their URL is also
 * bookmarked, and bookmark icons are replaced by any row saved through saveTouchFavicon for the
 * same URL. Failures are printed and become null lists, false results or silent no-ops instead of
 * exceptions.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBUtil extends SQLiteOpenHelper {
	/**
	 * Kept for createBookmarkTB, which reads the default bookmark titles and URLs from resource
	 * arrays.
	 */
	public Context context;
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "kwbroswer.db";

	public static final String TB_BOOKMARK = "tb_bookmark";
	public static final String TB_HESTOTY = "tb_history";
	public static final String TB_FAVICON = "tb_favicon";
	public static final String TB_MY_GAME = "tb_mygame";

	public DBUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The create statements use "if not
		// exists", but createBookmarkTB also inserts its default rows each time it is called.
		createHistoryTB(db);
		createBookmarkTB(db);
		createFaviconTab(db);
		createMyGameTB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 创建历史记录数据表
	 * 
	 * @param db
	 */
	public void createHistoryTB(SQLiteDatabase db) {
		// Column order id, title, url, time is relied on by the readers, which fetch fields by
		// position 0 to 3.
		String sql = "create table if not exists "
				+ TB_HESTOTY
				+ " (id integer primary key autoincrement,title varchar(20),url varchar(200),time long )";
		db.execSQL(sql);
	}

	/**
	 * 添加访问历史
	 * 
	 * @param url
	 */
	public void insertHistory(String title, String url) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			String sql = "select * from " + TB_HESTOTY + " where url=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
			// Deleting the old row for this URL before inserting means a revisited page gets a
			// new, higher id and moves to the top of the id-descending history list instead of
			// appearing twice.
			if (cursor.moveToNext())
				db.delete(TB_HESTOTY, "url=?", new String[] { url });
			ContentValues values = new ContentValues();
			// A null title is stored as a fixed placeholder string so the title column is never
			// null.
			values.put("title", title == null ? "无标题" : title);
			values.put("url", url);
			// Milliseconds since the epoch, read back with getLong in the history readers.
			values.put("time", new Date().getTime());

			db.insert(TB_HESTOTY, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, cursor);
		}
	}

	public List<WebPageUrlBean> getHistoryList() {
		List<WebPageUrlBean> list = new ArrayList<WebPageUrlBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Ids only grow, so descending id order lists the most recent visit first.
			String sql = "Select * from " + TB_HESTOTY + " order by id DESC";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				WebPageUrlBean bean = new WebPageUrlBean();
				bean.setId(cursor.getInt(0));
				bean.setTitle(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setTime(cursor.getLong(3));
				// Passing the already open database makes checkBookMark close only its own cursor,
				// leaving this connection open for the rest of the loop.
				bean.setBookMark(checkBookMark(bean.getUrl(), db));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null when the query fails but an empty list when there is simply no
			// history.
			return null;
		} finally {
			closeDB(db, cursor);
		}
		return list;
	}

	public List<WebPageUrlBean> getHistoryList(String key) {
		List<WebPageUrlBean> list = new ArrayList<WebPageUrlBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TB_HESTOTY, null, "url like ? ",
					new String[] { '%' + key + '%' }, null, null, "id DESC");
			while (cursor.moveToNext()) {
				WebPageUrlBean bean = new WebPageUrlBean();
				bean.setId(cursor.getInt(0));
				bean.setTitle(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setTime(cursor.getLong(3));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(db, cursor);
		}
		return list;
	}

	public boolean cleanHistory(List<WebPageUrlBean> list) {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql;
			// A null list means clear everything. Resetting the table's row in sqlite_sequence
			// makes the next autoincrement id start at 1 again.
			if (list == null) {
				sql = "delete from " + TB_HESTOTY;
				db.execSQL(sql);
				sql = "update sqlite_sequence set seq=0 where name='"
						+ TB_HESTOTY + "'";
				db.execSQL(sql);
			} else {
				// Otherwise each listed entry's URL removes every history row with that URL. An
				// empty list deletes nothing and still returns true.
				for (WebPageUrlBean bean : list) {
					sql = "delete from " + TB_HESTOTY + " where url = ?";
					db.execSQL(sql, new Object[] { String.valueOf(bean.getUrl()) });
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeDB(db, null);
		}
		return result;
	}

	/**
	 * 创建书签数据表
	 * 
	 * @param db
	 */
	public void createBookmarkTB(SQLiteDatabase db) {
		String sql = "create table if not exists "
				+ TB_BOOKMARK
				+ " (id integer primary key autoincrement,title varchar(20),url varchar(200),isShowInHome integer,icon varchar(200) )";
		db.execSQL(sql);

		// Default bookmarks come from two parallel resource arrays read by the same index, so the
		// URL array must be at least as long as the title array.
		String[] lnkName = context.getResources().getStringArray(
				R.array.def_bookmark_title);
		String[] lnkUrl = context.getResources().getStringArray(
				R.array.def_bookmark_url);

		// Icons are paired by position with the titles above, so the i-th title gets the i-th
		// drawable.
		int[] lnkIconId = { R.drawable.ic_home_lnk1, R.drawable.ic_home_lnk2,
				R.drawable.ic_home_lnk3, R.drawable.ic_home_lnk4,
				R.drawable.ic_home_lnk5, R.drawable.ic_home_lnk6,
				R.drawable.ic_home_lnk7, R.drawable.ic_home_lnk8,
				R.drawable.ic_home_lnkadd };

		for (int i = 0; i < lnkName.length; i++) {
			ContentValues values = new ContentValues();
			values.put("url", lnkUrl[i]);
			values.put("title", lnkName[i]);
			// Seeded bookmarks are the home-screen shortcuts returned by getHome1Lnk.
			values.put("isShowInHome", 1);
			// The icon column holds the drawable resource id written as a decimal string.
			values.put("icon", lnkIconId[i] + "");
			db.insert(TB_BOOKMARK, null, values);
		}
	}

	/**
	 * 添加书签
	 * 
	 * @param bookmark
	 */
	public boolean addBookMark(WebPageUrlBean bookmark) {
		boolean result = true;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			// Existing URLs are skipped, so adding a URL twice keeps a single row and still
			// returns true. New bookmarks are not shown on the home screen.
			if (!checkBookMark(bookmark.getUrl(), db)) {
				ContentValues values = new ContentValues();
				values.put("url", bookmark.getUrl());
				values.put("title", bookmark.getTitle());
				values.put("isShowInHome", 0);
				values.put("icon", bookmark.getIcon());
				db.insert(TB_BOOKMARK, null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeDB(db, cursor);
		}
		return result;
	}

	/**
	 * 更新书签
	 * 
	 * @param bean
	 */
	public boolean updateBookMark(WebPageUrlBean bean) {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// The URL and title are bound as parameters, while isShowInHome and id are joined into
			// the SQL text. The row is matched by id, so the URL itself can change.
			String sql = "update " + TB_BOOKMARK + " set url=?"
					+ ",title=?,isShowInHome="
					+ bean.getIsShowInHome() + " where id=" + bean.getId();
			db.execSQL(sql, new Object[] { String.valueOf(bean.getUrl()),
					String.valueOf(bean.getTitle()) });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeDB(db, null);
		}
		return result;
	}

	public boolean checkBookMark(String url, SQLiteDatabase db) {
		boolean result = false;
		// With no connection passed in, one is opened here and only the cursor is closed
		// afterwards.
		if (db == null) {
			db = getWritableDatabase();
		}
		String sql = "select * from " + TB_BOOKMARK + " where url = ?";
		Cursor cursor = null;
		try {
			// A null url is turned into the text "null" by String.valueOf, so it matches only a
			// row whose url is that literal text.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
			if (cursor.moveToNext())
				result = true;
		} finally {
			closeDB(null, cursor);
		}
		return result;
	}

	/**
	 * 获取书签列表
	 * 
	 * @param url
	 *            如果传入为null,获取全部，否则获取该url的数据
	 * @return 书签列表
	 */
	public List<WebPageUrlBean> getBookMarkList(String url) {
		List<WebPageUrlBean> list = new ArrayList<WebPageUrlBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// With no url every bookmark is returned. With a url, only the rows with exactly that
			// URL are returned.
			String sql = "select * from " + TB_BOOKMARK;
			String[] args = null;
			if (url != null) {
				sql += " where url=?";
				args = new String[] { url };
			}
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				WebPageUrlBean bean = new WebPageUrlBean();
				bean.setId(cursor.getInt(0));
				bean.setTitle(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setBookMark(true);
				bean.setIsShowInHome(cursor.getInt(3));
				// Each bean starts with the icon URL built from its page URL. The loop below
				// replaces it when the icon table holds a row for the same URL.
				bean.setIcon(Utils.GetFaviconUrl(bean.getUrl()));
				list.add(bean);
			}
			cursor.close();
			// 从收藏图标数据表中获取用户触过图标
			cursor = null;
			for (int i = 0; i < list.size(); i++) {
				WebPageUrlBean bean = list.get(i);
				sql = "select * from " + TB_FAVICON + " where url=?";
				// Each pass closes its cursor; finally closes one left open by an error.
				cursor = db.rawQuery(sql, new String[] { String.valueOf(bean.getUrl()) });
				// The query runs once per bookmark, so the cost grows with the number of
				// bookmarks.
				if (cursor.moveToNext()) {
					// Column 2 of the icon table is icon, after id and url.
					bean.setIcon(cursor.getString(2));
				}
				cursor.close();
				list.set(i, bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(db, cursor);
		}
		return list;
	}

	/**
	 * 创建图标缓存数据表
	 * 
	 * @param db
	 */
	public void createFaviconTab(SQLiteDatabase db) {
		String sql = "create table if not exists "
				+ TB_FAVICON
				+ " (id integer primary key autoincrement,url varchar(200),icon varchar(200) )";
		db.execSQL(sql);
	}

	public void saveTouchFavicon(String url, String icon_url) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			String sql = "select * from " + TB_FAVICON + " where url=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
			if (cursor.moveToNext()) {
				sql = "update " + TB_FAVICON + " set icon=?"
						+ " where id=" + cursor.getInt(0);
				db.execSQL(sql, new Object[] { String.valueOf(icon_url) });
			} else {
				ContentValues values = new ContentValues();
				values.put("icon", icon_url);
				values.put("url", url);
				db.insert(TB_FAVICON, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, cursor);
		}
	}

	/**
	 * 获取主页捷径列表
	 */
	public List<WebPageUrlBean> getHome1Lnk() {
		List<WebPageUrlBean> list = new ArrayList<WebPageUrlBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			String sql = "select * from " + TB_BOOKMARK
					+ " where isShowInHome=1";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				WebPageUrlBean bean = new WebPageUrlBean();
				bean.setId(cursor.getInt(0));
				bean.setTitle(cursor.getString(1));
				bean.setUrl(cursor.getString(2));
				bean.setBookMark(true);
				bean.setIsShowInHome(cursor.getInt(3));
				// The built icon URL gets the Config.FILE_HEAD prefix here, unlike in
				// getBookMarkList. An icon-table row still replaces it as stored, without the
				// prefix.
				bean.setIcon(Config.FILE_HEAD + Utils.GetFaviconUrl(bean.getUrl()));
				list.add(bean);
			}
			for (int i = 0; i < list.size(); i++) {
				WebPageUrlBean bean = list.get(i);
				sql = "select * from " + TB_FAVICON + " where url=?";
				// Closes the previous cursor before each new query. On the first pass this is the
				// bookmark cursor from the loop above.
				closeDB(null, cursor);
				cursor = db.rawQuery(sql, new String[] { String.valueOf(bean.getUrl()) });
				if (cursor.moveToNext()) {
					bean.setIcon(cursor.getString(2));
				}
				list.set(i, bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(db, cursor);
		}
		return list;
	}

	/**
	 * Removes every bookmark row with this URL, including seeded home shortcuts.
	 */
	public boolean DeleteBookMark(String url) {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql = "delete from " + TB_BOOKMARK + " where url=?";
			db.execSQL(sql, new Object[] { String.valueOf(url) });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeDB(db, null);
		}
		return result;
	}

	public boolean cleanBookMark(List<WebPageUrlBean> list) {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql;
			if (list == null) {
				// Clears all bookmarks, the seeded defaults too, which are not inserted again. The
				// id sequence restarts at 1.
				sql = "delete from " + TB_BOOKMARK;
				db.execSQL(sql);
				sql = "update sqlite_sequence set seq=0 where name='"
						+ TB_BOOKMARK + "'";
				db.execSQL(sql);
			} else {
				for (WebPageUrlBean bean : list) {
					sql = "delete from " + TB_BOOKMARK + " where url = ?";
					db.execSQL(sql, new Object[] { String.valueOf(bean.getUrl()) });
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			closeDB(db, null);
		}
		return result;
	}

	/**
	 * 创建用户游戏数据表
	 * 
	 * @param db
	 */
	public void createMyGameTB(SQLiteDatabase db) {
		// Column order id, gameName, filePath, icon, type, gameId, packageName is relied on by
		// getMyGame and getMyGameById.
		String sql = "create table if not exists "
				+ TB_MY_GAME
				+ "(id integer primary key autoincrement,"
				+ "gameName varchar(20),filePath varchar(200),icon varchar(200),"
				+ "type varchar(10),gameId varchar(10),packageName varchar(50))";
		db.execSQL(sql);
	}

	public void addGame(GameBean bean) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TB_MY_GAME + " where gameId=?";
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(bean.getGameId()) });
			// A gameId that is already stored leaves the table unchanged. The return still runs
			// the finally block, so the cursor and database are closed.
			if (cursor.moveToNext())
				return;
			ContentValues values = new ContentValues();
			values.put("gameName", bean.getGameName());
			values.put("filePath", bean.getFilePath());
			values.put("icon", bean.getIcon());
			values.put("type", bean.getType());
			values.put("gameId", bean.getGameId());
			values.put("packageName", bean.getPackageName());
			db.insert(TB_MY_GAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, cursor);
		}
	}

	public void updateGame(GameBean bean) {

	}

	public void removeGame(GameBean bean) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql;
			Object[] args;
			// Games of type "apk" are deleted by row id, the others by gameId. A null type throws
			// inside the try, so the catch prints it and nothing is deleted.
			if (bean.getType().equals("apk")) {
				sql = "delete from " + TB_MY_GAME
						+ " where id=" + bean.getId();
				args = new Object[0];
			} else {
				sql = "delete from " + TB_MY_GAME
						+ " where gameId=?";
				args = new Object[] { String.valueOf(bean.getGameId()) };
			}
			db = getWritableDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, cursor);
		}
	}
	
	/**
	 * Deletes every game row with this package name.
	 */
	public void removeGame(String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql ;
			sql = "delete from " + TB_MY_GAME
					+ " where packageName=?";
			db = getWritableDatabase();
			db.execSQL(sql, new Object[] { String.valueOf(packageName) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, cursor);
		}
	}
	
	public void removeGame() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql;
			// Dropping and recreating the table removes all games in one step and leaves an empty
			// table with the same columns.
			sql = "DROP TABLE " + TB_MY_GAME;
			db = getWritableDatabase();
			db.execSQL(sql);
			createMyGameTB(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, cursor);
		}
	}

	public List<GameBean> getMyGame() {
		List<GameBean> list = new ArrayList<GameBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TB_MY_GAME;
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				GameBean bean = new GameBean();
				bean.setId(cursor.getInt(0));
				bean.setGameName(cursor.getString(1));
				bean.setFilePath(cursor.getString(2));
				bean.setIcon(cursor.getString(3));
				bean.setType(cursor.getString(4));
				bean.setGameId(cursor.getString(5));
				bean.setPackageName(cursor.getString(6));
				list.add(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Null signals a failed query, while an empty list means no games are stored.
			return null;
		} finally {
			closeDB(db, cursor);
		}
		return list;

	}

	public GameBean getMyGameById(String gameId) {
		GameBean bean = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TB_MY_GAME + " where gameId=?";
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(gameId) });
			// Only the first matching row is read. The method returns null both when no row
			// matches and when the query fails.
			if (cursor.moveToNext()) {
				bean = new GameBean();
				bean.setId(cursor.getInt(0));
				bean.setGameName(cursor.getString(1));
				bean.setFilePath(cursor.getString(2));
				bean.setIcon(cursor.getString(3));
				bean.setType(cursor.getString(4));
				bean.setGameId(cursor.getString(5));
				bean.setPackageName(cursor.getString(6));
			}

		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		} finally {
			closeDB(db, cursor);
		}
		return bean;

	}

	/**
	 * Either argument may be null. The cursor is closed before the database, and each is closed
	 * only if still open, so calling this again does no harm.
	 */
	public void closeDB(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
