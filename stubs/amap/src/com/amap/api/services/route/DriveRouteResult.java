/*
 * A stand-in for AMap's com.amap.api.services.route.DriveRouteResult (old API), written from the
 * app's calls.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> mPaths;
	private final LatLonPoint mStartPos;
	private final LatLonPoint mTargetPos;

	DriveRouteResult(List<DrivePath> paths, LatLonPoint startPos, LatLonPoint targetPos) {
		mPaths = paths;
		mStartPos = startPos;
		mTargetPos = targetPos;
	}

	public List<DrivePath> getPaths() {
		return mPaths;
	}

	public LatLonPoint getStartPos() {
		return mStartPos;
	}

	public LatLonPoint getTargetPos() {
		return mTargetPos;
	}
}
