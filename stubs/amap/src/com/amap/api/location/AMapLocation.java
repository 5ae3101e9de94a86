/*
 * A stand-in for AMap's com.amap.api.location.AMapLocation (old API), written from the app's
 * calls: an Android Location (taken as GCJ-02, unconverted) plus the city and city code of the
 * nearest place in the stand-in's place table.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PlaceTable;

public class AMapLocation extends Location {
	private final String mCity;
	private final String mCityCode;

	public AMapLocation(Location location) {
		super(location);
		PlaceTable.Place place = PlaceTable.nearest(location.getLatitude(), location.getLongitude());
		mCity = place.city;
		mCityCode = place.cityCode;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}
}
