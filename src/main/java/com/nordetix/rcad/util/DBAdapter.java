/*
 * Keeps ad-related strings in a local SQLite database with three tables: popup ads, one saved
 * session, and an SDK list per ad type. Callers share one instance from getInstance, and each
 * public data method locks on that instance, opens the database through the helper, does its work,
 * and closes the helper in finally, so no connection stays open between calls. Each method catches
 * SQLiteException and logs it only when debuggable, so reads return null and saveAd returns -1 on
 * such failures. Saves replace data: the session and each type's SDK list are deleted and
 * reinserted, and saveAd first removes the older ad of the same valid type.
 */
package com.nordetix.rcad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nordetix.rcad.bean.SessionResult;
import com.nordetix.rcad.constants.AdType;

/**
 * DataBase Adapter
 */
public class DBAdapter {
	
	/**
	 * Gates the debug logging in this class; it is private and never assigned here, so those log
	 * calls stay off.
	 */
	private static boolean debuggable = false;

	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static DBAdapter instance; // singleton instance

	static final String DATABASE_NAME = "nordetix_ad.db";
	static final int DATABASE_VERSION = 1;

	static final String DATABASE_TABLE_POPUP = "app_ad_popup";
	static final String DATABASE_TABLE_SESSION = "app_ad_session";
	static final String DATABASE_TABLE_DEFAULT_SDK = "app_ad_default_sdk";


	static final String KEY_POPUP_PRIMAARY = "_id";
	static final String KEY_POPUP_DATA = "data";
	static final String KEY_POPUP_TYPE = "popup_type";
	static final String KEY_POPUP_CREATED_AT = "create_at";
	
	static final String KEY_SESSION_PRIMAARY = "_id";
	static final String KEY_SESSION_DATA = "data";
	static final String KEY_SESSION_EXPIRE = "expire";
	static final String KEY_SESSION_CREATE = "create_at";
	
	
	static final String KEY_DEFAULT_SDK_PRIMAARY = "_id";
	static final String KEY_DEFAULT_SDK_DATA = "data";
	static final String KEY_DEFAULT_SDK_TYPE = "type";
	

	/**
	 * Set in the same step as the instance, so any DBAdapter reference means the helper exists; it
	 * keeps the Context from the first getInstance call.
	 */
	static private AdDBHelper dbHelper;

	/**
	 * get a instance of DBAdapter
	 * 
	 * @param context
	 *            context
	 * @return DBAdapter instance
	 */
	public static synchronized DBAdapter getInstance(Context context) {
		// Only the first call's context reaches the helper; later calls return the existing
		// instance and ignore their context.
		if (instance == null) {
			instance = new DBAdapter();
			dbHelper = new AdDBHelper(context);
		}
		return instance;
	}

	/**
	 * private constructor
	 */
	private DBAdapter() {

	}

	/**
	 * Types 1 to 3 are the typed popup slots; any other value, such as 0 or 4, is handled as
	 * untyped by getLatestAd and saveAd.
	 */
	private boolean isValidPopupType(int type) {
		if (type >= 1 && type <= 3) {
			return true;
		}
		return false;
	}
	

	/**
	 * 
	 * @param adType
	 * @return String sdklist
	 */
	public String getSdkList(AdType adType){
		// Returns the data column of the first row with this type's code, or null when there is no
		// row or a SQLiteException was caught.
		synchronized (this) {
			String sdklist = null;
			Cursor c = null;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				c = db.rawQuery("SELECT * FROM " + DATABASE_TABLE_DEFAULT_SDK + " WHERE type = ?" , new String[]{String.valueOf(adType.getCode())});
				if(c.moveToFirst()){
					sdklist = c.getString(c.getColumnIndex(KEY_DEFAULT_SDK_DATA));
				}
			} catch (SQLiteException se) {
				if (debuggable)
					Log.d(getClass().getSimpleName(), "getSdkList", se);
			} finally {
				dbHelper.close();
				if (c != null)
					c.close();
			}
			return sdklist;
		}
	}
	
	
	/**
	 * Replaces the SDK list for one ad type with the given string.
	 */
	public void saveSdklist(AdType adType,String data) {
		synchronized (this) {
			if (debuggable)
				Logger.d(getClass().getSimpleName(), "saveSdklist", null);
			Cursor c = null;
			try {
				// Deleting every row of this type before the insert keeps at most one row per
				// type, which getSdkList depends on when it reads only the first match.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// delete first
				db.delete(DATABASE_TABLE_DEFAULT_SDK , "type = ?" , new String[]{String.valueOf(adType.getCode())}); 
				
				
				// insert
				ContentValues cv = new ContentValues();
				cv.put(KEY_DEFAULT_SDK_DATA, data);
				cv.put(KEY_DEFAULT_SDK_TYPE, adType.getCode());
				db.insert(DATABASE_TABLE_DEFAULT_SDK, null, cv);
			} catch (SQLiteException se) {
				if (debuggable)
					Log.d(getClass().getSimpleName(), "saveSdklist", se);
			} finally {
				if (c != null)
					c.close();
				dbHelper.close();
			}
		}
	}
	

	/**
	 * get last session
	 *
	 * @return last saved session, or null if none
	 */
	public SessionResult getLastSession() {
		// Reads the first row of the session table; saveSession clears the table before each
		// insert, so the table never holds more than one row.
		synchronized (this) {
			SessionResult result = null;
			
			Cursor c = null;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				c = db.rawQuery("SELECT * FROM " + DATABASE_TABLE_SESSION , null);
				if(c.moveToFirst()){
					// The result is built only when a row exists, so an empty table gives null
					// rather than an empty SessionResult.
					result = new SessionResult();
					String session = c.getString(c.getColumnIndex(KEY_SESSION_DATA));
					long sessionExpire = c.getLong(c.getColumnIndex(KEY_SESSION_EXPIRE));
					long sessionCreatedTime = c.getLong(c.getColumnIndex(KEY_SESSION_CREATE));
					result.setSessionID(session);
					result.setCreatedTime(sessionCreatedTime);
					result.setExpireTime(sessionExpire);
				}
			} catch (SQLiteException se) {
				if (debuggable)
					Log.d(getClass().getSimpleName(), "getLastSession", se);
			} finally {
				dbHelper.close();
				if (c != null)
					c.close();
			}
			return result;
		}
	}
	
	
	/**
	 * The table is emptied first, so only the newest session is kept. A null session throws
	 * NullPointerException, which the SQLiteException handler does not catch.
	 */
	public void saveSession(SessionResult session){
		synchronized (this) {
			if (debuggable)
				Logger.d(getClass().getSimpleName(), "saveSession", null);
			Cursor c = null;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(DATABASE_TABLE_SESSION , null , null); //delete 
				
				ContentValues cv = new ContentValues();
				cv.put(KEY_SESSION_DATA, session.getSessionID());
				cv.put(KEY_SESSION_EXPIRE, session.getExpireTime());
				cv.put(KEY_SESSION_CREATE, session.getCreatedTime());
				db.insert(DATABASE_TABLE_SESSION, null, cv);
				
			} catch (SQLiteException se) {
				if (debuggable)
					Log.d(getClass().getSimpleName(), "saveAd", se);
			} finally {
				if (c != null)
					c.close();
				dbHelper.close();
			}
		}	
	}
	
	/**
	 * Removes every stored session, after which getLastSession returns null.
	 */
	public void cleanupSession(){
		synchronized (this) {
			if (debuggable)
				Log.d(getClass().getSimpleName(), "cleanupSession");
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(DATABASE_TABLE_SESSION, null, null);
			} catch (SQLiteException se) {
				if (debuggable)
					Log.e(getClass().getSimpleName(), "cleanupAds", se);
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * get last ad
	 * 
	 * @param type
	 *            type of ad
	 * @return String of last ad
	 */
	public String getLatestAd(int type) {
		synchronized (this) {
			String ad = null;

			Cursor c = null;
			try {
				// For a valid type the query is "SELECT * FROM app_ad_popup WHERE popup_type = ?
				// ORDER BY create_at DESC LIMIT 1" with the type as argument. For any other type
				// the filter and argument are both left out, so the newest ad of any type,
				// including -1, is returned.
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				boolean isValid = isValidPopupType(type);
				c =  db.rawQuery("SELECT * FROM " + DATABASE_TABLE_POPUP
						+ (isValid ? " WHERE " + KEY_POPUP_TYPE + " = ? "
								: " ") + " ORDER BY " + KEY_POPUP_CREATED_AT
						+ " DESC LIMIT 1", isValid ? new String[] { String
						.valueOf(type) } : null);
				if (c.moveToFirst()) {
					ad = c.getString(c.getColumnIndex(KEY_POPUP_DATA));
				}
			} catch (SQLiteException se) {
				if (debuggable)
					Log.d(getClass().getSimpleName(), "getLatestAd", se);
			} finally {
				dbHelper.close();
				if (c != null)
					c.close();
			}
			return ad;
		}
	}

	/**
	 * save ad
	 * 
	 * @param ad
	 *            String of ad
	 * @return number of ads in table after saving, or -1 on failure
	 */
	public int saveAd(int toPopupType, String ad) {
		// Deletes the older ad of the same valid type, inserts the new one, and counts the rows,
		// all in one transaction. With one type-2 ad and two untyped ads stored, saveAd(2, ...)
		// deletes the type-2 row, inserts, and returns 3; saveAd(7, ...) deletes nothing and
		// returns 4.
		synchronized (this) {
			if (debuggable)
				Log.d(getClass().getSimpleName(), "saveAd");

			// Holds the row count rather than a row id, and stays -1 if a SQLiteException is
			// thrown.
			int id = -1;
			Cursor c = null;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				// If anything throws before setTransactionSuccessful, endTransaction rolls back,
				// so the delete and the insert are both undone.
				db.beginTransaction(); // begin
				try {

					if (isValidPopupType(toPopupType)) {
						// delete ad of the same type
						db.delete(
								DATABASE_TABLE_POPUP,
								KEY_POPUP_TYPE + " = ?",
								new String[] { String.valueOf(toPopupType) });
					}
					ContentValues cv = new ContentValues();
					cv.put(KEY_POPUP_DATA, ad);
					// Invalid types are stored as -1 instead of the column default of 1, so typed
					// lookups and typed deletes for 1 to 3 never match them.
					cv.put(KEY_POPUP_TYPE,
							isValidPopupType(toPopupType) ? toPopupType
									: -1);
					// Milliseconds since the epoch; getLatestAd orders by this value and
					// cleanupAds(long) compares against it.
					cv.put(KEY_POPUP_CREATED_AT, System.currentTimeMillis());
					db.insert(DATABASE_TABLE_POPUP, null, cv);

					// curs ad amount;
					c = db.rawQuery("SELECT COUNT(*) FROM "
							+ DATABASE_TABLE_POPUP + ";", null);
					// COUNT(*) always returns exactly one row, so moveToFirst succeeds and column
					// 0 holds the total.
					c.moveToFirst();
					id = c.getInt(0);
					db.setTransactionSuccessful(); // success
				} finally {
					db.endTransaction(); // end
				}
			} catch (SQLiteException se) {
				if (debuggable)
					Log.d(getClass().getSimpleName(), "saveAd", se);
			} finally {
				if (c != null)
					c.close();
				dbHelper.close();
			}
			return id;
		}
	}

	/**
	 * clean up ads whose id &lt;= target id
	 * 
	 * @param idStr
	 *            target id
	 */
	public void cleanupAds(String idStr) {
		// Deletes every popup row whose _id is at or below the given id. Because _id has INTEGER
		// affinity the bound string is compared as a number, so "12" removes ids 12 and lower.
		synchronized (this) {
			if (debuggable)
				Log.d(getClass().getSimpleName(), "cleanupAds last Id "
						+ idStr);
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(DATABASE_TABLE_POPUP, KEY_POPUP_PRIMAARY + " <= ?",
						idStr == null ? null : new String[] { idStr });
			} catch (SQLiteException se) {
				if (debuggable)
					Log.e(getClass().getSimpleName(), "cleanupAds", se);
			} finally {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * clean up ads created at or before the given time
	 * @param last 
	 */
	public void cleanupAds(long last){
        // The limit is in the same milliseconds as create_at. For example, passing the current
        // time minus 86400000 removes every ad saved more than a day earlier.
        synchronized (this) {
			if (debuggable)
				Log.d(getClass().getSimpleName(), "cleanupAds time "
						+ last);
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(DATABASE_TABLE_POPUP, KEY_POPUP_CREATED_AT + " <= "
						+ last , null);
			} catch (SQLiteException se) {
				if (debuggable)
					Log.e(getClass().getSimpleName(), "cleanupAds", se);
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * DBHelper class
	 */
	private static class AdDBHelper extends SQLiteOpenHelper {

		/**
		 * Lets a caller choose the file name, cursor factory and version; DBAdapter uses only the
		 * one-argument form.
		 */
		public AdDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		public AdDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this the first time the database is opened and the file has no
		 * schema yet.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db) {
			if (debuggable)
				Log.d(getClass().getSimpleName(), getClass().getSimpleName() + " onCreate");
			createTables(db);
		}

		/**
		 * Runs when DATABASE_VERSION is raised; all three tables are dropped and recreated, so
		 * stored ads, the session and SDK lists are lost.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (debuggable)
				Log.d(getClass().getSimpleName(), getClass().getSimpleName() + " onUpgrade");

			dropTables(db);
			onCreate(db);
		}

		/**
		 * create DB tables
		 * 
		 * @param db
		 *            database
		 */
		private void createTables(SQLiteDatabase db) {
			// AUTOINCREMENT keeps _id values increasing and never reused, so the id range deleted
			// by cleanupAds(String) covers only rows inserted up to that id.
			String CREATE_TABLE_POPUP = "CREATE TABLE IF NOT EXISTS "
					+ DATABASE_TABLE_POPUP + "(" + KEY_POPUP_PRIMAARY
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_POPUP_DATA + " TEXT NOT NULL, "
					+ KEY_POPUP_TYPE + " INTEGER default 1, "
					+ KEY_POPUP_CREATED_AT + " INTEGER NOT NULL);";
			
			String CREATE_TABLE_SESSION = "CREATE TABLE IF NOT EXISTS "
					+ DATABASE_TABLE_SESSION + "(" + KEY_SESSION_PRIMAARY
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_SESSION_DATA + " TEXT NOT NULL, "
					+ KEY_SESSION_EXPIRE + " INTEGER NOT NULL, "
					+ KEY_SESSION_CREATE + " INTEGER NOT NULL);";
			
			
			String CREATE_DEFAULT_SDK = "CREATE TABLE IF NOT EXISTS "
					+ DATABASE_TABLE_DEFAULT_SDK + "(" + KEY_DEFAULT_SDK_PRIMAARY
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_DEFAULT_SDK_DATA + " TEXT NOT NULL, "
					+ KEY_DEFAULT_SDK_TYPE + " INTEGER NOT NULL "
					+ ");";
			

			// IF NOT EXISTS makes these statements harmless when a table already exists, as when
			// onUpgrade calls onCreate.
			db.execSQL(CREATE_TABLE_POPUP);
			db.execSQL(CREATE_TABLE_SESSION);
			db.execSQL(CREATE_DEFAULT_SDK);

		}

		/**
		 * drop tables
		 * 
		 * @param db
		 *            database
		 */
		private void dropTables(SQLiteDatabase db) {
			String DROP_TABLE_POPUP = "DROP TABLE IF EXISTS "
					+ DATABASE_TABLE_POPUP + " ;";
			String DROP_TABLE_SESSION = "DROP TABLE IF EXISTS "
					+ DATABASE_TABLE_SESSION + " ;";

			String DROP_TABLE_DEFAULT_SDK = "DROP TABLE IF EXISTS "
					+ DATABASE_TABLE_DEFAULT_SDK + " ;";

			db.execSQL(DROP_TABLE_POPUP);
			db.execSQL(DROP_TABLE_SESSION);
			db.execSQL(DROP_TABLE_DEFAULT_SDK);
		}

	}

}
