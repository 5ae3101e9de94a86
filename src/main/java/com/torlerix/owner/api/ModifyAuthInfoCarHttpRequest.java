/*
 * Uploads a list of files plus car details to a caller-chosen endpoint through
 * HttpRequestServiceOperate.sendRequestFiles, tagged "ModifyAuthInfoCar". The send time is stored
 * in mTime just before the call and is passed to the service along with the tag. getTime exposes
 * that time afterwards. stop() does nothing.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ModifyAuthInfoCarHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_MODIFYAUTHINFOCAR = "ModifyAuthInfoCar";

    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public ModifyAuthInfoCarHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    /**
     * No argument is checked here: null or empty values are forwarded as they are. Only a missing
     * service makes this return false before sending.
     */
    public boolean sendHttpRequest(String httpRequestAPi, List<HashMap<String, String>> filesPath, String upfile,
                                   String carOwner, String carId, String deleteImgId, String carNumber, String carCorole,
                                   String CarBrand, String expire, String carRecordId) {
        boolean result = false;

        if (mHttpRequestServiceOperate == null) {
            return result;
        }

        mTime = System.currentTimeMillis();
        // Parameter names differ from the server keys: carOwner is sent as "name", carCorole as
        // "color", CarBrand as "license", carRecordId as "certid" and deleteImgId as "delimgs".
        // filesPath goes to the service as the file list.
        result = mHttpRequestServiceOperate.sendRequestFiles(httpRequestAPi, mTime, HTTP_REQUEST_TAG_MODIFYAUTHINFOCAR, filesPath,
                new BasicNameValuePair("upfile", upfile),
                new BasicNameValuePair("name", carOwner),
                new BasicNameValuePair("carid", carId),
                new BasicNameValuePair("delimgs", deleteImgId),
                new BasicNameValuePair("carno", carNumber),
                new BasicNameValuePair("color", carCorole),
                new BasicNameValuePair("license", CarBrand),
                new BasicNameValuePair("expire", expire),
                new BasicNameValuePair("certid", carRecordId));

        return result;
    }

    public void stop() {

    }

    public long getTime() {
        return mTime;
    }
}
