/*
 * Represents one chat message and is passed between components through a Parcel. It records who
 * the message is with, its direction, type, content, creation time, send status, an extra field
 * and a voice playback flag. jsonMsgInfo fills it from server JSON. The string constants at the
 * end give the values used for type, direction and status.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgInfo implements Parcelable {


	/**
	 * Every parsed message is marked as coming in (MSG_SOURCE_TO_ME) and already delivered
	 * (SEND_STATUS_SUCCESS), with playback off. sender_id becomes friendUserId and
	 * addition_content becomes the extra field.
	 */
	public static MsgInfo jsonMsgInfo(JSONObject obj) throws JSONException {

		MsgInfo info = new MsgInfo();
		info.setChatCreated(Util.getStringFromJSONObject(obj, "chat_created"));
		info.setExtra(Util.getStringFromJSONObject(obj, "addition_content"));
		info.setFriendUserId(Util.getStringFromJSONObject(obj, "sender_id"));
		info.setMsgSource(MsgInfo.MSG_SOURCE_TO_ME);
		info.setMessageContent(Util.getStringFromJSONObject(obj,
				"message_content"));
		info.setMessageType(Util.getStringFromJSONObject(obj, "message_type"));
		info.setSendStatus(MsgInfo.SEND_STATUS_SUCCESS);
		info.setVoicePlaying(false);

		return info;
	}

	public static final Parcelable.Creator<MsgInfo> CREATOR = new Creator<MsgInfo>() {
		@Override
		public MsgInfo[] newArray(int size) {
			return new MsgInfo[size];
		}

		@Override
		public MsgInfo createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel writes, so any field change must be made on
			// both sides.
			MsgInfo info = new MsgInfo();
			info.friendUserId = source.readString();
			info.msgSource = source.readString();
			info.messageType = source.readString();
			info.messageContent = source.readString();
			info.chatCreated = source.readString();
			info.sendStatus = source.readString();
			info.extra = source.readString();
			boolean[] boo = new boolean[1];
			source.readBooleanArray(boo);
			info.isVoicePlaying = boo[0];

			return info;
		}
	};

	private String friendUserId;
	private String msgSource;
	private String messageType;
	private String messageContent;
	private String chatCreated;
	private String sendStatus;
	/** 需要在客户端额外存储的字段 **/
	private String extra;
	private boolean isVoicePlaying;
	

	public String getFriendUserId() {
		return friendUserId;
	}

	public String getMsgSource() {
		return msgSource;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getChatCreated() {
		return chatCreated;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public String getExtra() {
		return extra;
	}
	
	public boolean isVoicePlaying() {
		return isVoicePlaying;
	}

	public void setFriendUserId(String friendUserId) {
		this.friendUserId = friendUserId;
	}

	public void setMsgSource(String msgSource) {
		this.msgSource = msgSource;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setChatCreated(String chatCreated) {
		this.chatCreated = chatCreated;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public void setVoicePlaying(boolean isVoicePlaying) {
		this.isVoicePlaying = isVoicePlaying;
	}

	@Override
	public String toString() {
		return "MsgInfo [friendUserId=" + friendUserId + ", msgSource="
				+ msgSource + ", messageType=" + messageType
				+ ", messageContent=" + messageContent + ", chatCreated="
				+ chatCreated + ", sendStatus=" + sendStatus + ", extra="
				+ extra + ", isVoicePlaying=" + isVoicePlaying + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(friendUserId);
		dest.writeString(msgSource);
		dest.writeString(messageType);
		dest.writeString(messageContent);
		dest.writeString(chatCreated);
		dest.writeString(sendStatus);
		dest.writeString(extra);
		// isVoicePlaying travels as a one-element array because the reader allocates boolean[1]
		// for readBooleanArray. Parcel rejects a stored length that differs from the target
		// array's, so both sides must keep the same array form.
		boolean[] boo = {isVoicePlaying};
		dest.writeBooleanArray(boo);
	}
	
	public static final String MSG_TYPE_TEXT = "1";
	public static final String MSG_TYPE_IMG = "2";
	public static final String MSG_TYPE_VOICE = "3";
	public static final String MSG_TYPE_LINE = "4";

	/**
	 * jsonMsgInfo only ever assigns MSG_SOURCE_TO_ME; MSG_SOURCE_ME_TO is the opposite direction
	 * value.
	 */
	public static final String MSG_SOURCE_ME_TO = "0";
	public static final String MSG_SOURCE_TO_ME = "1";
	
	public static final String SEND_STATUS_SUCCESS = "1";
	public static final String SEND_STATUS_FAIL = "2";
	public static final String SEND_STATUS_SENDING = "3";
}
