/*
 * A stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (old API), written from the
 * app's calls: a marker icon, kept as its drawable id; nothing is drawn.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
