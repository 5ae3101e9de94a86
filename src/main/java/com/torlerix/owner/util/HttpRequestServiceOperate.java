package com.torlerix.owner.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torlerix.owner.ui.HttpRequestService;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Binds to HttpRequestService and hands requests to it. Each result comes back in a broadcast
 * (see HttpRequestResultBroadcastReceiver) carrying the tag and time given here.
 */
public class HttpRequestServiceOperate extends BaseClass {

	private Context mContext;

	private boolean isBindHttpRequestService;
	private HttpRequestService mHttpRequestService = null;
	private ServiceConnection mHttpRequestServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			log("onServiceDisconnected......");
			mHttpRequestService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			log("onServiceConnected......");
			mHttpRequestService = ((HttpRequestService.HttpRequestServiceBinder) service).getService();
		}
	};

	public HttpRequestServiceOperate(Context context) {
		super();
		mContext = context;
		isBindHttpRequestService = false;
	}

	public void bindService() {
		if (!isBindHttpRequestService) {
			Intent intent = new Intent(mContext, HttpRequestService.class);
			mContext.bindService(intent, mHttpRequestServiceConnection, Context.BIND_AUTO_CREATE);
			isBindHttpRequestService = true;
		}
	}

	public void unbindService() {
		if (isBindHttpRequestService) {
			mHttpRequestService = null;
			mContext.unbindService(mHttpRequestServiceConnection);
			isBindHttpRequestService = false;
		}
	}

	/**
	 * False while the service is not connected; otherwise the request is started and true returned.
	 */
	public boolean sendHttpRequest(String api, long time, String tag, NameValuePair... nameValuePairs) {
		if (mHttpRequestService == null) {
			log("sendHttpRequest : service not connected, tag = " + tag);
			return false;
		}
		mHttpRequestService.sendRequest(api, tag, time, null, nameValuePairs);
		return true;
	}

	public boolean sendRequestFile(String api, long time, String tag, String filePath, NameValuePair... nameValuePairs) {
		if (mHttpRequestService == null) {
			log("sendRequestFile : service not connected, tag = " + tag);
			return false;
		}
		mHttpRequestService.sendRequestFile(api, tag, time, filePath, null, nameValuePairs);
		return true;
	}

	public boolean sendRequestFiles(String api, long time, String tag, List<HashMap<String, String>> filePaths, NameValuePair... nameValuePairs) {
		if (mHttpRequestService == null) {
			log("sendRequestFiles : service not connected, tag = " + tag);
			return false;
		}
		mHttpRequestService.sendRequestFiles(api, tag, time, filePaths, null, nameValuePairs);
		return true;
	}
}
