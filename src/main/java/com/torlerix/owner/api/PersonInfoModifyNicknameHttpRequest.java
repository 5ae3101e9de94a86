/*
 * Sends a new nickname to a caller-chosen endpoint through sendHttpRequest, tagged
 * "ModifyNickname", and stores the send time for getTime.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class PersonInfoModifyNicknameHttpRequest extends BaseClass {

	public static final String HTTP_REQUEST_TAG_MODIFYNICKNAME = "ModifyNickname";

	private long mTime;
	private Context mContext;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;

	public PersonInfoModifyNicknameHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
		mContext = context;
		mHttpRequestServiceOperate = httpRequestService;
	}

	public boolean sendHttpRequest(String api, String nickname) {
		// Returns false with no request when api or nickname fails Util.isEmpty or no service was
		// given; otherwise it returns the service's result. A rejected call leaves mTime at its
		// previous value, which is 0 if nothing has been sent yet.
		boolean result = false;

		if (Util.isEmpty(api) || Util.isEmpty(nickname)) {
			log("LoginHttpRequest : api or nickname is null!");
		} else {
			if (mHttpRequestServiceOperate == null) {
				return result;
			}

			mTime = System.currentTimeMillis();
			result = mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_MODIFYNICKNAME,
					new BasicNameValuePair("nickname", nickname));
		}

		return result;
	}

	public void stop() {

	}

	public long getTime() {
		return mTime;
	}

}
