/*
 * Checks what a reported position does: it closes the wait dialog shown after login, and it is
 * stored only while the search screen keeps LocationService bound. Positions are given through
 * Screens.fix. stored() reads LocationInfoDB directly, and openSearch() and back() open and close
 * the search screen in the order Android uses. The city label on the main screen is read after it
 * resumes.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.torlerix.owner.db.LocationInfoDB;
import com.torlerix.owner.entity.LocationInfo;
import com.torlerix.owner.ui.SearchRoute_SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Location: the device's position, which the AMap stand-in takes from Android's LocationManager,
 * closes the main screen's wait dialog, names the city row and, through LocationService (bound by
 * the search screen), is stored in LocationInfoDB.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends WithServer {

	/** The seeded owner's position as LocationInfoDB holds it, or null. */
	private static String stored() {
		// The owner id is used both to open the database and as the key, and null means nothing
		// was stored for that owner.
		LocationInfo info = new LocationInfoDB(RuntimeEnvironment.getApplication(), "20001").queryData("20001");
		// Joins the two doubles as Java prints them, e.g. 39.903179 and 116.397755 give
		// "39.903179,116.397755".
		return info == null ? null : info.getLatitude() + "," + info.getLongitude();
	}

	/** On the route tab: the scan list, then its search button. */
	private static ActivityController<SearchRoute_SearchActivity> openSearch(Activity main) {
		// The back button inside routeMyManager switches the route tab to the scan list, whose
		// operation button then opens the search.
		main.findViewById(R.id.routeMyManager).findViewById(R.id.btn_friend_back).performClick();
		Screens.idle();
		main.findViewById(R.id.routeScan).findViewById(R.id.btn_friend_operation).performClick();
		// Robolectric only records the start, so the activity is built here from that very intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<SearchRoute_SearchActivity> search = Robolectric
				.buildActivity(SearchRoute_SearchActivity.class, intent).setup();
		Screens.idle();
		return search;
	}

	/** Back from the search screen: it closes and the main screen resumes. */
	private static void back(ActivityController<SearchRoute_SearchActivity> search, Activity main) {
		// The leaving screen is paused before the main screen resumes and is stopped and destroyed
		// only afterwards, which is the order Android uses when going back.
		search.pause();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(main);
		search.stop().destroy();
		Screens.idle();
	}

	@Test
	public void aFixClosesTheWaitNamesTheCityAndIsStoredOnce() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Dialog wait = ShadowDialog.getLatestDialog();
		// Right after login the main screen's wait dialog is expected to be the latest dialog, and
		// it is open.
		assertTrue(wait.isShowing());

		Screens.fix(39.903179, 116.397755); // 天安门广场
		assertFalse(wait.isShowing());

		ActivityController<SearchRoute_SearchActivity> search = openSearch(main);
		// The position given before the search screen opened is stored once the screen binds the
		// service.
		assertEquals("39.903179,116.397755", stored());
		Screens.fix(39.902842, 116.427341); // 北京站: LocationService stopped after its fix
		// A second position does not replace the stored one.
		assertEquals("39.903179,116.397755", stored());

		back(search, main);
		// The city row is filled only once the main screen resumes.
		assertEquals("(北京市)", ((TextView) main.findViewById(R.id.choosecityresult)).getText().toString());
	}

	@Test
	public void withoutAFixTheWaitStaysAndAFixAfterTheSearchScreenClosedIsNotStored() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Dialog wait = ShadowDialog.getLatestDialog();
		ActivityController<SearchRoute_SearchActivity> search = openSearch(main);
		// With no position given, nothing is stored even though the service was bound.
		assertNull(stored());
		back(search, main);
		assertTrue(wait.isShowing());
		// Without a position the city row stays empty.
		assertEquals("", ((TextView) main.findViewById(R.id.choosecityresult)).getText().toString());

		Screens.fix(31.231706, 121.472644); // 人民广场
		// The search screen has closed, so this position is not stored, yet it still closes the
		// wait dialog.
		assertNull(stored());
		assertFalse(wait.isShowing());
	}
}
