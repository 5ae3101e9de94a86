/*
 * Sends the car verification form as one multipart request through HttpRequestServiceOperate, made
 * of the images listed in filesPath and six text fields. sendHttpRequest stamps the send time and
 * passes it to the service along with the tag; getTime returns that same value for the latest
 * send.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 添加车辆认证, sent through HttpRequestService with the car images as files.
 */
public class AddAuthInfoCarAuthHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_ADDAUTHINFOCARAUTH = "AddAuthInfoCarAuth";

    /**
     * Zero until the first send, and overwritten by each later send.
     */
    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public AddAuthInfoCarAuthHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String httpRequestAPi, List<HashMap<String, String>> filesPath, String upfile,
                                   String carOwner, String carNumber, String carCorole, String CarBrand, String expire) {
        boolean result = false;

        // Without a service nothing is sent, false is returned and mTime keeps its old value.
        if (mHttpRequestServiceOperate == null) {
            return result;
        }

        mTime = System.currentTimeMillis();
        // The boolean comes straight from sendRequestFiles. The parameter CarBrand goes out under
        // the key license, carOwner under name and carCorole under color.
        result = mHttpRequestServiceOperate.sendRequestFiles(httpRequestAPi, mTime, HTTP_REQUEST_TAG_ADDAUTHINFOCARAUTH, filesPath,
                new BasicNameValuePair("upfile", upfile),
                new BasicNameValuePair("name", carOwner),
                new BasicNameValuePair("carno", carNumber),
                new BasicNameValuePair("color", carCorole),
                new BasicNameValuePair("license", CarBrand),
                new BasicNameValuePair("expire", expire));

        return result;
    }

    public long getTime() {
        return mTime;
    }
}
