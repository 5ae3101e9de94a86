/*
 * Holds a publishing user's profile and carries it through a Parcel. The profile covers an id,
 * image URL, nickname, three int certification flags, a credit string and sex. set copies another
 * instance into this one field by field, and the Parcel pair writes and reads every field, credit
 * included.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PublishPersonInfo implements Parcelable {
	private String userId;
	private String headImgUrl;
	private String nickName;
	// 身份证认证
	private int certedIdcard;
	// 车辆认证
	private int certedCarId;
	// 行车认证
	private int certedDriving;
	// 信用信息
	public String credit;
	// 性别
	private int sex;

	

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	/**
	 * Copies every field except credit, which keeps this object's current value. info must not be
	 * null, since its getters are called directly.
	 */
	public void set(PublishPersonInfo info) {
		this.userId = info.getUserId();
		this.headImgUrl = info.getHeadImgUrl();
		this.nickName = info.getNickName();
		this.certedIdcard = info.getCertedIdcard();
		this.certedCarId = info.getCertedCarId();
		this.certedDriving = info.getCertedDriving();
		this.sex = info.getSex();
	}

	public String getUserId() {
		return userId;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public int getCertedIdcard() {
		return certedIdcard;
	}

	public int getCertedCarId() {
		return certedCarId;
	}

	public int getCertedDriving() {
		return certedDriving;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setCertedIdcard(int certedIdcard) {
		this.certedIdcard = certedIdcard;
	}

	public void setCertedCarId(int certedCarId) {
		this.certedCarId = certedCarId;
	}

	public void setCertedDriving(int certedDriving) {
		this.certedDriving = certedDriving;
	}

	@Override
	public String toString() {
		// credit is not part of this text, although it is parcelled.
		return "PublishPersonInfo [userId=" + userId + ", headImgUrl="
				+ headImgUrl + ", nickName=" + nickName + ", certedIdcard="
				+ certedIdcard + ", certedCarId=" + certedCarId
				+ ", certedDriving=" + certedDriving + ",sex=" + sex + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, with credit between the certification flags and sex, must match the
		// reads in createFromParcel exactly, or every later field shifts.
		dest.writeString(userId);
		dest.writeString(headImgUrl);
		dest.writeString(nickName);
		dest.writeInt(certedIdcard);
		dest.writeInt(certedCarId);
		dest.writeInt(certedDriving);
		dest.writeString(credit);
		dest.writeInt(sex);
	}

	public static final Parcelable.Creator<PublishPersonInfo> CREATOR = new Creator<PublishPersonInfo>() {
		@Override
		public PublishPersonInfo[] newArray(int size) {
			return new PublishPersonInfo[size];
		}

		@Override
		public PublishPersonInfo createFromParcel(Parcel source) {
			PublishPersonInfo info = new PublishPersonInfo();
			info.userId = source.readString();
			info.headImgUrl = source.readString();
			info.nickName = source.readString();
			info.certedIdcard = source.readInt();
			info.certedCarId = source.readInt();
			info.certedDriving = source.readInt();
			info.credit = source.readString();
			info.sex = source.readInt();
			return info;
		}
	};

}
