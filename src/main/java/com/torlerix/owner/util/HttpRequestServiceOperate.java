/*
 * Keeps a binding to HttpRequestService and turns each send call into a Runnable that calls the
 * service. send runs it at once when connected, queues it while bound but not yet connected, and
 * refuses it when unbound. onServiceConnected runs the queue in order and clears it. The extend
 * param is always passed as null from here.
 */
package com.torlerix.owner.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torlerix.owner.ui.HttpRequestService;

import java.util.ArrayList;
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
	/** Requests sent after bindService() and before the service connects; sent on connecting. */
	private final List<Runnable> mPendingRequests = new ArrayList<Runnable>();
	private ServiceConnection mHttpRequestServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			log("onServiceDisconnected......");
			// isBindHttpRequestService stays true, so sends made after a disconnect are queued and
			// run when the service reconnects.
			mHttpRequestService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			log("onServiceConnected......");
			mHttpRequestService = ((HttpRequestService.HttpRequestServiceBinder) service).getService();
			// Runs queued requests in the order they were sent.
			for (Runnable request : mPendingRequests) {
				request.run();
			}
			mPendingRequests.clear();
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
			// Queued requests are dropped, not sent, and the service reference is cleared at once
			// rather than waiting for a disconnect callback.
			mHttpRequestService = null;
			mPendingRequests.clear();
			mContext.unbindService(mHttpRequestServiceConnection);
			isBindHttpRequestService = false;
		}
	}

	/**
	 * False while the service is not bound; otherwise the request is started, or kept until the
	 * service connects, and true returned.
	 */
	public boolean sendHttpRequest(String api, long time, String tag, NameValuePair... nameValuePairs) {
		return send(tag, new Runnable() {
			public void run() {
				// Reads mHttpRequestService when run, so a queued request uses the service stored
				// just before the queue is flushed.
				mHttpRequestService.sendRequest(api, tag, time, null, nameValuePairs);
			}
		});
	}

	public boolean sendRequestFile(String api, long time, String tag, String filePath, NameValuePair... nameValuePairs) {
		return send(tag, new Runnable() {
			public void run() {
				mHttpRequestService.sendRequestFile(api, tag, time, filePath, null, nameValuePairs);
			}
		});
	}

	public boolean sendRequestFiles(String api, long time, String tag, List<HashMap<String, String>> filePaths, NameValuePair... nameValuePairs) {
		return send(tag, new Runnable() {
			public void run() {
				mHttpRequestService.sendRequestFiles(api, tag, time, filePaths, null, nameValuePairs);
			}
		});
	}

	private boolean send(String tag, Runnable request) {
		if (mHttpRequestService != null) {
			request.run();
		} else if (isBindHttpRequestService) {
			mPendingRequests.add(request);
		} else {
			log("send : service not bound, tag = " + tag);
			return false;
		}
		return true;
	}
}
