/*
 * Builds a request to /user/config from four setting values and hands it to the base manager under
 * the caller's tag.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LogUtil;

import org.apache.http.message.BasicNameValuePair;

public class SettingManager extends BaseManager {


	public SettingManager(Context c) {
		super(c);
	}

	/**
	 * str must hold at least four entries, which map in order to validate, notice, gps and show.
	 */
	public void httpPrivacySetting(String[] str, String tag) {
		LogUtil.log("tag", "str [0]" + str[0]);
		String api = "/user/config";
		httpRequest = new HttpRequest(context, api, new BasicNameValuePair(
				"validate", str[0]), new BasicNameValuePair("notice", str[1]),
				new BasicNameValuePair("gps", str[2]), new BasicNameValuePair(
						"show", str[3]));
		setHttpRequst(httpRequest, tag);
	}

}
