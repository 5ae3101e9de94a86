/*
 * A stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult (old API), written from the
 * app's calls. The list is empty, never null, when nothing matches.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final GeocodeQuery mQuery;
	private final List<GeocodeAddress> mGeocodeAddressList;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> geocodeAddressList) {
		mQuery = query;
		mGeocodeAddressList = geocodeAddressList;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return mGeocodeAddressList;
	}

	public GeocodeQuery getGeocodeQuery() {
		return mQuery;
	}
}
