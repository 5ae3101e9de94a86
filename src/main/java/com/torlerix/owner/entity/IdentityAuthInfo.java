/*
 * Holds one identity certificate record (an id, a number, a holder name and a list of image
 * entries), parsed from JSON by jsonOrderInfo and passed between components as a Parcelable. Each
 * image entry is a HashMap keyed by IMG_ID and IMG_URL. Readers must look entries up with those
 * constants, not with the JSON keys id and url.
 */
package com.torlerix.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthInfo implements Parcelable {
	public static final String IMG_ID = "ImgId";// 图片ID标识
	public static final String IMG_URL = "ImgUrl";// 图片URL标识

	String recordId;// 认证记录标识
	String identityNo;// 证件号
	String name;// 持证人姓名
	List<HashMap<String, String>> imageUrls; // 相关认证图片url

	public String getRecordId() {
		return recordId;
	}

	public String getIdentityNo() {
		return identityNo;
	}

	public String getName() {
		return name;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setIdentityNo(String identityNo) {
		this.identityNo = identityNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HashMap<String, String>> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<HashMap<String, String>> imageUrls) {
		this.imageUrls = imageUrls;
	}

	@Override
	public String toString() {
		return "IdentityAuthInfo [recordId=" + recordId + ", identityNo=" + identityNo + ", name=" + name
				+ ", imageUrls=" + imageUrls + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.recordId);
		dest.writeString(this.identityNo);
		dest.writeString(this.name);
		// The list of HashMaps is written with writeList; createFromParcel reads it back into a
		// fresh ArrayList using HashMap's class loader, after the three strings and in the same
		// order.
		dest.writeList(imageUrls);
	}

	public static final Parcelable.Creator<IdentityAuthInfo> CREATOR = new Parcelable.Creator<IdentityAuthInfo>() {
		@Override
		public IdentityAuthInfo createFromParcel(Parcel source) {
			IdentityAuthInfo identityAuthInfo = new IdentityAuthInfo();
			identityAuthInfo.recordId = source.readString();
			identityAuthInfo.identityNo = source.readString();
			identityAuthInfo.name = source.readString();
			identityAuthInfo.imageUrls = new ArrayList<HashMap<String, String>>();
			source.readList(identityAuthInfo.imageUrls, HashMap.class.getClassLoader());
			return identityAuthInfo;
		}

		@Override
		public IdentityAuthInfo[] newArray(int size) {
			return new IdentityAuthInfo[size];
		}
	};

	/**
	 * Maps cert_id, cert_title and cert_note to recordId, identityNo and name. imageUrls is always
	 * set to a non-null list, which is empty when imgs is missing or JSON null. For example, imgs
	 * [{"id":"7","url":"u"}] yields one map {ImgId=7, ImgUrl=u}. If imgs is present but is not an
	 * array, or holds a non-object element, JSONException is thrown.
	 */
	public static IdentityAuthInfo jsonOrderInfo(JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		}

		IdentityAuthInfo identityAuthInfo = new IdentityAuthInfo();
		identityAuthInfo.setRecordId(Util.getStringFromJSONObject(obj, "cert_id"));
		identityAuthInfo.setIdentityNo(Util.getStringFromJSONObject(obj, "cert_title"));
		identityAuthInfo.setName(Util.getStringFromJSONObject(obj, "cert_note"));

		List<HashMap<String, String>> imgUrls = new ArrayList<HashMap<String, String>>();
		if (!obj.isNull("imgs")) {
			JSONArray imgUrlArray = obj.getJSONArray("imgs");
			for (int j = 0; j < imgUrlArray.length(); j++) {
				JSONObject imgUrlObj = imgUrlArray.getJSONObject(j);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String imgUrl = Util.getStringFromJSONObject(imgUrlObj, "url");
				String imgId = Util.getStringFromJSONObject(imgUrlObj, "id");
				hashMap.put(IMG_ID, imgId);
				hashMap.put(IMG_URL, imgUrl);
				imgUrls.add(hashMap);
			}
		}
		identityAuthInfo.setImageUrls(imgUrls);
		return identityAuthInfo;
	}
}
