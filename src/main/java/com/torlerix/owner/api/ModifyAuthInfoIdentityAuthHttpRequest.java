/*
 * Uploads identity-card images and details to a caller-chosen endpoint via sendRequestFiles,
 * tagged "ModifyAuthInfoIdentityAuth". The send time is recorded in mTime for getTime. A send
 * happens only when the required text fields are non-empty and a service was supplied; otherwise
 * false is returned.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ModifyAuthInfoIdentityAuthHttpRequest extends BaseClass {

    public static final String HTTP_REQUEST_TAG_MODIFYAUTHINFOIDENTITYAUTH = "ModifyAuthInfoIdentityAuth";

    private long mTime;
    private Context mContext;
    private HttpRequestServiceOperate mHttpRequestServiceOperate;

    public ModifyAuthInfoIdentityAuthHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
        mContext = context;
        mHttpRequestServiceOperate = httpRequestService;
    }

    public boolean sendHttpRequest(String httpRequestAPi, List<HashMap<String, String>> filesPath, String upfile,
                                   String idCardNo, String idCardName, String idCardRecordId, String deleteImgId) {
        boolean result = false;

        // Only the endpoint, idCardNo, idCardName and idCardRecordId go through Util.isEmpty.
        // filesPath, upfile and deleteImgId are forwarded without any check.
        if (Util.isEmpty(httpRequestAPi) || Util.isEmpty(idCardNo) || Util.isEmpty(idCardName) || Util.isEmpty(idCardRecordId)) {
            log("LoginHttpRequest : api  or upfile or identityNo or name or identityAuthRecordId or  deleteImgId is null!");
        } else {
            if (mHttpRequestServiceOperate == null) {
                return result;
            }

            mTime = System.currentTimeMillis();
            // idCardNo is sent as "idnum", idCardName as "name", idCardRecordId as "certid" and
            // deleteImgId as "delimgs". filesPath goes to the service as the list of files to
            // upload.
            result = mHttpRequestServiceOperate.sendRequestFiles(httpRequestAPi, mTime, HTTP_REQUEST_TAG_MODIFYAUTHINFOIDENTITYAUTH, filesPath,
                    new BasicNameValuePair("upfile", upfile),
                    new BasicNameValuePair("idnum", idCardNo),
                    new BasicNameValuePair("name", idCardName),
                    new BasicNameValuePair("certid", idCardRecordId),
                    new BasicNameValuePair("delimgs", deleteImgId));
        }

        return result;
    }

    public void stop() {

    }

    public long getTime() {
        return mTime;
    }
}
