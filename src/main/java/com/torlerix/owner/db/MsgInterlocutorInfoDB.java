/*
 * Keeps one recent-conversation row per friend and signed-in user in interlocutor_record_table,
 * with the last message, its time and an unread counter. putData builds the column values tagged
 * with my_id. update and batchInsertContent write them as upserts keyed on user_id and my_id, and
 * the batch path adds incoming unread counts to the stored ones. queryData lists the conversations
 * newest first and returns the unread total, querySingleData fetches one, and
 * emptyUnreadMsgNumberToDB resets a counter. Public methods open the writable database and close
 * it; the private getSingleData works on a database it is handed, so the batch can call it inside
 * its open transaction.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.Util;

import java.util.List;

/**
 * 聊天最近联系人 表
 */
public class MsgInterlocutorInfoDB {
    
	/** 默认排序 */
	public static final String DEFAULT_SORT = "msg_time DESC";
	private DBHelper mDBHelper;
    
	/**
	 * Static, so it serializes batchInsertContent across instances; the other methods do not take
	 * it.
	 */
	private static final byte[] sLock = new byte[0];
	private Context mContext;
	private String mUserId;
	
	public MsgInterlocutorInfoDB(Context context){
		mContext = context;
		mDBHelper = new DBHelper(mContext, "shunfengche_db_");
		mUserId = CommonSharedPreferences.getPreferenceString(context, "USERINFO", "UserId", "");
	}
	
	/**
	 * A plain insert with no existence check, so calling it for a friend who already has a row
	 * gives that friend two rows.
	 */
	public void insertMsg(InterlocutorInfo interlocutorInfo){
		ContentValues cv = putData(interlocutorInfo);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.insert("interlocutor_record_table", null, cv);
		db.close();
	}

	public void deleteMsg(String friendUserId){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String whereStr = "user_id=? and my_id=?";
		String[] selectionArgs = {friendUserId,mUserId};
		db.delete("interlocutor_record_table", whereStr, selectionArgs );
		db.close();
	}
	
	/**
	 * Deletes every conversation row of the current user.
	 */
	public void deleteMsgAll(){
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final String whereStr = "my_id=?";
		String[] selectionArgs = {mUserId};
		db.delete("interlocutor_record_table", whereStr, selectionArgs );
		db.close();
	}
	
	public void batchInsertContent(final List<ContentValues> list) {
		if (list != null && list.size() >=  1) {
			synchronized (sLock) {
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
				db.beginTransaction();
				for (ContentValues cv : list) {
					// The cast throws ClassCastException if the caller stored user_id as anything
					// other than a String.
					String friendId = (String)cv.get("user_id");
					// The lookup runs inside this transaction, so it sees rows inserted earlier in
					// the same batch; two entries for one friend in a list therefore accumulate
					// into a single row.
					InterlocutorInfo info = getSingleData(db, friendId);
					if(null != info){
						final String whereStr = "user_id=? and my_id=?";
						String[] selectionArgs = {friendId,mUserId};
						// Unboxing throws if msg_unread is absent or not an Integer; e.g. stored 3
						// plus incoming 2 writes 5.
						int unreadMsg = (Integer) cv.get("msg_unread");
						// This mutates the caller's ContentValues, so the summed count stays in
						// the list after the call.
						cv.put("msg_unread", unreadMsg + info.getUnreadMsgNumber());
						int rtu = db.update("interlocutor_record_table", cv, whereStr,  selectionArgs );
						// Falls back to an insert if the update matched nothing even though a row
						// was found.
						if (rtu == 0) {
							db.insert("interlocutor_record_table", null, cv);
						}
					}else{
						db.insert("interlocutor_record_table", null, cv);
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Coordinates are put only when both are non-empty, so an update without them keeps the stored
	 * values and an insert leaves them unset.
	 */
	public ContentValues putData(InterlocutorInfo interlocutorInfo){
		ContentValues cv = new ContentValues();
		cv.put("user_id", interlocutorInfo.getFriendId());
		cv.put("user_name", interlocutorInfo.getFriendName());
		cv.put("user_avatar", interlocutorInfo.getHeadImgUrl());
		cv.put("msg_content", interlocutorInfo.getLastMsgContent());
		cv.put("msg_time", interlocutorInfo.getLastMsgTime());
		cv.put("msg_type", interlocutorInfo.getLastMsgType());
		cv.put("msg_unread", interlocutorInfo.getUnreadMsgNumber());
		cv.put("msg_status", interlocutorInfo.getSendStatus());
		cv.put("my_id", mUserId);
		if(!Util.isEmpty(interlocutorInfo.getLongitude()) && !Util.isEmpty(interlocutorInfo.getLatitude())){
			cv.put("user_longitude", interlocutorInfo.getLongitude());
			cv.put("user_latitude", interlocutorInfo.getLatitude());
		}
		return cv;
	}
	
	
	// 判断 数据库是否有该条数据，有就 更新，没有就添加。
	public void update(InterlocutorInfo interlocutorInfo) {
		// Unlike batchInsertContent, this upsert overwrites the unread counter with the given
		// value instead of adding to it.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues cv = putData(interlocutorInfo);
		final String whereStr = "user_id=? and my_id=?";
		String[] selectionArgs = {interlocutorInfo.getFriendId(),mUserId};
		int rtu = db.update("interlocutor_record_table", cv, whereStr,  selectionArgs );
		if (rtu == 0) {
			LogUtil.log("tag", "insert: friendId = "+interlocutorInfo.getFriendId());
			db.insert("interlocutor_record_table", null, cv);
		}
		if (db != null) {
			db.close();
		}
	}
	
	
	/**
	 * Appends to the caller's list without clearing it, so the caller clears it before a reload;
	 * the return value sums msg_unread over the user's rows, e.g. rows with 2 and 3 unread return
	 * 5.
	 */
	public int queryData( List<InterlocutorInfo> mMsgSenderInfo ){
		int tempUnread = 0;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final String[] columns = {
				"user_id",
				"user_name",
				"user_avatar",
				"msg_content",
				"msg_time",
				"msg_type",
				"msg_unread",
				"msg_status",
				"user_longitude",
				"user_latitude",
		};
		final String whereStr = "my_id=?";
		String[] selectionArgs = {mUserId};
		// DEFAULT_SORT puts the conversation with the latest msg_time first.
		final Cursor sqlCursor = db.query("interlocutor_record_table", columns, whereStr, selectionArgs, null, null, DEFAULT_SORT);
		boolean hasMoreData = sqlCursor.moveToFirst();
		while (hasMoreData && !sqlCursor.isAfterLast()) {
			InterlocutorInfo interlocutorInfo = new InterlocutorInfo();
			interlocutorInfo.setFriendId(sqlCursor.getString(0));
			interlocutorInfo.setFriendName(sqlCursor.getString(1));
			interlocutorInfo.setHeadImgUrl(sqlCursor.getString(2));
			interlocutorInfo.setLastMsgContent(sqlCursor.getString(3));
			interlocutorInfo.setLastMsgTime(sqlCursor.getString(4));
			interlocutorInfo.setLastMsgType(sqlCursor.getString(5));
			interlocutorInfo.setUnreadMsgNumber(sqlCursor.getInt(6));
			interlocutorInfo.setSendStatus(sqlCursor.getString(7));
			interlocutorInfo.setLongitude(sqlCursor.getString(8));
			interlocutorInfo.setLatitude(sqlCursor.getString(9));
			tempUnread += interlocutorInfo.getUnreadMsgNumber();
			mMsgSenderInfo.add(interlocutorInfo);
			sqlCursor.moveToNext();
		}
		if (sqlCursor != null)
			sqlCursor.close();
		if (db != null){
			db.close();
		}
		// 计算总未读消息数
		return tempUnread;
	}
	
	/**
	 * Returns null when the current user has no row for that friend.
	 */
	public InterlocutorInfo querySingleData(String friendId){
		InterlocutorInfo interlocutorInfo = null;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		interlocutorInfo = getSingleData(db, friendId);
		if (db != null){
			db.close();
		}
		return interlocutorInfo;
	}
	
	private InterlocutorInfo getSingleData(SQLiteDatabase db, String friendId){
		InterlocutorInfo interlocutorInfo = null;
		final String[] columns = {
				"user_id",
				"user_name",
				"user_avatar",
				"msg_content",
				"msg_time",
				"msg_type",
				"msg_unread",
				"msg_status",
				"user_longitude",
				"user_latitude",
		};
		final String whereStr = "user_id=? and my_id=?";
		String[] selectionArgs = {friendId,mUserId};
		final Cursor sqlCursor = db.query("interlocutor_record_table", columns, whereStr, selectionArgs, null, null, DEFAULT_SORT);
		boolean hasMoreData = sqlCursor.moveToFirst();
		// If several rows match, the last one read wins, which under msg_time DESC is the one with
		// the earliest time.
		while (hasMoreData && !sqlCursor.isAfterLast()) {
			interlocutorInfo = new InterlocutorInfo();
			interlocutorInfo.setFriendId(sqlCursor.getString(0));
			interlocutorInfo.setFriendName(sqlCursor.getString(1));
			interlocutorInfo.setHeadImgUrl(sqlCursor.getString(2));
			interlocutorInfo.setLastMsgContent(sqlCursor.getString(3));
			interlocutorInfo.setLastMsgTime(sqlCursor.getString(4));
			interlocutorInfo.setLastMsgType(sqlCursor.getString(5));
			interlocutorInfo.setUnreadMsgNumber(sqlCursor.getInt(6));
			interlocutorInfo.setSendStatus(sqlCursor.getString(7));
			interlocutorInfo.setLongitude(sqlCursor.getString(8));
			interlocutorInfo.setLatitude(sqlCursor.getString(9));
			sqlCursor.moveToNext();
		}
		if (sqlCursor != null){
			sqlCursor.close();
		}
		return interlocutorInfo;
	}

	// 标记全部已读
	public void emptyUnreadMsgNumberToDB(String friendUserId){
		// An empty friend id makes the call a no-op; if no row exists nothing is written, since
		// this path never inserts.
		if(!Util.isEmpty(friendUserId)){
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Resetting to zero means the next batchInsertContent sums start from the new messages
			// only.
			cv.put("msg_unread", "0");
			final String whereStr = "user_id=? and my_id=?";
			String[] selectionArgs = {friendUserId,mUserId};
			db.update("interlocutor_record_table", cv, whereStr,  selectionArgs);
			if (db != null) {
				db.close();
			}
		}
	}
}
