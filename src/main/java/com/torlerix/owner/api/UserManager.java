/*
 * Sends an old and a new password to /user/uppwd as an HttpRequest, registered with the base
 * manager under the tag the caller passes.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;

import org.apache.http.message.BasicNameValuePair;

public class UserManager extends BaseManager {


	public UserManager(Context context) {
		super(context);
	}
	public void updatePass(String oldpwd,String newpwd,String tag) {
		String api = "/user/uppwd";
		httpRequest = new HttpRequest(context, api,new BasicNameValuePair("oldpwd", oldpwd),
				new BasicNameValuePair("newpwd", newpwd));
		setHttpRequst(httpRequest, tag);

	}
	
}
