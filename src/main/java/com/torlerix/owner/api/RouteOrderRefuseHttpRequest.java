/*
 * Sends the owner's refusal of a booking to /order/send with status "0", the endpoint
 * RouteOrderAgreeHttpRequest calls with "1". An empty order id sends nothing. Otherwise the held
 * request is stopped before the new one is handed to the inherited setHttpRequst under the
 * RouteOrderRefuse tag.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主拒绝预约请求
 */
public class RouteOrderRefuseHttpRequest extends BaseManager { 

	/** 拒绝预约 */
	public static final String HTTP_REQUEST_TAG_ROUTE_ORDER_REFUSE = "RouteOrderRefuse";
	
	private HttpRequest mHttpRequest;
	
	public RouteOrderRefuseHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteOrderRefuseHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 车主拒绝预约请求
	 * 
	 * 参数：
	 * order_id : 订单id ：必填
	 * status : 0
	 * 
	 */
	public void sendHttpRequest(
			String orderId) {
		
		// An empty order id ends the call without touching the held request.
		if (Util.isEmpty(orderId)) {
			return;
		}
		
		String api = "/order/send";
		log("sendHttpRequest : api = " + api);
		
		// Stopping the old request first keeps at most one pending refusal per instance.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("order_id", orderId),
				new BasicNameValuePair("status", "0"));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_REFUSE);
	}
	
	/**
	 * A second call does nothing.
	 */
	public void stop() {
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
	}
}
