/*
 * A stand-in for AMap's com.amap.api.location.AMapLocationListener (old API), written from the
 * app's calls. It extends Android's LocationListener, whose methods the app's listeners
 * override; LocationManagerProxy calls only onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
