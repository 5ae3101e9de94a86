/*
 * Keeps, inside one shared instance, a map from each activity to its own LocationManagerProxy.
 * startLocation first stops any earlier request for that activity, then creates a proxy, records
 * it and asks for lbs updates every 2 or 5 seconds, passing each AMapLocation to the caller's
 * listener. stopLocation removes the activity's proxy and destroys it, so every started activity
 * must be stopped to drop its entry.
 */
package com.torlerix.owner.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 高德地图定位控制（单例）. Each activity has its own location request, and its fixes go to the
 * listener given with it until stopLocation is called for that activity.
 */
public class GaoDeSdkLocation {
	private static final long HIGHT_LOCATION_INTERVAL_TIME = 2000;
	private static final long LOCATION_INTERVAL_TIME = 5000;
	private static GaoDeSdkLocation mInstance;
	/**
	 * Keyed by the activity object itself. An activity that is never stopped stays in this map
	 * along with its proxy and listener.
	 */
	private final Map<Activity, LocationManagerProxy> mLocationManagers = new HashMap<Activity, LocationManagerProxy>();

	private GaoDeSdkLocation() {
	}

	/**
	 * The context is not kept; each request uses its activity.
	 */
	public static synchronized GaoDeSdkLocation getInstance(Context context) {
		// Synchronized so that two first calls cannot create two instances; every later call
		// returns the same one.
		if (mInstance == null) {
			mInstance = new GaoDeSdkLocation();
		}
		return mInstance;
	}

	/**
	 * 启动定位. A request already running for the activity is replaced.
	 * 
	 * @param isHightLocation true: a fix every 2 s at most, false: every 5 s
	 */
	public void startLocation(Activity activity, boolean isHightLocation, final LocationListener listener) {
		// Stopping first keeps at most one request per activity; otherwise the put below would
		// replace the old proxy without destroying it.
		stopLocation(activity);
		LocationManagerProxy locationManager = LocationManagerProxy.getInstance(activity);
		mLocationManagers.put(activity, locationManager);
		long time = isHightLocation ? HIGHT_LOCATION_INTERVAL_TIME : LOCATION_INTERVAL_TIME;
		// The minimum distance is 0, so only the time interval limits how often updates come.
		locationManager.requestLocationUpdates("lbs", time, 0f, new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				listener.onLocationChanged(amapLocation);
			}

			// Plain Location callbacks are ignored; only AMapLocation results reach the listener.
			@Override
			public void onLocationChanged(Location location) {
			}
		});
	}

	/**
	 * 停止定位. Nothing happens when the activity has no request.
	 */
	public void stopLocation(Activity activity) {
		LocationManagerProxy locationManager = mLocationManagers.remove(activity);
		if (locationManager != null) {
			locationManager.destory();
		}
	}

	/**
	 * 定位结果监听
	 */
	public interface LocationListener {
		void onLocationChanged(AMapLocation amapLocation);
	}
}
