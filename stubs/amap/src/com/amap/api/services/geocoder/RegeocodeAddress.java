/*
 * A stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress (old API), written from
 * the app's calls: the address of the nearest place in the stand-in's place table, and as POIs
 * the places within the query's radius, nearest first.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	private final PlaceTable.Place mPlace;
	private final List<PoiItem> mPois;

	RegeocodeAddress(PlaceTable.Place place, List<PoiItem> pois) {
		mPlace = place;
		mPois = pois;
	}

	public String getFormatAddress() {
		return mPlace.address;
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

	public List<PoiItem> getPois() {
		return mPois;
	}
}
