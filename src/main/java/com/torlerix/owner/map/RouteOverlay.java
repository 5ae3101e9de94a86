package com.torlerix.owner.map;

/**
 * 路线覆盖物。Only the type of RouteWayActivity.mRouteOverlay, which nothing assigns; routes are
 * drawn with AMap's DrivingRouteOverlay.
 */
public class RouteOverlay {
}
