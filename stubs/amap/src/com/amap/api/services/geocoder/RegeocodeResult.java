/*
 * A stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult (old API), written from
 * the app's calls.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress mRegeocodeAddress;

	RegeocodeResult(RegeocodeAddress regeocodeAddress) {
		mRegeocodeAddress = regeocodeAddress;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mRegeocodeAddress;
	}
}
