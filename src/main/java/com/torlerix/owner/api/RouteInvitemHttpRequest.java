/*
 * Sends the same /message/invite call as RouteInviteHttpRequest, but through a shared
 * HttpRequestServiceOperate. The call is tagged RouteInvitem and stamped with the send time that
 * getTime returns.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import org.apache.http.message.BasicNameValuePair;

public class RouteInvitemHttpRequest extends BaseClass {
	public static final String HTTP_REQUEST_TAG_ROUTEINVITEM = "RouteInvitem";
	private Context mContext;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;
	private long mTime;
	
	public RouteInvitemHttpRequest(Context context, HttpRequestServiceOperate httpRequestServiceOperate) {
		mContext = context;
		mHttpRequestServiceOperate = httpRequestServiceOperate;
	}
	
	public boolean sendHttpRequest(
			String lineid,
			String listenid,
			String message,
			String content) {
		
		// Without a service the call returns false. Otherwise all four values are forwarded with
		// no emptiness check, and the return value is whatever the service reports.
		if (mHttpRequestServiceOperate == null) {
			return false;
		}
		String api = "/message/invite";
		log("sendHttpRequest : api = " + api);
		
		// mTime is updated only when a service exists, so after a false return getTime keeps the
		// previous stamp, which is 0 at first.
		mTime = System.currentTimeMillis();
		return mHttpRequestServiceOperate.sendHttpRequest(
				api,
				mTime,
				HTTP_REQUEST_TAG_ROUTEINVITEM,
				new BasicNameValuePair("lineid", lineid),
				new BasicNameValuePair("listenid", listenid),
				new BasicNameValuePair("message", message),
				new BasicNameValuePair("content", content));
	}
	
	public void stop() {
	}
	public long getTime() {
		return mTime;
	}
	
}
