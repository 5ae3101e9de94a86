/*
 * Carries one route point between JSON, a Parcel and the screen. jsonRoutePassInfo and
 * toJSONObject use the same eight keys, so a point written and read back keeps its fields.
 * writeToParcel and CREATOR must keep one shared field order. getCircleAndAddress builds the text
 * shown for the point.
 */
package com.torlerix.owner.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torlerix.owner.R;
import com.torlerix.owner.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of a route: start, pass point or end. address is the place title, poiAddress the
 * street address below it. In JSON (a line_point element, or a value of the published "point"
 * object) the keys are address, poiAddress, latitude, longitude, circle, province, city and
 * district.
 */
public class RoutePassInfo implements Parcelable {

	private String address;
	private String poiAddress;
	/**
	 * The coordinates are kept as doubles. jsonRoutePassInfo reads them through the string getter
	 * and Util.stringToDouble, while toJSONObject writes them as JSON numbers.
	 */
	private double latitude;
	private double longitude;
	/** 商圈 **/
	private String circle;
	private String province;
	private String city;
	private String district;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCircle() {
		return circle;
	}

	/**
	 * province, city and district have setters but no getters; they are read back only through
	 * toJSONObject, toString and the Parcel.
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * The address alone when there is no circle, else circle_format with the circle first, as in
	 * RouteInfo.getOriginalCircleAndAddress.
	 */
	public String getCircleAndAddress(Context context) {
		if (Util.isEmpty(circle)) {
			return address;
		}
		// When circle passes Util.isEmpty, address is returned as is, even if it is null.
		// Otherwise both go into circle_format, with circle as the first argument and address as
		// the second.
		return String.format(context.getString(R.string.circle_format), circle, address);
	}

	public static RoutePassInfo jsonRoutePassInfo(JSONObject obj) throws JSONException {
		RoutePassInfo info = new RoutePassInfo();
		info.address = Util.getStringFromJSONObject(obj, "address");
		info.poiAddress = Util.getStringFromJSONObject(obj, "poiAddress");
		info.latitude = Util.stringToDouble(Util.getStringFromJSONObject(obj, "latitude"));
		info.longitude = Util.stringToDouble(Util.getStringFromJSONObject(obj, "longitude"));
		info.circle = Util.getStringFromJSONObject(obj, "circle");
		info.province = Util.getStringFromJSONObject(obj, "province");
		info.city = Util.getStringFromJSONObject(obj, "city");
		info.district = Util.getStringFromJSONObject(obj, "district");
		return info;
	}

	/** The JSON form that jsonRoutePassInfo reads; null values are left out. */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("address", address);
		obj.put("poiAddress", poiAddress);
		// Written as numbers, which jsonRoutePassInfo reads back through its string path.
		obj.put("latitude", latitude);
		obj.put("longitude", longitude);
		obj.put("circle", circle);
		obj.put("province", province);
		obj.put("city", city);
		obj.put("district", district);
		return obj;
	}

	@Override
	public String toString() {
		return "RoutePassInfo [address=" + address + ", poiAddress=" + poiAddress
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", circle=" + circle + ", province=" + province + ", city=" + city
				+ ", district=" + district + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly: two strings, two doubles, then four
		// strings. Swapping any pair would mix up the fields on the receiving side.
		dest.writeString(address);
		dest.writeString(poiAddress);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(circle);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<RoutePassInfo> CREATOR = new Parcelable.Creator<RoutePassInfo>() {
		// Reads the fields back in writeToParcel's order, assigning them directly because circle
		// has no setter.
		public RoutePassInfo createFromParcel(Parcel source) {
			RoutePassInfo info = new RoutePassInfo();
			info.address = source.readString();
			info.poiAddress = source.readString();
			info.latitude = source.readDouble();
			info.longitude = source.readDouble();
			info.circle = source.readString();
			info.province = source.readString();
			info.city = source.readString();
			info.district = source.readString();
			return info;
		}

		// Used for typed arrays; its entries start as null.
		public RoutePassInfo[] newArray(int size) {
			return new RoutePassInfo[size];
		}
	};
}
