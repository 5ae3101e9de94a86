/*
 * Fetches one user's location from the /user/point endpoint and turns the JSON reply into an AMap
 * LatLonPoint. sendHttpRequest builds an HttpRequest carrying the userid and hands it to the base
 * class's setHttpRequst under the GetUserLocation tag. The reply is later passed to
 * jsonGetUserLoctionHttpRequest for parsing. mHttpRequest holds at most one request: a new send,
 * or stop(), first calls stopRequest on the old one and clears the field.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserLoctionHttpRequest extends BaseManager {

    public static final String HTTP_REQUEST_TAG_GET_USER_LOCATION = "GetUserLocation";

    private HttpRequest mHttpRequest;

    public GetUserLoctionHttpRequest(Context context) {
        super(context);
    }

    public GetUserLoctionHttpRequest(Context context, final HttpRequest.HttpRequestListeners listeners) {
        super(context);
        setHttpRequestListeners(listeners);
    }

    public void sendHttpRequest(String userid) {
        // An empty userid returns at once and leaves any request already in flight untouched.
        if (Util.isEmpty(userid)) {
            return;
        }

        String api = "/user/point";

        log("sendHttpRequest : api = " + api);

        // The earlier request is stopped before it is replaced, so only one is ever held here.
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }

        mHttpRequest = new HttpRequest(context, api, new BasicNameValuePair("userid", userid));

        setHttpRequst(mHttpRequest, HTTP_REQUEST_TAG_GET_USER_LOCATION);
    }

    public void stop() {
        if (mHttpRequest != null) {
            mHttpRequest.stopRequest();
            mHttpRequest = null;
        }
    }

    /**
     * Returns null in three cases: response is null, "list" is missing or JSON null, or either
     * coordinate is missing or null. If "list" is not an object, getJSONObject throws
     * JSONException. Both strings go through Util.stringToDouble, and latitude is passed first as
     * LatLonPoint expects.
     */
    public LatLonPoint jsonGetUserLoctionHttpRequest(JSONObject response) throws JSONException {
        LatLonPoint mapPoint = null;
        if (response != null && !response.isNull("list")) {
            JSONObject listObj = response.getJSONObject("list");
            if (listObj != null && !listObj.isNull("user_longitude") && !listObj.isNull("user_latitude")) {
                String lat = Util.getStringFromJSONObject(listObj, "user_latitude");
                String lon = Util.getStringFromJSONObject(listObj, "user_longitude");
                mapPoint = new LatLonPoint(Util.stringToDouble(lat), Util.stringToDouble(lon));
            }
        }
        return mapPoint;
    }

}
