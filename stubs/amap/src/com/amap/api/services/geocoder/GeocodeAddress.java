/*
 * A stand-in for AMap's com.amap.api.services.geocoder.GeocodeAddress (old API), written from the
 * app's calls: one place of the stand-in's place table.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

public class GeocodeAddress {
	private final PlaceTable.Place mPlace;

	GeocodeAddress(PlaceTable.Place place) {
		mPlace = place;
	}

	public LatLonPoint getLatLonPoint() {
		return mPlace.point;
	}

	public String getProvince() {
		return mPlace.province;
	}

	public String getCity() {
		return mPlace.city;
	}

	public String getDistrict() {
		return mPlace.district;
	}

	/**
	 * The place's address followed by its name.
	 */
	public String getFormatAddress() {
		return mPlace.address + mPlace.name;
	}
}
