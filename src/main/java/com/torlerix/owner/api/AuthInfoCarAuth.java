/*
 * Asks for the user's car list with a request that carries no parameters beyond the API path. It
 * is tagged AuthInfoCarAuth, and the send time is kept for getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

/**
 * 我的车辆列表, sent through HttpRequestService.
 */
public class AuthInfoCarAuth extends BaseClass {

    public static final String HTTP_REQUEST_TAG_AUTHINFOCARAUTH = "AuthInfoCarAuth";

    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public AuthInfoCarAuth(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String httpRequestAPi) {
        boolean result = false;

        // With no service the call returns false at once and mTime is left as it was.
        if (mHttpRequestServiceOperate == null) {
            return result;
        }

        mTime = System.currentTimeMillis();
        result = mHttpRequestServiceOperate.sendHttpRequest(httpRequestAPi, mTime, HTTP_REQUEST_TAG_AUTHINFOCARAUTH);

        return result;
    }

    public long getTime() {
        return mTime;
    }
}
