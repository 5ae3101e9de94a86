/*
 * A stand-in for AMap's com.amap.api.maps.model.MarkerOptions (old API), written from the app's
 * calls.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;
	/**
	 * Never read here, whereas AMap uses the anchor to place the icon.
	 */
	float mAnchorU = 0.5f;
	float mAnchorV = 1f;

	public MarkerOptions() {
	}

	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}
}
