/*
 * A stand-in for AMap's com.amap.api.maps.model.Marker (old API), written from the app's calls:
 * a marker the stand-in's map keeps (nothing is drawn). getPosition() is for runs and tests.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> mMapMarkers;
	private final MarkerOptions mOptions;

	/**
	 * Made by AMap.addMarker, which passes its own marker list.
	 */
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		mMapMarkers = mapMarkers;
		mOptions = options;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	/**
	 * Nothing is drawn.
	 */
	public void showInfoWindow() {
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}
}
