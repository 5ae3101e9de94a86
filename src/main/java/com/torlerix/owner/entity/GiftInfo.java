/*
 * Parses gift records from org.json objects into string-only GiftInfo instances and passes them
 * between Android components as a Parcelable. jsonGiftInfo maps one JSON object's snake_case keys
 * to the eleven fields through Util.getStringFromJSONObject. The two jsonGiftInfoList overloads
 * loop over a JSONArray and call jsonGiftInfo for each element: one returns a new list, the other
 * appends to a caller's list and returns a count. writeToParcel and CREATOR write and read all
 * eleven fields in one shared order.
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

// 礼品json解析类
public class GiftInfo implements Parcelable {
	String giftId;// 礼品id
	String giftName;// 礼品名称
	String giftImageId;// 礼品图片Id
	String giftDescribe;// 礼品描述
	String giftPeriod;
	String giftQuantity;// 礼品数量
	String giftStatus; // 礼品状态
	String giftPrice; // 礼品价格
	String updated;
	String created;
	String imageUrl;

	public String getGiftId() {
		return giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public String getGiftImageId() {
		return giftImageId;
	}

	public String getGiftDescribe() {
		return giftDescribe;
	}

	public String getGiftPeriod() {
		return giftPeriod;
	}

	public String getGiftQuantity() {
		return giftQuantity;
	}

	public String getGiftStatus() {
		return giftStatus;
	}

	public String getGiftPrice() {
		return giftPrice;
	}

	public String getUpdated() {
		return updated;
	}

	public String getCreated() {
		return created;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGiftImageId(String giftImageId) {
		this.giftImageId = giftImageId;
	}

	public void setGiftDescribe(String giftDescribe) {
		this.giftDescribe = giftDescribe;
	}

	public void setGiftPeriod(String giftPeriod) {
		this.giftPeriod = giftPeriod;
	}

	public void setGiftQuantity(String giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	public void setGiftStatus(String giftStatus) {
		this.giftStatus = giftStatus;
	}

	public void setGiftPrice(String giftPrice) {
		this.giftPrice = giftPrice;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Overwrites all eleven fields with the values held by giftInfo, so afterwards both instances
	 * share the same String references. A null argument throws NullPointerException.
	 */
	public void setCarInfo(GiftInfo giftInfo) {
		this.giftId = giftInfo.getGiftId();
		this.giftName = giftInfo.getGiftName();
		this.giftImageId = giftInfo.getGiftImageId();
		this.giftDescribe = giftInfo.getGiftDescribe();
		this.giftPeriod = giftInfo.getGiftPeriod();
		this.giftQuantity = giftInfo.getGiftQuantity();
		this.giftStatus = giftInfo.getGiftStatus();
		this.giftPrice = giftInfo.getGiftPrice();
		this.updated = giftInfo.getUpdated();
		this.created = giftInfo.getCreated();
		this.imageUrl = giftInfo.getImageUrl();
	}

	@Override
	public String toString() {
		return "GiftInfo [giftId=" + giftId + ", giftName=" + giftName + ", giftImageId=" + giftImageId
				+ ", giftDescribe=" + giftDescribe + ", giftPeriod=" + giftPeriod + ", giftQuantity=" + giftQuantity
				+ ", giftStatus=" + giftStatus + ", giftPrice=" + giftPrice + ", updated=" + updated + ", created="
				+ created + ", imageUrl=" + imageUrl + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values carry no keys in the parcel, so this order must match createFromParcel field for
		// field, or every later value lands in the wrong field.
		dest.writeString(this.giftId);
		dest.writeString(this.giftName);
		dest.writeString(this.giftImageId);
		dest.writeString(this.giftDescribe);
		dest.writeString(this.giftPeriod);
		dest.writeString(this.giftQuantity);
		dest.writeString(this.giftStatus);
		dest.writeString(this.giftPrice);
		dest.writeString(this.updated);
		dest.writeString(this.created);
		dest.writeString(this.imageUrl);

	}

	public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
		@Override
		public GiftInfo createFromParcel(Parcel source) {
			// Reads back in the write order, assigning the package-private fields directly instead
			// of through the setters.
			GiftInfo giftInfo = new GiftInfo();
			giftInfo.giftId = source.readString();
			giftInfo.giftName = source.readString();
			giftInfo.giftImageId = source.readString();
			giftInfo.giftDescribe = source.readString();
			giftInfo.giftPeriod = source.readString();
			giftInfo.giftQuantity = source.readString();
			giftInfo.giftStatus = source.readString();
			giftInfo.giftPrice = source.readString();
			giftInfo.updated = source.readString();
			giftInfo.created = source.readString();
			giftInfo.imageUrl = source.readString();
			return giftInfo;
		}

		@Override
		public GiftInfo[] newArray(int size) {
			return new GiftInfo[size];
		}
	};

	/**
	 * Returns null only for a null obj; otherwise it always returns a new instance. Each field
	 * holds whatever Util.getStringFromJSONObject yields for its key, for example gift_price into
	 * giftPrice and image_url into imageUrl.
	 */
	public static GiftInfo jsonGiftInfo(JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		}
		GiftInfo giftInfo = new GiftInfo();
		giftInfo.setGiftId(Util.getStringFromJSONObject(obj, "gift_id"));
		giftInfo.setGiftName(Util.getStringFromJSONObject(obj, "gift_name"));
		giftInfo.setGiftImageId(Util.getStringFromJSONObject(obj, "gift_image_id"));
		giftInfo.setGiftDescribe(Util.getStringFromJSONObject(obj, "gift_describe"));
		giftInfo.setGiftPeriod(Util.getStringFromJSONObject(obj, "gift_period"));
		giftInfo.setGiftQuantity(Util.getStringFromJSONObject(obj, "gift_quantity"));
		giftInfo.setGiftStatus(Util.getStringFromJSONObject(obj, "gift_status"));
		giftInfo.setGiftPrice(Util.getStringFromJSONObject(obj, "gift_price"));
		giftInfo.setUpdated(Util.getStringFromJSONObject(obj, "updated"));
		giftInfo.setCreated(Util.getStringFromJSONObject(obj, "created"));
		giftInfo.setImageUrl(Util.getStringFromJSONObject(obj, "image_url"));
		return giftInfo;
	}

	/**
	 * Returns null, not an empty list, when array is null or has no elements, so callers must
	 * check for null. Otherwise it returns a new list in array order. getJSONObject throws
	 * JSONException if any element is not a JSON object, which abandons the whole parse and
	 * returns no partial list.
	 */
	public static ArrayList<GiftInfo> jsonGiftInfoList(JSONArray array)
		throws JSONException {
		if ((array == null) || (array.length() == 0)) {
			return null;
		}

	ArrayList<GiftInfo> giftInfoList = new ArrayList<GiftInfo>();

	for (int i = 0; i < array.length(); i++) {
		JSONObject obj = array.getJSONObject(i);
		GiftInfo giftInfo = jsonGiftInfo(obj);
		if (giftInfo != null) {
			giftInfoList.add(giftInfo);
		}
	}

	return giftInfoList;
	}

	/**
	 * Appends parsed gifts to the caller's giftInfoList and returns how many were added. A null or
	 * empty array returns 0 and leaves the list untouched. For example, three objects appended to
	 * a list already holding two returns 3 and leaves five entries. giftInfoList must be non-null
	 * whenever array has elements.
	 */
	public static int jsonGiftInfoList(JSONArray array,
		List<GiftInfo> giftInfoList) throws JSONException {
		int giftNumber = 0;
		if ((array == null) || (array.length() == 0)) {
			return giftNumber;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			GiftInfo giftInfo = jsonGiftInfo(obj);
			if (giftInfo != null) {
				giftNumber++;
				giftInfoList.add(giftInfo);
			}
		}

		return giftNumber;
	}
}
