/*
 * A stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery (old API), written from the
 * app's calls. The city is a name (with or without 市) or a city code; null or "" means
 * everywhere.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String mLocationName;
	private final String mCity;

	public GeocodeQuery(String locationName, String city) {
		mLocationName = locationName;
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
