/*
 * A stand-in for AMap's com.amap.api.maps.model.CameraPosition (old API): where the stand-in's
 * map looks, read through AMap.getCameraPosition() by runs and tests (the app does not call it).
 */
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
