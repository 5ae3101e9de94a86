/*
 * Publishes a new route to a caller-chosen endpoint through
 * HttpRequestServiceOperate.sendHttpRequest, tagged "NewReleaseRoute", and keeps the send time for
 * getTime. It sends the same fields as ModifyReleaseRouteHttpRequest except "lineid".
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.HttpRequestServiceOperate;

import org.apache.http.message.BasicNameValuePair;

public class NewReleaseRouteHttpRequest extends BaseClass {

	public static final String HTTP_REQUEST_TAG_NEWRELEASEROUTE = "NewReleaseRoute";

	private long mTime;
	private Context mContext;
	private HttpRequestServiceOperate mHttpRequestServiceOperate;

	public NewReleaseRouteHttpRequest(Context context, HttpRequestServiceOperate httpRequestService) {
		mContext = context;
		mHttpRequestServiceOperate = httpRequestService;
	}

	public boolean sendHttpRequest(String api, String carid,
								   String time, String fee,String repeat, String refund,
								   String sex, String smoke, String bag, String pet,
								   String note, String liquidate, String point, String date,String seat) {
		// Nothing is validated, so empty or null values reach the service unchanged. False comes
		// back only when no service was supplied or when the service itself returns false.
		boolean result = false;

		if (mHttpRequestServiceOperate == null) {
			return result;
		}

		mTime = System.currentTimeMillis();
		// date travels under the key "week"; every other key matches its parameter name in lower
		// case.
		result = mHttpRequestServiceOperate.sendHttpRequest(api, mTime, HTTP_REQUEST_TAG_NEWRELEASEROUTE,
				new BasicNameValuePair("carid", carid),
				new BasicNameValuePair("time", time),
				new BasicNameValuePair("fee", fee),
				new BasicNameValuePair("repeat", repeat),
				new BasicNameValuePair("refund", refund),

				new BasicNameValuePair("sex", sex),
				new BasicNameValuePair("smoke", smoke),
				new BasicNameValuePair("bag", bag),
				new BasicNameValuePair("pet", pet),
				new BasicNameValuePair("note", note),
				new BasicNameValuePair("liquidate", liquidate),
				new BasicNameValuePair("point", point),
				new BasicNameValuePair("week",date),
				new BasicNameValuePair("seat",seat));

		return result;
	}

	public void stop() {

	}

	public long getTime() {
		return mTime;
	}

}
