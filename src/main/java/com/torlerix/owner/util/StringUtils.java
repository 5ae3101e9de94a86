/*
 * Static string helpers plus an instance method over Location.distanceBetween.
 */
package com.torlerix.owner.util;

import android.location.Location;

/**
 * String and distance helpers.
 */
public class StringUtils {

	public StringUtils() {
	}

	/**
	 * Distance between two points; [0] is the distance in metres, [1] and [2] the bearings, as in
	 * Location.distanceBetween.
	 */
	public float[] CountDistance(double lat1, double lon1, double lat2, double lon2) {
		// distanceBetween fills as many of the three slots as the array has; three gets the
		// distance and both bearings.
		float[] results = new float[3];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results;
	}

	/**
	 * Same rule as Util.isEmpty: null, "" or only blanks.
	 */
	public static boolean isEmpty(String str) {
		return Util.isEmpty(str);
	}

	/**
	 * The part of s before the first end, e.g. "2015-06-01 08:00" with " " gives "2015-06-01". Without
	 * end, s is returned as it is.
	 */
	public static String subStringEndString(String s, String end) {
		// A null s comes back null; a null end returns s unchanged.
		if (s == null || end == null) {
			return s;
		}
		int index = s.indexOf(end);
		if (index < 0) {
			return s;
		}
		// Only the first occurrence counts: "a b c" with " " gives "a".
		return s.substring(0, index);
	}
}
