/*
 * Stores map search history in a SQLite table reached through a DBHelper. batchInsertContent
 * writes each ContentValues inside one transaction as an upsert keyed on the data column: it
 * updates matching rows and inserts only when none matched. The two read methods return every row
 * newest first by create_time, one as bare data strings and one as RouteSearchResult objects. Each
 * read and write method opens the database and closes it before returning. The nested interface
 * holds the table and column names and the create statement.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.RouteSearchResult;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史 記錄 查詢 添加
 */
public class MapSearchHistoryDB {
	private DBHelper mDBHelper;
	/** 默认排序 */
	public static final String DEFAULT_SORT = MapSearchHistory.CRATE_TIME + " DESC";
    
	/**
	 * Static, so it serializes batchInsertContent across all instances; the read methods do not
	 * take it.
	 */
	private static final byte[] sLock = new byte[0];
	private Context mContext;
	
	public MapSearchHistoryDB(Context context, final String userId){
		mContext = context;
		// The database file is per user, e.g. userId "42" gives "shunfengche_db_42"; a null id is
		// concatenated as "shunfengche_db_null".
		mDBHelper = new DBHelper(mContext, "shunfengche_db_"+userId);
		LogUtil.log("tag", "mDBHelper=="+mDBHelper+",userId =="+userId);
	}
	
	/**
	 * Leaves mContext null; none of the shown methods read it.
	 */
	public MapSearchHistoryDB(DBHelper dbHelper){
		mDBHelper = dbHelper;
	} 
	
	/**
	 * 添加
	 */
	public void batchInsertContent(final List<ContentValues> list) {
		synchronized (sLock) {
			if (list != null && list.size() >=  1) {
				LogUtil.log("tag", "batchInsertContent=="+mDBHelper);
				SQLiteDatabase db = mDBHelper.getReadableDatabase();
				if (db != null) {
					db.beginTransaction();
					final String whereStr = MapSearchHistory.DATA+"=?";
					for (ContentValues cv : list) {
						// Matches on the data text, so every row with that text is rewritten;
						// cv.get(DATA).toString() throws NullPointerException if a value set has
						// no data entry.
						int rtu = db.update(MapSearchHistory.TABLE, cv, whereStr,  new String[]{cv.get(MapSearchHistory.DATA).toString()} );
						LogUtil.log("tag","rtu =="+rtu+",name:"+cv.getAsString(MapSearchHistory.DATA));
						// Zero rows updated means the text is new, so it is inserted; an existing
						// search is rewritten in place, and moves to the top of DEFAULT_SORT only
						// if cv carries a newer create_time.
						if(rtu == 0){
							db.insert(MapSearchHistory.TABLE, null, cv);
						}
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}
	
	public List<String> getAllHistroy() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// No selection, so every row is returned, ordered by create_time descending.
		final Cursor sqlCursor = db.query(MapSearchHistory.TABLE, null, null, null, null, null, DEFAULT_SORT);
		final List<String> list = new ArrayList<String>();
		// moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
		// returned.
		boolean hasMoreData = sqlCursor.moveToFirst();
		while (hasMoreData && !sqlCursor.isAfterLast()){
			list.add(sqlCursor.getString(sqlCursor.getColumnIndex(MapSearchHistory.DATA)));
			sqlCursor.moveToNext();
		}
		if (sqlCursor != null)
			sqlCursor.close();
		if (db != null) {
			db.close();
		}
		return list;
	}
	
	public List<RouteSearchResult> getAllHistroyEntity() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		final Cursor sqlCursor = db.query(MapSearchHistory.TABLE, null, null, null, null, null, DEFAULT_SORT);
		final List<RouteSearchResult> list = new ArrayList<RouteSearchResult>();
		boolean hasMoreData = sqlCursor.moveToFirst();
		while (hasMoreData && !sqlCursor.isAfterLast()){
			RouteSearchResult entity = new RouteSearchResult();
			// Columns are looked up by name because the query selects all columns in table order.
			entity.setId(sqlCursor.getString(sqlCursor.getColumnIndex(MapSearchHistory.ID)));
			entity.setData(sqlCursor.getString(sqlCursor.getColumnIndex(MapSearchHistory.DATA)));
			entity.setAddress(sqlCursor.getString(sqlCursor.getColumnIndex(MapSearchHistory.DATA_POIADDRESS)));
			// Latitude and longitude are stored in text columns and read back with getDouble,
			// which relies on SQLite converting the stored text to a number.
			entity.setLatitude(sqlCursor.getDouble(sqlCursor.getColumnIndex(MapSearchHistory.DATA_LATITUDE)));
			entity.setLongitude(sqlCursor.getDouble(sqlCursor.getColumnIndex(MapSearchHistory.DATA_LONGITUDE)));
			entity.setDateTime(sqlCursor.getString(sqlCursor.getColumnIndex(MapSearchHistory.CRATE_TIME)));
			list.add(entity);
			sqlCursor.moveToNext();
		}
		if (sqlCursor != null)
			sqlCursor.close();
		if (db != null) {
			db.close();
		}
		return list;
	}
	
	/**
	 * Constants only; CREATE_TABLE is the statement for the table every method here queries.
	 */
	public static interface MapSearchHistory {
		public static final String TABLE = "mapSearchHistory";
		
		public static final String ID = "_id";
		public static final String DATA = "data";
		public static final String DATA_LONGITUDE = "longitude";
		public static final String DATA_LATITUDE = "latitude";
		public static final String CRATE_TIME = "create_time";
		public static final String DATA_POIADDRESS = "poiaddress";

		/**
		 * create_time is INTEGER, so the DESC sort compares numbers rather than text.
		 */
		public static final String CREATE_TABLE = "create table " + TABLE + " (" + ID + " INTEGER PRIMARY KEY "
			+" AUTOINCREMENT  NOT NULL,"+ DATA + " text,"+ DATA_LONGITUDE + " text,"+ DATA_LATITUDE + " text," + CRATE_TIME + " INTEGER,"
			+DATA_POIADDRESS+" text "+")";
	}
}
