/*
 * Sends a phone-and-password login to /user/login through the shared HttpRequestServiceOperate,
 * tagged "Login", and records when it was sent. The caller gets back whatever the service's
 * sendHttpRequest returns, and can read the send time afterwards with getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class LoginHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_LOGIN = "Login";

    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public LoginHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    /**
     * Returns false without sending if any of the three arguments fails Util.isEmpty or no service
     * was given. The password passes through Util.ToMD5 before it goes out, and "device" is always
     * "1".
     */
    public boolean sendHttpRequest(String phoneNumber, String password, String deviceToken) {
        boolean result = false;

        if (Util.isEmpty(phoneNumber) || Util.isEmpty(password) || Util.isEmpty(deviceToken)) {
            log("LoginHttpRequest : phoneNumber or password, token is null!");
        } else {
            if (mHttpRequestServiceOperate == null) {
                return result;
            }

            String api = "/user/login";

            mTime = System.currentTimeMillis();
            result = mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_LOGIN,
                    new BasicNameValuePair("phone", phoneNumber),
                    new BasicNameValuePair("pwd", Util.ToMD5(password)),
                    new BasicNameValuePair("device", "1"),
                    new BasicNameValuePair("token", deviceToken));
        }

        return result;
    }

    public void stop() {
    }

    /**
     * Stays 0 until a send gets past the checks, and a rejected call keeps the earlier value.
     */
    public long getTime() {
        return mTime;
    }
}
