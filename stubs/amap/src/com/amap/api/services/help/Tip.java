/*
 * A stand-in for AMap's com.amap.api.services.help.Tip (old API), written from the app's calls
 * (only a type argument there): the name of a matching place.
 */
package com.amap.api.services.help;

public class Tip {
	private final String mName;

	Tip(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
