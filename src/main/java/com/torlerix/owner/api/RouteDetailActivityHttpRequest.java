package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import org.apache.http.message.BasicNameValuePair;

/**
 * Forwards a route-detail lookup for one line id to a shared HttpRequestServiceOperate. The
 * request is tagged RouteDetailActivity and stamped with the current time, which getTime returns
 * later.
 */
public class RouteDetailActivityHttpRequest extends BaseClass {
	public static final String HTTP_REQUEST_TAG_ROUTEDETAILACTIVITY = "RouteDetailActivity";
	private Context mContext;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;
	private long mTime;
	public RouteDetailActivityHttpRequest(Context context, HttpRequestServiceOperate httpRequestServiceOperate) {
		mContext = context;
		mHttpRequestServiceOperate = httpRequestServiceOperate;
	}
	
	/**
	 * Returns false without sending when no service was supplied; otherwise it returns the
	 * service's own result. The API path comes from the caller, and lineid is passed on without a
	 * check.
	 */
	public boolean sendHttpRequest(String api, String lineid) {
		if (mHttpRequestServiceOperate == null) {
			return false;
		}
		mTime = System.currentTimeMillis();
		
		return mHttpRequestServiceOperate.sendHttpRequest(
				api,
				mTime,
				HTTP_REQUEST_TAG_ROUTEDETAILACTIVITY,
				new BasicNameValuePair("lineid", lineid));
	}
	
	public void stop() {
	}
	/**
	 * Holds 0 until the first send that reaches the service.
	 */
	public long getTime() {
		return mTime;
	}
}
