/*
 * Holds one user's contact and profile record, mostly strings plus int flags and counts, and moves
 * it between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel write
 * and read the same eighteen fields in the same order, so adding or moving a field means changing
 * both together. set copies a subset of fields from another instance. getName picks a display name
 * by falling back through three fields, and getFriendInfo builds a partial record from a
 * PublishPersonInfo.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.util.Util;

public class FriendInfo implements Parcelable {
	public static final int FRIEND_TYPE = 1;

	private String id;
	private String friendId;
	private String friendName;
	private String status;
	private String headImgUrl;
	private String phone;
	private String nickName;// 用户昵称

	private int certedIdcard;

	private int certedCarId;

	private int certedDriving;

	// 用户发布的路线条数
	private int pulishRouteCount;

	private String sortby;
	private String call;// 电话
	private String info;

	private int isFriend;
	private int black;
	private String creditScore;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getBlack() {
		return black;
	}

	public void setBlack(int black) {
		this.black = black;
	}

	public String getCreditScore() {
		return creditScore;
	}

	public void setCreditScore(String creditScore) {
		this.creditScore = creditScore;
	}

	private String userType;

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Copies the thirteen fields from id through call out of friendInfo and leaves info, isFriend,
	 * black, creditScore and userType at their current values. A null argument throws
	 * NullPointerException.
	 */
	public void set(FriendInfo friendInfo) {
		this.id = friendInfo.getId();
		this.friendId = friendInfo.getFriendId();
		this.friendName = friendInfo.getFriendName();
		this.status = friendInfo.getStatus();
		this.headImgUrl = friendInfo.getHeadImgUrl();
		this.phone = friendInfo.getPhone();
		this.nickName = friendInfo.getNickName();
		this.certedIdcard = friendInfo.getCertedIdcard();
		this.certedCarId = friendInfo.getCertedCarId();
		this.certedDriving = friendInfo.getCertedDriving();
		this.pulishRouteCount = friendInfo.getPulishRouteCount();
		this.sortby = friendInfo.getSortby();
		this.call = friendInfo.getCall();
	}

	public int getPulishRouteCount() {
		return pulishRouteCount;
	}

	public void setPulishRouteCount(int pulishRouteCount) {
		this.pulishRouteCount = pulishRouteCount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getCertedIdcard() {
		return certedIdcard;
	}

	public void setCertedIdcard(int certedIdcard) {
		this.certedIdcard = certedIdcard;
	}

	public int getCertedCarId() {
		return certedCarId;
	}

	public void setCertedCarId(int certedCarId) {
		this.certedCarId = certedCarId;
	}

	public int getCertedDriving() {
		return certedDriving;
	}

	public void setCertedDriving(int certedDriving) {
		this.certedDriving = certedDriving;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getSortby() {
		return sortby;
	}

	public String getCall() {
		return call;
	}

	public void setSortby(String sortby) {
		this.sortby = sortby;
	}

	public void setCall(String call) {
		this.call = call;
	}

	@Override
	public String toString() {
		// Lists every field except info, so two records that differ only in info print the same.
		return "FriendInfo [id=" + id + ", friendId=" + friendId + ", friendName=" + friendName + ", status="
				+ status + ", headImgUrl=" + headImgUrl + ", phone=" + phone + ", nickName=" + nickName
				+ ", certedIdcard=" + certedIdcard + ", certedCarId=" + certedCarId + ", certedDriving="
				+ certedDriving + ", pulishRouteCount=" + pulishRouteCount + ", sortby=" + sortby + ", call=" + call
				+ ", userType=" + userType + ", creditScore=" + creditScore + ", isFriend=" + isFriend + ", black="
				+ black + "]";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are positional with no keys, so this write order must match the read order
		// in createFromParcel exactly. Any mismatch shifts every later field; for example,
		// swapping isFriend and userType here would make the reader take an int slot as a string.
		dest.writeString(this.id);
		dest.writeString(this.friendId);
		dest.writeString(this.friendName);
		dest.writeString(this.status);
		dest.writeString(this.headImgUrl);
		dest.writeString(this.phone);
		dest.writeString(this.nickName);
		dest.writeInt(this.certedIdcard);
		dest.writeInt(this.certedCarId);
		dest.writeInt(this.certedDriving);
		dest.writeInt(this.pulishRouteCount);
		dest.writeString(this.sortby);
		dest.writeString(this.call);
		dest.writeInt(this.isFriend);
		dest.writeString(this.userType);
		dest.writeString(this.creditScore);
		dest.writeInt(this.black);
		dest.writeString(this.info);

	}

	/**
	 * Rebuilds a FriendInfo by assigning its private fields directly, bypassing the setters, in
	 * the same order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {
		@Override
		public FriendInfo createFromParcel(Parcel source) {
			FriendInfo info = new FriendInfo();
			info.id = source.readString();
			info.friendId = source.readString();
			info.friendName = source.readString();
			info.status = source.readString();
			info.headImgUrl = source.readString();
			info.phone = source.readString();
			info.nickName = source.readString();
			info.certedIdcard = source.readInt();
			info.certedCarId = source.readInt();
			info.certedDriving = source.readInt();
			info.pulishRouteCount = source.readInt();
			info.sortby = source.readString();
			info.call = source.readString();
			info.isFriend = source.readInt();
			info.userType = source.readString();
			info.creditScore = source.readString();
			info.black = source.readInt();
			info.info = source.readString();
			return info;
		}

		@Override
		public FriendInfo[] newArray(int size) {
			return new FriendInfo[size];
		}
	};

	/**
	 * Returns friendName unless Util.isEmpty flags it, then nickName under the same test. Failing
	 * both, it returns call as-is, even if call is empty or null. For example, friendName null and
	 * nickName "abc" gives "abc".
	 */
	public String getName() {
		String name = getFriendName();
		if (Util.isEmpty(name)) {
			name = getNickName();
			if (Util.isEmpty(name)) {
				name = getCall();
			}
		}
		return name;
	}

	// 把PublishPersonInfo 转换成FriendInfo
	public static FriendInfo getFriendInfo(PublishPersonInfo personInfo) {
		// Fills only friendId (from the person's user id), nickName and headImgUrl, so every other
		// String stays null and every int stays 0. A null personInfo throws NullPointerException.
		FriendInfo friendInfo = new FriendInfo();
		friendInfo.setFriendId(personInfo.getUserId());
		friendInfo.setNickName(personInfo.getNickName());
		friendInfo.setHeadImgUrl(personInfo.getHeadImgUrl());
		return friendInfo;
	}
}
