/*
 * Sends the real-name verification form as one multipart request through
 * HttpRequestServiceOperate: the ID card images in filesPath plus three text fields. It stamps the
 * send time that getTime returns.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 新增实名认证, sent through HttpRequestService with the ID card images as files.
 */
public class AddAuthInfoIdentityAuthHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_ADDAUTHINFOIDENTITYAUTH = "AddAuthInfoIdentityAuth";

    /**
     * Time of the last send, also handed to the service with the tag; zero before any send.
     */
    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public AddAuthInfoIdentityAuthHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String httpRequestAPi, List<HashMap<String, String>> filesPath, String upfile,
                                   String idCardNo, String idCardName) {
        boolean result = false;

        // With no service the call returns false, sends nothing and leaves mTime unchanged.
        if (mHttpRequestServiceOperate == null) {
            return result;
        }

        mTime = System.currentTimeMillis();
        // idCardNo goes out as idnum and idCardName as name. The boolean returned is the one from
        // sendRequestFiles.
        result = mHttpRequestServiceOperate.sendRequestFiles(httpRequestAPi, mTime, HTTP_REQUEST_TAG_ADDAUTHINFOIDENTITYAUTH, filesPath,
                new BasicNameValuePair("upfile", upfile),
                new BasicNameValuePair("idnum", idCardNo),
                new BasicNameValuePair("name", idCardName));

        return result;
    }

    public long getTime() {
        return mTime;
    }
}
