/*
 * Asks the server to change an order's price. Given a non-empty order id and money, it stops the
 * request it still holds and passes a new /order/modify request to the inherited setHttpRequst
 * under the RouteOrderModifyGold tag.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 车主修改订单金额请求
 */
public class RouteOrderModifyGoldHttpRequest extends BaseManager { 

	/** 修改金额 */
	public static final String HTTP_REQUEST_TAG_ROUTE_ORDER_MODIFY_GOLD = "RouteOrderModifyGold";
	
	private HttpRequest mHttpRequest;
	
	public RouteOrderModifyGoldHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteOrderModifyGoldHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 修改订单金额请求
	 * 
	 * 参数：
	 * order_id : 订单id ：必填
	 * money : 价格 ：必填
	 * 
	 */
	public void sendHttpRequest(
			String orderId,
			String money) {
		
		if (Util.isEmpty(orderId)) {
			return;
		}
		
		// money is forwarded as the caller's string with no numeric check here, and an empty value
		// ends the call.
		if (Util.isEmpty(money)) {
			return;
		}
		
		String api = "/order/modify";
		log("sendHttpRequest : api = " + api);
		
		// Replacing the held request means only the latest price change from this instance is
		// kept.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("order_id", orderId),
				new BasicNameValuePair("money", money));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_MODIFY_GOLD);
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
