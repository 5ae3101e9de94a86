/*
 * Checks the owner's route list on the main screen against routes added through
 * RouteDetailTest.line. The first test covers paging: 20 rows a page, more rows from the footer
 * and a pull to reload. The second covers how each label's pager page loads only its own routes.
 * After every test the state is cut back to the seed route 301, so routes added here do not pile
 * up in later tests.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/** My routes on the routes tab: 20 a page, more on the footer, a pull reloads. */
@RunWith(RobolectricTestRunner.class)
public class RouteMyRoutesTest extends WithServer {

	/** Each test starts from the seed's one route. */
	@After
	public void seedRouteOnly() {
		synchronized (server.state) {
			// Drops every line but the seed, including the ones the app may have cancelled.
			server.state.lines.keySet().removeIf(id -> id != 301);
		}
	}

	@Test
	public void myRoutesPageOnAndReloadThenOpenDetail() throws Exception {
		// With the seed this makes 22 routes: the first page shows 20, newest first, so 站点21 is on
		// it.
		for (int i = 1; i <= 21; i++) {
			RouteDetailTest.line(server, "站点" + i, 1);
		}
		Activity main = Screens.login("13800138000", "123456");
		ListView list = (ListView) main.findViewById(R.id.mainTabRoute_lv_myRoutelist);
		Screens.waitFor(() -> rows(list) == 20);
		assertTrue(Screens.texts(main).contains("站点21\n"));

		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// The footer loads the remaining 2 routes, giving 22 rows.
		Screens.waitFor(() -> rows(list) == 22);
		ShadowToast.reset();
		// A further tap finds nothing more, toasts noMoreRoute and hides the footer.
		more.performClick();
		assertEquals(main.getString(R.string.noMoreRoute), Screens.firstToast());
		assertEquals(View.GONE, more.getVisibility());

		State.Line added = RouteDetailTest.line(server, "新站点", 1);
		Steps.pullDown(list);
		// A pull reloads only the first page, 20 rows, with the newest route among them.
		Screens.waitFor(() -> rows(list) == 20 && Screens.texts(main).contains("新站点\n"));
		// Populating the items creates the child views, so getChildAt(1), the first data row after
		// the header, exists.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("" + added.id, shadowOf(main).getNextStartedActivity().getStringExtra("lineid"));
	}

	/** Each label shows its own list, loaded when its page is selected. */
	@Test
	public void eachLabelListsItsOwnRoutes() throws Exception {
		RouteDetailTest.line(server, "发布站", 1);
		RouteDetailTest.line(server, "暂停站", 2);
		State.Line common = RouteDetailTest.line(server, "常用站", 1);
		synchronized (server.state) {
			common.common = 1;
		}
		Activity main = Screens.login("13800138000", "123456");
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_mainTabRouteMyRoute);

		Screens.click(main, R.id.mainTabRoute_tv_managerRouteStoped);
		Screens.waitFor(() -> listed(pager, "暂停站", "发布站"));
		Screens.click(main, R.id.mainTabRoute_tv_managerRouteReleased);
		Screens.waitFor(() -> listed(pager, "发布站", "暂停站"));
		Screens.click(main, R.id.mainTabRoute_tv_managerRouteAllFrequentlyRoute);
		Screens.waitFor(() -> listed(pager, "常用站", "发布站"));
	}

	/** Whether one of the pager's pages lists shown and not hidden. */
	private static boolean listed(ViewPager pager, String shown, String hidden) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.mainTabRoute_lv_myRoutelist);
			// A page whose adapter is not set yet counts as empty, so it matches nothing.
			String rows = list.getAdapter() == null ? "" : Steps.rows(list).toString();
			if (rows.contains(shown) && !rows.contains(hidden)) {
				return true;
			}
		}
		return false;
	}

	private static int rows(ListView list) {
		// Leaves out the header and footer rows; an unset adapter counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}
}
