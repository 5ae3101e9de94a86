/*
 * Each test logs in, opens the publish screen through openPublish, fills in points, time and
 * options, and then reads the newest line from the server to compare what was sent. Points come
 * from the map picker through Steps.pickOnMap, from two history rows seeded straight into the
 * user's local database, or from taps that tapMap sends to the centre of the map view. publish
 * resets the toast record before each attempt so the first toast is the one being checked, which
 * lets one test walk through the missing-field messages in order. The last test clears car 201's
 * owner to reach the no-car dialog and restores it in finally.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.torlerix.owner.db.MapSearchHistoryDB;
import com.torlerix.owner.ui.AuthInfo_AddCarActivity;
import com.torlerix.owner.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stub.server.State;

/** Publishing a route from the routes tab, with points picked on the map or from the history. */
@RunWith(RobolectricTestRunner.class)
public class PublishRouteTest extends WithServer {

	@Test
	public void publishFromRoutesTabShowsInMyRoutes() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Activity pub = openPublish(main);
		Steps.pickOnMap(pub, R.id.li_addStart, map -> Steps.searchMap(map, "北京站"));
		// The location is fixed before the end point is picked, so a tap at the map centre yields
		// the end address checked below.
		Screens.fix(39.996280, 116.470980);
		Steps.pickOnMap(pub, R.id.li_addEnd, map -> tapMap(map));
		Calendar day = Calendar.getInstance();
		// Two days ahead keeps the date in the future on whatever day the test runs.
		day.add(Calendar.DAY_OF_MONTH, 2);
		Screens.pickDate(pub, R.id.ll_publishRoutePublish_date, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		pub.findViewById(R.id.ll_publishRoutePublish_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime followed by ok sets 07:30, which the server must receive as the hour.
		time.updateTime(7, 30);
		Screens.ok(time);
		// With the repeat box and rb_week5 ticked, the server must receive repeat 1 and week
		// 1.2.3.4.5.
		pub.findViewById(R.id.cb_periodic_line).performClick();
		pub.findViewById(R.id.rb_week5).performClick();
		((Spinner) pub.findViewById(R.id.publishRoutePublish_Spinner_seat)).setSelection(1);
		((Spinner) pub.findViewById(R.id.publishRoutePublish_Spinner_smoke)).setSelection(2);
		Screens.type(pub, R.id.publishRoutePublish_et_cost, "30");
		Screens.type(pub, R.id.publishRoutePublish_et_remark, "不走高速");
		pub.findViewById(R.id.publishRoutePublish_Btn_titleRight).performClick();
		Screens.waitFor(pub::isFinishing);

		assertEquals(pub.getString(R.string.publishSuccess), ShadowToast.getTextOfLatestToast());
		State.Line line = newest();
		assertEquals(Arrays.asList("北京站", "望京"), addresses(line));
		// The values pair in order with the fields listed beneath. The fee stays the typed string.
		// Seat position 1 arrives as 2, and smoke position 2 arrives as 2. carId 201 comes from
		// the car list.
		assertEquals(Arrays.asList("30", 2, "07:30", 1, "1.2.3.4.5", 2, "不走高速", 201),
				Arrays.asList(line.fee, line.seats, line.hour, line.repeat, line.week, line.smoke, line.note, line.carId));
		Screens.resume(main);
		// The routes list shows the start with its district, so that exact string is waited for
		// after main resumes.
		Screens.waitFor(() -> Screens.texts(main).contains("东城区 北京站"));
	}

	@Test
	public void mapPickerGeocodesTapsAndReturnsPoints() throws Exception {
		Activity pub = openPublish(Screens.login("13800138000", "123456"));
		// The picker's camera must start at this fix; the longitude is checked to within 1e-6.
		Screens.fix(39.908804, 116.460054);
		Steps.pickOnMap(pub, R.id.publishRouteRoute_tv_pass, map -> {
			AMap aMap = Steps.aMap(map, R.id.fragment_getSinglePointFromMap_map);
			assertEquals(116.460054, aMap.getCameraPosition().target.longitude, 1e-6);
			tapMap(map);
			// The tap must fill the search box with the name of the place at the centre.
			assertEquals("国贸", ((EditText) map.findViewById(R.id.et_getSinglePointFromMap_search)).getText().toString());
			Steps.searchMap(map, "望京");
			assertEquals(View.VISIBLE, map.findViewById(R.id.gv_getSinglePointFromMap_pointList).getVisibility());
		});

		// Tapped and searched places come back joined by a comma, in the order they were picked.
		assertEquals("国贸,望京", ((TextView) pub.findViewById(R.id.publishRouteRoute_tv_pass)).getText().toString());
	}

	@Test
	public void historyFillsPointsAndMissingFieldsGiveMessages() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		// The database is opened under the name for user 20001, the user who just logged in.
		MapSearchHistoryDB history = new MapSearchHistoryDB(new DBHelper(main, "shunfengche_db_20001"));
		// Create times 1 and 2 order the rows. Row 0 is picked as start and row 1 as end, yet the
		// line starts at the place with time 2, so the popup lists the newer entry first.
		history.batchInsertContent(Arrays.asList(place("首都国际机场", 40.079857, 116.603112, 1),
				place("北京西站", 39.894912, 116.321592, 2)));
		Activity pub = openPublish(main);

		// Each attempt with a field missing must give that field's message, checked in the order
		// start, end, cost.
		publish(pub, R.string.publishRoute_start_null_prompt);
		fromHistory(pub, R.id.img_gethistory, 0);
		publish(pub, R.string.publishRoute_end_null_prompt);
		fromHistory(pub, R.id.img_endhistroy, 1);
		publish(pub, R.string.pleaseInputCost);
		Screens.type(pub, R.id.publishRoutePublish_et_cost, "60");
		publish(pub, R.string.publishSuccess);
		assertEquals(Arrays.asList("北京西站", "首都国际机场"), addresses(newest()));
	}

	@Test
	public void exchangeTurnsThePassPointsAroundAndAnUntickedRepeatIsNotSent() throws Exception {
		Activity pub = openPublish(Screens.login("13800138000", "123456"));
		Steps.pickOnMap(pub, R.id.li_addStart, map -> Steps.searchMap(map, "北京站"));
		Steps.pickOnMap(pub, R.id.li_addEnd, map -> Steps.searchMap(map, "首都国际机场"));
		Steps.pickOnMap(pub, R.id.publishRouteRoute_tv_pass, map -> {
			Steps.searchMap(map, "国贸");
			Steps.searchMap(map, "望京");
		});
		// Exchange swaps start and end and reverses the pass points, as the expected order below
		// shows.
		pub.findViewById(R.id.publishRouteRoute_btn_exchange).performClick();
		// Ticking repeat, choosing a day and then unticking must leave repeat at 0 on the server,
		// even with a day chosen.
		pub.findViewById(R.id.cb_periodic_line).performClick();
		pub.findViewById(R.id.rb_week5).performClick();
		pub.findViewById(R.id.cb_periodic_line).performClick();
		Screens.type(pub, R.id.publishRoutePublish_et_cost, "30");
		publish(pub, R.string.publishSuccess);

		State.Line line = newest();
		assertEquals(Arrays.asList("首都国际机场", "望京", "国贸", "北京站"), addresses(line));
		assertEquals(0, line.repeat);
	}

	@Test
	public void withoutCarTheDialogLeadsToAddingOne() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		// With owner 0 the user has no car; finally puts back 20001 so the shared server state
		// holds for the other tests.
		server.state.cars.get(201).userId = 0;
		try {
			Activity pub = openPublish(main);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.btn2_detail_dialog).performClick();
			assertEquals(AuthInfo_AddCarActivity.class.getName(),
					shadowOf(pub).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.state.cars.get(201).userId = 20001;
		}
	}

	/** Taps the routes tab's title button and waits for the car list. */
	private static Activity openPublish(Activity main) throws Exception {
		// The button is looked up inside routeMyManager, since btn_friend_operation is an id that
		// other layouts use too.
		main.findViewById(R.id.routeMyManager).findViewById(R.id.btn_friend_operation).performClick();
		Activity pub = Screens.next(main);
		// Ends when either the car grid gets an adapter or the no-car dialog appears, so the
		// no-car test can use this helper too.
		Screens.waitFor(() -> ((android.widget.GridView) pub.findViewById(R.id.publishRoutePublish_gv_carList))
				.getAdapter() != null || ShadowDialog.getLatestDialog().findViewById(R.id.btn2_detail_dialog) != null);
		return pub;
	}

	/** Taps the centre of the map, where the camera is. */
	private static void tapMap(Activity map) {
		View view = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_getSinglePointFromMap_map)).getView();
		// Down and up share one event time and the view's centre, making a single tap with no
		// movement.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		}
		Screens.idle();
	}

	private static void fromHistory(Activity pub, int button, int row) {
		pub.findViewById(button).performClick();
		// The history list lives in a popup window, not in the activity, so it is reached through
		// the application's latest popup.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview);
		// populateItems creates the list's child rows so that getChildAt returns a view to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static void publish(Activity pub, int message) throws Exception {
		// Resetting first makes firstToast return this attempt's message and not one left over
		// from an earlier step.
		ShadowToast.reset();
		pub.findViewById(R.id.publishRoutePublish_Btn_titleRight).performClick();
		assertEquals(pub.getString(message), Screens.firstToast());
	}

	/**
	 * Fills one history row; create_time decides which entry the popup lists first.
	 */
	private static ContentValues place(String name, double latitude, double longitude, long time) {
		ContentValues values = new ContentValues();
		values.put("data", name);
		values.put("poiaddress", name);
		values.put("create_time", time);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		return values;
	}

	private static State.Line newest() {
		State.Line newest = null;
		for (State.Line l : server.state.lines.values()) {
			// The highest id wins, giving the line added last; with no lines the assert fails.
			newest = newest == null || l.id > newest.id ? l : newest;
		}
		assertNotNull(newest);
		return newest;
	}

	private static List<Object> addresses(State.Line line) {
		List<Object> out = new ArrayList<Object>();
		// Addresses are collected in stored point order, so start, passes and end compare as one
		// list.
		for (Map<String, Object> p : line.points) {
			out.add(p.get("address"));
		}
		return out;
	}
}
