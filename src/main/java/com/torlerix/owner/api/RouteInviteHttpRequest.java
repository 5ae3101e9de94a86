/*
 * Builds the owner's line invitation request. sendHttpRequest checks lineid and listenid, stops
 * any request this instance still holds, and passes a new /message/invite request to the inherited
 * setHttpRequst under the RouteInvite tag. stop cancels the held request.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主线路邀请
 */
public class RouteInviteHttpRequest extends BaseManager { 

	/** 线路邀请 */
	public static final String HTTP_REQUEST_TAG_ROUTE_INVITE = "RouteInvite";
	
	private HttpRequest mHttpRequest;
	
	public RouteInviteHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteInviteHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 车主线路邀请请求
	 * 
	 * 参数：
	 * lineid : 线路id ：必填
	 * listenid : 邀请id ：必填
	 * message ：消息
	 * content ：内容
	 * 
	 */
	public void sendHttpRequest(
			String lineid,
			String listenid,
			String message,
			String content) {
		
		// Only lineid and listenid are required, and an empty one ends the call without building a
		// request. message and content are sent as given.
		if (Util.isEmpty(lineid)) {
			return;
		}
		
		if (Util.isEmpty(listenid)) {
			return;
		}
		
		String api = "/message/invite";
		log("sendHttpRequest : api = " + api);
		
		// The earlier request is stopped first, so only the newest invitation stays in
		// mHttpRequest.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("lineid", lineid),
				new BasicNameValuePair("listenid", listenid),
				new BasicNameValuePair("message", message),
				new BasicNameValuePair("content", content));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_INVITE);
	}
	
	/**
	 * Does nothing when no request is held.
	 */
	public void stop() {
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
	}
}
