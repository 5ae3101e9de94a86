/*
 * Opens and creates the app's local SQLite database through SQLiteOpenHelper. On first creation
 * onCreate builds eight tables: three from SQL strings written inline and five from the
 * CREATE_TABLE constants of the db classes. onUpgrade only writes a log line, so existing tables
 * are never altered by this class.
 */
package com.torlerix.owner.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torlerix.owner.db.FriendListDB;
import com.torlerix.owner.db.LocationInfoDB;
import com.torlerix.owner.db.OwnerRouteDB;
import com.torlerix.owner.db.PassengerRouteDB;
import com.torlerix.owner.db.ValidateMsgDB;

public class DBHelper extends SQLiteOpenHelper {
    private static final boolean DEBUG = true;
    /**
     * Holds the canonical name of SQLiteOpenHelper, not of DBHelper, so log lines are tagged with
     * the framework class name.
     */
    public static final String TAG = SQLiteOpenHelper.class.getCanonicalName();
    /**
     * Used by the two-argument constructor. The platform calls onUpgrade when it finds a stored
     * schema version lower than the one passed in.
     */
    private static final int VERSION = 1;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet, and runs it
     * inside a transaction. A failing statement therefore aborts the whole creation.
     */
    public void onCreate(SQLiteDatabase db) {
        log("onCreate ... ");
        // 聊天消息表
        String sql = "create table chat_msg_table(_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,user_id varchar,my_id varchar,user_send varchar,msg_type varchar,msg_content varchar,msg_time varchar,msg_status varchar,msg_extra varchar)";
        db.execSQL(sql);
        // 聊天列表
        String table_interlocutor_record = "create table interlocutor_record_table(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,user_id varchar,my_id varchar,user_avatar varchar,user_name varchar,user_longitude text,user_latitude text,msg_type varchar,msg_content varchar,msg_time varchar,msg_status varchar,msg_unread integer)";
        db.execSQL(table_interlocutor_record);
        // 验证消息表
        db.execSQL(ValidateMsgDB.CREATE_TABLE);
        // 地图页面地址查询记录表
        String map_search_history_table = "create table mapSearchHistory (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,data text,longitude text,latitude text,create_time INTEGER,poiaddress text )";
        db.execSQL(map_search_history_table);
        // 位置信息表
        db.execSQL(LocationInfoDB.CREATE_TABLE);
        // 好友列表数据
        db.execSQL(FriendListDB.CREATE_TABLE);
        // 车主路线列表数据
        db.execSQL(OwnerRouteDB.CREATE_TABLE);
        // 乘客路线列表数据
        db.execSQL(PassengerRouteDB.CREATE_TABLE);
    }

    /**
     * Only logs, so raising the version does not add tables newly listed in onCreate to databases
     * that already exist.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("onUpgrade ... ");
    }

    protected void log(String log) {
        log(log, null);
    }

    protected void log(String log, Throwable e) {
        // DEBUG is a compile-time true, so every message is logged: at error level with the stack
        // trace when a Throwable is given, otherwise at info level.
        if (DEBUG) {
            if (e != null) {
                Log.e(TAG, log, e);
            } else {
                Log.i(TAG, log);
            }
        }
    }
}
