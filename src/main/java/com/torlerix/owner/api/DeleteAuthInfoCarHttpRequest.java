/*
 * Deletes one car by id with a single request through HttpRequestServiceOperate, tagged
 * DeleteAuthInfoCar. The send time is kept for getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import org.apache.http.message.BasicNameValuePair;

/**
 * 删除车辆, sent through HttpRequestService.
 */
public class DeleteAuthInfoCarHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_DELETEAUTHINFOCAR = "DeleteAuthInfoCar";

    /**
     * Overwritten on every send, so after two quick deletes getTime gives only the second one's
     * time.
     */
    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public DeleteAuthInfoCarHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String httpRequestAPi, String carId) {
        boolean result = false;

        // A null service makes the call return false without touching mTime.
        if (mHttpRequestServiceOperate == null) {
            return result;
        }

        mTime = System.currentTimeMillis();
        // carId is sent as carid with no check on its value, so null or empty ids go out too.
        result = mHttpRequestServiceOperate.sendHttpRequest(httpRequestAPi, mTime, HTTP_REQUEST_TAG_DELETEAUTHINFOCAR,
                new BasicNameValuePair("carid", carId));

        return result;
    }

    public long getTime() {
        return mTime;
    }
}
