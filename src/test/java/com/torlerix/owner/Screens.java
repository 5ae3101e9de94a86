/*
 * Drives Robolectric activities the way the system would. start builds an activity from an intent,
 * settle and next follow the activities it starts, and idle and waitFor run the main looper while
 * background replies come in. Toasts are checked through ShadowToast, and clicks reset it first,
 * so the latest toast belongs to the action just taken. Results are passed back by hand with back
 * and giveBack, and texts flattens a screen's visible text into lines for assertions.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Test helper: starts screens the way the system would and reads what they show. */
public final class Screens {

	private Screens() {
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and follows the screens it hands on to. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first activity resolved for MAIN/LAUNCHER in this package is the one started.
		Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
		// settle carries on past any screen that finishes at once and hands on to another.
		return settle(start(main.setClassName(RuntimeEnvironment.getApplication(), launcher.getName())));
	}

	/** Starts the app and logs in with the given account; returns the main screen. */
	public static Activity login(String phone, String password) throws Exception {
		// Running ten seconds of the looper clock lets a timed welcome screen hand on to login
		// before typing.
		return login(run(launch(), 10), phone, password);
	}

	/** Logs in with the given account on the login screen shown; returns the screen shown then. */
	public static Activity login(Activity login, String phone, String password) throws Exception {
		type(login, R.id.login_et_phoneNumber, phone);
		type(login, R.id.login_et_password, password);
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		// Success finishes the login screen, while a failure only toasts. settle then returns the
		// next screen, or the login screen itself.
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return settle(login);
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Host.pump();
		Activity activity;
		// The activity's creation, start and resume are bracketed by StubServer.hold and release,
		// and release runs even if setup throws.
		StubServer.hold();
		try {
			activity = Robolectric.buildActivity(type, intent).setup().get();
		} finally {
			StubServer.release();
		}
		idle();
		return activity;
	}

	/** While the shown screen has finished and started another, moves on to that one. */
	public static Activity settle(Activity activity) throws Exception {
		Intent next;
		// Stops at the first screen that is still open, or that finished without starting another.
		while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = start(next);
		}
		return activity;
	}

	/** Starts the activity that the given one started last. */
	public static Activity next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		return start(next);
	}

	/** Lets the main looper run for the given seconds of its clock, then moves on to the screen shown. */
	public static Activity run(Activity activity, long seconds) throws Exception {
		// idleFor advances the looper's clock, so delayed messages due within those seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
		return settle(activity);
	}

	/** Runs the main looper until nothing is due, starting the services asked for on the way. */
	public static void idle() {
		// Host.pump runs before and after the looper, since work done on the looper may ask for
		// more.
		Host.pump();
		shadowOf(Looper.getMainLooper()).idle();
		Host.pump();
	}

	/** Idles the main looper until the condition holds, waiting for background requests. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 15-second deadline is real wall time, not looper time, because replies come from
		// other threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives background threads time to post their replies before the next
			// idle.
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one (after a background reply), and starts that one. */
	public static Activity started(Activity from) throws Exception {
		// peek leaves the intent in place for next, which then takes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** Hands the result that child finished with to parent, which started it for a result. */
	public static void back(Activity child, Activity parent) throws Exception {
		waitFor(child::isFinishing);
		// The child's own intent serves as the request intent for its parent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Hands a finished screen's result to the one that started it, which comes to the front. */
	public static void giveBack(Activity finished, Activity caller) {
		// Unlike back, this does not wait: the screen must already have finished.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		resume(caller);
	}

	/** Brings a screen back to the front, as the system does when the one above it closes: it pauses, then resumes. */
	public static void resume(Activity activity) {
		// Pausing before resuming makes onResume run again, so a screen that reloads there picks
		// up changes.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(activity);
		system.callActivityOnResume(activity);
		idle();
	}

	/** Types the text into the field with the id. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and idles; clears the last toast first, so that a toast seen then is this click's. */
	public static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		idle();
	}

	/** Waits for a background reply to show the toast expected (other screens may toast meanwhile). */
	public static void toast(String expected) throws InterruptedException {
		try {
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError timedOut) {
			// On timeout this assert fails with the toast actually shown, rather than just timing
			// out.
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Waits for a toast (after a background reply) and returns its text: the first since the last reset. */
	public static String firstToast() throws InterruptedException {
		// Returns as soon as any toast has shown since the last reset.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses the dialog's positive button. */
	public static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the date picker with the given view and sets a date (month from 0). */
	public static void pickDate(Activity activity, int viewId, int year, int month, int day) {
		activity.findViewById(viewId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month counts from 0, as in Calendar.
		picker.updateDate(year, month, day);
		ok(picker);
	}

	/** The device's GPS reports a position (the location stand-ins take it from LocationManager). */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
	}

	/** The visible texts of a screen, in layout order, one line each (hints of empty fields in brackets). */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Skips a whole subtree that is GONE or INVISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				out.append(text.getText()).append('\n');
			} else if (view instanceof EditText && text.getHint() != null) {
				out.append('[').append(text.getHint()).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size is at least 1 by 1, because Bitmap.createBitmap refuses a zero width or height
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
