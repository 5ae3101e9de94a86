/*
 * Uploads a new avatar image file to a caller-chosen endpoint through sendRequestFile, tagged
 * "modifyhead", and records the send time for getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class PersonInfoModifyHeadHttpRequest extends BaseClass {

	public static final String HTTP_REQUEST_TAG_ModifyHead = "modifyhead";

	private long mTime;
	private Context mContext;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;

	public PersonInfoModifyHeadHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
		mContext = context;
		mHttpRequestServiceOperate = httpRequestService;
	}

	/**
	 * @param imgFilePath  图片文件路径
	 */
	public boolean sendHttpRequest(String api, String imgFilePath) {
		// Returns false without sending if api or imgFilePath fails Util.isEmpty or no service was
		// given. Otherwise it returns the service's result. The only form field added is "upfile",
		// fixed to "uploadedfile".
		boolean result = false;

		if (Util.isEmpty(api) || Util.isEmpty(imgFilePath)) {
			log("LoginHttpRequest : api or filePathis null!");
		} else {
			if (mHttpRequestServiceOperate == null) {
				return result;
			}

			// mTime changes only when a send is actually attempted.
			mTime = System.currentTimeMillis();
			result = mHttpRequestServiceOperate.sendRequestFile(api, mTime, HTTP_REQUEST_TAG_ModifyHead, imgFilePath,
					new BasicNameValuePair("upfile", "uploadedfile"));
		}

		return result;
	}

	public void stop() {

	}

	public long getTime() {
		return mTime;
	}

}
