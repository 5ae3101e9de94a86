/*
 * A stand-in for AMap's com.amap.api.maps.AMap (old API), written from the app's calls. The map
 * draws nothing: it keeps its markers and its camera, and hands a tap on its view
 * (SupportMapFragment) to the OnMapClickListener. getMapScreenMarkers(), getCameraPosition() and
 * performMapClick(LatLng) are for runs and tests; the app does not call them.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	/** Tile size in pixels: at zoom z the world is 256 * 2^z pixels wide. */
	private static final double TILE_SIZE = 256;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(39.903179, 116.397755), 10f);
	private OnMapClickListener mOnMapClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	AMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.mTarget != null ? update.mTarget : mCameraPosition.target;
		mCameraPosition = new CameraPosition(target, update.mZoom);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	/**
	 * Kept only: no info window is drawn.
	 */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * Removes all markers.
	 */
	public void clear() {
		mMarkers.clear();
	}

	/**
	 * Returns a copy of every marker wherever it lies, where AMap returns only the markers on
	 * screen.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * A tap on the map at the given point, handed to the OnMapClickListener if one is set.
	 */
	public void performMapClick(LatLng latLng) {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(latLng);
		}
	}

	/**
	 * A tap at pixel (x, y) of a map view of the given size: Web Mercator around the camera
	 * target, which is at the centre of the view.
	 */
	void performMapClick(float x, float y, int width, int height) {
		double world = TILE_SIZE * Math.pow(2, mCameraPosition.zoom);
		double lat = Math.toRadians(mCameraPosition.target.latitude);
		double cx = (mCameraPosition.target.longitude + 180) / 360 * world;
		double cy = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
		double px = cx + x - width / 2.0;
		double py = cy + y - height / 2.0;
		double longitude = px / world * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
		performMapClick(new LatLng(latitude, longitude));
	}
}
