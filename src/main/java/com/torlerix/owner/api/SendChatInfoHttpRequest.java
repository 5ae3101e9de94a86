/*
 * Posts a chat message to an endpoint the caller chooses, through HttpRequestServiceOperate, under
 * the tag SendChatInfo. Each send records the current time in mTime, which goes out with the
 * request and stays readable through getTime until the next send. A caller can also park any
 * object in mTag.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import org.apache.http.message.BasicNameValuePair;

public class SendChatInfoHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_SENDCHATINFO = "SendChatInfo";

    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;
    /**
     * Not read by the request itself; it is only set and returned by the accessors below.
     */
    private Object mTag;


    public SendChatInfoHttpRequest(Context context, HttpRequestServiceOperate httpRequestServiceOperate) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestServiceOperate;

    }

    /**
     * Returns false when no service was supplied. phonetype is always sent as 1, and userId
     * travels as listenerid.
     */
    public boolean sendHttpRequest(String api, String userId, String messageType, String messageContent) {
        if (mHttpRequestServiceOperate == null) {
            return false;
        }

        mTime = System.currentTimeMillis();

        return mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_SENDCHATINFO
                , new BasicNameValuePair("listenerid", userId),
                new BasicNameValuePair("phonetype", "1"),
                new BasicNameValuePair("messagetype", messageType),
                new BasicNameValuePair("messagecontent", messageContent));
    }

    public long getTime() {
        return this.mTime;
    }

    public void stop() {
    }

    public void setmTag(Object mTag) {
        this.mTag = mTag;
    }

    public Object getmTag() {
        return mTag;
    }
}
