/*
 * Static wrapper over Log.i; the "" + msg turns a null message into the text null instead of
 * passing null to Log.i.
 */
package com.torlerix.owner.util;

import android.util.Log;

/**
 * Debug log shared by classes that have no BaseClass.log of their own. Logs only while
 * CommonConfig.DEBUG is set.
 */
public class LogUtil {

	public static void log(String tag, String msg) {
		if (CommonConfig.DEBUG) {
			Log.i(tag, "" + msg);
		}
	}
}
