/*
 * Keeps a local SQLite record of which ad was shown for which package and ad type, with the time
 * it was saved, so the same ad can be held back inside a refresh window. isInsertAppPack and
 * queryIsHave read the last row for a package and type and compare its age with
 * GlobalConfiguration.NordetixAdConfig.refreshTimeLimit times 1000. queryAdinfoIds gathers the ids
 * of all rows of one type younger than a limit the caller gives. The query and insert methods open
 * the database themselves and close it when done.
 */
package com.nordetix.rcad.view.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.bean.ViewBean;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.manager.NordetixHandler;
import com.nordetix.rcad.view.util.Utils;

import java.util.Date;

/**
 * 数据库类
 */
public class AdViewDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "adView_db";
	
	private static final int DATABASE_VERSION = 1;
	
	/**表名**/
	private static final String TABLE_NAME = "popup_table";

	/** 主键 **/
	public static final String ID = "_id";
	
	/** 广告 id(adinfo_id) **/
	public static final String ADINFO_ID = "adinfo_id";
	
	/** 广告组 id(ad_id) **/
	public static final String AD_ID = "ad_id";

	/** 包名- **/
	public static final String PACKAGE_NAME = "package_name";
	
	/** 广告类型**/
	public static final String AD_TYPE = "ad_type";

	/** 保存时间 **/
	public static final String DATE = "save_time";

	public AdViewDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The name and version arguments are ignored, so the file is always adView_db at version 1,
	 * and only the cursor factory is passed through.
	 */
	public AdViewDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		// Every column but ad_type is NOT NULL, so SQLite rejects an insert with a null package
		// name, id or time, and SQLiteDatabase.insert then returns -1 instead of storing the row.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER primary key autoincrement, " + ADINFO_ID + " TEXT NOT NULL, "
				+ AD_ID + " TEXT NOT NULL, " + PACKAGE_NAME + " TEXT NOT NULL, " + AD_TYPE + " INTEGER, " + DATE
				+ " TEXT NOT NULL" + ")";
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops the table with all saved records and recreates it empty, so after a
		// version bump no ad counts as already shown.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);

	}

	/**
	 * 数据存储
	 * @param package_name 包名
	 * @param adinfo_id 广告id
	 * @param ad_id 广告组id
	 * @param adtype 广告类型
	 * @param stringTime 时间
	 */
	public void insert(String package_name, String adinfo_id, String ad_id, int adtype, String stringTime) {
		
		Logger.d(Constant.RcAdTag, "数据保存 包名： "+package_name+" 类型： "+adtype+" 时间："+stringTime, null);
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(PACKAGE_NAME, package_name);
		cv.put(ADINFO_ID, adinfo_id);
		cv.put(AD_ID, ad_id);
		cv.put(AD_TYPE, adtype);
		cv.put(DATE, stringTime);
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}
	
	/**
	 * 查询所有该类型有效广告
	 * @param handler
	 * @param time
	 * @param adType
	 * @return
	 */
	public String queryAdinfoIds(NordetixHandler handler,
			int time,
			int adType) {
		String adinfoIds = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME +" where " + AD_TYPE + "='" + adType
				+ "'";
		Cursor cursor = db.rawQuery(sql, null);
		// With no rows of this type the method returns the empty string.
		if (cursor.getCount() == 0) {
		} else {
			// 是否已点击查询
			if (cursor.moveToFirst()) {
				// 判断时间是否过期
				// 当前时间
				String dateTimes = cursor.getString(cursor.getColumnIndex(DATE));
				Date nowDates = Utils.getTime();
				long subTimes = Utils.subTime(nowDates, dateTimes);
	
				// 判断现时间和时间之差
				if (subTimes < time) {
					String adinfo_id = cursor.getString(cursor.getColumnIndex(ADINFO_ID));
					if (adinfoIds.equals("")) {
						adinfoIds = adinfoIds + adinfo_id;
					} else {
						adinfoIds = adinfoIds + "|" + adinfo_id;
					}
				} 
				
				// The first row is handled above and the rest here with the same test: a row
				// counts only if its age from Utils.subTime is below time. Ids are joined with
				// '|', so fresh rows A and B plus an expired C give "A|B".
				while (cursor.moveToNext()) {
					
					String dateTime = cursor
							.getString(cursor.getColumnIndex(DATE));
					Date nowDate = Utils.getTime();
					long subTime = Utils.subTime(nowDate, dateTime);
					// 判断现时间和时间之差
					if (subTime < time) {
						String adinfo_id = cursor
								.getString(cursor.getColumnIndex(ADINFO_ID));
						if (adinfoIds.equals("")) {
							adinfoIds = adinfoIds + adinfo_id;
						} else {
							adinfoIds = adinfoIds + "|" + adinfo_id;
						}
	
					}
				}
			}
		}
		cursor.close();
		db.close();
		if(handler.getIsLogger()){
			Logger.d(Constant.RcAdTag, "查询已点击过的广告 adinfo_Id : "+ adinfoIds, null);
		}
		return adinfoIds;
	}
	
	/**
	 * 判断是否为要存储的应用
	 * 
	 * @param name
	 * @param appPackName
	 * @param adType
	 * @param date
	 * @param viewBean
	 */
	public void isInsertAppPack(String name, String appPackName, int adType,
			Date date, ViewBean viewBean) {
		// Only packages whose name ends with appPackName are recorded, and any other name returns
		// without touching the table.
		if(name.endsWith(appPackName)){
			try {
				SQLiteDatabase db = this.getReadableDatabase();
				String sql = "select * from " + TABLE_NAME + " where "
						+ PACKAGE_NAME + "=? and " + AD_TYPE + "=?";
				Cursor cursor = db.rawQuery(sql, new String[] { name, String.valueOf(adType) });
				// This is the first showing for this package and type, so it is stored at the
				// given date.
				if (cursor.getCount() == 0) {
					insert(name, viewBean.getAdinfo_id(), viewBean.getAd_id(),
							adType, Utils.getStringTime(date));
				} else {
					if (cursor.moveToLast()) {
						String time = cursor.getString(cursor
								.getColumnIndex(DATE));
						long subTime = Utils.subTime(date, time);
						cursor.close();
						db.close();
						// 数据保存 排重时间
						int saveAdOutTime = GlobalConfiguration.NordetixAdConfig.refreshTimeLimit * 1000;
						Logger.d(Constant.RcAdTag, "当前时间与数据保存的时间差 " + subTime
								+ "排重时间有效期为: " + saveAdOutTime + " 毫秒", null);
						// A new row is added only once the last row is at least the window old.
						// For example, with refreshTimeLimit 600 the window is 600000, so a row
						// saved 300000 earlier blocks the insert.
						if (subTime >= saveAdOutTime) {
							insert(name, viewBean.getAdinfo_id(), viewBean.getAd_id(),
									adType, Utils.getStringTime(date));
						}
					}
				}
	
				cursor.close();
				db.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * 查询是否已弹出过广告 是返回true 否则返回false
	 * 
	 * @param packName
	 * @param adType
	 * @param date
	 * @param bean
	 * @return
	 */
	public boolean queryIsHave(String packName, int adType,
			Date date,ViewBean bean) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + PACKAGE_NAME
				+ "=? and " + AD_TYPE + "=?";

		Cursor cursor = db.rawQuery(sql, new String[] { packName, String.valueOf(adType) });
		
		// No earlier row means the ad may be shown.
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return true;
		}
		if (cursor.moveToLast()) {
			String time = cursor.getString(cursor.getColumnIndex(DATE));
			String adinfo_id = cursor.getString(cursor.getColumnIndex(ADINFO_ID));
			long subTime = Utils.subTime(date, time);
			cursor.close();
			db.close();
			
			// 数据保存 排重时间
			int saveAdOutTime = GlobalConfiguration.NordetixAdConfig.refreshTimeLimit * 1000;
			
			Logger.d(Constant.RcAdTag, "当前时间与数据保存的时间差 " + subTime
					+ "排重时间有效期为: " + saveAdOutTime + " 毫秒", null);
			if (subTime >= saveAdOutTime) {
				return true;
			} 
			
			// A different ad held back inside the window is still stored, but with the old row's
			// save time rather than date. The window therefore keeps counting from the first
			// showing instead of being extended.
			if(!bean.getAdinfo_id().equals(adinfo_id)){
				Logger.d(Constant.RcAdTag, "Adinfo_id为"+bean.getAdinfo_id()+"被排重但是adinfo_id 不同 进行存储 ", null);
				insert(packName, bean.getAdinfo_id(), bean.getAd_id(),
						adType, time);
			}
			
			// Returns false both after that insert and when the same adinfo_id is still inside the
			// window.
			return false;
		} else {
			cursor.close();
			db.close();
			return false;
		}
	}
}
