/*
 * Stores passenger route records in one SQLite table and reads them back as RouteInfo objects.
 * putData maps a RouteInfo to column values; insertList writes a whole list through it in one
 * transaction; queryData rebuilds every row as a RouteInfo; clearTable empties the table. Each
 * database method opens a database from the DBHelper and closes it before returning, so no
 * connection is kept between calls. All SQL here is built from the TABLE and column-name constants
 * below, and CREATE_TABLE gives the schema those names must match.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class PassengerRouteDB extends BaseClass{

    public final static String TABLE = "passenger_route_info";
    /**
     * id
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_ID = "id";
    /**
     * 路线id
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_LINE_ID = "line_id";
    /**
     * 头像
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_HEAD_IMG = "line_avatar";
    /**
     * 起点主标题
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_START_TITLE = "line_start_title";
    /**
     * 起点地址
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_START_ADDRESS = "line_start_address";
    /**
     * 终点主标题
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_END_TITLE = "line_end_title";
    /**
     * 终点地址
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_END_ADDRESS = "line_end_address";
    /**
     * 路线重复标识
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG = "line_repeat";
    /**
     * 路线时间
     */
    public final static String SQLITE_ROUTE_INFO_TABLE_LINE_TIME = "line_time";


    /**
     * Schema for the table; the id column is filled by SQLite's autoincrement because putData
     * never sets it. line_repeat is the only integer column, which is why queryData reads index 6
     * with getInt and every other column with getString; no other column has a uniqueness rule.
     */
    public static String CREATE_TABLE = "create table " + TABLE + "(" +
            SQLITE_ROUTE_INFO_TABLE_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
            + " ," + SQLITE_ROUTE_INFO_TABLE_LINE_ID + " text"
            + "," + SQLITE_ROUTE_INFO_TABLE_HEAD_IMG + " text"
            + "," + SQLITE_ROUTE_INFO_TABLE_START_TITLE + " text"
            + "," + SQLITE_ROUTE_INFO_TABLE_START_ADDRESS + " text"
            + "," + SQLITE_ROUTE_INFO_TABLE_END_TITLE + " text"
            + "," + SQLITE_ROUTE_INFO_TABLE_END_ADDRESS + " text"
            + "," + SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG + " integer"
            + "," + SQLITE_ROUTE_INFO_TABLE_LINE_TIME + " text"
            + ")";

    /**
     * Static, so every PassengerRouteDB instance shares it; only insertList synchronizes on it,
     * which keeps batch inserts from different instances from running their transactions at the
     * same time.
     */
    private static final byte[] sLock = new byte[0];

    private DBHelper mDBHelper;
    private Context mContext;

    /**
     * Opens the helper on a fixed database name, unlike ValidateMsgDB, whose name carries a user
     * id.
     */
    public PassengerRouteDB(Context context)
    {
        mContext = context;
        mDBHelper = new DBHelper(mContext, "shunfengche_db_");
    }

    /**
     * Reuses a caller's helper; mContext stays null on this path.
     */
    public PassengerRouteDB(DBHelper dbHelper) {
        mDBHelper = dbHelper;
    }


    /**
     * Returns null for a null route, and insertList skips such entries. id is left out so each
     * insert gets a new key.
     */
    public static ContentValues putData(RouteInfo info) {
        ContentValues cv = null;

        if (info == null) {
            return cv;
        }

        cv = new ContentValues();
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_LINE_ID, info.getLineId());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_HEAD_IMG, info.getHeadImgUrl());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_START_TITLE, info.getOriginal());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_START_ADDRESS, info.getOriginalAddress());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_END_TITLE, info.getDestination());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_END_ADDRESS, info.getDestinationAddress());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG, info.getRepeat());
        cv.put(PassengerRouteDB.SQLITE_ROUTE_INFO_TABLE_LINE_TIME, info.getLineTime());
        return cv;
    }

    /**
     * A null or empty list returns before any database is opened. The same route inserted twice
     * becomes two rows, since nothing but id is unique.
     */
    public void insertList(List<RouteInfo> routeInfolist) {
        if (routeInfolist == null || routeInfolist.size() < 1) {
            return;
        }

        synchronized (sLock) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            for (RouteInfo e : routeInfolist) {
                ContentValues cv = putData(e);
                if (cv != null) {
                    db.insert(TABLE, null, cv);
                }
            }
            // Marking success before endTransaction commits all the inserts together; without it
            // endTransaction would roll the whole batch back.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Reads every row in storage order with no filter. On an empty table moveToFirst fails and
     * isAfterLast is already true, so the loop never runs and an empty list is returned.
     */
    public List<RouteInfo> queryData() {
        List<RouteInfo> list = new ArrayList<RouteInfo>();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The order of this array fixes the cursor indexes 0 to 7 read below; adding or moving a
        // column means changing both places.
        String[] columns = new String[]{
                SQLITE_ROUTE_INFO_TABLE_LINE_ID,//line id
                SQLITE_ROUTE_INFO_TABLE_HEAD_IMG, //头像
                SQLITE_ROUTE_INFO_TABLE_START_TITLE, //起点主标题
                SQLITE_ROUTE_INFO_TABLE_START_ADDRESS, //起点地址
                SQLITE_ROUTE_INFO_TABLE_END_TITLE, //终点主标题
                SQLITE_ROUTE_INFO_TABLE_END_ADDRESS, //终点地址
                SQLITE_ROUTE_INFO_TABLE_REPEAT_FLAG, //路线重复标识
                SQLITE_ROUTE_INFO_TABLE_LINE_TIME//路线时间

        };
        Cursor cursor = db.query(TABLE, columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RouteInfo interlocutorInfo = new RouteInfo();
            interlocutorInfo.setLineId(cursor.getString(0));
            interlocutorInfo.setHeadImgUrl(cursor.getString(1));
            interlocutorInfo.setOriginal(cursor.getString(2));
            interlocutorInfo.setOriginalAddress(cursor.getString(3));
            interlocutorInfo.setDestination(cursor.getString(4));
            interlocutorInfo.setDestinationAddress(cursor.getString(5));
            interlocutorInfo.setRepeat(cursor.getInt(6));
            interlocutorInfo.setLineTime(cursor.getString(7));

            list.add(interlocutorInfo);
            cursor.moveToNext();
        }
        if (cursor != null)
            cursor.close();
        if (db != null) {
            db.close();
        }
        return list;
    }

    /**
     * Deletes all rows with no where clause; the table itself stays, so insertList can be called
     * right after.
     */
    public void clearTable()
    {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.delete(TABLE, null, null);
        db.close();
    }

}
