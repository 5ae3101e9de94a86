/*
 * A stand-in for AMap's com.amap.api.services.route.DrivePath (old API), written from the app's
 * calls: the straight line through a route's stops. getPolyline() stands in for the polylines
 * of the real path's steps, for DrivingRouteOverlay.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.List;

public class DrivePath {
	private final List<LatLonPoint> mPolyline;

	DrivePath(List<LatLonPoint> polyline) {
		mPolyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}

	/**
	 * The length of the line in metres.
	 */
	public float getDistance() {
		// Sums the straight segments between consecutive points, where AMap's DrivePath reports
		// the distance along roads.
		double distance = 0;
		for (int i = 1; i < mPolyline.size(); i++) {
			distance += PlaceTable.distance(mPolyline.get(i - 1), mPolyline.get(i));
		}
		return (float) distance;
	}
}
