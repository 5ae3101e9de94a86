/*
 * A stand-in for AMap's com.amap.api.maps.CameraUpdate (old API), written from the app's calls:
 * a new target (null keeps the current one) and zoom, applied by AMap.moveCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
