/*
 * A plain holder for one search history row, with the coordinates as doubles and dateTime kept as
 * text. toString lists every field.
 */
package com.torlerix.owner.entity;

/**
 * One row of the map search history (MapSearchHistoryDB): the place title (data), its address
 * and position.
 */
public class RouteSearchResult {

	private String id;
	/**
	 * The title that RouteSearchAdapter shows in its first text view, above the address.
	 */
	private String data;
	private String address;
	private double latitude;
	private double longitude;
	/**
	 * Stored as text; nothing here parses it.
	 */
	private String dateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public String toString() {
		return "RouteSearchResult [id=" + id + ", data=" + data + ", address=" + address
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", dateTime=" + dateTime + "]";
	}
}
