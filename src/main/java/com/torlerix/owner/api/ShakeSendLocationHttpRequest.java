/*
 * Sends an order id with a longitude and a latitude to /order/shake as an HttpRequest under the
 * tag ShakeSendLocation; listeners can be registered on the base manager at construction. The
 * instance keeps its latest request in mHttpRequest, so that a new send or stop() can cancel it.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class ShakeSendLocationHttpRequest extends BaseManager {

    public static final String HTTP_REQUEST_TAG_SHAKE_SEND_LOCATION = "ShakeSendLocation";
    private HttpRequest mHttpRequest;

    public ShakeSendLocationHttpRequest(Context context) {
        super(context);
    }

    public ShakeSendLocationHttpRequest(Context context,
            HttpRequest.HttpRequestListeners httpRequestListeners) {
        super(context);
        setHttpRequestListeners(httpRequestListeners);
    }

    public void sendHttpRequest(String orderId, String longitude,
            String latitude) {
        // Any blank argument makes the call a silent no-op: nothing is sent and no listener is
        // told.
        if (Util.isEmpty(orderId) || Util.isEmpty(longitude)
                || Util.isEmpty(latitude)) {
            return;
        }

        String api = "/order/shake";
        log("sendHttpRequest : api = " + api);
        // The previous request is stopped and released before the new one replaces it, so one
        // instance tracks only its latest send.
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }
        mHttpRequest = new HttpRequest(context, api, new BasicNameValuePair(
                "lineid", orderId),
                new BasicNameValuePair("lng", longitude), new BasicNameValuePair(
                        "lat", latitude));
        setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_SHAKE_SEND_LOCATION);
    }

    public void stop() {
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }
    }
}
