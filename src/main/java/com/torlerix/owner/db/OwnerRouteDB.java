/*
 * Caches the signed-in user's routes in owner_route_info. putData maps a RouteInfo to column
 * values tagged with my_id, insertList writes a list in one transaction, queryData reads the rows
 * back and clearTable deletes them. Rows are scoped by the user id read from shared preferences at
 * construction. No method here updates existing rows, so refreshing the cache means calling
 * clearTable before insertList; otherwise the same routes are added a second time.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 路線 信息 表
 */
public class OwnerRouteDB extends BaseClass{

	public static final String TABLE = "owner_route_info"; 
    public static final String SQLITE_ROUTE_INFO_TABLE_ID = "id";
    public static final String SQLITE_ROUTE_INFO_TABLE_MY_ID = "my_id";
    public static final String SQLITE_ROUTE_INFO_TABLE_LINE_ID = "line_id";
    public static final String SQLITE_ROUTE_INFO_TABLE_HEAD_IMG = "line_avatar";
    public static final String SQLITE_ROUTE_INFO_TABLE_START_TITLE = "line_start_title";
    public static final String SQLITE_ROUTE_INFO_TABLE_START_ADDRESS = "line_start_address";
    public static final String SQLITE_ROUTE_INFO_TABLE_END_TITLE = "line_end_title";
    public static final String SQLITE_ROUTE_INFO_TABLE_END_ADDRESS = "line_end_address";
    public static final String SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG = "line_repeat";
    public static final String SQLITE_ROUTE_INFO_TABLE_LINE_TIME = "line_time";
    
    /**
     * The autoincrement id is never read back by queryData; line_repeat is an integer column and
     * is read with getInt.
     */
    public static String CREATE_TABLE = "create table " + TABLE + "("
    		+ SQLITE_ROUTE_INFO_TABLE_ID + " INTEGER PRIMARY KEY "
    		+ " AUTOINCREMENT  NOT NULL ,"	
    		+ SQLITE_ROUTE_INFO_TABLE_MY_ID + " varchar,"
    		+ SQLITE_ROUTE_INFO_TABLE_LINE_ID + " text,"
    		+ SQLITE_ROUTE_INFO_TABLE_HEAD_IMG + " text,"
    		+ SQLITE_ROUTE_INFO_TABLE_START_TITLE + " text,"
    		+ SQLITE_ROUTE_INFO_TABLE_START_ADDRESS + " text,"
    		+ SQLITE_ROUTE_INFO_TABLE_END_TITLE + " text,"
    		+ SQLITE_ROUTE_INFO_TABLE_END_ADDRESS + " text,"
    		+ SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG + " integer,"
    		+ SQLITE_ROUTE_INFO_TABLE_LINE_TIME + " text" 
            + ")";
    
	private DBHelper mDBHelper;
    
	private static final byte[] sLock = new byte[0];
	private Context mContext;
	
	private String mUserId;
	
	public OwnerRouteDB(Context context){
		mContext = context;
		mDBHelper = new DBHelper(mContext, "shunfengche_db_");
		mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
	} 
	
	/**
	 * Reuses the given helper, yet each method still closes the database it gets from it after
	 * every call.
	 */
	public OwnerRouteDB(Context context, DBHelper dbHelper){
		mContext = context;
		mDBHelper = dbHelper;
		mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
	} 
	
	/**
	 * Returns null for a null route, which insertList then skips.
	 */
	public ContentValues putData(RouteInfo info){
		ContentValues cv = null;
		if (info != null) {
			cv = new ContentValues();
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_MY_ID, mUserId);
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_LINE_ID, info.getLineId());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_HEAD_IMG, info.getHeadImgUrl());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_START_TITLE, info.getOriginal());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_START_ADDRESS, info.getOriginalAddress());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_END_TITLE, info.getDestination());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_END_ADDRESS, info.getDestinationAddress());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG, info.getRepeat());
			cv.put(OwnerRouteDB.SQLITE_ROUTE_INFO_TABLE_LINE_TIME, info.getLineTime());
		}
		return cv;
	}

	/**
	 * A null or empty list does nothing; otherwise all rows go in under the static lock and one
	 * transaction.
	 */
	public void insertList(final List<RouteInfo> routeInfolist) {
		if (routeInfolist != null && routeInfolist.size() >=  1) {
			synchronized (sLock) {
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
				db.beginTransaction();
				for (RouteInfo routeInfo : routeInfolist) {
					ContentValues cv = putData(routeInfo);
					// A null entry in the list yields null values and is skipped instead of
					// inserting an empty row.
					if (cv != null) {
						db.insert(TABLE, null, cv);
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}
	
	public List<RouteInfo> queryData( ){
		List<RouteInfo> mlist = new ArrayList<RouteInfo>();
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final String[] columns = {
				SQLITE_ROUTE_INFO_TABLE_LINE_ID,
				SQLITE_ROUTE_INFO_TABLE_HEAD_IMG,
				SQLITE_ROUTE_INFO_TABLE_START_TITLE,
				SQLITE_ROUTE_INFO_TABLE_START_ADDRESS,
				SQLITE_ROUTE_INFO_TABLE_END_TITLE,
				SQLITE_ROUTE_INFO_TABLE_END_ADDRESS,
				SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG,
				SQLITE_ROUTE_INFO_TABLE_LINE_TIME,
		};
		final String whereStr = SQLITE_ROUTE_INFO_TABLE_MY_ID + "=?";
		String[] selectionArgs = {mUserId};
		// No ORDER BY, so routes come back in whatever order SQLite returns them.
		final Cursor sqlCursor = db.query(TABLE, columns, whereStr, selectionArgs, null, null, null);
		boolean hasMoreData = sqlCursor.moveToFirst();
		while (hasMoreData && !sqlCursor.isAfterLast()) {
			RouteInfo info = new RouteInfo();
			// Indices follow the order of the columns array; changing that array means shifting
			// every index below.
			info.setLineId(sqlCursor.getString(0));
			info.setHeadImgUrl(sqlCursor.getString(1));
			info.setOriginal(sqlCursor.getString(2));
			info.setOriginalAddress(sqlCursor.getString(3));
			info.setDestination(sqlCursor.getString(4));
			info.setDestinationAddress(sqlCursor.getString(5));
			info.setRepeat(sqlCursor.getInt(6));
			info.setLineTime(sqlCursor.getString(7));
			mlist.add(info);
			sqlCursor.moveToNext();
		}
		if (sqlCursor != null)
			sqlCursor.close();
		if (db != null){
			db.close();
		}
		return mlist;
	}
	
	/**
	 * Deletes only the current user's routes, leaving other users' rows in the shared table.
	 */
	public void clearTable(){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String selection = SQLITE_ROUTE_INFO_TABLE_MY_ID + "=?";
        String[] selectionArgs = {mUserId};
        db.delete(TABLE, selection, selectionArgs );
        db.close();
	}
}
