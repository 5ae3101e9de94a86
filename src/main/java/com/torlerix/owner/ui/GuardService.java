/*
 * Foreground service that keeps an MQTT client running with the saved login token. An incoming
 * message becomes a broadcast and, unless a chat screen is on top, a notification. onCreate
 * records the instance in mInstance, moves the service to the foreground, and starts the client
 * when a token is saved. startMqttClient replaces any existing client and builds the new one on
 * its own thread that has a Looper. Bound clients set mUserId through the IMyService binder, and
 * onDestroy clears mInstance, the notifications and the client.
 */
package com.torlerix.owner.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.MqttClientUtil;
import com.torlerix.owner.util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GuardService. 保证单项无MQTT消息推送的情况, 启动的Service.
 *
 */
public class GuardService extends Service {
	private static final boolean DEBUG = true;
	public static final String TAG = GuardService.class.getCanonicalName();
	/**
	 * Id of the ongoing foreground notification. Message notifications use mNextNotificationId,
	 * which starts at 2, so they do not replace it.
	 */
	public static final int SERVICE_NOTIFICATION_ID = 1;
	
	private String mServiceName; // 保持不变
	private NotificationManager mNotificationManager; // 通知显示管理器
	/**
	 * Used both as the notification id and as the PendingIntent request code. It stays at 2 in
	 * this class, so each message notification reuses that id and replaces the one before.
	 */
	private int mNextNotificationId = 2;
	private MqttClientUtil mMqttClientUtil;
	/**
	 * The running instance, for NetworkReceiver; null while the service is not running.
	 */
	static GuardService mInstance;
	
	/**
	 * Set by bound clients through the binder. While it is null, incoming messages always take the
	 * unread-broadcast and notification path.
	 */
	private String mUserId; //绑定的客户端的userId
	private String mToken;
	private List<InterlocutorInfo> mInterlocutorInfo;
	
	/**
	 * Last alert text received. It is used as the ticker for later notifications, even when a
	 * newer message carries no alert.
	 */
	private String alertTitle; //推送信息的标题(promptText)
	
	@Override
	public IBinder onBind(Intent intent) {
		Log("onBind");
		// Returns the AIDL stub, so bound clients can call setUserId.
		return (IBinder) mBinder;
	}
	
	public MqttClientUtil GetMqttClientUtil() {
		return mMqttClientUtil;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log("onUnbind..");
		return super.onUnbind(intent);
	}

	/**
	 * Binder handed out by onBind. Its only call stores the user id that the message listener
	 * checks.
	 */
	private final IMyService.Stub mBinder = new IMyService.Stub() {
		@Override
		public void setUserId(String userId) throws RemoteException {
			mUserId = userId;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log("onCreate..");
		// Set at the start of onCreate so other code can reach the running instance. onDestroy
		// sets it back to null.
		mInstance = this;

		mServiceName = getString(R.string.app_name);
		
		//将Service设置为前台Service, 避免被强杀
		increaseServicePriority();

		// The token is read from preferences. With no saved token no MQTT client starts, and
		// startMqttClient returns early as well.
		mToken = CommonSharedPreferences.getPreferenceString(getApplicationContext(), "USERSETTING", "Token", "");
		if(!Util.isEmpty(mToken)) {
			startMqttClient();
		}
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log("onRebind..");
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log("onStart..");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log("onStartCommand..");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log("onDestroy..");
		// Cleared before teardown so the instance is no longer published while the service shuts
		// down.
		mInstance = null;
		
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

		// Removes the ongoing notification that increaseServicePriority posted.
		stopForeground(true);
		
		// The client may be null if no token was saved, so it is checked before disconnecting.
		if(mMqttClientUtil != null) {
			mMqttClientUtil.disconnect();
			mMqttClientUtil = null;
		}

		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	public void increaseServicePriority() {
		Notification notification = new Notification();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Tapping the ongoing notification launches MainActivity as a launcher intent in a new or
		// existing task.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification = new Notification.Builder(this).setContentTitle(mServiceName)
				.setContentText(getString(R.string.guardService_running_prompt)).setContentIntent(pendingIntent).build();
		// SERVICE_NOTIFICATION_ID ties this notification to the foreground state, so
		// stopForeground(true) in onDestroy removes it.
		startForeground(SERVICE_NOTIFICATION_ID, notification);
	}

	/**
	 * Posts a message notification whose intent names no target. The notification id is appended
	 * to the title, so with id 2 the title ends in 2.
	 */
	public void addNotifyNoActivity(String title, String content) {

		// The manager is fetched on first use and kept for later notifications and for cancelAll
		// in onDestroy.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Notification notification = new Notification(R.drawable.icon_news_notify, alertTitle,
				System.currentTimeMillis());
		Intent notificationIntent = new Intent();

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), mNextNotificationId,
				notificationIntent, 0);
		notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_news_notify).setTicker(alertTitle)
				.setContentTitle(title + mNextNotificationId).setContentText(content).setContentIntent(pendingIntent).build();

		// Auto-cancel removes it when tapped, and the default sound plays when it is posted.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;

		mNotificationManager.notify(mNextNotificationId, notification);

	}
	
	/**
	 * Posts a message notification that opens MainActivity, with alertTitle as its ticker text.
	 */
	public void addNotifyToMsgCentreActivity(String title, String content) {

		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Notification notification = new Notification(R.drawable.icon_news_notify, alertTitle,
				System.currentTimeMillis());
		
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), mNextNotificationId,
				notificationIntent, 0);
		
		notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_news_notify).setTicker(alertTitle)
				.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;

		mNotificationManager.notify(mNextNotificationId, notification);
	}

	private void Log(String msg) {
		
		if(DEBUG) { // Debug
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * Returns true only when the top activity of the most recent task is ChatActivity.
	 * getRunningTasks(1) asks for just that task.
	 */
	private boolean topActivityIsChatActivity() {
		ActivityManager topManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = topManager.getRunningTasks(1);
		if (runningTasks == null || runningTasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
		ComponentName cn = runningTaskInfo.topActivity;
		String className = cn.getClassName();
		Log("className = " + className);
		return className.equals(ChatActivity.class.getCanonicalName());
	}
	
	// MQTT 消息监听
	private MqttClientUtil.MqttClientUtilListener mMqttClientUtilListener = new MqttClientUtil.MqttClientUtilListener () {
		@Override
		public void receiverMessage(String topic, byte[] payload, int qos, boolean retained) throws JSONException {
			
			String msg = new String(payload);
			
			JSONObject json = new JSONObject(msg);
			String alert = Util.getStringFromJSONObject(json, "alert");
			// alertTitle is overwritten only when the message has an alert, so older alert text is
			// kept otherwise.
			if (alert != null) {
				// 缓存此消息提示
				alertTitle = alert;
			}
			
			Log("receiverMessage: mUserId = " + mUserId);
			Log("receiverMessage: msg = " + msg);
			Log("receiverMessage: alertTitle = " + alertTitle);
			
			boolean isChatActivity = topActivityIsChatActivity();
			Log("isChatActivity = " + isChatActivity);
			// With a chat screen on top and a user id set, only the chat broadcast is sent.
			// Otherwise the raw message goes out in the intentMsgData extra and a new-message
			// notification with no text is posted.
			if (isChatActivity && mUserId != null) {
				Intent i = new Intent("MARIANA_OWNER_CAHT_MSG_BROADCAST");
				// setPackage limits delivery to receivers in this app.
				i.setPackage(getPackageName());
				sendBroadcast(i);
			} else {
				Intent i = new Intent("MARIANA_OWNER_UNREAD_MSG_BROADCAST");
				i.setPackage(getPackageName());
				i.putExtra("intentMsgData", msg); 
				sendBroadcast(i);
				
				String title = getString(R.string.newMsg_prompt);
				addNotifyToMsgCentreActivity(title, null);
			}
		}
	};
	
	public void startMqttClient() {
		
		if (Util.isEmpty(mToken)) {
			return;
		}
		
		// Any earlier client is disconnected first, so only one connection is kept.
		if(mMqttClientUtil != null) {
			mMqttClientUtil.disconnect();
			mMqttClientUtil = null;
		}
		
		Log("RemouteService:" + Thread.currentThread().getName());
		// The client is built and connected on a new thread that prepares a Looper and then loops.
		// The thread stays alive after connect returns.
		new Thread(new Runnable() {
			public void run() {
				
				Log("RemouteService: Thread run() " + Thread.currentThread().getName());
				Looper.prepare();
				
				mMqttClientUtil = new MqttClientUtil(
						mToken, "push.example");
				
				mMqttClientUtil.setMqttClientUtilListener(mMqttClientUtilListener);
				mMqttClientUtil.connect();
				Looper.loop();
			}
		}).start();
	} 
}
