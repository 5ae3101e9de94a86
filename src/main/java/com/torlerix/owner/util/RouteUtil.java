/*
 * Turns a route distance into a whole-number price with one linear formula.
 */
package com.torlerix.owner.util;

public class RouteUtil {
    
    public static int calcRoutePrice(int routeMapDistance){
        double routePrice = (3.6033 * routeMapDistance / 1000 + 0.3598) / 3;
        // The cast truncates toward zero: 10000 gives (36.033 + 0.3598) / 3 ≈ 12.13, so 12.
        return (int) routePrice;
    }
}
