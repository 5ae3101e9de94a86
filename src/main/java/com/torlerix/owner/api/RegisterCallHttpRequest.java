/*
 * Registers a new account at /user/regist through the shared service. It can send plain form
 * fields, or a file upload with the same fields plus "upfile". Both paths share the "RegisterCall"
 * tag and the same mTime, so getTime reports whichever send ran last. Each passes the password
 * through Util.ToMD5 and fixes "usertype" to "1". False means nothing was sent, or the service
 * returned false.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;

public class RegisterCallHttpRequest extends BaseClass {

	public static final String HTTP_REQUEST_TAG_RegisterCall = "RegisterCall";

	// 请求发送时间戳（毫秒）
	private long mTime;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;

	public RegisterCallHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
		mHttpRequestServiceOperate = httpRequestService;
	}

	public boolean sendHttpRequest(String phoneNumber, String password, String sex, String nickname,
            String authCode) {
		// All five arguments must pass Util.isEmpty. nickname is sent under the key "surname" and
		// authCode under "captcha".
		boolean result = false;

		if (Util.isEmpty(phoneNumber) || Util.isEmpty(password)
				|| Util.isEmpty(sex) || Util.isEmpty(nickname) || Util.isEmpty(authCode)) {
			log("LoginHttpRequest : phoneNumber or passwrod or  sex or familyName or authCode  is null!");
		} else {
			if (mHttpRequestServiceOperate == null) {
				return result;
			}

			String api = "/user/regist";

			mTime = System.currentTimeMillis();
			result = mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_RegisterCall,
					new BasicNameValuePair("phone", phoneNumber),
					new BasicNameValuePair("pwd", Util.ToMD5(password)),
					new BasicNameValuePair("usertype", "1"),
					new BasicNameValuePair("sex", sex),
					new BasicNameValuePair("surname", nickname),
					new BasicNameValuePair("captcha", authCode));
		}

		return result;
	}

	public boolean sendHttpRequestHas(String phoneNumber, String password, String sex, String nickname,
			String authCode,String filePtah) {
		// Applies the same checks plus a non-empty filePtah, which goes to sendRequestFile as the
		// file to upload. "upfile" is fixed to "uploadedfile", as in the avatar upload.
		boolean result = false;

		if (Util.isEmpty(phoneNumber) || Util.isEmpty(password)
				|| Util.isEmpty(sex) || Util.isEmpty(nickname) || Util.isEmpty(authCode)||Util.isEmpty(filePtah)) {
			log("LoginHttpRequest : phoneNumber or passwrod or  sex or familyName or authCode or filePath is null!");
		} else {
			if (mHttpRequestServiceOperate == null) {
				return result;
			}

			String api = "/user/regist";

			// This writes the same field as sendHttpRequest, so the two methods overwrite each
			// other's time.
			mTime = System.currentTimeMillis();
			result = mHttpRequestServiceOperate.sendRequestFile(api, mTime, HTTP_REQUEST_TAG_RegisterCall,filePtah,
					new BasicNameValuePair("phone", phoneNumber),
					new BasicNameValuePair("pwd",Util.ToMD5(password)),
					new BasicNameValuePair("usertype", "1"),
					new BasicNameValuePair("sex", sex),
					new BasicNameValuePair("surname", nickname),
					new BasicNameValuePair("captcha", authCode),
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
