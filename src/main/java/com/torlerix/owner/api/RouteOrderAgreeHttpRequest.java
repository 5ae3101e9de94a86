/*
 * Sends the owner's acceptance of a booking. After checking the order id, it stops any request it
 * still holds and passes a new /order/send request with status "1" to the inherited setHttpRequst
 * under the RouteOrderAgree tag. RouteOrderRefuseHttpRequest uses the same endpoint with status
 * "0".
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 点击同意预约请求
 */
public class RouteOrderAgreeHttpRequest extends BaseManager { 

	/** 点击同意预约请求 */
	public static final String HTTP_REQUEST_TAG_ROUTE_ORDER_AGREE = "RouteOrderAgree";
	
	private HttpRequest mHttpRequest;
	
	public RouteOrderAgreeHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteOrderAgreeHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 车主同意预约请求
	 * 
	 * 参数：
	 * order_id : 订单id ：必填
	 * status : 1
	 * 
	 */
	public void sendHttpRequest(
			String orderId) {
		
		// An empty order id ends the call: nothing is sent and the held request is left as it is.
		if (Util.isEmpty(orderId)) {
			return;
		}
		
		String api = "/order/send";
		log("sendHttpRequest : api = " + api);
		
		// Stopping the old request first keeps at most one pending acceptance per instance.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("order_id", orderId),
				new BasicNameValuePair("status", "1"));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_AGREE);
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
