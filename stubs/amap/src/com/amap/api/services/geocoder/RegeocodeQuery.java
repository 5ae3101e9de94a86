/*
 * A stand-in for AMap's com.amap.api.services.geocoder.RegeocodeQuery (old API), written from the
 * app's calls. The radius, in metres, bounds the POIs of the result.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint mPoint;
	final float mRadius;
	/**
	 * Kept but never read, so a GPS point is matched as given; AMap's service first converts a GPS
	 * point to its own coordinates.
	 */
	final String mLatLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		mPoint = point;
		mRadius = radius;
		mLatLonType = latLonType;
	}
}
