/*
 * Stands in for Android's service management under Robolectric. pump() notices a new Application,
 * which marks a new process, and then destroys the previous run's services, clears the static city
 * fields and offers a LazyBinder for each entry of SERVICES, so a bind works before any start. It
 * also sets up the device: background data, a device id of its own, mounted storage, a media
 * provider and a top-activity tracker. It then drains the started and stopped service intents that
 * Robolectric queued. create() builds each service once, keeps it in running, offers its real
 * binder and republishes ActivityManager's service list through list(). service() reads running
 * only as the last pump() left it.
 */
package com.torlerix.owner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.TelephonyManager;

import com.torlerix.owner.ui.GuardService;
import com.torlerix.owner.ui.HttpRequestService;
import com.torlerix.owner.ui.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: plays the system's part for the app's services, which Robolectric leaves to the
 * test: it creates a service when it is started or bound, hands its binder to those who bind it,
 * lists the running ones for ActivityManager, and allows background data as a device does.
 */
public final class Host {

	/**
	 * Services that get a LazyBinder at the start of each process, so binding to one of them works
	 * before it has ever been started.
	 */
	private static final Class<?>[] SERVICES = { HttpRequestService.class, GuardService.class, LocationService.class };
	/**
	 * The Application seen by the last pump(); a different one from RuntimeEnvironment means a new
	 * test run, and the whole setup branch runs again.
	 */
	private static Application application;
	/**
	 * Insertion order is kept, so list() reports services in the order they were created and
	 * onDestroy runs in that order too.
	 */
	private static final Map<Class<?>, Service> running = new LinkedHashMap<>();
	/**
	 * Counts processes so each gets a distinct device id: the first run gets 860000000000001, the
	 * second 860000000000002.
	 */
	private static int devices;

	private Host() {
	}

	/** Starts and stops the services that the app asked for since the last call. */
	public static void pump() {
		Application app = RuntimeEnvironment.getApplication();
		// Identity comparison on purpose: the setup below runs once per Application, so
		// TopActivity and the providers are never registered twice on one.
		if (app != application) {
			// the previous run's process ends: its services stop (a push client would linger)
			for (Service service : running.values()) {
				service.onDestroy();
			}
			application = app;
			running.clear();
			// a new process knows no city yet
			com.torlerix.owner.ui.MarianaApplication.localcity = null;
			com.torlerix.owner.ui.MarianaApplication.choosecity = null;
			for (Class<?> type : SERVICES) {
				// Until create() replaces it, a bind receives this placeholder, and the service is
				// only built when the binder's local interface is asked for.
				offerBinder(type, new LazyBinder(type));
			}
			// a device has answered true here since Android 4.0; Robolectric starts with false
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setBackgroundDataSetting(true);
			app.registerActivityLifecycleCallbacks(new TopActivity());
			// each process runs on a device of its own; Robolectric's null id gave every run one push client
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
					.setDeviceId(String.valueOf(860000000000000L + ++devices));
			// a device has its storage card mounted; Robolectric starts with none
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			// Registers MediaScanner under the MediaStore authority, so calls the app makes to
			// that authority reach it.
			Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
		}
		Intent intent;
		// Each queued start reaches create(), which reuses a running instance; a second start of
		// the same service only calls onStartCommand again, always with flags 0 and start id 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			create(type(intent)).onStartCommand(intent, 0, 1);
		}
		// A stop for a service that is not running, for example one stopped twice, finds nothing
		// in running and changes nothing.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			Service service = running.remove(type(intent));
			if (service != null) {
				service.onDestroy();
				list();
			}
		}
	}

	/** The push token that the app makes on this run's device: its id followed by "1". */
	public static String token() {
		pump();
		// application was set by the pump() just above, so the id read is this run's, e.g.
		// 860000000000001 gives 8600000000000011.
		return ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "1";
	}

	/** The running instance of a service, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> type) {
		// Unchecked cast; null for a service never started, already stopped, or left from a run
		// that pump() has not yet noticed.
		return (T) running.get(type);
	}

	/** Stops every running service, as the system does when the app's process ends. */
	public static void stopAll() {
		// application is kept, so the next pump() treats this as the same process and builds
		// services anew on their next start.
		for (Service service : running.values()) {
			service.onDestroy();
		}
		running.clear();
		list();
	}

	private static Class<?> type(Intent intent) {
		try {
			// The intent must name its component explicitly: the class is looked up by that name,
			// and a missing class becomes an unchecked error.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Service create(Class<?> type) {
		Service service = running.get(type);
		// Only the first start or bind builds the service; later calls return the instance already
		// in running.
		if (service == null) {
			// create() on the controller runs the service's onCreate before it is stored.
			service = Robolectric.buildService((Class<? extends Service>) type).create().get();
			running.put(type, service);
			// Replaces the LazyBinder, so later binds get the service's own binder straight away.
			offerBinder(type, service.onBind(new Intent(application, type)));
			list();
		}
		return service;
	}

	private static void offerBinder(Class<?> type, IBinder binder) {
		// Binds made with an intent that names this component receive the binder given here.
		Intent intent = new Intent(application, type);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(application, type), binder);
	}

	private static void list() {
		// Rebuilt from running on every call, so ActivityManager's list always matches exactly the
		// services running now.
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (Class<?> type : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(application, type);
			infos.add(info);
		}
		ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(infos);
	}

	/** Lists the activity resumed last as the top of the app's task, as ActivityManager.getRunningTasks does. */
	private static final class TopActivity implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(android.app.Activity activity) {
			// Each resume replaces the task list with a single task, so only the activity resumed
			// last is reported as the top.
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = activity.getComponentName();
			shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
					.setTasks(java.util.Collections.singletonList(task));
		}

		/**
		 * The other lifecycle events do not change the top activity.
		 */
		public void onActivityCreated(android.app.Activity a, android.os.Bundle b) {}
		public void onActivityStarted(android.app.Activity a) {}
		public void onActivityPaused(android.app.Activity a) {}
		public void onActivityStopped(android.app.Activity a) {}
		public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) {}
		public void onActivityDestroyed(android.app.Activity a) {}
	}

	/**
	 * The media scanner's part, which Intent asks for a camera's file:// output (apps that target
	 * SDK 29 or lower): the file keeps its address.
	 */
	public static final class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(path)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded; every other operation answers empty, with
		 * null or 0.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Stands for a service not created yet: binding creates it, as BIND_AUTO_CREATE does. */
	private static final class LazyBinder extends Binder {
		private final Class<?> type;

		LazyBinder(Class<?> type) {
			this.type = type;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			// The service is built on first use, and onBind is called again on each query, so the
			// interface comes from the running instance's current binder.
			create(type);
			return running.get(type).onBind(new Intent(application, type)).queryLocalInterface(descriptor);
		}
	}
}
