/*
 * Fetches one pending real-name record by its id through HttpRequestServiceOperate, always with
 * type fixed to 1. The send time is kept for getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取待审核的实名认证资料 (certinfo type 1), sent through HttpRequestService.
 */
public class AuthInfoIdentityAuthHttpRequest extends BaseClass {

    /**
     * Unlike the other tags this one is all lower case, so a listener comparing tags must use this
     * exact value.
     */
    public static final String HTTP_REQUEST_TAG_AUTHINFOIDENTITYAUTH = "authinfoidentityauth";

    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public AuthInfoIdentityAuthHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String httpRequestAPi, String identityAuthRecordId) {
        boolean result = false;

        if (mHttpRequestServiceOperate == null) {
            return result;
        }

        mTime = System.currentTimeMillis();
        // identityAuthRecordId goes out as certid. type is always the string 1 here, whatever the
        // record.
        result = mHttpRequestServiceOperate.sendHttpRequest(httpRequestAPi, mTime, HTTP_REQUEST_TAG_AUTHINFOIDENTITYAUTH,
                new BasicNameValuePair("certid", identityAuthRecordId),
                new BasicNameValuePair("type", "1"));

        return result;
    }

    public long getTime() {
        return mTime;
    }
}
