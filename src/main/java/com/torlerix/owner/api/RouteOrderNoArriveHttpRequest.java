/*
 * Reports that a passenger did not show up. Given a non-empty order id, it stops any held request
 * and passes a new /reached/add request with type "1" to the inherited setHttpRequst under the
 * RouteOrderNoArrive tag. stop cancels the held request.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 记录乘客未到的情况
 */
public class RouteOrderNoArriveHttpRequest extends BaseManager { 

	/** 乘客未到情况上报 */
	public static final String HTTP_REQUEST_TAG_ROUTE_ORDER_NO_ARRIVE = "RouteOrderNoArrive";
	
	private HttpRequest mHttpRequest;
	
	public RouteOrderNoArriveHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteOrderNoArriveHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 乘客未到上报请求
	 * 
	 * 参数：
	 * order_id : 订单id ：必填
	 * type : 1
	 * note ： 理由 ：string，
	 * 
	 */
	public void sendHttpRequest(
			String orderid,
			String note) {
		
		if (Util.isEmpty(orderid)) {
			return;
		}
		
		// The reason is optional: a null or empty note becomes "", so the note pair always carries
		// a string.
		if (Util.isEmpty(note)) {
			note = "";
		}
		
		String api = "/reached/add";
		log("sendHttpRequest : api = " + api);
		
		// Stopping the old request first keeps at most one report pending in this instance.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("order_id", orderid),
				new BasicNameValuePair("type", "1"),
				new BasicNameValuePair("note", note));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_NO_ARRIVE);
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
