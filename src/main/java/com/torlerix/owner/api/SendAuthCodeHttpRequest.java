/*
 * Sends a request carrying a phone number and an SMS type through a shared
 * HttpRequestServiceOperate, under the fixed tag sendAuthCode. The endpoint and SMS type default
 * to /sms/send and regist, and the setters can replace them before a send. Each send stamps mTime
 * with the current clock; that value goes out with the request and can be read back through
 * getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class SendAuthCodeHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_SendAuthCode = "sendAuthCode";

    private String api;
    private String smstype;
    private long mTime;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;


    public SendAuthCodeHttpRequest(Context context, HttpRequestServiceOperate httpRequestServiceOperate) {
        this.mHttpRequestServiceOperate = httpRequestServiceOperate;
        api = "/sms/send";
        smstype = "regist";
    }

    /**
     * Returns false without sending when the phone number is empty or no service was supplied;
     * otherwise it returns whatever the service reports.
     */
    public boolean sendHttpRequest(String phoneNumber) {
        if (Util.isEmpty(phoneNumber)) {
            log("LoginHttpRequest : phoneNumber  is null!");
            return false;
        }

        if (mHttpRequestServiceOperate == null) {
            return false;
        }
        mTime = System.currentTimeMillis();
        return mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_SendAuthCode,
                new BasicNameValuePair("phone", phoneNumber), new BasicNameValuePair("smstype", smstype));
    }

    public void SetApi(String api) {
        this.api = api;
    }

    public void SetSmstype(String smstype) {
        this.smstype = smstype;
    }

    public long getTime() {
        return this.mTime;
    }

    public void stop() {

    }
}
