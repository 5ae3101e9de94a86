/*
 * Holds a user's position, with latitude and longitude as decimal strings and the update time as a
 * long. The AMapLocation constructor fills all four fields; the empty constructor leaves them for
 * the setters.
 */
package com.torlerix.owner.entity;

import com.amap.api.location.AMapLocation;

/**
 * A user's last known position, as LocationInfoDB stores it.
 */
public class LocationInfo {

	private String userId;
	private String longitude;
	private String latitude;
	private long updateTime;

	public LocationInfo() {
	}

	/** Takes the position and the time of the fix. */
	public LocationInfo(AMapLocation location, String userId) {
		this.userId = userId;
		// The doubles become strings by concatenation, e.g. 31.2 becomes "31.2", so a reader must
		// parse them back.
		this.latitude = location.getLatitude() + "";
		this.longitude = location.getLongitude() + "";
		// Milliseconds since the epoch, as Location.getTime gives them.
		this.updateTime = location.getTime();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
