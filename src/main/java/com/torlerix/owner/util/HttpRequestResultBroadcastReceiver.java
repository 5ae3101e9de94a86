/*
 * Wraps one listener in a BroadcastReceiver. Register and unregister filter on
 * CommonConfig.BROADCAST_ACTION_HTTP_REQUEST_RESULT and do nothing if already done. onReceive
 * unpacks tag, time, result and extend param from the intent extras.
 */
package com.torlerix.owner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

/**
 * Receives the results that HttpRequestService broadcasts and hands each one to the listener, on
 * the main thread.
 */
public class HttpRequestResultBroadcastReceiver extends BroadcastReceiver {

	public interface HttpRequestResultBroadcastReceiverListener {
		void onReceive(String tag, long time, String result, Parcelable extend);
	}

	private Context mContext;
	private HttpRequestResultBroadcastReceiverListener mListener;
	/**
	 * Guards both calls, since unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean isRegister;

	public HttpRequestResultBroadcastReceiver(Context context, HttpRequestResultBroadcastReceiverListener listener) {
		mContext = context;
		mListener = listener;
		isRegister = false;
	}

	public void registerHttpRequestResultBroadcastReceiver() {
		if (!isRegister) {
			mContext.registerReceiver(this, new IntentFilter(CommonConfig.BROADCAST_ACTION_HTTP_REQUEST_RESULT));
			isRegister = true;
		}
	}

	public void unregisterHttpRequestResultBroadcastReceiver() {
		if (isRegister) {
			mContext.unregisterReceiver(this);
			isRegister = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener == null || intent == null) {
			return;
		}
		String tag = intent.getStringExtra(CommonConfig.INTENT_DATA_HTTP_REQUEST_TAG);
		// A missing time reads as 0; a missing tag, result or extend comes through as null.
		long time = intent.getLongExtra(CommonConfig.INTENT_DATA_HTTP_REQUEST_TIME, 0);
		String result = intent.getStringExtra(CommonConfig.INTENT_DATA_HTTP_REQUEST_RESPONSE);
		Parcelable extend = intent.getParcelableExtra(CommonConfig.INTENT_DATA_HTTP_REQUEST_EXTEND_PARAM);
		mListener.onReceive(tag, time, result, extend);
	}
}
