/*
 * Case-insensitive prefix test of one string against another.
 */
package com.torlerix.owner.util;

/**
 * Matches a list item's index letter with a section letter of the city index.
 */
public class StringMatcher {

	/**
	 * True when value starts with keyword, ignoring case, e.g. "B" matches "b".
	 */
	public static boolean match(String value, String keyword) {
		// Without this, an empty keyword would match every value, since a zero-length region
		// always matches.
		if (value == null || keyword == null || keyword.length() == 0) {
			return false;
		}
		if (keyword.length() > value.length()) {
			return false;
		}
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
