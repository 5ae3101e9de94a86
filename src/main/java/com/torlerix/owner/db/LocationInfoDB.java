/*
 * Keeps one stored location per user id in the location_info table of the shared shunfengche_db_
 * database. Both update overloads write through putData and act as an upsert: they update the rows
 * whose _userid matches and insert a new row only when none was changed. queryData reads the row
 * back into a LocationInfo and parses the stored time text into a long.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.location.AMapLocation;
import com.torlerix.owner.entity.LocationInfo;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.DateUtils;

public class LocationInfoDB extends BaseClass {

	private DBHelper mDBHelper;
	private Context mContext;

	// XXX 列的定义

	// 需要保存的位置信息
	public final static String SQLITE_LOCATION_INFO_TABLE_USERID = "_userid";
	public final static String SQLITE_LOCATION_INFO_TABLE_LONGITUDE = "_longitude";
	public final static String SQLITE_LOCATION_INFO_TABLE_LATITUDE = "_latitude";
	public final static String SQLITE_LOCATION_INFO_TABLE_UPDATE_TIME = "_update_time";

	// 建表的语句
	public static String CREATE_TABLE = "create table location_info"
			+ "(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
			+ ",_userid text" + ",_longitude text" + ",_latitude text"
			+ ",_update_time text" + ")";

	public static final String TABLE = "location_info";

	public LocationInfoDB(Context context, String userid) {
		mContext = context;
		mDBHelper = new DBHelper(mContext, "shunfengche_db_");
	}

	/**
	 * Lets a caller share an existing helper instead of building a new one.
	 */
	public LocationInfoDB(DBHelper helper) {
		mDBHelper = helper;
	}
	/**
	 * Static, so it needs no database. Every value is stored as text, and the update time is
	 * written as its decimal string: an update time of 12345 is stored as the text 12345, which
	 * queryData later parses back.
	 */
	public static ContentValues putData(LocationInfo locationInfo) {
		ContentValues cv = new ContentValues();
		cv.put(SQLITE_LOCATION_INFO_TABLE_USERID, locationInfo.getUserId());
		cv.put(SQLITE_LOCATION_INFO_TABLE_LONGITUDE,
				locationInfo.getLongitude());
		cv.put(SQLITE_LOCATION_INFO_TABLE_LATITUDE, locationInfo.getLatitude());
		cv.put(SQLITE_LOCATION_INFO_TABLE_UPDATE_TIME,
				"" + locationInfo.getUpdateTime());
		return cv;
	}

	// 更新表
	public void update(LocationInfo locationInfo) {
		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		ContentValues cv = putData(locationInfo);
		String whereClause = SQLITE_LOCATION_INFO_TABLE_USERID + "=?";
		String whereArgs[] = {locationInfo.getUserId()};
		// update returns the count of changed rows; 0 means this user has no row yet, so the same
		// values are inserted instead.
		int rtU = database.update(TABLE, cv, whereClause, whereArgs);
		if (rtU == 0) {
			database.insert(TABLE, null, cv);
		}
		if (database != null) {
			database.close();
		}
	}

	public void update(AMapLocation location, String userId) {
		String latitudeStr = location.getLatitude() + "";
		String longitudeStr = location.getLongitude() + "";
		// This timestamp only feeds the log line; the stored time comes from the LocationInfo
		// built below.
		String timestamp = DateUtils.formateDateLog(System.currentTimeMillis());
		log("latitudeStr = " + latitudeStr + ", longitudeStr = "
				+ longitudeStr + ", time = " + timestamp);

		LocationInfo locationInfo = new LocationInfo(location, userId);
		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		ContentValues cv = putData(locationInfo);
		String whereClause = SQLITE_LOCATION_INFO_TABLE_USERID + "=?";
		// This is the same upsert as the other overload, keyed on the userId argument.
		String whereArgs[] = {userId};
		int rtU = database.update(TABLE, cv, whereClause, whereArgs);
		if (rtU == 0) {
			database.insert(TABLE, null, cv);
		}
		if (database != null) {
			database.close();
		}
	}

	// 查询该用户的位置数据，没有时返回null
	public LocationInfo queryData(String userid) {
		SQLiteDatabase database = mDBHelper.getWritableDatabase();

		String selectColumn[] = {SQLITE_LOCATION_INFO_TABLE_USERID,
				SQLITE_LOCATION_INFO_TABLE_LONGITUDE,
				SQLITE_LOCATION_INFO_TABLE_LATITUDE,
				SQLITE_LOCATION_INFO_TABLE_UPDATE_TIME};
		String selection;
		String[] selectionArgs;
		selection = SQLITE_LOCATION_INFO_TABLE_USERID + "=?";
		selectionArgs = new String[] {userid};
		Cursor cursor = database.query(TABLE, selectColumn, selection,
				selectionArgs, null,// groupBy
				null,// having
				null);// orderBy

		cursor.moveToFirst();
		LocationInfo locationInfo = null;

		// If several rows share the user id, each pass replaces locationInfo, so the last row read
		// is returned; with no rows the result stays null.
		while (!cursor.isAfterLast()) {
			locationInfo = new LocationInfo();
			locationInfo.setUserId(cursor.getString(0));
			locationInfo.setLongitude(cursor.getString(1));
			locationInfo.setLatitude(cursor.getString(2));
			try {
				// A time text that does not parse as a long is logged and the update time is left
				// unset, while the position fields are still returned.
				long lcTime = Long.valueOf(cursor.getString(3));
				locationInfo.setUpdateTime(lcTime);
			} catch (Exception e) {
				log(e.toString());
			}

			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}

		if (database != null) {
			database.close();
		}
		return locationInfo;
	}


}
