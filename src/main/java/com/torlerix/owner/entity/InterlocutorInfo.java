/*
 * Holds one chat partner's summary and moves it between Android components through a Parcel. The
 * summary covers the sender id, display name, image URL, last message content, time and type,
 * unread count, send status, coordinates and two int flags. Three static parsers build instances
 * from differently shaped server JSON: a single live message with an optional point object, a
 * stored record carrying a count and a nested JSON string, and an authentication record with a
 * handle flag. The last two decode the nested string the same way, so a change to its keys must be
 * made in both. Fields a parser does not set keep Java defaults, null or 0.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class InterlocutorInfo implements Parcelable {
	private String friendId;
	private String friendName;
	private String headImgUrl;
	private String lastMsgContent;
	private String lastMsgTime;
	private String lastMsgType;
	private int unreadMsgNumber;
	private String sendStatus;
	private String latitude;
	private String longitude;
	// 主题类型
	private int msgTheme;
	// 是否认证
	private int msgIsAuth;
	


	public int getMsgIsAuth() {
		return msgIsAuth;
	}

	public void setMsgIsAuth(int msgIsAuth) {
		this.msgIsAuth = msgIsAuth;
	}

	public int getMsgTheme() {
		return msgTheme;
	}

	public void setMsgTheme(int msgTheme) {
		this.msgTheme = msgTheme;
	}

	public String getLastMsgType() {
		return lastMsgType;
	}

	public int getUnreadMsgNumber() {
		return unreadMsgNumber;
	}

	public void setLastMsgType(String lastMsgType) {
		this.lastMsgType = lastMsgType;
	}

	public void setUnreadMsgNumber(int unreadMsgNumber) {
		this.unreadMsgNumber = unreadMsgNumber;
	}
	

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getLastMsgContent() {
		return lastMsgContent;
	}

	public void setLastMsgContent(String lastMsgContent) {
		this.lastMsgContent = lastMsgContent;
	}

	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "InterlocutorInfo [friendId=" + friendId + ", friendName="
				+ friendName + ", headImgUrl=" + headImgUrl
				+ ", lastMsgContent=" + lastMsgContent + ", lastMsgTime="
				+ lastMsgTime + ", lastMsgType=" + lastMsgType
				+ ", unreadMsgNumber=" + unreadMsgNumber + ", sendStatus="
				+ sendStatus + ", latitude=" + latitude + ", longitude="
				+ longitude + ", msgTheme=" + msgTheme + ", msgIsAuth="
				+ msgIsAuth + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back one for one.
		// Adding, removing or reordering a field here without the same change there shifts every
		// later value.
		dest.writeString(friendId);
		dest.writeString(friendName);
		dest.writeString(headImgUrl);
		dest.writeString(lastMsgContent);
		dest.writeString(lastMsgTime);
		dest.writeString(lastMsgType);
		dest.writeInt(unreadMsgNumber);
		dest.writeString(sendStatus);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeInt(msgTheme);
		dest.writeInt(msgIsAuth);
	}
	
	public static final Parcelable.Creator<InterlocutorInfo> CREATOR = new Creator<InterlocutorInfo>() {
		@Override
		public InterlocutorInfo[] newArray(int size) {
			return new InterlocutorInfo[size];
		}

		@Override
		public InterlocutorInfo createFromParcel(Parcel source) {
			// Assigns fields directly, without setters, in exactly the order writeToParcel wrote
			// them.
			InterlocutorInfo info = new InterlocutorInfo();
			info.friendId = source.readString();
			info.friendName = source.readString();
			info.headImgUrl = source.readString();
			info.lastMsgContent = source.readString();
			info.lastMsgTime = source.readString();
			info.lastMsgType = source.readString();
			info.unreadMsgNumber = source.readInt();
			info.sendStatus = source.readString();
			info.latitude = source.readString();
			info.longitude = source.readString();
			info.msgTheme = source.readInt();
			info.msgIsAuth = source.readInt();
			
			return info;
		}
	};
	
	/**
	 * TYPE_NORMAL and TYPE_CERTED are the values compared against msgTheme. The parsers below read
	 * lastMsgType only when the theme is not TYPE_CERTED.
	 */
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_CERTED = 2;
	public static final String MSG_TYPE_TEXT = "1";
	public static final String MSG_TYPE_IMG = "2";
	public static final String MSG_TYPE_VOICE = "3";
	public static final String MSG_TYPE_LINE = "4";
	
	/**
	 * Here sending is "0", while MsgInfo uses "3" for sending; the success and fail codes match in
	 * both classes.
	 */
	public static final String SEND_STATUS_SENDING = "0";
	public static final String SEND_STATUS_SUCCESS = "1";
	public static final String SEND_STATUS_FAIL = "2";
	
	/**
	 * Builds a summary from a single incoming message. The theme is fixed at 1, the same value as
	 * TYPE_NORMAL, and the status at SEND_STATUS_SUCCESS. The unread count stays 0, and last
	 * message content, time and type stay null.
	 */
	public static InterlocutorInfo jsonParseOneMsg(JSONObject obj) throws JSONException {
		InterlocutorInfo info = new InterlocutorInfo();
		info.setFriendId(Util.getStringFromJSONObject(obj, "sender_id"));
		info.setFriendName(Util.getStringFromJSONObject(obj, "nickname"));
		info.setHeadImgUrl(Util.getStringFromJSONObject(obj, "photo"));
		info.setMsgTheme(1);
		info.setSendStatus(SEND_STATUS_SUCCESS);
		
		// Coordinates are filled only when the point lookup returns a non-null object; otherwise
		// latitude and longitude stay null.
		JSONObject pointObj = Util.getJSONObjectFromJSONObject(obj, "point");
		if (pointObj != null) {
			info.setLatitude(Util.getStringFromJSONObject(pointObj, "user_latitude"));
			info.setLongitude(Util.getStringFromJSONObject(pointObj, "user_longitude"));
		}
		
		return info;
	}
	
	public static InterlocutorInfo jsonParseOldMsg(JSONObject obj) throws JSONException {
		InterlocutorInfo msgSenderInfo = new InterlocutorInfo();
		String senderId = Util.getStringFromJSONObject(obj, "sender_id");
		msgSenderInfo.setFriendId(senderId);

		int msgTheme = Util.getIntFromJSONObject(obj, "count_type");
		msgSenderInfo.setMsgTheme(msgTheme);

		msgSenderInfo.setUnreadMsgNumber(Util.getIntFromJSONObject(obj,
				"count"));

		msgSenderInfo.setLastMsgTime(Util
				.getStringFromJSONObject(obj, "updated"));

		String todocontent = obj.getString("todo_content");

		String lastMsgContent = "";
		if (!Util.isEmpty(todocontent)) {
			// The field holds JSON as a string, so it is parsed a second time. Malformed text or a
			// missing aps or alert object throws JSONException from org.json and ends the whole
			// parse.
			JSONObject contentObj = new JSONObject(todocontent);
			JSONObject aps = contentObj.getJSONObject("aps");
			if (aps != null) {
				JSONObject alert = aps.getJSONObject("alert");
				if (alert.has("loc-key")) {
					lastMsgContent = alert.getString("loc-key");
				}
			}
			// Records whose theme equals TYPE_CERTED (2) get no message type, and lastMsgType
			// stays null; for any other theme it is read from acme4.
			if (InterlocutorInfo.TYPE_CERTED != msgTheme) {
				String msgType = Util
						.getStringFromJSONObject(contentObj, "acme4");
				msgSenderInfo.setLastMsgType(msgType);
			}

			msgSenderInfo.setLastMsgContent(lastMsgContent);

			// Name and image URL are taken only when the nested JSON carries these keys; otherwise
			// they stay null.
			if (contentObj.has("acme2")) {
				msgSenderInfo.setFriendName(contentObj.getString("acme2"));
			}
			if (contentObj.has("acme3")) {
				msgSenderInfo.setHeadImgUrl(contentObj.getString("acme3"));
			}

		}

		return msgSenderInfo;
	}
	
	/**
	 * Decodes the nested JSON the same way as jsonParseOldMsg. The theme comes from message_type,
	 * the time from created and the nested JSON from message_content. The unread count is never
	 * set, so it stays 0.
	 */
	public static InterlocutorInfo jsonParseFriendAuthMsg(JSONObject obj) throws JSONException {
		InterlocutorInfo msgSenderInfo = new InterlocutorInfo();
		String senderId = Util.getStringFromJSONObject(obj, "sender_id");
		msgSenderInfo.setFriendId(senderId);

		int msgTheme = Util.getIntFromJSONObject(obj, "message_type");
		msgSenderInfo.setMsgTheme(msgTheme);

		msgSenderInfo.setLastMsgTime(Util
				.getStringFromJSONObject(obj, "created"));

		// handle is optional, and msgIsAuth keeps 0 when it is absent. getInt throws JSONException
		// if the value present cannot be read as a number.
		if (obj.has("handle")) {
			int msgIsAuth= obj.getInt("handle");
			msgSenderInfo.setMsgIsAuth(msgIsAuth);
		}

		String todocontent = obj.getString("message_content");

		String lastMsgContent = "";
		if (!Util.isEmpty(todocontent)) {
			JSONObject contentObj = new JSONObject(todocontent);
			JSONObject aps = contentObj.getJSONObject("aps");
			if (aps != null) {
				JSONObject alert = aps.getJSONObject("alert");
				if (alert.has("loc-key")) {
					lastMsgContent = alert.getString("loc-key");
				}
			}
			if (InterlocutorInfo.TYPE_CERTED != msgTheme) {
				String msgType = Util
						.getStringFromJSONObject(contentObj, "acme4");
				msgSenderInfo.setLastMsgType(msgType);
			}

			msgSenderInfo.setLastMsgContent(lastMsgContent);

			if (contentObj.has("acme2")) {
				msgSenderInfo.setFriendName(contentObj.getString("acme2"));
			}
			if (contentObj.has("acme3")) {
				msgSenderInfo.setHeadImgUrl(contentObj.getString("acme3"));
			}

		}

		return msgSenderInfo;
	}
	
}
