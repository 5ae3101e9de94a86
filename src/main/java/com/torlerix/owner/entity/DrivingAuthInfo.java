/*
 * Holds a driving-license certification record: license number, record id, expiry and a list of
 * image maps. jsonOrderInfo builds one from server JSON, and the Parcelable methods carry it
 * between Android components. Each image map is keyed by IMG_ID and IMG_URL, with the same string
 * values as the image keys in CarInfo.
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

public class DrivingAuthInfo implements Parcelable {

	/**
	 * recordId is filled from cert_id and drivingLicenseNo from cert_title in jsonOrderInfo.
	 */
	String recordId;
	String drivingLicenseNo;
	String validity;
	List<HashMap<String, String>> imageUrls;

	public static final String IMG_ID = "ImgId";
	public static final String IMG_URL = "ImgUrl";

	public String getRecordId() {
		return recordId;
	}

	public String getDrivingLicenseNo() {
		return drivingLicenseNo;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setDrivingLicenseNo(String drivingLicenseNo) {
		this.drivingLicenseNo = drivingLicenseNo;
	}

	public List<HashMap<String, String>> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<HashMap<String, String>> imageUrls) {
		this.imageUrls = imageUrls;
	}

	@Override
	public String toString() {
		return "DrivingAuthInfo [recordId=" + recordId + ", drivingLicenseNo=" + drivingLicenseNo + ", validity="
				+ validity + ", imageUrls=" + imageUrls + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The creator below reads these fields back in this same order; keep both sides in step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(recordId);
		dest.writeString(drivingLicenseNo);
		dest.writeString(validity);
		dest.writeList(imageUrls);
	}

	public static final Parcelable.Creator<DrivingAuthInfo> CREATOR = new Parcelable.Creator<DrivingAuthInfo>() {
		public DrivingAuthInfo createFromParcel(Parcel source) {
			DrivingAuthInfo drivingAuthInfo = new DrivingAuthInfo();
			drivingAuthInfo.recordId = source.readString();
			drivingAuthInfo.drivingLicenseNo = source.readString();
			drivingAuthInfo.validity = source.readString();
			// The list is created before readList because readList adds into an existing list
			// rather than returning one.
			drivingAuthInfo.imageUrls = new ArrayList<HashMap<String, String>>();
			source.readList(drivingAuthInfo.imageUrls, HashMap.class.getClassLoader());
			return drivingAuthInfo;
		}

		public DrivingAuthInfo[] newArray(int size) {
			return new DrivingAuthInfo[size];
		}
	};

	/**
	 * Returns null for null input. A missing or JSON-null imgs key still yields an empty image
	 * list, never null. For example imgs of [{"id":"7","url":"u"}] gives one map with ImgId 7 and
	 * ImgUrl u.
	 */
	public static DrivingAuthInfo jsonOrderInfo(JSONObject json) throws JSONException {
		DrivingAuthInfo drivingLicenseAuth = null;
		if (json == null) {
			return drivingLicenseAuth;
		}
		drivingLicenseAuth = new DrivingAuthInfo();
		drivingLicenseAuth.setDrivingLicenseNo(Util.getStringFromJSONObject(json, "cert_title"));
		drivingLicenseAuth.setRecordId(Util.getStringFromJSONObject(json, "cert_id"));
		drivingLicenseAuth.setValidity(Util.getStringFromJSONObject(json, "cert_expire"));

		List<HashMap<String, String>> imgUrls = new ArrayList<HashMap<String, String>>();
		if (!json.isNull("imgs")) {
			JSONArray imgUrlArray = json.getJSONArray("imgs");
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
		drivingLicenseAuth.setImageUrls(imgUrls);

		return drivingLicenseAuth;
	}
}
