/*
 * Keeps per-user validation messages in the validate_msg table of a database named with that
 * user's id. putData turns an InterlocutorInfo into column values keyed by user_id. update and
 * batchInsertContent write by first updating the rows with that user_id and inserting only when
 * none matched, while insertMsg always appends. updateState moves a user's rows to message_auth 2,
 * and queryData returns the rows still at message_auth 1, newest msg_time first.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.LogUtil;

import java.util.List;

public class ValidateMsgDB {

	public final static String TABLE = "validate_msg";

	/**
	 * user_id has no unique constraint, so one row per user holds only while writes go through the
	 * update-then-insert methods rather than insertMsg.
	 */
	public static String CREATE_TABLE = "create table validate_msg(id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,user_id text,user_name text,user_avatar text,msg_content text,msg_time text,message_auth integer)";
	
    /**
     * Taken only by batchInsertContent, serializing its transactions across instances.
     */
    private static final byte[] sLock = new byte[0];

	private DBHelper mDBHelper;
	private Context mContext;
	
	/**
	 * Each user id gives a separate database name, so messages of different users never share a
	 * table.
	 */
	public ValidateMsgDB(Context context, String userId) {
		mContext = context;
		mDBHelper = new DBHelper(mContext, "shunfengche_db_" + userId);
	}
	
	public ValidateMsgDB(DBHelper dbHelper) {
		mDBHelper = dbHelper;
	}
	
	/**
	 * 默认排序规则: 按照时间从大到小排序
	 */
	public static final String DEFAULT_SORT = "msg_time DESC";
	
	public void insertMsg(InterlocutorInfo status) {
		ContentValues cv = putData(status);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.insert(TABLE, null, cv);
		db.close();
	}

	/**
	 * Each ContentValues must carry a String user_id; rows matching it are overwritten, otherwise
	 * a new row is inserted. All of it commits as one transaction.
	 */
	public void batchInsertContent(List<ContentValues> cvList) {
		if (cvList == null || cvList.size() < 1) {
			return;
		}
		synchronized (sLock) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			db.beginTransaction();
			for (ContentValues cv : cvList) {
				String sql = "user_id=?";
				String where[] = new String[] { (String) cv.get("user_id") };
				int rtU = db.update(TABLE, cv, sql, where);
				if (rtU == 0) {
					db.insert(TABLE, null, cv);
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	
	public static ContentValues putData(InterlocutorInfo friendDetailInfo) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", friendDetailInfo.getFriendId());
		cv.put("user_name", friendDetailInfo.getFriendName());
		cv.put("user_avatar", friendDetailInfo.getHeadImgUrl());
		cv.put("msg_content", friendDetailInfo.getLastMsgContent());
		cv.put("msg_time", friendDetailInfo.getLastMsgTime());
		cv.put("message_auth", friendDetailInfo.getMsgIsAuth());

		return cv;
	}

	/**
	 * Same update-then-insert rule as batchInsertContent, for a single message and without a
	 * transaction or lock.
	 */
	public void update(InterlocutorInfo friendDetailInfo){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues cv = putData(friendDetailInfo);
		String sql = "user_id=?";
		String where[] = new String[] {friendDetailInfo.getFriendId()};
		int rtU = db.update(TABLE, cv, sql, where);
		if(rtU == 0){
			LogUtil.log("tag", "insert: friendId = " + friendDetailInfo.getFriendId());
			db.insert(TABLE, null, cv);
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Changes only message_auth, to 2, on every row of that user; count is 0 when no row matched
	 * and nothing is inserted.
	 */
	public void updateState(InterlocutorInfo info){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String sql = "user_id=?";
		ContentValues values = new ContentValues();
		values.put("message_auth", 2);
		String where[] = new String[] {info.getFriendId()};
		int count = db.update(TABLE, values, sql, where);
		LogUtil.log("tag", "count:" + count);
	}
	
	/**
	 * Appends to the caller's list rather than replacing it. Only message_auth 1 rows come back,
	 * so a row passed to updateState drops out of later results.
	 */
	public void queryData(List<InterlocutorInfo> list){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String[] columns = new String[]{
			"user_id",
			"user_name",
			"user_avatar",
			"msg_content",
			"msg_time",
			"message_auth"
		};
		String selection = "message_auth=?";
		String selectionArgs[] = new String[]{"1"};
		Cursor cursor = db.query(TABLE, columns,selection,selectionArgs ,null, null,DEFAULT_SORT);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			InterlocutorInfo friendDetailInfo = new InterlocutorInfo();
			friendDetailInfo.setFriendId(cursor.getString(0));
			friendDetailInfo.setFriendName(cursor.getString(1));
			friendDetailInfo.setHeadImgUrl(cursor.getString(2));
			friendDetailInfo.setLastMsgContent(cursor.getString(3));
			friendDetailInfo.setLastMsgTime(cursor.getString(4));
			friendDetailInfo.setMsgIsAuth(cursor.getInt(5));
			
			list.add(friendDetailInfo);
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();
		if (db != null) {
			db.close();
		}
	}
}
