/*
 * Holds one message record attached to a carpool line, with every value kept as a String. It is
 * built from a server JSON object, or from an array of them, and can be passed between Android
 * components through a Parcel. writeToParcel and CREATOR must handle the nine fields in the same
 * order, because a Parcel stores values by position and not by name.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言
 * 
 */
public class RouteLeaveWordInfo implements Parcelable{
	private String chatId; // 聊天id
	private String senderId; // 发送者id
	/**
	 * Kept as the raw string from "chat_readed" and never turned into a boolean, so callers
	 * compare it as text.
	 */
	private String chatReaded; // 是否已读
	private String messageType; // 留言类型
	private String messageContent; // 留言内容
	private String chatCreated; // 留言创建时间
	
	private String name; //  发送人姓名
	/**
	 * Filled from the JSON key "line_id"; the field keeps its own spelling in the getter and
	 * setter.
	 */
	private String lindId; // 拼车线路id
	private String headImgUrl; // 图像url
	
	public RouteLeaveWordInfo() {
		
	}
	public String getChatId() {
		return chatId;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getChatReaded() {
		return chatReaded;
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

	public String getName() {
		return name;
	}

	public String getLindId() {
		return lindId;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setChatReaded(String chatReaded) {
		this.chatReaded = chatReaded;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setLindId(String lindId) {
		this.lindId = lindId;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	@Override
	public String toString() {
		return "RouteLeaveWordInfo [chatId=" + chatId + ", senderId="
				+ senderId + ", chatReaded=" + chatReaded + ", messageType="
				+ messageType + ", messageContent=" + messageContent
				+ ", chatCreated=" + chatCreated + ", name=" + name
				+ ", lindId=" + lindId + ", headImgUrl=" + headImgUrl + "]";
	}
	

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, with no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel. Inserting, removing or
		// reordering a field on only one side shifts every later value into the wrong field.
		dest.writeString(chatId);
		dest.writeString(senderId);
		dest.writeString(chatReaded);
		dest.writeString(messageType);
		dest.writeString(messageContent);
		dest.writeString(chatCreated);
		dest.writeString(name);
		dest.writeString(lindId);
		dest.writeString(headImgUrl);
	}

	/**
	 * Android's Parcelable contract needs this static CREATOR to rebuild instances. It reads the
	 * nine strings back in the same order they were written.
	 */
	public static final Parcelable.Creator<RouteLeaveWordInfo> CREATOR = new Parcelable.Creator<RouteLeaveWordInfo>() {

		@Override
		public RouteLeaveWordInfo createFromParcel(Parcel source) {
			RouteLeaveWordInfo leaveWordInfo = new RouteLeaveWordInfo();
			// Assigns the fields directly instead of calling setters, which is allowed because the
			// anonymous class is nested in this class.
			leaveWordInfo.chatId = source.readString();
			leaveWordInfo.senderId = source.readString();
			leaveWordInfo.chatReaded = source.readString();
			leaveWordInfo.messageType = source.readString();
			leaveWordInfo.messageContent = source.readString();
			leaveWordInfo.chatCreated = source.readString();
			leaveWordInfo.name = source.readString();
			leaveWordInfo.lindId = source.readString();
			leaveWordInfo.headImgUrl = source.readString();
			return leaveWordInfo;
		}

		@Override
		public RouteLeaveWordInfo[] newArray(int size) {
			return new RouteLeaveWordInfo[size];
		}
	};
	
	/**
	 * Returns null for a null object. Otherwise it copies nine keys into a new instance, for
	 * example "user_face" to headImgUrl and "nick_name" to name.
	 */
	public static RouteLeaveWordInfo jsonRouteLeaveWordInfo(JSONObject json) throws JSONException {
		RouteLeaveWordInfo leaveWordInfo = null;
		if (json == null)
			return leaveWordInfo;
		
		leaveWordInfo = new RouteLeaveWordInfo();
		leaveWordInfo.setChatCreated(Util.getStringFromJSONObject(json, "chat_created"));
		leaveWordInfo.setChatId(Util.getStringFromJSONObject(json, "chat_id"));
		leaveWordInfo.setChatReaded(Util.getStringFromJSONObject(json, "chat_readed"));
		leaveWordInfo.setHeadImgUrl(Util.getStringFromJSONObject(json, "user_face"));
		leaveWordInfo.setLindId(Util.getStringFromJSONObject(json, "line_id"));
		leaveWordInfo.setMessageContent(Util.getStringFromJSONObject(json, "message_content"));
		leaveWordInfo.setMessageType(Util.getStringFromJSONObject(json, "message_type"));
		leaveWordInfo.setName(Util.getStringFromJSONObject(json, "nick_name"));
		leaveWordInfo.setSenderId(Util.getStringFromJSONObject(json, "sender_id"));
		return leaveWordInfo;
	}
	/**
	 * Returns null, not an empty list, when the array is null or has length 0, so callers must
	 * check for null before iterating.
	 */
	public static List<RouteLeaveWordInfo> jsonRouteLeaveWordList(JSONArray json) throws JSONException {
		List<RouteLeaveWordInfo> leaveWordList = null;
		if (null == json || 0 == json.length())
			return leaveWordList;
		JSONObject jo = null;
		RouteLeaveWordInfo leaveWordInfo = null;
		leaveWordList = new ArrayList<RouteLeaveWordInfo>();
		for (int i = 0; i < json.length(); i++){
			// getJSONObject throws JSONException if an element is not an object, which aborts the
			// whole list rather than skipping that element.
			jo = json.getJSONObject(i);
			leaveWordInfo = jsonRouteLeaveWordInfo(jo);
			if (leaveWordInfo != null)
				leaveWordList.add(leaveWordInfo);
		}
		
		return leaveWordList;
	}
}
