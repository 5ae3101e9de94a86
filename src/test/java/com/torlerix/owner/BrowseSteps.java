package com.torlerix.owner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.torlerix.owner.ui.MarianaApplication;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the passengers' requests tests: the browse lists, the map picker, the rows of a list. */
final class BrowseSteps {

	private BrowseSteps() {
	}

	/** Opens the routes tab and turns it from the owner's routes to the passengers' requests. */
	static Activity browse(Activity main) throws Exception {
		// the JVM's earlier tests may have left a located city, which would narrow the "all" page
		MarianaApplication.localcity = null;
		main.findViewById(R.id.main_ll_route).performClick();
		Screens.idle();
		main.findViewById(R.id.routeMyManager).findViewById(R.id.btn_friend_back).performClick();
		Screens.idle();
		return main;
	}

	/** The list of the browse page (0 all, 1 favourites). */
	static ListView page(Activity main, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.routeScan).findViewById(R.id.ownerlist_pager);
		return (ListView) pager.getChildAt(page).findViewById(R.id.xlistView_scan);
	}

	/** The texts of each data row of an XListView (its header and footer rows left out). */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			StringBuilder text = new StringBuilder();
			collect(list.getAdapter().getView(i, null, list), text);
			rows.add(text.toString().trim());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Waits until the list shows the number of data rows. */
	static List<String> waitForRows(ListView list, int count) throws InterruptedException {
		Screens.waitFor(() -> rows(list).size() == count);
		return rows(list);
	}

	/** Waits for a data row whose texts contain the given text, and taps the first such row. */
	static void tapRow(ListView list, String text) throws InterruptedException {
		Screens.waitFor(() -> rows(list).toString().contains(text));
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	/** Pulls the list down from its top and lets go, as a pull to refresh does. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Waits for the activity to start another one (after a background reply), and starts that one. */
	static Activity started(Activity from) throws Exception {
		Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Screens.next(from);
	}

	/** Taps the row, types the place into the map screen's search, picks the first place found, confirms. */
	static void typeOnMap(Activity from, int rowId, String place) throws Exception {
		Activity map = openMap(from, rowId);
		((EditText) map.findViewById(R.id.et_getSinglePointFromMap_search)).setText(place);
		map.findViewById(R.id.iv_getSinglePointFromMap_search).performClick();
		Screens.idle();
		Dialog found = ShadowDialog.getLatestDialog();
		ListView list = (ListView) found.findViewById(R.id.ListView_nav_search_list_poi);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		confirm(from, map);
	}

	/** Taps the row, taps the map screen's map at the point, confirms. */
	static void tapOnMap(Activity from, int rowId, double latitude, double longitude) throws Exception {
		Activity map = openMap(from, rowId);
		((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_getSinglePointFromMap_map)).getMap()
				.performMapClick(new LatLng(latitude, longitude));
		Screens.idle();
		confirm(from, map);
	}

	private static Activity openMap(Activity from, int rowId) throws Exception {
		from.findViewById(rowId).performClick();
		// started for a result: the map screen returns its point to the one that started it
		return Screens.next(from);
	}

	private static void confirm(Activity from, Activity map) {
		map.findViewById(R.id.btn_friend_operation).performClick();
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Screens.idle();
	}
}
