/*
 * A stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (old API), written from the
 * app's calls. Both searches look in the stand-in's place table (PlaceTable) and call back on
 * the main thread with rCode 0.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	/** The coordinate type of AMap's own (GCJ-02) coordinates. */
	public static final String AMAP = "autonavi";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/**
	 * The context is ignored because no request goes out, unlike AMap's GeocodeSearch, which sends
	 * each query to AMap's web service.
	 */
	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/**
	 * Places whose name or address matches the query's name, in the query's city.
	 */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		for (PlaceTable.Place place : PlaceTable.search(query.mLocationName, query.getCity())) {
			addresses.add(new GeocodeAddress(place));
		}
		final GeocodeResult result = new GeocodeResult(query, addresses);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	/**
	 * The nearest place's address, with the places within the query's radius as POIs.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		PlaceTable.Place nearest = PlaceTable.nearest(query.mPoint.getLatitude(), query.mPoint.getLongitude());
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (PlaceTable.Place place : PlaceTable.near(query.mPoint, query.mRadius)) {
			pois.add(place.toPoiItem());
		}
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest, pois));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
