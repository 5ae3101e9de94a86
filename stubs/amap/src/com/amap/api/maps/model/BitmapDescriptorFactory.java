/*
 * A stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (old API), written from
 * the app's calls.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
