/*
 * Persists chat messages in chat_msg_table and scopes most queries to the signed-in user, whose id
 * is read from shared preferences at construction and written to my_id. putData maps a MsgInfo to
 * column values and is used by insertMsg and update. batchInsertContent inserts already prepared
 * values in one transaction. queryData refills a caller-supplied list with one friend's messages.
 * Every method opens the writable database and closes it before returning.
 */
package com.torlerix.owner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;

import java.util.List;

/**
 * 聊天 信息体 表
 */
public class MsgInfoDB extends BaseClass{
    private DBHelper mDBHelper;
    /**
     * Null means no ORDER BY, so queryData gets rows in whatever order SQLite returns them.
     */
    public static final String DEFAULT_SORT = null;

    private static final byte[] sLock = new byte[0];
    private Context mContext;
    
    /**
     * Read once in the constructor; a change of signed-in user needs a new instance to take
     * effect.
     */
    private String mUserId;
    
    public MsgInfoDB(Context context){
        mContext = context;
        // Unlike MapSearchHistoryDB's user-suffixed file, this database name carries no user id,
        // so rows of different users share the table and are separated by my_id.
        mDBHelper = new DBHelper(mContext, "shunfengche_db_");
        mUserId = CommonSharedPreferences.getPreferenceString(context, "USERINFO", "UserId", "");
    }
    
    public void insertMsg(MsgInfo msgInfo){
    	if(null != msgInfo){
    		ContentValues cv = putData(msgInfo);
    		SQLiteDatabase db = mDBHelper.getWritableDatabase();
    		db.insert("chat_msg_table", null, cv);
    		db.close();
    	}
    }

    /**
     * Removes the whole conversation with one friend for the current user only.
     */
    public void deleteMsg(String friendUserId){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String selection = "user_id=? and my_id=?";
        String[] selectionArgs = {friendUserId, mUserId};
        db.delete("chat_msg_table", selection, selectionArgs );
        db.close();
    }

    /**
     * This overload filters on friend, content and time but not on my_id.
     */
    public void deleteMsg(String friendUserId, String mContent, String msgTime){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String whereStr = "user_id=? and msg_content=? and msg_time=?";
        String[] selectionArgs = {friendUserId,mContent,msgTime};
        db.delete("chat_msg_table", whereStr, selectionArgs );
        db.close();
    }
     /**
      * Removes all messages of the current user, whatever the friend.
      */
     public void deleteMsgAll(){
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String selection = "my_id=?";
        String[] selectionArgs = {mUserId};
        db.delete("chat_msg_table", selection, selectionArgs );
        db.close();
    }
    /**
     * Values are inserted exactly as given; nothing adds my_id here, so callers must supply it
     * (putData does) or queryData will not find the rows.
     */
    public void batchInsertContent(final List<ContentValues> list) {
        if (list != null && list.size() >=  1) {
        	synchronized (sLock) {
        		SQLiteDatabase db = mDBHelper.getWritableDatabase();
        		db.beginTransaction();
        		for (ContentValues cv : list) {
    				db.insert("chat_msg_table", null, cv);
        		}
        		db.setTransactionSuccessful();
        		db.endTransaction();
        		db.close();
        	}
        }
    }
	
	/**
	 * Returns null for a null message; insertMsg and update check for null before calling it.
	 */
	public ContentValues putData(MsgInfo msgInfo){
		ContentValues cv = null;
		if(null != msgInfo){
			cv = new ContentValues();
			cv.put("user_id", msgInfo.getFriendUserId());
			cv.put("my_id", mUserId);
			cv.put("user_send", msgInfo.getMsgSource());
			cv.put("msg_type", msgInfo.getMessageType());
			cv.put("msg_content", msgInfo.getMessageContent());
			cv.put("msg_time", msgInfo.getChatCreated());
			cv.put("msg_status", msgInfo.getSendStatus());
			cv.put("msg_extra", msgInfo.getExtra());
		}
		return cv;
	}
	
	
	/**
	 * Rows are matched by time, content and my_id, not by friend; when nothing matches the count
	 * is only logged and no row is inserted.
	 */
	public void update(MsgInfo msgInfo) {
		if (null != msgInfo) {
			ContentValues cv = putData(msgInfo);
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			final String whereStr = "msg_time=? and msg_content=? and my_id=?";
			int rtu = db.update("chat_msg_table", cv, whereStr,  new String[]{msgInfo.getChatCreated(),msgInfo.getMessageContent(),mUserId} );
			log("updateChatMsgToDB : rtU = " + rtu);
			db.close();
		}
	}
	   
	
    public void queryData(List<MsgInfo> mMsgInfo,String friendUserId ){
    	// Cleared first so the caller's list holds only this friend's messages afterwards.
    	mMsgInfo.clear();
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
		final String[] columns = {
		        "user_id",
		        "user_send",
		        "msg_type",
		        "msg_content",
		        "msg_time",
		        "msg_status",
		        "msg_extra",
		};
	    String selection = "user_id=? and my_id=?";
        String[] selectionArgs = {friendUserId,mUserId};
		final Cursor sqlCursor = db.query("chat_msg_table", columns, selection, selectionArgs, null, null, DEFAULT_SORT);
	    boolean hasMoreData = sqlCursor.moveToFirst();
	    while (hasMoreData && !sqlCursor.isAfterLast()) {
	    	MsgInfo msgInfo = new MsgInfo();
	    	// Indices follow the order of the columns array above; adding or reordering a column
	    	// means shifting them.
	    	msgInfo.setFriendUserId(sqlCursor.getString(0));
	    	msgInfo.setMsgSource(sqlCursor.getString(1));
	    	msgInfo.setMessageType(sqlCursor.getString(2));
	    	msgInfo.setMessageContent(sqlCursor.getString(3));
	    	msgInfo.setChatCreated(sqlCursor.getString(4));
	    	msgInfo.setSendStatus(sqlCursor.getString(5));
	    	msgInfo.setExtra(sqlCursor.getString(6));
	    	// Playback state is not stored, so every loaded message starts as not playing.
	    	msgInfo.setVoicePlaying(false);
	    	mMsgInfo.add(msgInfo);
	    	sqlCursor.moveToNext();
	    }
	    if (sqlCursor != null)
	    	sqlCursor.close();
	    if (db != null){
	    	db.close();
	    }
    }
}
