/*
 * Stores the signed-in user's friend list in the friend_list table of the shared shunfengche_db_
 * database. The user id is read from preferences once, in the constructor. It is stamped into
 * my_id on every write and filters every delete, update and query, so rows of other users on the
 * same device are left alone. putData turns a FriendInfo into column values for the insert, batch
 * and update paths. queryData fills a caller's list with all friends, with unblocked friends only,
 * or with blocked friends only.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;

import java.util.List;

public class FriendListDB extends BaseClass {
    private Context mContext;
    private DBHelper mDBHelper;
    /**
     * Read once at construction, with an empty-string default; a user change after that is only
     * seen by a new instance.
     */
    private String mUserId;

    // XXX 列的定义

    private final static String SQLITE_FRIEND_LIST_TABLE_ID = "id";
    private final static String SQLITE_FRIEND_LIST_TABLE_MY_ID = "my_id";
    private static final String SQLITE_FRIEND_LIST_TABLE_FRIEND_NAME = "friend_name";
    private static final String SQLITE_FRIEND_LIST_TABLE_FRIEND_ID = "friend_id";
    private static final String SQLITE_FRIEND_LIST_TABLE_HEAD_IMG_URL = "friend_avatar";
    // 排序的索引
    private static final String SQLITE_FRIEND_LIST_TABLE_FRIEND_INDEX = "name_char";
    public static final String DEFAULT_SORT = null;
    /**
     * Stored as an integer: queryData treats 0 as a normal friend and 1 as blocked.
     */
    private static final String SQLITE_FRIEND_LIST_TABLE_FRIEND_IS_BLACK ="is_block";
    // 建表的语句
    public static String CREATE_TABLE = "create table friend_list"
            + "(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL " +
            ",my_id text" +
            ",friend_id text" +
            ",friend_name text" +
            ",friend_avatar text" +
            ",name_char text" +
            ",is_block INTEGER" +
            ")";

    private static final String TABLE = "friend_list";

    /**
     * A static, zero-length array serves only as a monitor, so batch inserts from all instances of
     * this class run one at a time.
     */
    private static final byte[] sLock = new byte[0];

    public static String FRIEND_TYPE_ALL = "all";
    public static String FRIEND_TYPE_FRIEND = "friend";// 所有好友列表
    public static String FRIEND_TYPE_BLACK_FRIEND = "blackFriend";// 所有被拉黑好友列表

    public FriendListDB(Context context) {
        mContext = context;
        // Opens the same shunfengche_db_ database that LocationInfoDB uses, through DBHelper.
        mDBHelper = new DBHelper(mContext, "shunfengche_db_");
        mUserId = CommonSharedPreferences.getPreferenceString(mContext,
                "USERINFO",
                "UserId",
                "");
    }

    // 添加数据
    public ContentValues putData(FriendInfo friendInfo) {

        // A null friend yields null instead of a value set; the single-insert and update paths
        // check for null before calling.
        if (friendInfo == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        // my_id comes from the cached user id, not from the entity, which ties the row to the
        // current user.
        cv.put(SQLITE_FRIEND_LIST_TABLE_MY_ID, mUserId);
        cv.put(SQLITE_FRIEND_LIST_TABLE_FRIEND_ID, friendInfo.getFriendId());
        cv.put(SQLITE_FRIEND_LIST_TABLE_FRIEND_NAME, friendInfo.getName());
        cv.put(SQLITE_FRIEND_LIST_TABLE_HEAD_IMG_URL,
                friendInfo.getHeadImgUrl());
        cv.put(SQLITE_FRIEND_LIST_TABLE_FRIEND_INDEX, friendInfo.getSortby());
        cv.put(SQLITE_FRIEND_LIST_TABLE_FRIEND_IS_BLACK, friendInfo.getBlack());
        return cv;
    }



    public void insertFriendInfo(FriendInfo friendInfo) {
        if (friendInfo == null) {
            return;
        }

        ContentValues cv = putData(friendInfo);
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        database.insert(TABLE, null, cv);
        database.close();
    }

    public void batchInsertContent(List<FriendInfo> friendInfos) {
        if (friendInfos == null || friendInfos.size() <= 0) {
            return;
        }
        // Wrapping the loop in one transaction commits all rows together instead of committing
        // once per insert.
        synchronized (sLock) {
             SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.beginTransaction(); // 手动设置开始事务
            for (FriendInfo friendInfo : friendInfos) {
                ContentValues cv = putData(friendInfo);
                db.insert(TABLE, null, cv);
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction(); // 处理完成
            db.close();
        }
    }

    public void deleteFriend(String friendUserId) {
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        // Matching on both friend_id and my_id removes the friend only from the current user's
        // list.
        String whereClause = SQLITE_FRIEND_LIST_TABLE_FRIEND_ID + "=? and "
                + SQLITE_FRIEND_LIST_TABLE_MY_ID + "=?";
        String whereArgs[] = {
                friendUserId, mUserId
        };
        database.delete(TABLE, whereClause, whereArgs);
        database.close();
    }

    public void deleteFriendList() {
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        // Only rows owned by the current user are removed; rows of other accounts stay.
        String whereClause = SQLITE_FRIEND_LIST_TABLE_MY_ID + "=?";
        String whereArgs[] = {
                mUserId
        };
        database.delete(TABLE, whereClause, whereArgs);
        database.close();
    }

    public void update(FriendInfo friendInfo) {
        if (friendInfo == null) {
            return;
        }
        // Every column is rewritten from the entity, including my_id; when no row matches, nothing
        // is inserted.
        ContentValues cv = putData(friendInfo);
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        String whereClause = SQLITE_FRIEND_LIST_TABLE_FRIEND_ID + "=? and "
                + SQLITE_FRIEND_LIST_TABLE_MY_ID + "=?";
        String whereArgs[] = {
                friendInfo.getFriendId(), mUserId
        };
        database.update(TABLE, cv, whereClause, whereArgs);
        database.close();

    }

    public void queryData(List<FriendInfo> friendInfos, String friendType) {
        // The list is emptied first, so an unknown type returns an empty list rather than stale
        // entries.
        friendInfos.clear();
        // The test passes only for all, friend and blackFriend; a null type, for example, fails
        // all three equals calls and returns here.
        if (!(FRIEND_TYPE_ALL.equals(friendType) || FRIEND_TYPE_FRIEND
                .equals(friendType)) && !FRIEND_TYPE_BLACK_FRIEND.equals(friendType)) {
            return;
        }
        SQLiteDatabase database = mDBHelper.getWritableDatabase();

        String selectColumn[] = {SQLITE_FRIEND_LIST_TABLE_FRIEND_ID
                , SQLITE_FRIEND_LIST_TABLE_FRIEND_NAME
                , SQLITE_FRIEND_LIST_TABLE_HEAD_IMG_URL
                , SQLITE_FRIEND_LIST_TABLE_FRIEND_INDEX
                ,SQLITE_FRIEND_LIST_TABLE_FRIEND_IS_BLACK
        };
        String selection;
        String[] selectionArgs;
        // friend selects rows with is_block 0, blackFriend selects rows with is_block 1, and all
        // drops the is_block filter.
        if (FRIEND_TYPE_FRIEND.equals(friendType)) {

            //所有好友列表
            selection = SQLITE_FRIEND_LIST_TABLE_MY_ID + "=? and "
                    + SQLITE_FRIEND_LIST_TABLE_FRIEND_IS_BLACK + "=?";
            selectionArgs = new String[] {
                    mUserId, "0"
            };
        } else if (FRIEND_TYPE_BLACK_FRIEND.equals(friendType)) {

            //所有被拉黑好友列表
            selection = SQLITE_FRIEND_LIST_TABLE_MY_ID + "=? and "
                    + SQLITE_FRIEND_LIST_TABLE_FRIEND_IS_BLACK + "=?";
            selectionArgs = new String[] {
                    mUserId, "1"};

        } else {
            selection = SQLITE_FRIEND_LIST_TABLE_MY_ID + "=?";
            selectionArgs = new String[] {
                mUserId};
        }
        Cursor cursor = database.query(TABLE, selectColumn, selection,
                selectionArgs, null,// groupBy
                null,// having
                null);// orderBy

        cursor.moveToFirst();

        // Column indexes 0 to 4 follow the order of selectColumn, so reordering that array means
        // changing these getters too.
        while (!cursor.isAfterLast()) {
            FriendInfo f = new FriendInfo();
            f.setFriendId(cursor.getString(0));
            f.setNickName(cursor.getString(1));
            f.setHeadImgUrl(cursor.getString(2));
            f.setSortby(cursor.getString(3));
            f.setBlack(cursor.getInt(4));
            friendInfos.add(f);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }

        if (database != null) {
            database.close();
        }
    }
}
