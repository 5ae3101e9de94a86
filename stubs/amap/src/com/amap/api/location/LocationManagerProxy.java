/*
 * A stand-in for AMap's com.amap.api.location.LocationManagerProxy (old API), written from the
 * app's calls. It hands on to Android's LocationManager: the "lbs" provider listens to the GPS
 * and network providers (under Robolectric a run sets the location through
 * ShadowLocationManager). Fixes reach the AMapLocationListener on the main thread, as
 * AMapLocation; a last known fix is handed over as soon as updates are requested.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Forwarder> mForwarders = new HashMap<AMapLocationListener, Forwarder>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each call gives a new proxy; destory() ends the updates of that proxy only.
	 */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * @param provider "lbs": GPS and network together
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		// The provider argument is never read in this stub, so every call listens to both GPS and
		// network, unlike AMap, where the provider picks the fix source.
		removeUpdates(listener);
		final Forwarder forwarder = new Forwarder(listener);
		mForwarders.put(listener, forwarder);
		Location last = null;
		List<String> providers = mLocationManager.getAllProviders();
		for (String p : PROVIDERS) {
			if (providers.contains(p)) {
				mLocationManager.requestLocationUpdates(p, minTime, minDistance, forwarder, Looper.getMainLooper());
				Location known = mLocationManager.getLastKnownLocation(p);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
		}
		if (last != null) {
			final Location fix = last;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					forwarder.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Forwarder forwarder = mForwarders.remove(listener);
		if (forwarder != null) {
			forwarder.mActive = false;
			mLocationManager.removeUpdates(forwarder);
		}
	}

	/**
	 * Ends all updates requested through this proxy.
	 */
	public void destory() {
		for (Forwarder forwarder : mForwarders.values()) {
			forwarder.mActive = false;
			mLocationManager.removeUpdates(forwarder);
		}
		mForwarders.clear();
	}

	/**
	 * Turns Android fixes into AMapLocation for one listener, until its updates are removed.
	 */
	private static class Forwarder implements LocationListener {
		private final AMapLocationListener mListener;
		private boolean mActive = true;

		Forwarder(AMapLocationListener listener) {
			mListener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (mActive) {
				mListener.onLocationChanged(new AMapLocation(location));
			}
		}
	}
}
