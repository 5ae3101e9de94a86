/*
 * Handles a passenger's refund request from the owner's side. Both methods post to /order/handle
 * with the order id: status "7" agrees, and status "8" refuses with a note. They share
 * mHttpRequest and the RouteOrderRefundDeal tag, so starting either one stops a pending call from
 * the other. stop cancels whichever request is held.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主处理退款申请请求
 */
public class RouteOrderRefundDealHttpRequest extends BaseManager { 

	/** 处理退款 */
	public static final String HTTP_REQUEST_TAG_ROUTE_ORDER_REFUND_DEAL = "RouteOrderRefundDeal";
	
	private HttpRequest mHttpRequest;
	
	public RouteOrderRefundDealHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteOrderRefundDealHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 车主同意退款请求
	 * 
	 * 参数：
	 * orderid : 订单id ：必填
	 * status : 7 同意退款
	 * 
	 */
	public void sendAgreeRefundHttpRequest(
			String orderId) {
		
		// Only the order id is checked, and no note is sent when agreeing.
		if (Util.isEmpty(orderId)) {
			return;
		}
		
		String api = "/order/handle";
		log("sendHttpRequest : api = " + api);
		
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("orderid", orderId),
				new BasicNameValuePair("status", "7"));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_REFUND_DEAL);
	}
	
	/**
	 * 拒绝退款请求
	 * 
	 * 参数：
	 * orderid : 订单id ：必填
	 * status : 8 拒绝退款
	 * note ： 理由 ：string
	 * 
	 */
	public void sendRefuseRefundHttpRequest(
			String orderId,
			String note) {
		
		// Here the note is forwarded as given, without the empty-to-"" substitution used by the
		// evaluation and no-show requests.
		if (Util.isEmpty(orderId)) {
			return;
		}
		
		String api = "/order/handle";
		log("sendHttpRequest : api = " + api);
		
		// This is the same request slot the agree call uses, so a pending agree request is stopped
		// here.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("orderid", orderId),
				new BasicNameValuePair("status", "8"),
				new BasicNameValuePair("note", note));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_REFUND_DEAL);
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
