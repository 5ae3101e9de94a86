/*
 * Builds its parameter list once, in the constructor, and reuses it for every send, so each send
 * carries the same date, key and session. The async sends post a prepare step and then a response
 * or an error through sendMsgToHandler, and the Handler turns these into HttpRequestListeners
 * calls. The sync sends skip all of that and only return text. isStop, set by stopRequest and
 * cleared by each async send, is checked both when a message is posted and when it is handled.
 * mResponseResult is one field shared by every send and written on whichever thread runs it.
 */
package com.torlerix.owner.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torlerix.owner.ui.HttpRequestService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One form POST (or multipart upload) to UrlConfig.URL_DOMAIN + api. The async send methods run the
 * call on a new thread, hand the result to the extend listeners on that thread, then to the
 * listeners on the thread that built the request. The listeners get this request and the tag
 * String given to setRequestTag. The sync methods return the body, or "HttpRequestConnectError".
 */
public class HttpRequest {

	/**
	 * Written by stopRequest and by each async send, and read on the worker thread and in
	 * handleMessage; true drops listener callbacks.
	 */
	private boolean isStop;
	private static final String TAG = HttpRequest.class.getCanonicalName();

	protected static final boolean DEBUG = true;

	public static final String FILE_PATH = "FilePath";
	public static final String FORM_NAME = "FormName";

	/**
	 * These message codes also let sendMsgToHandler pick which extend listener method to call;
	 * prepare (3) calls none.
	 */
	private static final int MSG_NET_RECEIVE_RESPONSE = 1;
	private static final int MSG_CONNECT_NET_EXCEPTION = 2;
	private static final int MSG_HTTP_REQUEST_PREPARE = 3;

	/**
	 * Returned by the sync methods in place of a body after an IOException, an HttpException or an
	 * upload failure.
	 */
	public static final String HTTP_REQUEST_CONNECT_ERROR = "HttpRequestConnectError";

	/**
	 * True sends a POST; false sends a GET with the same params. Only sendRequest and
	 * sendRequestNoStartThread read it; the uploads ignore it.
	 */
	private boolean mPost = true;

	private String mUrl;

	private String mApi;

	private Object mTag;

	private List<NameValuePair> mParams;

	/**
	 * The async runnables write this on the worker and pass its value into each message, so
	 * msg.obj holds the value at posting, not this field.
	 */
	private String mResponseResult = null;
	private String mFilePath;
	private List<HashMap<String, String>> mFilePathList;

	private HttpRequest.HttpRequestListeners mHttpRequestListeners;
	private HttpRequest.HttpRequestExtendListeners mHttpRequestExtendListeners;

	private HttpRequestHandler mHandler = null;

	private Context mContext;

	/**
	 * Handed back in every listener call so one listener can tell its requests apart; null until
	 * setRequestTag.
	 */
	private String mRequestTag = null;

	/**
	 * mUrl, mApi and mContext must be set before stripNulls, which logs the URL, hashes mApi and
	 * reads the session through mContext. The Handler is made last with no Looper argument, so it
	 * binds to this thread's Looper and construction needs a thread that has one.
	 */
	public HttpRequest(Context context, String api, NameValuePair... params) {
		this.mUrl = UrlConfig.URL_DOMAIN + api;
		this.mApi = api;
		this.mResponseResult = null;
		this.mRequestTag = null;
		this.mContext = context;
		this.mParams = stripNulls(params);
		this.mHandler = new HttpRequestHandler(this);
	}

	/**
	 * Same as the first constructor plus one file for the single-file uploads; mFilePathList stays
	 * null.
	 */
	public HttpRequest(Context context, String api, String filePath, NameValuePair... params) {
		this.mUrl = UrlConfig.URL_DOMAIN + api;
		this.mApi = api;
		this.mResponseResult = null;
		this.mRequestTag = null;
		this.mContext = context;
		this.mFilePath = filePath;
		this.mParams = stripNulls(params);
		this.mHandler = new HttpRequestHandler(this);
	}

	/**
	 * File-list form for the multi-file uploads; mFilePath stays null.
	 */
	public HttpRequest(Context context, String api, List<HashMap<String, String>> filePathList, NameValuePair... params) {
		this.mUrl = UrlConfig.URL_DOMAIN + api;
		this.mApi = api;
		this.mResponseResult = null;
		this.mRequestTag = null;
		this.mContext = context;
		this.mFilePathList = filePathList;
		this.mParams = stripNulls(params);
		this.mHandler = new HttpRequestHandler(this);
	}

	public void setmPost(boolean mPost) {
		this.mPost = mPost;
	}

	/**
	 * The Handler keeps only a weak reference, while this field keeps a strong one. Without this
	 * call handleMessage finds no listener and drops every message.
	 */
	public void setHttpRequestListeners(HttpRequest.HttpRequestListeners Listeners) {
		mHttpRequestListeners = Listeners;
		mHandler.setHttpRequestListener(mHttpRequestListeners);
	}

	/**
	 * Read on the worker thread at each result; no Handler is involved.
	 */
	public void setHttpRequestExtendListeners(HttpRequest.HttpRequestExtendListeners Listeners) {
		mHttpRequestExtendListeners = Listeners;
	}

	public void setRequestTag(String tag) {
		this.mRequestTag = tag;
	}

	public void setmTag(Object mTag) {
		this.mTag = mTag;
	}

	public Object getmTag() {
		return mTag;
	}

	/**
	 * Clearing isStop lets a stopped request be sent again; the params, with their date and key,
	 * are still the ones built at construction.
	 */
	public void sendRequest() {
		isStop = false;
		this.mResponseResult = null;

		Runnable mRunnable = new Runnable() {

			public void run() {
				// Posted before the connection opens, so beforeHttpRequest comes first on the
				// constructing thread; the result is still null here.
				sendMsgToHandler(MSG_HTTP_REQUEST_PREPARE, mResponseResult);
				final BaseHttpRequest mBaseRequest = new BaseHttpRequest();
				try {

					// On a throw the assignment never happens, so the error message carries the
					// null set at the start.
					if (mPost)
						mResponseResult = mBaseRequest.doHttpPost(mBaseRequest.createHttpPost(mUrl, mParams));
					else
						mResponseResult = mBaseRequest.doHttpRequest(mBaseRequest.createHttpGet(mUrl, mParams));

					log("sendRequest : mRequestTag = " + mRequestTag
							+ ", mResponseResult =  "
							+ mResponseResult);

					sendMsgToHandler(MSG_NET_RECEIVE_RESPONSE, mResponseResult);

				} catch (IOException e) {
					e.printStackTrace();
					log("sendRequest IOException: " + e.getMessage());
					sendMsgToHandler(MSG_CONNECT_NET_EXCEPTION, mResponseResult);
				} catch (HttpException e) {
					e.printStackTrace();
					log("sendRequest HttpException: " + e.getMessage());
					sendMsgToHandler(MSG_CONNECT_NET_EXCEPTION, mResponseResult);
				}

			}
		};

		// A new thread per call that nothing joins or cancels; stopRequest only silences the
		// listeners.
		new Thread(mRunnable).start();
	}

	public void sendUploadFileRequest() {
		isStop = false;
		this.mResponseResult = null;

		Runnable mRunnable = new Runnable() {

			public void run() {
				sendMsgToHandler(MSG_HTTP_REQUEST_PREPARE, mResponseResult);

				// A failed upload comes back as text, not an exception, so the error path is
				// chosen by comparing the returned string.
				mResponseResult = HttpOperateFileUtil.uploadFile(mUrl, mFilePath, mParams);
				if (mResponseResult.equals("httpResponseError")) {
					sendMsgToHandler(MSG_CONNECT_NET_EXCEPTION, mResponseResult);
				}
				else {
					log("sendUploadFileRequest : mRequestTag = " + mRequestTag
							+ ", mResponseResult =  "
							+ mResponseResult);
					sendMsgToHandler(MSG_NET_RECEIVE_RESPONSE, mResponseResult);
				}

			}
		};

		new Thread(mRunnable).start();
	}

	public void sendUploadMultiFileRequest() {
		isStop = false;
		this.mResponseResult = null;

		Runnable mRunnable = new Runnable() {

			public void run() {
				sendMsgToHandler(MSG_HTTP_REQUEST_PREPARE, mResponseResult);

				mResponseResult = HttpOperateFileUtil.uploadFile(mUrl, mFilePathList, mParams);
				if (mResponseResult.equals("httpResponseError")) {
					sendMsgToHandler(MSG_CONNECT_NET_EXCEPTION, mResponseResult);
				}
				else {
					log("sendUploadFileRequest : mRequestTag = " + mRequestTag
							+ ", mResponseResult =  "
							+ mResponseResult);
					sendMsgToHandler(MSG_NET_RECEIVE_RESPONSE, mResponseResult);
				}

			}
		};

		new Thread(mRunnable).start();
	}

	/** Synchronous sendRequest: returns the body, or HTTP_REQUEST_CONNECT_ERROR. */
	public String sendRequestNoStartThread() {
		// Blocks the caller and calls no listener or Handler.
		final BaseHttpRequest mBaseRequest = new BaseHttpRequest();
		try {
			if (mPost)
				mResponseResult = mBaseRequest.doHttpPost(mBaseRequest.createHttpPost(mUrl, mParams));
			else
				mResponseResult = mBaseRequest.doHttpRequest(mBaseRequest.createHttpGet(mUrl, mParams));
		} catch (IOException e) {
			log("sendRequestNoStartThread IOException: " + e.getMessage());
			mResponseResult = HTTP_REQUEST_CONNECT_ERROR;
		} catch (HttpException e) {
			log("sendRequestNoStartThread HttpException: " + e.getMessage());
			mResponseResult = HTTP_REQUEST_CONNECT_ERROR;
		}
		return mResponseResult;
	}

	/** Synchronous sendUploadFileRequest: returns the body, or HTTP_REQUEST_CONNECT_ERROR. */
	public String sendUploadFileRequestStaetThread() {
		// Blocks the caller; no listener hears this result.
		return uploadResult(HttpOperateFileUtil.uploadFile(mUrl, mFilePath, mParams));
	}

	/** Synchronous sendUploadMultiFileRequest: returns the body, or HTTP_REQUEST_CONNECT_ERROR. */
	public String sendUploadMultiFilesRequest() {
		return uploadResult(HttpOperateFileUtil.uploadFile(mUrl, mFilePathList, mParams));
	}

	/** The sync form of an upload's result: HTTP_REQUEST_CONNECT_ERROR in place of HTTP_RESPONSE_ERROR. */
	private static String uploadResult(String result) {
		return HttpOperateFileUtil.HTTP_RESPONSE_ERROR.equals(result) ? HTTP_REQUEST_CONNECT_ERROR : result;
	}

	/** Drops every later listener callback; the extend listeners on the worker thread still run. */
	public void stopRequest() {
		// Both checks see it: sendMsgToHandler posts nothing more, and messages already queued are
		// dropped in handleMessage.
		isStop = true;
	}

	/** Drops params with null values and appends the client, signature and session params. */
	private List<NameValuePair> stripNulls(NameValuePair... params) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		log("url = " + mUrl);
		// Example: (a, "1") and (b, null) give a list holding only a, followed by the five fixed
		// params.
		for (int i = 0; i < params.length; i++) {
			NameValuePair param = params[i];
			if (param.getValue() != null) {
				log("Param: " + param.getName());
				paramList.add(param);
			}
		}
		// Fixed salt mixed into the key hash.
		String letter = "API_KEY_SALT_PLACEHOLDER";
		// One millisecond timestamp feeds both the hash and api_date, so the two sent values
		// match. It is fixed when the request is built, not when it is sent.
		String date = System.currentTimeMillis() + "";
		String apiKey = Util.ToMD5(mApi + letter + date);
		log("mApi = " + mApi);
		// The default is empty, so user_session is always sent, and is empty when no session is
		// stored.
		String session = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "Session", "");
		log("session present = " + !Util.isEmpty(session));
		paramList.add(new BasicNameValuePair("client_name", "android"));
		paramList.add(new BasicNameValuePair("client_version", "1"));
		paramList.add(new BasicNameValuePair("api_date", date));
		paramList.add(new BasicNameValuePair("api_key", apiKey));
		paramList.add(new BasicNameValuePair("user_session", session));

		return paramList;
	}

	/** Tells the extend listeners of a result here, on the worker thread, whatever isStop. */
	private void sendMsgToHandler(int what, String result) {
		// This runs before the isStop check, so extend listeners hear results even after
		// stopRequest.
		if (mHttpRequestExtendListeners != null) {
			if (what == MSG_NET_RECEIVE_RESPONSE) {
				mHttpRequestExtendListeners.threadReceiveResponse(this, mRequestTag, result);
			} else if (what == MSG_CONNECT_NET_EXCEPTION) {
				mHttpRequestExtendListeners.threadErrorResponse(this, mRequestTag);
			}
		}
		// Each call sends a fresh Message to the Handler's Looper, so listener calls happen later
		// on the constructing thread, in posting order.
		if (mHandler != null && !isStop) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Static, so it reaches the request only through mRequest, and it reads isStop and mRequestTag
	 * when each message is handled.
	 */
	static class HttpRequestHandler extends Handler {

		WeakReference<HttpRequest.HttpRequestListeners> mHttpRequestListeners;

		private final HttpRequest mRequest;

		public void setHttpRequestListener(HttpRequest.HttpRequestListeners Listener) {
			this.mHttpRequestListeners = new WeakReference<HttpRequest.HttpRequestListeners>(Listener);
		}

		public HttpRequestHandler(HttpRequest request) {
			this.mRequest = request;
		}

		@Override
		public void handleMessage(Message msg) {
			// If no listener was set, or the weak reference has been cleared, the message is
			// dropped.
			HttpRequest.HttpRequestListeners mHttpRequestListener = mHttpRequestListeners == null ? null : mHttpRequestListeners.get();
			if (mHttpRequestListener == null) {
				if (DEBUG) LogUtil.log(TAG, " httprequestlistener is null0");
				return;
			}

			if (DEBUG) LogUtil.log(TAG, "handleMessage msg.what = " + msg.what + ", isStop = " + mRequest.isStop);
			// Checked again here because stopRequest may have run after the message was posted.
			if (mRequest.isStop) {
				return;
			}
			// Read when the message is handled, not when it was posted, so a setRequestTag in
			// between changes the tag listeners see.
			String token = mRequest.mRequestTag;
			switch (msg.what) {
			case MSG_HTTP_REQUEST_PREPARE:
				mHttpRequestListener.beforeHttpRequest(mRequest, token);
				break;
			case MSG_NET_RECEIVE_RESPONSE:
				if (mHttpRequestListeners != null) {
					mHttpRequestListener.receiveResponse(mRequest, token, msg.obj.toString());
				}
				break;
			case MSG_CONNECT_NET_EXCEPTION:
				mHttpRequestListener.errorResponse(mRequest, token);
				break;
			}
		}

	}

	public interface HttpRequestListeners {
		void beforeHttpRequest(HttpRequest httpRequest, String requestTag);

		void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse);

		void errorResponse(HttpRequest httpRequest, String requestTag);
	}

	/** Called on the worker thread, before the HttpRequestListeners call of the same result. */
	public interface HttpRequestExtendListeners {
		void threadReceiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse);

		void threadErrorResponse(HttpRequest httpRequest, String requestTag);

		/**
		 * HttpRequest itself calls only the two HttpRequest overloads above; these two take the
		 * service.
		 */
		void threadReceiveResponse(HttpRequestService httpRequest, String requestTag, String resultResponse);

		void threadErrorResponse(HttpRequestService httpRequest, String requestTag);
	}
}
