/*
 * A stand-in for AMap's com.amap.api.maps.SupportMapFragment (old API), written from the app's
 * calls: a support-v4 Fragment, inflated from layout XML, whose view is a blank area. A tap on
 * that view goes to the map's OnMapClickListener; getMap() never returns null.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final AMap mAMap = new AMap();

	public SupportMapFragment() {
	}

	public AMap getMap() {
		return mAMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mAMap.performMapClick(event.getX(), event.getY(), v.getWidth(), v.getHeight());
				}
				return true;
			}
		});
		return view;
	}
}
