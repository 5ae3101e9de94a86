/*
 * A stand-in for AMap's com.amap.api.services.core.AMapException (old API), written from the
 * app's calls: the checked exception that Inputtips.requestInputtips declares.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
