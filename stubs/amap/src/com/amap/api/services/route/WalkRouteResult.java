/*
 * A stand-in for AMap's com.amap.api.services.route.WalkRouteResult (old API), written from the
 * app's calls: only a parameter type there; the stand-in never delivers one.
 */
package com.amap.api.services.route;

/**
 * Has no members, unlike AMap's WalkRouteResult, which carries the walking paths and the start and
 * target points.
 */
public class WalkRouteResult {

	private WalkRouteResult() {
	}
}
