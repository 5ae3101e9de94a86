/*
 * Submits the owner's service rating for an order. sendHttpRequest requires an order id and a
 * score, stops any request still held, and passes a new /complain/addservice request to the
 * inherited setHttpRequst under the RouteOrderEvaluationService tag. stop cancels the held
 * request.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 服务评价请求
 */
public class RouteOrderEvaluationServiceHttpRequest extends BaseManager { 

	/** 服务评价 */
	public static final String HTTP_REQUEST_TAG_ROUTE_ORDER_EVALUATION_SERVICE = "RouteOrderEvaluationService";
	
	private HttpRequest mHttpRequest;
	
	public RouteOrderEvaluationServiceHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteOrderEvaluationServiceHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 服务评价请求
	 * 
	 * 参数：
	 * order_id : 订单id ：必填
	 * identity : 身份，固定为2
	 * note ： 理由 ：string，
	 * score : 评分 ：必填
	 * 
	 */
	public void sendHttpRequest(
			String orderid,
			String note,
			String score) {
		
		if (Util.isEmpty(orderid)) {
			return;
		}
		
		// The score is required but the note is optional: a null or empty note is replaced by "",
		// so the note pair always carries a string.
		if (Util.isEmpty(score)) {
			return;
		}
		
		if (Util.isEmpty(note)) {
			note = "";
		}
		
		String api = "/complain/addservice";
		log("sendHttpRequest : api = " + api);
		
		// The earlier rating request is stopped first, so only the newest one is held.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		// identity is always sent as "2" and is not a parameter of this method.
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("order_id", orderid),
				new BasicNameValuePair("identity", "2"),
				new BasicNameValuePair("note", note),
				new BasicNameValuePair("score", score));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_ORDER_EVALUATION_SERVICE);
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
