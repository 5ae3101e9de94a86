/*
 * A stand-in for AMap's com.amap.api.maps.model.LatLng (old API), written from the app's calls.
 */
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
