/*
 * Requests the agreed orders of one route and keeps at most one such request here. A new send
 * stops the previous request, and stop cancels the current one. The listeners given to the
 * constructor receive the reply under the fixed tag GetAgreeOrderInfo.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UrlConfig;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取路线已同意的订单信息 (passengers with their boarding codes).
 */
public class GetAgreeOrderInfoHttpRequest extends BaseManager {

    public static final String HTTP_REQUEST_TAG_GET_AGREE_ORDER_INFO = "GetAgreeOrderInfo";

    private HttpRequest mHttpRequest;

    public GetAgreeOrderInfoHttpRequest(Context context, HttpRequest.HttpRequestListeners httpRequestListeners) {
        super(context);
        setHttpRequestListeners(httpRequestListeners);
    }

    /**
     * 参数：
     * lineid : 路线id ：必填
     */
    public void sendHttpRequest(String lineid) {
        // An empty line id sends nothing and leaves any running request untouched.
        if (Util.isEmpty(lineid)) {
            return;
        }

        String api = UrlConfig.URL_GET_AGREE_ORDER_INFO;
        log("sendHttpRequest : api = " + api);

        // The old request is stopped before the new one replaces it, so only one is ever held in
        // mHttpRequest.
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }
        mHttpRequest = new HttpRequest(context, api, new BasicNameValuePair("lineid", lineid));

        setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_GET_AGREE_ORDER_INFO);
    }

    public void stop() {
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }
    }
}
