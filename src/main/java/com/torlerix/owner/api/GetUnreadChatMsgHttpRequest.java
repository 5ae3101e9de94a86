/*
 * Fetches unread chat messages and writes them into the local message and conversation tables.
 * sendHttpRequest only sends the request. The caller then passes the reply's data.list string to
 * jsonParseUnreadChatMsgList, which turns each element into a MsgInfo and an InterlocutorInfo and
 * makes that message the conversation's latest. Both tables are written in two batch inserts, and
 * only after the whole array has parsed.
 */
package com.torlerix.owner.api;

import android.content.ContentValues;
import android.content.Context;

import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UrlConfig;
import com.torlerix.owner.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取未读聊天消息. The reply's data.list is an array of messages, oldest first, each carrying its
 * sender (sender_id, nickname, photo, point) and its content (chat_created, message_type,
 * message_content, addition_content).
 */
public class GetUnreadChatMsgHttpRequest extends BaseManager {

    public static final String HTTP_REQUEST_TAG_GET_UNREAD_CHAT_MSG = "GetUnreadChatMsg";

    public GetUnreadChatMsgHttpRequest(Context context, HttpRequest.HttpRequestListeners httpRequestListeners) {
        super(context);
        setHttpRequestListeners(httpRequestListeners);
    }

    /**
     * Each call sends a new request and leaves earlier ones running, so no reply is dropped.
     */
    public void sendHttpRequest() {
        String api = UrlConfig.URL_GET_UNREAD_MSG;
        log("sendHttpRequest : api = " + api);

        // Overwrites the inherited httpRequest field, which then names only the newest of any
        // overlapping requests.
        httpRequest = new HttpRequest(context, api);
        setHttpRequst(httpRequest, HTTP_REQUEST_TAG_GET_UNREAD_CHAT_MSG);
    }

    /**
     * Stores each message in msgInfoDB and counts it as unread in its sender's row of
     * interlocutorInfoDB. Returns the number of messages stored.
     */
    public int jsonParseUnreadChatMsgList(String list, MsgInterlocutorInfoDB interlocutorInfoDB, MsgInfoDB msgInfoDB) throws JSONException {
        return jsonParseUnreadChatMsgList(list, interlocutorInfoDB, msgInfoDB, null, null);
    }

    /**
     * As above, except that the messages of friendId (the open chat) are appended to msgInfos and
     * leave its unread count unchanged. Returns the number appended to msgInfos.
     */
    public int jsonParseUnreadChatMsgList(String list, MsgInterlocutorInfoDB interlocutorInfoDB, MsgInfoDB msgInfoDB,
                                          String friendId, List<MsgInfo> msgInfos) throws JSONException {
        // Empty input stores nothing and returns 0 before any table is touched.
        if (Util.isEmpty(list)) {
            return 0;
        }
        JSONArray array = new JSONArray(list);
        List<ContentValues> msgValues = new ArrayList<ContentValues>();
        List<ContentValues> interlocutorValues = new ArrayList<ContentValues>();
        int added = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            MsgInfo msgInfo = MsgInfo.jsonMsgInfo(obj);
            InterlocutorInfo interlocutorInfo = InterlocutorInfo.jsonParseOneMsg(obj);
            // Each message produces its own conversation row with that message as the latest.
            // Because the array is oldest first, the last row built for a sender carries that
            // sender's newest message.
            interlocutorInfo.setLastMsgContent(msgInfo.getMessageContent());
            interlocutorInfo.setLastMsgTime(msgInfo.getChatCreated());
            interlocutorInfo.setLastMsgType(msgInfo.getMessageType());

            // A null friendId makes every message count as unread. The comparison uses the
            // sender's user id taken from MsgInfo.
            boolean isOpenChat = friendId != null && friendId.equals(msgInfo.getFriendUserId());
            // If friendId is given but msgInfos is null, the open chat's messages still get 0
            // unread, but nothing is collected and the return value is the full array length.
            interlocutorInfo.setUnreadMsgNumber(isOpenChat ? 0 : 1);
            if (isOpenChat && msgInfos != null) {
                msgInfos.add(msgInfo);
                added++;
            }

            // Messages of the open chat are stored as well as appended, so msgInfos holds the same
            // objects that go to msgInfoDB.
            msgValues.add(msgInfoDB.putData(msgInfo));
            interlocutorValues.add(interlocutorInfoDB.putData(interlocutorInfo));
        }
        // The inserts come after the loop, so a JSONException on any element leaves both tables
        // unchanged.
        msgInfoDB.batchInsertContent(msgValues);
        interlocutorInfoDB.batchInsertContent(interlocutorValues);
        // For example, with 5 messages of which 2 are from friendId, the result is 2 when msgInfos
        // is given and 5 when it is null.
        return msgInfos == null ? array.length() : added;
    }
}
