/*
 * Converts between the search library's LatLonPoint and the map's LatLng, and moves the map camera
 * to a point. The one-argument mapMoveTo uses zoom 15.
 */
package com.torlerix.owner.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图坐标转换与地图移动
 */
public class AMapUtil {
	private static final int MAP_ZOOM_LEVEL = 15;

	/**
	 * LatLonPoint转成LatLng
	 */
	public static LatLng LatLonPointTolatLng(LatLonPoint latLonPoint) {
		// Neither converter checks for null, so a null argument throws NullPointerException.
		// mapMoveTo checks for null before it converts.
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * LatLng转成LatLonPoint
	 */
	public static LatLonPoint LatLngToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}

	/**
	 * 地图移动到节点, at zoom level 15. Nothing happens when the map or the point is null.
	 */
	public static void mapMoveTo(AMap aMap, LatLonPoint latLonPoint) {
		mapMoveTo(aMap, latLonPoint, MAP_ZOOM_LEVEL);
	}

	/**
	 * 地图移动到节点, at the given zoom level. Nothing happens when the map or the point is null.
	 */
	public static void mapMoveTo(AMap aMap, LatLonPoint latLonPoint, int zoom) {
		if (aMap == null || latLonPoint == null) {
			return;
		}
		// moveCamera changes the view at once, without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLonPointTolatLng(latLonPoint), zoom));
	}
}
