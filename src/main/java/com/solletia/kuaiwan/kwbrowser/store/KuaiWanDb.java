/*
 * Persists the browser's local data in one SQLite file through a single shared helper. That data
 * is a game list (app_infos), per-app download records (download_file_infos), a keyword list and a
 * short recent-search history. Callers get the instance from getInstance and then call its
 * synchronized methods, which take turns on that one instance. Each method that opens the database
 * does one query, insert, update or delete and closes it again in a finally block, so no
 * connection is held between calls. Download rows are keyed by app id in _id, but many updates
 * find them by app_hash or package_name instead. Most failures are printed and swallowed, and the
 * method falls back to a default such as -1, null, 0, false or an empty list.
 */
package com.solletia.kuaiwan.kwbrowser.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletia.kuaiwan.kwbrowser.bean.Asset;
import com.solletia.kuaiwan.kwbrowser.bean.DownloadApp;
import com.solletia.kuaiwan.kwbrowser.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Process-wide helper. The constructor is private, so getInstance is the only way to reach it.
 */
public class KuaiWanDb extends SQLiteOpenHelper {
	/**
	 * Log tag passed by getKuaiWanGameList. Other log calls pass getClass() or the literal
	 * "KuaiDb" instead.
	 */
	private static final String TAG = "KuaiWanDb";
	/**
	 * The single shared helper. It stays null until the first getInstance call and is only
	 * assigned while mInstanceSync is held.
	 */
	private static KuaiWanDb mInstance = null;
	/**
	 * Lock object that guards the check-then-create step in getInstance.
	 */
	private static Object mInstanceSync = new Object();

	/**
	 * Returns the one shared helper, creating it on the first call. On later calls the context
	 * argument is ignored and the existing instance comes back unchanged.
	 */
	public static KuaiWanDb getInstance(Context context) {
		synchronized (mInstanceSync) {
			if (null != mInstance)
				return mInstance;
			// The application context is stored instead of the caller's, so the helper is not
			// bound to whichever component asked first.
			mInstance = new KuaiWanDb(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Opens "kuaiwangames.db" at schema version 2. If that number changes, the stored version
	 * differs and onUpgrade runs on the next database access.
	 */
	private KuaiWanDb(Context context) {
		super(context, "kuaiwangames.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. It creates all four tables in one
		// pass. In app_infos, _id is a text key that the insert methods here never set.
		db.execSQL("create table app_infos ("
				+ "_id varchar(20) PRIMARY KEY, "
				+ "app_name varchar(20),"
				+ "packagename varchar(50),"
				+ "app_url varchar(100),"
				+ "icon_url varchar(100),"
				+ "app_status INTEGER,"
				+ "version_code INTEGER,"
				+ "version_name varchar(50)" + ");");
		// Download records are keyed by the app id in _id. Size and speed columns are declared
		// varchar, and readers fetch them with getInt or getLong, relying on SQLite converting the
		// stored text back to a number.
		db.execSQL("create table download_file_infos ("
				+ "_id varchar(20) PRIMARY KEY,"
				+ "download_id varchar(50),"
				+ "apk_file_path varchar(100),"
				+ "http_url varchar(100),"
				+ "p2p_url varchar(100),"
				+ "app_hash varchar(50),"
				+ "file_type varchar(10),"
				+ "app_name varchar(50),"
				+ "app_version_code integer,"
				+ "package_name varchar(50),"
				+ "app_version_name varchar(20),"
				+ "icon_url varchar(100),"
				+ "total_size varchar(20),"
				+ "total_size_string varchar(20),"
				+ "current_size varchar(20),"
				+ "app_download_speed varchar(20),"
				+ "app_download_speed_value integer,"
				+ "app_download_state integer" + ");");
		// The autoincrement _id gives each saved keyword a growing id in the order it was
		// inserted.
		db.execSQL("create table keywords ("
				+ "_id integer primary key autoincrement,"
				+ "keyword_name varchar(30)" + ");");
		// Backs the recent-search history that saveLatestSearchKeyword trims and getLatestKeywords
		// reads.
		db.execSQL("create table latest_search ("
				+ "_id integer primary key autoincrement,"
				+ "latest_keyword_name varchar(30)"+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores both version numbers apart from logging them. Any version change drops every
		// table and recreates the empty schema, so all stored games, downloads and keywords are
		// lost.
		LogUtil.i(getClass(), "onUpgrade", "oldVersion=" + oldVersion
				+ "; newVersion=" + newVersion);
		db.execSQL("DROP TABLE IF EXISTS app_infos;");
		db.execSQL("DROP TABLE IF EXISTS download_file_infos;");
		db.execSQL("DROP TABLE IF EXISTS keywords;");
		db.execSQL("DROP TABLE IF EXISTS latest_search;");
		// Recreates the tables with exactly the definitions a fresh install gets.
		onCreate(db);
	}

	/**
	 * Returns a cursor over every app_infos row, already moved to the first row. Unlike the other
	 * methods it lets exceptions reach the caller; getKuaiWanGameList is the caller here and
	 * catches them.
	 */
	public synchronized Cursor queryAllAppData() throws Exception {
		SQLiteDatabase sqliteDB = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = sqliteDB.query("app_infos", null, null, null,
					null, null, null);
			cursor.moveToFirst();
		} finally {
			if (null != sqliteDB) {
				sqliteDB.close();
				sqliteDB = null;
			}
		}
		return cursor;
	}

	/**
	 * Get game list from database
	 * 
	 * @return game list
	 */
	public synchronized ArrayList<Asset> getKuaiWanGameList() {
		// The list is built first, so every exit path returns a list and never null.
		ArrayList<Asset> kuaiWanAssetList = new ArrayList<Asset>();
		Cursor c = null;
		try {
			// Any exception from the query lands in the catch below, leaving the list empty or
			// partly filled.
			c = queryAllAppData();
			if (null == c)
				return kuaiWanAssetList;
			// Rewinds to the first row. On an empty result the cursor is already after the last
			// row, so the loop below does not run.
			c.moveToFirst();
			LogUtil.d(TAG, "getKuaiWanGameList", "c.getCount() = "
					+ c.getCount());
			while (!c.isAfterLast()) {
				Asset asset = new Asset();
				asset.appName = c.getString(c
						.getColumnIndex("app_name"));
				asset.pkgName = c.getString(c
						.getColumnIndex("packagename"));
				asset.versionCode = c.getInt(c
						.getColumnIndex("version_code"));
				asset.versionName = c.getString(c
						.getColumnIndex("version_name"));
				// The app_url column is read back into p2pUrl, matching how insertGameInfo and
				// insertGameInfoList write it.
				asset.p2pUrl = c.getString(c
						.getColumnIndex("app_url"));
				asset.iconUrl = c.getString(c
						.getColumnIndex("icon_url"));
				// app_status holds the same integer that updateStateByAppUrl,
				// updateStateByPackageName and setPackageNameAndStateByUrl write.
				asset.state = c.getInt(c
						.getColumnIndex("app_status"));
				// Rows are appended in the order the query returns them, with one Asset per row.
				kuaiWanAssetList.add(asset);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				// Closing the cursor here covers the normal path, the early-empty path and the
				// exception path alike.
				c.close();
				c = null;
			}
		}
		return kuaiWanAssetList;

	}

	/**
	 * Inserts one game and returns the new row id, or -1 if the insert failed or threw. The _id
	 * column is not filled, so rows are told apart by app_url or packagename.
	 */
	public synchronized long insertGameInfo(Asset asset) {
		long l = -1;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_name", asset.appName);
		cv.put("packagename", asset.pkgName);
		cv.put("version_code", asset.versionCode);
		cv.put("version_name", asset.versionName);
		cv.put("app_url", asset.p2pUrl);
		cv.put("icon_url", asset.iconUrl);
		// The same column mapping as insertGameInfoList: p2pUrl goes to app_url and state goes to
		// app_status.
		cv.put("app_status", asset.state);
		try {
			l = db.insert("app_infos", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}

		}
		return l;
	}

	/**
	 * Inserts all games inside one transaction, so together they take a single commit.
	 * SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so one bad row does
	 * not stop the rest.
	 */
	public synchronized void insertGameInfoList(ArrayList<Asset> appList) {

		SQLiteDatabase db = getWritableDatabase();
		Asset item;
		try {
			db.beginTransaction();
			// A null list throws here; the exception is printed and nothing is inserted.
			for (int i = 0; i < appList.size(); i++) {
				item = appList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("app_name", item.appName);
				cv.put("packagename", item.pkgName);
				cv.put("version_code", item.versionCode);
				cv.put("version_name", item.versionName);
				cv.put("app_url", item.p2pUrl);
				cv.put("icon_url", item.iconUrl);
				cv.put("app_status", item.state);
				db.insert("app_infos", null, cv);
			}
			// Marking the transaction successful before ending it is what commits the rows. If
			// endTransaction runs without this mark, the inserts are rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Update game state
	 * 
	 * @param url
	 *            game url
	 * @param state
	 *            game state
	 */
	public synchronized void updateStateByAppUrl(String url, int state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_status", state);
		try {
			db.update("app_infos", cv, "app_url=?",
					new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}

		}
	}

	/**
	 * Same as updateStateByAppUrl, but it matches on the packagename column, so every game row
	 * with that package gets the new state.
	 */
	public synchronized void updateStateByPackageName(String packName, int state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_status", state);
		try {
			db.update("app_infos", cv, "packagename=?",
					new String[] { packName });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}

		}
	}

	/**
	 * Reset package name and state of the game with the given url
	 * 
	 * @param url
	 *            game url
	 * @param packName
	 *            package name
	 * @param state
	 *            game state
	 */
	public synchronized void setPackageNameAndStateByUrl(String url, String packName,
			int state) {
		// Both columns are written by one update statement, so a matching row never has one value
		// changed without the other.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("packagename", packName);
		cv.put("app_status", state);
		try {
			db.update("app_infos", cv, "app_url=?",
					new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}

		}
	}

	/**
	 * delete game by apk url
	 * 
	 * @param url
	 *            game url
	 * @return delete result >= 0,is ok;otherwise failed
	 */
	public synchronized int deleteGameByApkUrl(String url) {
		int result = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			result = db.delete("app_infos", "app_url =?",
					new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}

		}
		return result;
	}

	/**
	 * To get the downloaded file size of the app
	 * 
	 * @param appId
	 *            app id
	 * @return size
	 */
	public synchronized int getFileCurrentSizeByAppId(int appId) {
		// Returns the stored current_size for the download row with this id, or 0 when there is no
		// such row or the read fails.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		int size = 0;
		try {
			c = db.query("download_file_infos", null,
					"_id=?",
					new String[] { appId + "" }, null, null, null);
			if (0 != c.getCount()) {
				c.moveToFirst();
				size = c.getInt(c
						.getColumnIndex("current_size"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return size;
	}

	/**
	 * Judge whether the database contains the application
	 * 
	 * @param appId
	 *            app id
	 * @return true is contain,otherwise false
	 */
	public synchronized boolean isContainTheApp(int appId) {
		// Returns true when a download row with this id exists. No row, or any exception, gives
		// false.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query("download_file_infos", null,
					"_id=?",
					new String[] { appId + "" }, null, null, null);
			LogUtil.i(getClass(), "isContainTheApp", "appid=" + appId
					+ " ;count=" + c.getCount());
			// Returning from inside the try still runs the finally block, so the cursor and
			// database are closed on this path too.
			if (0 != c.getCount())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return false;
	}

	/**
	 * To get the application's file path(apk)
	 * 
	 * @param appId
	 *            app id
	 * @return file path
	 */
	public synchronized String getFileUrlByAppId(int appId) {
		// Returns apk_file_path for the download row with this id. It gives null when there is no
		// row, and also when the column was never filled.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		String apkUrl = null;
		try {
			c = db.query("download_file_infos", null,
					"_id=?",
					new String[] { appId + "" }, null, null, null);
			if (0 != c.getCount()) {
				c.moveToFirst();
				apkUrl = c.getString(c
						.getColumnIndex("apk_file_path"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return apkUrl;
	}

	/**
	 * Inserts a new download row with _id set to app.appId. If a row with that id already exists,
	 * the primary key makes the insert fail; SQLiteDatabase.insert then returns -1 instead of
	 * throwing, and the old row stays as it was.
	 */
	public synchronized void saveDownloadApp(DownloadApp app) {
		LogUtil.i(getClass(), "saveDownloadApp", "download app id=" + app.appId);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", app.appId);
		cv.put("download_id", app.downloadId);
		cv.put("current_size", app.currentSize);
		cv.put("apk_file_path", app.apkFilePath);
		cv.put("http_url", app.httpUrl);
		cv.put("p2p_url", app.p2pUrl);
		cv.put("app_hash", app.hash);
		cv.put("app_name", app.appName);
		cv.put("icon_url", app.iconUrl);
		cv.put("total_size", app.totalSize);
		cv.put("total_size_string", app.totalSizeString);
		// The file_type column is not written here. It stays null until saveFileTypeByAppHash or
		// saveFileTypeByAppId sets it.
		cv.put("app_download_state", app.state);
		cv.put("app_download_speed", app.speed);
		cv.put("app_download_speed_value", app.speedValue);
		cv.put("package_name", app.packageName);
		cv.put("app_version_code", app.versionCode);
		try {
			db.insert("download_file_infos", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Writes only the state and finds the row by app_hash. A row whose hash has not been set yet
	 * through saveDownloadApp or updateFileHashByAppId is not matched.
	 */
	public synchronized void updateDownloadAppState(DownloadApp app) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_download_state", app.state);
		try {
			db.update("download_file_infos", cv,
					"app_hash=?", new String[] { app.hash });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Update the given application information
	 * 
	 * @param app
	 *            application
	 */
	public synchronized void updateDownloadApp(DownloadApp app) {
		// Refreshes the progress fields (sizes, speed, file path) of the row matched by app.hash.
		// Name, icon, state and ids stay as they were.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("current_size", app.currentSize);
		cv.put("total_size", app.totalSize);
		cv.put("app_download_speed", app.speed);
		cv.put("app_download_speed_value", app.speedValue);
		cv.put("apk_file_path", app.apkFilePath);
		try {
			db.update("download_file_infos", cv,
					"app_hash=?", new String[] { app.hash });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Overwrites current_size for the row with this id. A missing row is silently left absent,
	 * since update does not insert.
	 */
	public synchronized void updateFileCurrentSizeByAppId(int appId, long size) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("current_size", size);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Sets the hash on the row found by app id. After this call, the hash-based methods such as
	 * updateDownloadApp, getDownloadIdByHash and updateFileUrlByAppHash can find the row.
	 */
	public synchronized void updateFileHashByAppId(int appId, String hash) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_hash", hash);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Returns app_hash for the row with this id, or null when there is no such row or the column
	 * is empty.
	 */
	public synchronized String getDownloadAppHashByAppId(int appId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		String hash = null;
		try {
			c = db.query("download_file_infos", null,
					"_id=?",
					new String[] { appId + "" }, null, null, null);
			// On a freshly returned cursor, isAfterLast is true only for an empty result, so this
			// works as an emptiness check before the first row is read.
			if (!c.isAfterLast()) {
				c.moveToFirst();
				hash = c.getString(c.getColumnIndex("app_hash"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return hash;
	}

	/**
	 * Overwrites total_size for the row with this id. The human-readable total_size_string is not
	 * touched, so the caller keeps the two in step.
	 */
	public synchronized void updateFileTotalSizeByAppId(int id, long size) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("total_size", size);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Sets apk_file_path by app id. updateFileUrlByAppHash does the same when only the hash is
	 * known.
	 */
	public synchronized void updateFileUrlByAppId(int appId, String url) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("apk_file_path", url);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Sets apk_file_path on every row with this hash. If hash is null, nothing is matched and the
	 * error is printed.
	 */
	public synchronized void updateFileUrlByAppHash(String hash, String url) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("apk_file_path", url);
		try {
			db.update("download_file_infos", cv,
					"app_hash=?", new String[] { hash });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Only the display string app_download_speed is updated. app_download_speed_value keeps its
	 * old number unless updateDownloadApp writes it.
	 */
	public synchronized void updateAppDownloadSpeedByAppId(int id, String speed) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_download_speed", speed);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Sets the download state by app id. getWaitingDownloadAppList selects rows by this value, and
	 * getAppStateByAppId reads it back.
	 */
	public synchronized void updateDownloadFileState(int appId, int state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_download_state", state);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Sets the download state on every row with this hash, the hash-keyed counterpart of
	 * updateDownloadFileState.
	 */
	public synchronized void updateDownloadFileStateByHash(String hash,
			int state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_download_state", state);
		try {
			db.update("download_file_infos", cv,
					"app_hash=?", new String[] { hash });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Sets the download state on every download row with this package name, which can be more than
	 * one row.
	 */
	public synchronized void updateFileStateByPkgName(String pkgName, int state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_download_state", state);
		try {
			db.update("download_file_infos", cv,
					"package_name=?",
					new String[] { pkgName });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Stores the download id on the row with this app id. getDownloadIdByHash reads it back,
	 * looking the row up by hash.
	 */
	public synchronized void updateDownloadIdByAppId(int appId, String downloadId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("download_id", downloadId);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}

	}

	/**
	 * Returns download_id for the first row with this hash. It gives null when no row matches or
	 * the lookup fails.
	 */
	public synchronized String getDownloadIdByHash(String hash) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		String downloadId = null;
		try {
			c = db.query("download_file_infos", null,
					"app_hash=?", new String[] { hash }, null,
					null, null);
			if (!c.isAfterLast()) {
				c.moveToFirst();
				downloadId = c.getString(c
						.getColumnIndex("download_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return downloadId;
	}

	/**
	 * Stores the file type on every row with this hash. The log call still labels itself
	 * saveFileTypeByAppId, so log lines from both methods look alike.
	 */
	public synchronized void saveFileTypeByAppHash(String hash, String fileType) {
		LogUtil.i("KuaiDb", "saveFileTypeByAppId", "fileType=" + fileType
				+ "; hash=" + hash);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("file_type", fileType);
		try {
			db.update("download_file_infos", cv,
					"app_hash=?", new String[] { hash });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Stores the file type on the row with this app id.
	 */
	public synchronized void saveFileTypeByAppId(int appId, String fileType) {
		LogUtil.i("KuaiDb", "saveFileTypeByAppId", "fileType=" + fileType
				+ "; appId=" + appId);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("file_type", fileType);
		try {
			db.update("download_file_infos", cv,
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Builds a DownloadApp from the rows with this package name. It returns null when none match
	 * or the lookup fails.
	 */
	public synchronized DownloadApp getDownloadAppByPkgName(String pkgName) {
		LogUtil.i("KuaiDb", "getDownloadAppByPkgName=" + pkgName);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		DownloadApp app = null;
		try {
			c = db.query("download_file_infos", null,
					"package_name=?",
					new String[] { pkgName }, null, null, null);
			LogUtil.i("KuaiDb", "getDownloadAppByPkgName=" + c.getCount());
			// Each pass replaces app with a new object, so when several rows share the package
			// name the last row returned wins.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				app = new DownloadApp();
				app.appId = c.getInt(c.getColumnIndex("_id"));
				app.appName = c.getString(c
						.getColumnIndex("app_name"));
				app.packageName = c.getString(c
						.getColumnIndex("package_name"));
				app.apkFilePath = c.getString(c
						.getColumnIndex("apk_file_path"));
				app.hash = c.getString(c
						.getColumnIndex("app_hash"));
				app.fileType = c.getString(c
						.getColumnIndex("file_type"));
				app.speed = c.getString(c
						.getColumnIndex("app_download_speed"));
				app.speedValue = c
						.getInt(c
								.getColumnIndex("app_download_speed_value"));
				// p2pUrl and versionCode are not filled by this method, unlike getDownloadAppList,
				// so they keep the DownloadApp defaults.
				app.currentSize = c.getLong(c
						.getColumnIndex("current_size"));
				app.iconUrl = c.getString(c
						.getColumnIndex("icon_url"));
				app.totalSize = c.getLong(c
						.getColumnIndex("total_size"));
				app.totalSizeString = c
						.getString(c
								.getColumnIndex("total_size_string"));
				app.state = c.getInt(c
						.getColumnIndex("app_download_state"));
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return app;
	}

	public synchronized void deleteAppByPackageName(String pkgName) {
		// Deletes every download row with this package name. Game rows in app_infos are left in
		// place.
		LogUtil.i("KuaiDb", "deleteAppByPackageName=" + pkgName);
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete("download_file_infos",
					"package_name=?",
					new String[] { pkgName });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	public synchronized void deleteDownloadAppByAppId(int appId) {
		// Deletes the download row with this app id, if there is one.
		LogUtil.i("KuaiDb", "deleteAppByAppId=" + appId);
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete("download_file_infos",
					"_id=?",
					new String[] { appId + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Returns app_download_state for the row with this id, or -1 when there is no such row or the
	 * read fails.
	 */
	public synchronized int getAppStateByAppId(int appId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		int state = -1;
		try {
			c = db.query("download_file_infos", null,
					"_id=?",
					new String[] { appId + "" }, null, null, null);
			if (!c.isAfterLast()) {
				c.moveToFirst();
				state = c.getInt(c
						.getColumnIndex("app_download_state"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return state;
	}

	/**
	 * Same lookup as getAppStateByAppId, but keyed by package name. If several rows share the
	 * name, the first row the query returns decides the result.
	 */
	public synchronized int getDownloadAppStateByPkgName(String pkgName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		int state = -1;
		// A null or empty name returns -1 straight away, without running a query.
		if (null == pkgName || pkgName.equals("")) {
			return state;
		}
		try {
			c = db.query("download_file_infos", null,
					"package_name=?",
					new String[] { pkgName }, null, null, null);
			if (!c.isAfterLast()) {
				c.moveToFirst();
				state = c.getInt(c
						.getColumnIndex("app_download_state"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		return state;

	}

	/**
	 * Reads every download row, in the order the query returns them, into a new list. An empty
	 * table or a failed query gives an empty list, never null.
	 */
	public synchronized ArrayList<DownloadApp> getDownloadAppList() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		ArrayList<DownloadApp> apps = new ArrayList<DownloadApp>();
		try {
			c = db.query("download_file_infos", null, null, null,
					null, null, null);
			// Checking the count first skips the loop for an empty table.
			if (0 != c.getCount()) {
				c.moveToFirst();
				DownloadApp app;
				while (!c.isAfterLast()) {
					app = new DownloadApp();
				
					app.appId = c.getInt(c.getColumnIndex("_id"));
					app.appName = c.getString(c
							.getColumnIndex("app_name"));
					app.packageName = c.getString(c
							.getColumnIndex("package_name"));
					app.apkFilePath = c.getString(c
							.getColumnIndex("apk_file_path"));
					// Unlike getDownloadAppByPkgName, this copies p2pUrl and versionCode as well.
					app.p2pUrl = c.getString(c
							.getColumnIndex("p2p_url"));
					app.currentSize = c.getLong(c
							.getColumnIndex("current_size"));
					app.speed = c.getString(c
							.getColumnIndex("app_download_speed"));
					app.iconUrl = c.getString(c
							.getColumnIndex("icon_url"));
					app.totalSize = c.getLong(c
							.getColumnIndex("total_size"));
					app.totalSizeString = c
							.getString(c
									.getColumnIndex("total_size_string"));
					app.state = c.getInt(c
							.getColumnIndex("app_download_state"));
					app.speedValue = c
							.getInt(c
									.getColumnIndex("app_download_speed_value"));
					app.versionCode = c
							.getInt(c
									.getColumnIndex("app_version_code"));
					app.hash = c.getString(c
							.getColumnIndex("app_hash"));
					app.fileType = c.getString(c
							.getColumnIndex("file_type"));
					apps.add(app);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		LogUtil.i(getClass(), "getDownloadAppList", "size=" + apps.size());
		return apps;

	}

	/**
	 * Reads all download rows and keeps only those in state 3. The filter runs in Java, so the
	 * query still fetches every row.
	 */
	public synchronized ArrayList<DownloadApp> getWaitingDownloadAppList() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		ArrayList<DownloadApp> apps = new ArrayList<DownloadApp>();
		try {
			c = db.query("download_file_infos", null, null, null,
					null, null, null);
			if (0 != c.getCount()) {
				c.moveToFirst();
				DownloadApp app;
				while (!c.isAfterLast()) {
					// The state is read before any object is built, so rows that are not in state
					// 3 cost no allocation.
					int countKey = c.getInt(c.getColumnIndex("app_download_state"));
					// state 3 marks an app waiting to be downloaded
					if(3 == countKey){
						app = new DownloadApp();
						app.appId = c.getInt(c.getColumnIndex("_id"));
						app.appName = c.getString(c
								.getColumnIndex("app_name"));
						app.packageName = c.getString(c
								.getColumnIndex("package_name"));
						app.apkFilePath = c.getString(c
								.getColumnIndex("apk_file_path"));
						app.p2pUrl = c.getString(c
								.getColumnIndex("p2p_url"));
						app.currentSize = c.getLong(c
								.getColumnIndex("current_size"));
						app.speed = c.getString(c
								.getColumnIndex("app_download_speed"));
						app.iconUrl = c.getString(c
								.getColumnIndex("icon_url"));
						app.totalSize = c.getLong(c
								.getColumnIndex("total_size"));
						app.totalSizeString = c
								.getString(c
										.getColumnIndex("total_size_string"));
						app.state = c.getInt(c
								.getColumnIndex("app_download_state"));
						app.speedValue = c
								.getInt(c
										.getColumnIndex("app_download_speed_value"));
						app.versionCode = c
								.getInt(c
										.getColumnIndex("app_version_code"));
						app.hash = c.getString(c
								.getColumnIndex("app_hash"));
						app.fileType = c.getString(c
								.getColumnIndex("file_type"));
						apps.add(app);
					}
					// The cursor moves forward for every row, matched or not. Moving it only on a
					// match would stop the loop at the first non-matching row.
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
			if (null != c) {
				c.close();
				c = null;
			}
		}
		// The log call reuses the name getDownloadAppList, so its size line looks the same as the
		// full list's.
		LogUtil.i(getClass(), "getDownloadAppList", "size=" + apps.size());
		return apps;

	}



	/**
	 * Appends every keyword in one transaction. Nothing is de-duplicated, so saving the same list
	 * twice stores each word twice; getAllKeywords collapses such repeats.
	 */
	public synchronized void saveKeywords(ArrayList<String> keywordList) {
		SQLiteDatabase db = getWritableDatabase();
		String name;
		try {
			db.beginTransaction();
			for (int i = 0, size = keywordList.size(); i < size; i++) {
				ContentValues cv = new ContentValues();
				name = keywordList.get(i);
				cv.put("keyword_name", name);
				db.insert("keywords", null, cv);
			}
			// Without this mark, endTransaction would roll back all of the inserts above.
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Returns one 1-based page of keywords. The limit string is "offset,count": for example,
	 * pageNo 2 with pageSize 10 gives "10,10", which skips the first 10 rows and returns up to the
	 * next 10. Rows come back in the order the query returns them.
	 */
	public synchronized ArrayList<String> getKeywords(int pageNo, int pageSize) {
		ArrayList<String> keywordList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query("keywords", null, null, null, null, null,
					null, (pageNo - 1) * pageSize + "," + pageSize);
			c.moveToFirst();
			String key;
			while (!c.isAfterLast()) {
				key = c.getString(c.getColumnIndex("keyword_name"));
				keywordList.add(key);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return keywordList;
	}

	/**
	 * Returns every stored keyword as a HashSet, so duplicates collapse into one entry and the
	 * original order is lost.
	 */
	public synchronized HashSet<String> getAllKeywords() {
		HashSet<String> keywordList = new HashSet<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query("keywords", null, null, null, null, null,
					null);
			c.moveToFirst();
			String key;
			while (!c.isAfterLast()) {
				key = c.getString(c.getColumnIndex("keyword_name"));
				keywordList.add(key);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return keywordList;
	}

	/**
	 * Deleting with a null where-clause removes every row. The result is the number of rows
	 * removed, or -1 if the delete threw.
	 */
	public synchronized int clearKeywords() {
		int result = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			result = db.delete("keywords", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
		LogUtil.i(getClass(), "clearKeywords", "result=" + result);
		return result;
	}

	/**
	 * Adds a keyword to the recent-search history. It returns the new row id, or -1 when nothing
	 * was inserted: either the keyword was already there or a step failed.
	 */
	public synchronized long saveLatestSearchKeyword(String keyword) {
		long result = -1;
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.query("latest_search", null, null, null,
					null, null, null);
			// Starts at 1 so that the insert test below passes when no trimming was needed.
			int deleteResult = 1;
			// keep at most six entries: drop the oldest one when full
			if (c.getCount() >= 6) {
				c.moveToFirst();
				// The first row the query returns is the one treated as oldest, and that row is
				// deleted by its _id.
				int id=c.getInt(c.getColumnIndex("_id"));
				deleteResult = db.delete("latest_search",
						"_id=?",
						new String[] { id + "" });
			}
			boolean isExsit = false;
			String kw;
			// The duplicate scan runs over the rows read before the trim, so a keyword that
			// matches only the row just deleted still counts as present.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				kw = c.getString(c.getColumnIndex("latest_keyword_name"));
				if (kw.equals(keyword)) {
					isExsit = true;
					break;
				}
				c.moveToNext();
			}
			// The cursor is closed before the insert. The finally block closes only the database.
			c.close();
			// For example, with 6 entries and a new keyword, one row is deleted and the new one
			// inserted, leaving 6. With 6 entries and a keyword already present, one row is still
			// deleted but nothing is inserted, leaving 5.
			if (deleteResult > 0 && !isExsit) {
				ContentValues cv = new ContentValues();
				cv.put("latest_keyword_name", keyword);
				result = db.insert("latest_search",
						null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
		return result;
	}

	/**
	 * Returns the recent-search keywords in the order the query returns them. An empty table or a
	 * failed query gives an empty list.
	 */
	public synchronized ArrayList<String> getLatestKeywords() {
		ArrayList<String> keywordList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query("latest_search", null, null, null, null, null,
					null);
			c.moveToFirst();
			String key;
			while (!c.isAfterLast()) {
				key = c.getString(c.getColumnIndex("latest_keyword_name"));
				keywordList.add(key);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
				c = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return keywordList;
	}
}
