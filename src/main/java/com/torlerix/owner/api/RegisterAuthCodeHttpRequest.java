/*
 * Checks an SMS registration code with the server by posting the phone, the code and smstype
 * "regist" to /sms/check through the shared service, tagged "RegisterAuthCode". The send time is
 * kept in mTime and read back via getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class RegisterAuthCodeHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_RegisterAuthCode = "RegisterAuthCode";

    // 请求发送时间戳（毫秒）
    private long mTime;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public RegisterAuthCodeHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String phoneNumber, String token) {
        // The token argument is what goes out as "captcha". Both it and phoneNumber must pass
        // Util.isEmpty. A missing service also returns false, before mTime is touched.
        boolean result = false;

        if (Util.isEmpty(phoneNumber) || Util.isEmpty(token)) {
            log("LoginHttpRequest : phoneNumber  or AuthCode is null!");
        } else {
            if (mHttpRequestServiceOperate == null) {
                return result;
            }

            String api = "/sms/check";

            mTime = System.currentTimeMillis();
            result = mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_RegisterAuthCode,
                    new BasicNameValuePair("phone", phoneNumber),
                    new BasicNameValuePair("captcha", token),
                    new BasicNameValuePair("smstype", "regist"));
        }

        return result;
    }

    public void stop() {

    }

    public long getTime() {
        return mTime;
    }

}
