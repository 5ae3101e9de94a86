/*
 * Holds one order entry: order and user ids, name, image URL, phone, an int confirmation flag, the
 * server's confirmation code and a char array for the code as typed in. Instances come from JSON
 * through jsonRouteAgreeOrderInfo or its list form, which build the input array at once, or from a
 * Parcel. newInputConfirmCode builds that array lazily, and writeToParcel calls it when the array
 * is missing. Either call reads confirmCode, so confirmCode must be set first.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.util.CommonConfig;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteAgreeOrderInfo implements Parcelable {
	/** 订单id **/
	private String orderId;
	/** 用户id **/
	private String userId;
	/** 用户昵称 **/
	private String name;
	/** 用户头像 **/
	private String headImgUrl;
	/** 用户手机 **/
	private String phoneNumber;
	/** 行程拼单订单确认 **/
	private int isCarPoolingConfirm;
	/** 行程拼单确认码 **/
	private String confirmCode;
	/** 输入确认码 **/
	private char[] inputConfirmCode;
	

	public String getOrderId() {
		return orderId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getIsCarPoolingConfirm() {
		return isCarPoolingConfirm;
	}

	public String getConfirmCode() {
		return confirmCode;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setIsCarPoolingConfirm(int isCarPoolingConfirm) {
		this.isCarPoolingConfirm = isCarPoolingConfirm;
	}

	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}

	public char[] getInputConfirmCode() {
		return inputConfirmCode;
	}

	public void setInputConfirmCode(char[] inputConfirmCode) {
		this.inputConfirmCode = inputConfirmCode;
	}

	/**
	 * Placeholder put in every input slot that is not prefilled from confirmCode.
	 */
	public static final char DEFAULT_INPUT_CONFIRM_CODE = 'a';

	/**
	 * Builds the input array only once, sized CommonConfig.CAR_POOLING_CODE_NUMBER, and later
	 * calls return that same array. A null confirmCode throws NullPointerException here. Example:
	 * confirmCode "4821" gives '4', '8' and then 'a' in every later slot, while "7" gives only
	 * 'a'.
	 */
	public char[] newInputConfirmCode() {
		if (inputConfirmCode == null) {
			inputConfirmCode = new char[CommonConfig.CAR_POOLING_CODE_NUMBER];
			char[] code = confirmCode.toCharArray();
			for (int i = 0; i < inputConfirmCode.length; i++) {
				// Copies code[i] only for i of 0 or 1, and only when the code has two or more
				// characters, so code[i] never reads past its end. A one-character code is not
				// copied even into slot 0.
				if (code.length <= 1 || i >= 2) {
					inputConfirmCode[i] = DEFAULT_INPUT_CONFIRM_CODE;
				} else {
					inputConfirmCode[i] = code[i];
				}
			}
		}
		return inputConfirmCode;
	}
	
	/**
	 * Throws NullPointerException while the input array is still null. Objects from JSON or a
	 * Parcel already have one; others need newInputConfirmCode first.
	 */
	public String getInputConfirmCodeString() {
		String codeString = new String(inputConfirmCode);
		return codeString;
	}

	@Override
	public String toString() {
		return "RouteAgreeOrderInfo [orderId=" + orderId + ", userId="
				+ userId + ", name=" + name + ", headImgUrl=" + headImgUrl
				+ ", phoneNumber=" + phoneNumber + ", isCarPoolingConfirm="
				+ isCarPoolingConfirm + ", confirmCode=" + confirmCode
				+ ", inputConfirmCode=" + Arrays.toString(inputConfirmCode)
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(headImgUrl);
		dest.writeString(phoneNumber);
		dest.writeInt(isCarPoolingConfirm);
		dest.writeString(confirmCode);
		// Ensures a non-null array is written, since createFromParcel always reads into a
		// fixed-length array.
		if (inputConfirmCode == null) {
			newInputConfirmCode();
		}
		dest.writeCharArray(inputConfirmCode);
		
	}

	public static final Parcelable.Creator<RouteAgreeOrderInfo> CREATOR = new Creator<RouteAgreeOrderInfo>() {
		@Override
		public RouteAgreeOrderInfo[] newArray(int size) {
			return new RouteAgreeOrderInfo[size];
		}

		@Override
		public RouteAgreeOrderInfo createFromParcel(Parcel source) {
			RouteAgreeOrderInfo agreeOrderInfo = new RouteAgreeOrderInfo();
			agreeOrderInfo.orderId = source.readString();
			agreeOrderInfo.userId = source.readString();
			agreeOrderInfo.name = source.readString();
			agreeOrderInfo.headImgUrl = source.readString();
			agreeOrderInfo.phoneNumber = source.readString();
			agreeOrderInfo.isCarPoolingConfirm = source.readInt();
			agreeOrderInfo.confirmCode = source.readString();
			// readCharArray requires the stored length to equal
			// CommonConfig.CAR_POOLING_CODE_NUMBER and throws otherwise. An input array of another
			// length set through setInputConfirmCode therefore cannot be read back.
			agreeOrderInfo.inputConfirmCode = new char[CommonConfig.CAR_POOLING_CODE_NUMBER];
			source.readCharArray(agreeOrderInfo.inputConfirmCode);
			return agreeOrderInfo;
		}
	};
	
	/**
	 * Returns null for a null object. Otherwise it maps the JSON keys onto the fields and builds
	 * the input array right away, so the code lookup must yield a non-null string.
	 */
	public static RouteAgreeOrderInfo jsonRouteAgreeOrderInfo(JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		} else {
			RouteAgreeOrderInfo agreeOrderInfo = new RouteAgreeOrderInfo();
			agreeOrderInfo.setHeadImgUrl(Util.getStringFromJSONObject(obj, "user_face"));
			agreeOrderInfo.setOrderId(Util.getStringFromJSONObject(obj, "order_id"));
			agreeOrderInfo.setUserId(Util.getStringFromJSONObject(obj, "user_id"));
			agreeOrderInfo.setConfirmCode(Util.getStringFromJSONObject(obj, "code"));
			agreeOrderInfo.setIsCarPoolingConfirm(Util.getIntFromJSONObject(obj, "code_confirm"));
			agreeOrderInfo.setPhoneNumber(Util.getStringFromJSONObject(obj, "user_phone"));
			agreeOrderInfo.setName(Util.getStringFromJSONObject(obj, "user_nickname"));
			agreeOrderInfo.newInputConfirmCode();
			return agreeOrderInfo;
		}
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty array, so callers must check for null.
	 * Elements that the single parser turns into null are left out of the result.
	 */
	public static ArrayList<RouteAgreeOrderInfo> jsonRouteAgreeOrderInfoList(JSONArray array) throws JSONException {
		if (array == null || array.length() == 0) {
			return null;
		} else {
			ArrayList<RouteAgreeOrderInfo> orderList = new ArrayList<RouteAgreeOrderInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				RouteAgreeOrderInfo agreeOrderInfo = jsonRouteAgreeOrderInfo(obj);
				if (agreeOrderInfo != null) {
					orderList.add(agreeOrderInfo);
				}
			}
			return orderList;
		}
	}
}
