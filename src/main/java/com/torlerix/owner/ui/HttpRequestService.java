/*
 * Bound foreground service that runs HTTP requests on background threads and reports each result
 * as a broadcast within the app. Callers bind, get the instance through
 * HttpRequestServiceBinder.getService, and call sendRequest, sendRequestFile or sendRequestFiles.
 * Each call starts its own thread and runs the request synchronously there. It then passes the
 * tag, the time value, the Parcelable extra and the response string to sendBroadcast, so a
 * receiver can match the result to its call. Only sendRequest also hands the result to
 * HttpRequestServiceExtendDeal before broadcasting.
 */
package com.torlerix.owner.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.torlerix.owner.R;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceExtendDeal;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequestService extends Service {
	private static final boolean DEBUG = true;
	public static final String TAG = HttpRequestService.class.getCanonicalName();
	public static final int SERVICE_NOTIFICATION_ID = 1;
	
	private String mServiceName; // 保持不变
	private NotificationManager mNotificationManager; // 通知显示管理器
	private HttpRequestServiceBinder mBinder;
	private HttpRequest.HttpRequestExtendListeners mHttpRequestExtendListeners;
	
	private String mResponseResult;
	
	/**
	 * Application context used by the request threads. It is set in onCreate so it outlives the
	 * callers' activities.
	 */
	private Context mContext;
	
	@Override
	public IBinder onBind(Intent intent) {
		log("onBind");
		
		// onCreate already builds the binder. This check covers a null one and returns the same
		// instance to every client.
		if (mBinder == null) {
			mBinder = new HttpRequestServiceBinder();
		}
		
		return (IBinder) mBinder;
	}

	public class HttpRequestServiceBinder extends Binder {
		/**
		 * Gives bound clients in the same process direct access to this service's methods.
		 */
		public HttpRequestService getService() {
			return HttpRequestService.this;
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		log("onUnbind..");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate..");

		mServiceName = getString(R.string.app_name);
		mContext = getApplicationContext();
		mBinder = new HttpRequestServiceBinder();
		
		//将Service设置为前台Service, 避免被强杀
		increaseServicePriority();
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		log("onRebind..");
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log("onStart..");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand..");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		log("onDestroy..");
		
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

		// Removes the ongoing notification posted in increaseServicePriority.
		stopForeground(true);
		
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void increaseServicePriority() {
		Notification notification = new Notification();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification = new Notification.Builder(this).setContentTitle(mServiceName)
				.setContentText(getString(R.string.guardService_running_prompt)).setContentIntent(pendingIntent).build();
		// Posts the same launcher-opening ongoing notification as GuardService under
		// SERVICE_NOTIFICATION_ID, which puts this service in the foreground.
		startForeground(SERVICE_NOTIFICATION_ID, notification);
	}

	private void log(String msg) {
		
		if(DEBUG) { // Debug
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * time and extendParam are not used by the request itself. They are returned in the broadcast
	 * so a receiver can tell which call the result answers.
	 */
	public void sendRequest(final String api, final String httpTag, final long time, final Parcelable extendParam, final NameValuePair... nameValuePairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread gets a Looper before the request runs. The Looper is told to quit
				// before Looper.loop(), so the thread ends after the broadcast.
				Looper.prepare();
				HttpRequest httpRequest = new HttpRequest(mContext, api, nameValuePairs);
				httpRequest.setRequestTag(httpTag);
				
				// Blocks this worker thread until the response string is returned.
				final String responseResult = httpRequest.sendRequestNoStartThread();
				
				log("httpTag = " + httpTag + ", responseResult = " + responseResult);
				
				// Extra handling by tag runs on this same thread, before the broadcast goes out.
				HttpRequestServiceExtendDeal.httpRequestResultExtendDeal(httpTag, extendParam, responseResult);
				sendBroadcast(httpTag, time, extendParam, responseResult);
				Looper.myLooper().quit();

				Looper.loop();
			}
		}).start();
	}
	
	public void sendRequestFile(final String api, final String httpTag, final long time, final String FilePath, final Parcelable extendParam, final NameValuePair... nameValuePairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpRequest httpRequest = new HttpRequest(mContext, api, FilePath, nameValuePairs);
				httpRequest.setRequestTag(httpTag);
				
				// Uploads the file at FilePath along with the given pairs. Unlike sendRequest,
				// there is no HttpRequestServiceExtendDeal step.
				final String responseResult = httpRequest.sendUploadFileRequestStaetThread();
				Looper.myLooper().quit();
				
				log("httpTag = " + httpTag + ", responseResult = " + responseResult);
				
				sendBroadcast(httpTag, time, extendParam, responseResult);
				
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * FilePaths is passed to HttpRequest as it is, and that class reads its map entries.
	 */
	public void sendRequestFiles(final String api, final String httpTag, final long time, final List<HashMap<String,String>>  FilePaths, final Parcelable extendParam, final NameValuePair... nameValuePairs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpRequest httpRequest = new HttpRequest(mContext, api, FilePaths, nameValuePairs);
				httpRequest.setRequestTag(httpTag);
				
				// Uploads all listed files in one request and blocks until the response string is
				// returned.
				final String responseResult = httpRequest.sendUploadMultiFilesRequest();
				Looper.myLooper().quit();
				
				log("httpTag = " + httpTag + ", responseResult = " + responseResult);
				
				sendBroadcast(httpTag, time, extendParam, responseResult);
				
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Packs the tag, time, response and extra into the HttpRequestTag, HttpRequestTime,
	 * HttpRequestResponse and HttpRequestExtendParam extras, so a receiver can match on tag and
	 * time.
	 */
	private void sendBroadcast(final String httpTag, final long time, final Parcelable extendParam, final String responseResult) {
		// 发送广播消息
		Intent i = new Intent("MARIANA_OWNER_HTTP_REQUEST_RESULT_BROADCAST");
		// setPackage limits delivery to receivers in this app.
		i.setPackage(getPackageName());
		i.putExtra("HttpRequestTag", httpTag); // 缓存 httpTag
		i.putExtra("HttpRequestTime", time); // 缓存 请求时间
		
		i.putExtra("HttpRequestResponse", responseResult);
		i.putExtra("HttpRequestExtendParam", extendParam);

		sendBroadcast(i);
	}
}
