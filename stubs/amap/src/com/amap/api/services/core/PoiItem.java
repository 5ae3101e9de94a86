/*
 * A stand-in for AMap's com.amap.api.services.core.PoiItem (old API), written from the app's
 * calls: a place of the stand-in's place table, with its name as title and address as snippet.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint mLatLonPoint;
	private final String mTitle;
	private final String mSnippet;

	/**
	 * Takes no POI id, unlike AMap's PoiItem constructor, which takes an id before the point.
	 */
	public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
		mLatLonPoint = latLonPoint;
		mTitle = title;
		mSnippet = snippet;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mLatLonPoint;
	}
}
