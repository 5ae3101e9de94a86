/*
 * Holds one car's details and certification state, built from server JSON, copied between
 * instances and passed between Android components as a Parcelable. jsonCarInfo reads one JSON
 * object, and both jsonOrderInfoList overloads apply it to each element of an array. Image entries
 * are kept as maps keyed by CARINFO_IMG_ID and CARINFO_IMG_URL. getStateDescribe turns the state
 * code into display text.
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

public class CarInfo implements Parcelable {

	/**
	 * Keys of each image map; jsonCarInfo fills them from image_id and image_url.
	 */
	public static final String CARINFO_IMG_ID = "ImgId";
	public static final String CARINFO_IMG_URL = "ImgUrl";

	/**
	 * State codes are strings, so they are compared with equals in getStateDescribe.
	 */
	public static final String STATE_WAIT_AUDIT = "1";
	public static final String STATE_AUDIT_SUCCESS = "2";
	public static final String STATE_AUDIT_FAIL = "3";
	String carId;
	String name;
	String number;
	String drivingNo;
	String drivingValidity;
	String color;
	String state;
	String certId;
	List<HashMap<String, String>> imageUrls;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getDrivingNo() {
		return drivingNo;
	}

	public String getDrivingValidity() {
		return drivingValidity;
	}

	public String getState() {
		return state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setDrivingNo(String drivingNo) {
		this.drivingNo = drivingNo;
	}

	public void setDrivingValidity(String drivingValidity) {
		this.drivingValidity = drivingValidity;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<HashMap<String, String>> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<HashMap<String, String>> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	// 复制
	public void setCarInfo(CarInfo carInfo) {
		// Copies each field from the other CarInfo. imageUrls is assigned by reference, so both
		// objects then share one list and a change to it shows in both.
		this.setCarId(carInfo.getCarId());
		this.setDrivingNo(carInfo.getDrivingNo());
		this.setDrivingValidity(carInfo.getDrivingValidity());
		this.setName(carInfo.getName());
		this.setNumber(carInfo.getNumber());
		this.setColor(carInfo.getColor());
		this.setState(carInfo.getState());
		this.setImageUrls(carInfo.getImageUrls());
		this.setCertId(carInfo.getCertId());
	}

	@Override
	public String toString() {
		return "CarInfo [carId=" + carId + ", name=" + name + ", number=" + number + ", drivingNo=" + drivingNo
				+ ", drivingValidity=" + drivingValidity + ", color=" + color + ", state=" + state + ", certId="
				+ certId + ", imageUrls=" + imageUrls + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the same fields in exactly this order; changing one side without
		// the other shifts every later value.
		dest.writeString(carId);
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(drivingNo);
		dest.writeString(drivingValidity);
		dest.writeString(color);
		dest.writeString(state);
		dest.writeString(certId);
		dest.writeList(imageUrls);
	}

	public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
		public CarInfo createFromParcel(Parcel source) {
			CarInfo carInfo = new CarInfo();
			carInfo.carId = source.readString();
			carInfo.name = source.readString();
			carInfo.number = source.readString();
			carInfo.drivingNo = source.readString();
			carInfo.drivingValidity = source.readString();
			carInfo.color = source.readString();
			carInfo.state = source.readString();
			carInfo.certId = source.readString();
			// readList appends into an existing list, so the list must be created first; HashMap's
			// class loader is used to rebuild the image maps.
			carInfo.imageUrls = new ArrayList<HashMap<String, String>>();
			source.readList(carInfo.imageUrls, HashMap.class.getClassLoader());
			return carInfo;
		}

		public CarInfo[] newArray(int size) {
			return new CarInfo[size];
		}
	};

	/**
	 * json->CarInfo
	 */
	public static CarInfo jsonCarInfo(JSONObject object) throws JSONException {
		// Returns null for a null object. getJSONArray throws JSONException when images is missing
		// or not an array, so that key is required here, unlike the optional imgs key in
		// DrivingAuthInfo.
		if (object != null) {
			CarInfo carInfo = new CarInfo();
			carInfo.setCarId(Util.getStringFromJSONObject(object, "car_id"));
			carInfo.setDrivingNo(Util.getStringFromJSONObject(object, "license"));
			carInfo.setDrivingValidity(Util.getStringFromJSONObject(object, "expire"));
			carInfo.setName(Util.getStringFromJSONObject(object, "car_name"));
			carInfo.setNumber(Util.getStringFromJSONObject(object, "car_no"));
			carInfo.setState(Util.getStringFromJSONObject(object, "cert_status"));
			carInfo.setColor(Util.getStringFromJSONObject(object, "color"));
			carInfo.setCertId(Util.getStringFromJSONObject(object, "certid"));

			JSONArray imgUrlArray = object.getJSONArray("images");

			List<HashMap<String, String>> imgUrls = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < imgUrlArray.length(); j++) {
				JSONObject imgUrlObj = imgUrlArray.getJSONObject(j);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String imgUrl = Util.getStringFromJSONObject(imgUrlObj, "image_url");
				String imgId = Util.getStringFromJSONObject(imgUrlObj, "image_id");
				hashMap.put(CARINFO_IMG_ID, imgId);
				hashMap.put(CARINFO_IMG_URL, imgUrl);
				imgUrls.add(hashMap);
			}
			carInfo.setImageUrls(imgUrls);
			return carInfo;
		}
		return null;
	}

	/**
	 * Returns null rather than an empty list when the array is null or has no elements.
	 */
	public static ArrayList<CarInfo> jsonOrderInfoList(JSONArray array) throws JSONException {
		ArrayList<CarInfo> carInfoList = null;
		if (array != null && array.length() != 0) {
			carInfoList = new ArrayList<CarInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				CarInfo carInfo = jsonCarInfo(json);
				if (carInfo != null) {
					carInfoList.add(carInfo);
				}
			}
		}
		return carInfoList;
	}

	/**
	 * Appends into the caller's list, which must be non-null whenever the array has elements; a
	 * null or empty array leaves it unchanged.
	 */
	public static void jsonOrderInfoList(JSONArray array, List<CarInfo> carInfoList) throws JSONException {
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				CarInfo carInfo = jsonCarInfo(json);
				if (carInfo != null) {
					carInfoList.add(carInfo);
				}
			}
		}
	}

	/**
	 * For state "2" the result is 已认证; a code matching none of the three leaves result null, and
	 * the Util.isEmpty check then decides whether the raw state is returned instead.
	 */
	public String getStateDescribe() {
		String result = null;
		if (STATE_WAIT_AUDIT.equals(state)) {
			result = "待审核";
		} else if (STATE_AUDIT_SUCCESS.equals(state)) {
			result = "已认证";
		} else if (STATE_AUDIT_FAIL.equals(state)) {
			result = "审核不通过";
		}
		if (Util.isEmpty(result)) {
			result = state;
		}
		return result;
	}
}
