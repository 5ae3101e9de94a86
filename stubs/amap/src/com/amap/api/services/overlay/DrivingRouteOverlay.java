/*
 * A stand-in for AMap's com.amap.api.services.overlay.DrivingRouteOverlay (old API), written from
 * the app's calls. It puts a marker on each point of the path on the map (which draws nothing)
 * and fits the camera to the path.
 */
package com.amap.api.services.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap mAMap;
	private final List<LatLonPoint> mPoints;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	/**
	 * @param start the first point of the path
	 * @param target the last point of the path
	 */
	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint target) {
		// Context, start and target are ignored here, while AMap's overlay uses start and target
		// for its start and end markers.
		mAMap = aMap;
		mPoints = path.getPolyline();
	}

	public void addToMap() {
		for (LatLonPoint point : mPoints) {
			mMarkers.add(mAMap.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))));
		}
	}

	public void removeFromMap() {
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
	}

	/**
	 * Centres the camera on the path's bounds, at the zoom at which they span about 256 pixels.
	 */
	public void zoomToSpan() {
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLonPoint point : mPoints) {
			south = Math.min(south, point.getLatitude());
			north = Math.max(north, point.getLatitude());
			west = Math.min(west, point.getLongitude());
			east = Math.max(east, point.getLongitude());
		}
		double span = Math.max(north - south, east - west);
		float zoom = span <= 0 ? 17f : (float) Math.min(17, Math.max(3, Math.log(360 / span) / Math.log(2)));
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((south + north) / 2, (west + east) / 2), zoom));
	}
}
