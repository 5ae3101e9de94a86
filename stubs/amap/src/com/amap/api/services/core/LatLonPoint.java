/*
 * A stand-in for AMap's com.amap.api.services.core.LatLonPoint (old API), written from the app's
 * calls. Coordinates are taken as AMap's (GCJ-02), as they come, with no conversion.
 */
package com.amap.api.services.core;

public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
