/*
 * A stand-in for AMap's com.amap.api.services.route.RouteSearch (old API), written from the app's
 * calls. A driving route is one path, the straight line from the start through the passed-by
 * points to the target, delivered on the main thread with rCode 0.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	public static final int DrivingDefault = 0;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener mListener;

	public interface OnRouteSearchListener {
		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onBusRouteSearched(BusRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint mFrom;
		final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo mFromAndTo;
		final int mMode;
		final List<LatLonPoint> mPassedByPoints;
		final List<List<LatLonPoint>> mAvoidPolygons;
		final String mAvoidRoad;

		/**
		 * @param passedByPoints null for none
		 * @param avoidPolygons not used
		 * @param avoidRoad not used
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			mFromAndTo = fromAndTo;
			mMode = mode;
			mPassedByPoints = passedByPoints;
			mAvoidPolygons = avoidPolygons;
			mAvoidRoad = avoidRoad;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	/**
	 * The mode is never read, so every driving mode gives this same line, where AMap's service
	 * plans the route by it.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> line = new ArrayList<LatLonPoint>();
		line.add(query.mFromAndTo.mFrom);
		if (query.mPassedByPoints != null) {
			line.addAll(query.mPassedByPoints);
		}
		line.add(query.mFromAndTo.mTo);
		final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(line)),
				query.mFromAndTo.mFrom, query.mFromAndTo.mTo);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDriveRouteSearched(result, 0);
				}
			}
		});
	}
}
