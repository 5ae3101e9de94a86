/*
 * Holds an empty public class with no fields or methods.
 */
package com.torlerix.owner.widget;

public class RouteDetailTabRouteDirection  {
}
