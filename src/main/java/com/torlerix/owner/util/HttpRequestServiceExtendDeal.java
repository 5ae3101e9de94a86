/*
 * Holds one static, empty hook that takes a request's tag, extend param and result and leaves the
 * result unchanged.
 */
package com.torlerix.owner.util;

import android.os.Parcelable;

/**
 * Hook that HttpRequestService runs on its worker thread for each plain request, before the result
 * is broadcast. No request carries an extendParam yet, so there is nothing to do.
 */
public class HttpRequestServiceExtendDeal {

	public static void httpRequestResultExtendDeal(String tag, Parcelable extendParam, String result) {
	}
}
