/*
 * Robolectric tests of the routes tab's pager with two lists: page 0 lists requests for the city
 * chosen in settings, and page 1 lists favourites without a city. Tests add ads to server.state
 * under its lock and remove them in finally, so other tests see the seed only. swipeLeft moves the
 * pager with raw touch events, and the Steps helpers read and wait on the visible rows.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torlerix.owner.ui.RouteAdDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;

/** Browsing the passengers' requests on the routes tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends WithServer {

	@Test
	public void browseListsTheChosenCityAndOpensARequest() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		// Choosing a city closes the city screen at once, and the routes tab then asks for that
		// city.
		main.findViewById(R.id.ll_mainTabSetting_choosecity).performClick();
		Activity cities = Screens.next(main);
		ListView cityList = (ListView) cities.findViewById(R.id.lv_choosecity);
		Steps.tap(cityList, R.id.tv_myadapter, "上海");
		assertTrue(cities.isFinishing());
		Activity browse = Steps.browse(main);

		// The first row must hold both the start and the end of the seed's request in the chosen
		// city.
		List<String> all = Steps.waitForRows(Steps.page(browse, 0), 1);
		assertTrue(all.toString(), all.get(0).contains("人民广场") && all.get(0).contains("浦东国际机场"));

		// the favourites page asks without a city
		swipeLeft(browse.findViewById(R.id.ownerlist_pager));
		List<String> favourites = Steps.waitForRows(Steps.page(browse, 1), 6);
		assertTrue(favourites.toString(), favourites.get(0).contains("中关村") && favourites.get(0).contains("国贸"));

		Steps.tapRow(Steps.page(browse, 0), "人民广场");
		Activity detail = Screens.next(browse);
		assertEquals(RouteAdDetailActivity.class, detail.getClass());
		Screens.waitFor(() -> Screens.texts(detail).contains("刘洋"));
		assertTrue(Screens.texts(detail).contains("浦东新区 浦东国际机场"));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndPullingReloadsTheFirst() throws Exception {
		List<Integer> added = new ArrayList<Integer>();
		try {
			// Sixteen copies of ad 503, each leaving one hour later than the one before, make
			// enough rows for a second page.
			for (int i = 0; i < 16; i++) {
				added.add(addAd(server.state.ads.get(503), 3600 * (i + 1)));
			}
			Activity browse = Steps.browse(Screens.login("13800138000", "123456"));
			ListView all = Steps.page(browse, 0);
			Steps.waitForRows(all, 20);
			// The list footer is the load-more control; it stays visible while more pages may
			// exist.
			View more = all.findViewById(R.id.xlistview_footer_content);
			assertEquals(View.VISIBLE, more.getVisibility());

			more.performClick();
			Screens.waitFor(() -> Steps.rows(all).size() > 20);
			// Resetting first makes firstToast return the toast of the next click, not an older
			// one.
			ShadowToast.reset();
			more.performClick();
			assertEquals("没有更多路线了", Screens.firstToast());
			// After an empty page the footer hides itself, so the list cannot ask again.
			assertEquals(View.GONE, more.getVisibility());

			// a request leaving before all others comes first after a pull to refresh
			added.add(addAd(server.state.ads.get(504), -3 * 86400));
			Steps.pullDown(all);
			Screens.waitFor(() -> Steps.rows(all).get(0).contains("北京西站"));
			// A pull reloads the first page in place of all loaded rows, so the count falls back
			// from more than 20 to 20.
			assertEquals(20, Steps.rows(all).size());

			// the favourites page pages the same way
			swipeLeft(browse.findViewById(R.id.ownerlist_pager));
			ListView favourites = Steps.page(browse, 1);
			Steps.waitForRows(favourites, 20);
			favourites.findViewById(R.id.xlistview_footer_content).performClick();
			Screens.waitFor(() -> Steps.rows(favourites).size() > 20);
		} finally {
			// Locking on the state keeps the removal from racing the server thread that reads the
			// ads.
			synchronized (server.state) {
				server.state.ads.keySet().removeAll(added);
			}
		}
	}

	/** A copy of the ad that leaves the given seconds later; returns its id. */
	private static int addAd(State.Ad like, long later) {
		synchronized (server.state) {
			State.Ad ad = new State.Ad();
			ad.id = server.state.nextId();
			ad.userId = like.userId;
			ad.start = like.start;
			ad.end = like.end;
			// time is in seconds, so adding later moves the departure by that many seconds.
			ad.time = like.time + later;
			ad.fee = like.fee;
			server.state.ads.put(ad.id, ad);
			return ad.id;
		}
	}

	/** Drags the pager from right to left, as a swipe to the next page does. */
	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The drag starts 10 px from the right edge; ten moves, 10 ms apart, each go a further
		// twelfth of the width left, e.g. on a 480 px pager from 470 to 70, and it ends at x 20
		// after 110 ms, far and fast enough to turn the page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					pager.getWidth() - 10 - i * pager.getWidth() / 12, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20, y, 0));
		// idle lets the pager settle on the new page and the page's first load start.
		Screens.idle();
	}
}
