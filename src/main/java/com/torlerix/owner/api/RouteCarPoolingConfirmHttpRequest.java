/*
 * Builds the owner's carpool confirmation request and merges server replies into a local order
 * list. sendHttpRequest checks three fields, stops any request this instance still holds in
 * mHttpRequest, and then hands a new /order/confirm request to the inherited setHttpRequst under
 * the RouteCarPoolingConfirm tag. stop cancels the held request. The two static helpers take an
 * array of confirmed orders and mark the matching RouteAgreeOrderInfo entries as confirmed. They
 * return whether any entry changed, so the caller knows to reload its list.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认是否接受拼车
 */
public class RouteCarPoolingConfirmHttpRequest extends BaseManager { 

	/** 拼车确认 */
	public static final String HTTP_REQUEST_TAG_ROUTE_CONFIRM = "RouteCarPoolingConfirm";
	
	/**
	 * The one request this instance owns. Each send replaces it and stop clears it, so at most one
	 * confirmation is held per instance.
	 */
	private HttpRequest mHttpRequest;
	
	public RouteCarPoolingConfirmHttpRequest(
			Context context,
			HttpRequest.HttpRequestListeners httpRequestListeners) {
		
		super(context);
		// Listeners are registered before any request is built; the Context-only constructor below
		// skips this call.
		setHttpRequestListeners(httpRequestListeners);
	}
	
	public RouteCarPoolingConfirmHttpRequest(Context context) {
		super(context);
	}
	
	/**
	 * 拼车接受确认
	 * 
	 * 参数：
	 * lineid : 线路id ：必填
	 * orderid : 订单id ：必填
	 * code ：确认码 ：必填
	 * 
	 */
	public void sendHttpRequest(
			String lineid,
			String orderid,
			String code) {
		
		// An empty value in any of the three fields ends the call silently. No request is built,
		// and a previously held request keeps running.
		if (Util.isEmpty(lineid)) {
			return;
		}
		
		if (Util.isEmpty(orderid)) {
			return;
		}
		
		if (Util.isEmpty(code)) {
			return;
		}
		
		String api = "/order/confirm";
		log("sendHttpRequest : api = " + api);
		
		// The earlier request is stopped and dropped before the new one is created, so this
		// instance never holds two confirmations at once.
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
		
		mHttpRequest = new HttpRequest(context,
				api,
				new BasicNameValuePair("lineid", lineid),
				new BasicNameValuePair("orderid", orderid),
				new BasicNameValuePair("code", code));
		
		setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_ROUTE_CONFIRM);
	}
	
	/**
	 * Cancels the held request; if nothing is held, or on a second call, it does nothing.
	 */
	public void stop() {
		if (mHttpRequest != null) {
			mHttpRequest.stopRequest();
			mHttpRequest = null;
		}
	}
	
	/**
	 * 装载拼车确认成功列表
	 * */
	public static boolean jsonConfirmRightList(
			ArrayList<RouteAgreeOrderInfo> routeAgreeOrderInfoList,
			JSONArray confirmRightListObj) throws JSONException {
		
		// This flag stays false unless at least one array entry matches an order in the list, and
		// a null or empty list or array returns false at once.
		boolean isNeedReloadAgreeListView = false;
		
		if (routeAgreeOrderInfoList == null
				|| routeAgreeOrderInfoList.size() == 0) {
			return isNeedReloadAgreeListView;
		}
		
		if (confirmRightListObj == null
				|| confirmRightListObj.length() == 0) {
			
			return isNeedReloadAgreeListView;
		}
		
		String orderid = null;
		RouteAgreeOrderInfo routeAgreeOrderInfo = null;
		for (int confirmRightListIndex = 0;
				confirmRightListIndex < confirmRightListObj.length();
				confirmRightListIndex ++) {
			
			// getJSONObject throws JSONException if an array element is not an object, and entries
			// without an orderid are skipped.
			orderid = Util.getStringFromJSONObject(
					confirmRightListObj.getJSONObject(confirmRightListIndex), "orderid");
			if (orderid == null) {
				continue;
			}
			
			// The scan does not stop at the first match, so every list entry with that order id is
			// updated. Example: with list ids A, B, C, the array [{"orderid":"B"}] marks only B
			// and returns true, while [{"orderid":"X"}] changes nothing and returns false.
			for (int agreeListIndex = 0;
					agreeListIndex < routeAgreeOrderInfoList.size();
					agreeListIndex ++) {
				
				routeAgreeOrderInfo = routeAgreeOrderInfoList.get(agreeListIndex);
				
				if (orderid.equals(routeAgreeOrderInfo.getOrderId())) {
					routeAgreeOrderInfo.setIsCarPoolingConfirm(1);
					
					// The stored confirm code is what the user typed into the entry, not a value
					// from the reply.
					routeAgreeOrderInfo.setConfirmCode(
							routeAgreeOrderInfo.getInputConfirmCodeString());
					
					isNeedReloadAgreeListView = true;
				}
			}
		}
		return isNeedReloadAgreeListView;
	}
	
	/**
	 * 装载摇一摇确认成功列表
	 * */
	public static boolean jsonShakeConfirmRightList(
			ArrayList<RouteAgreeOrderInfo> routeAgreeOrderInfoList,
			JSONArray confirmRightListObj) throws JSONException {
		
		boolean isNeedReloadAgreeListView = false;
		
		if (routeAgreeOrderInfoList == null
				|| routeAgreeOrderInfoList.size() == 0) {
			return isNeedReloadAgreeListView;
		}
		
		if (confirmRightListObj == null
				|| confirmRightListObj.length() == 0) {
			
			return isNeedReloadAgreeListView;
		}
		
		JSONObject orderObj = null;
		String orderid = null;
		RouteAgreeOrderInfo routeAgreeOrderInfo = null;
		for (int confirmRightListIndex = 0;
				confirmRightListIndex < confirmRightListObj.length();
				confirmRightListIndex ++) {
			
			// The object is kept in a variable because both the order id and the confirm code are
			// read from it.
			orderObj = confirmRightListObj.getJSONObject(confirmRightListIndex);
			
			orderid = Util.getStringFromJSONObject(orderObj, "orderid");
			if (orderid == null) {
				continue;
			}
			
			for (int agreeListIndex = 0;
					agreeListIndex < routeAgreeOrderInfoList.size();
					agreeListIndex ++) {
				
				routeAgreeOrderInfo = routeAgreeOrderInfoList.get(agreeListIndex);
				
				if (orderid.equals(routeAgreeOrderInfo.getOrderId())) {
					routeAgreeOrderInfo.setIsCarPoolingConfirm(1);
					
					// Unlike jsonConfirmRightList, the code stored here is the reply's own "code"
					// value for that order rather than the user's typed input.
					routeAgreeOrderInfo.setConfirmCode(
							Util.getStringFromJSONObject(orderObj, "code"));
					
					isNeedReloadAgreeListView = true;
				}
			}
		}
		return isNeedReloadAgreeListView;
	}
}
