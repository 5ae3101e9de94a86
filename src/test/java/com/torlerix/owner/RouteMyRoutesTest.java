package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/** My routes on the routes tab: 20 a page, more on the footer, a pull reloads. */
@RunWith(RobolectricTestRunner.class)
public class RouteMyRoutesTest extends WithServer {

	@Test
	public void myRoutesPageOnAndReloadThenOpenDetail() throws Exception {
		for (int i = 1; i <= 21; i++) {
			RouteDetailTest.line(server, "站点" + i, 1);
		}
		Activity main = Screens.login("13800138000", "123456");
		ListView list = (ListView) main.findViewById(R.id.mainTabRoute_lv_myRoutelist);
		Screens.waitFor(() -> rows(list) == 20);
		assertTrue(Screens.texts(main).contains("站点21\n"));

		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		Screens.waitFor(() -> rows(list) == 22);
		ShadowToast.reset();
		more.performClick();
		assertEquals(main.getString(R.string.noMoreRoute), Screens.firstToast());
		assertEquals(View.GONE, more.getVisibility());

		State.Line added = RouteDetailTest.line(server, "新站点", 1);
		Steps.pullDown(list);
		Screens.waitFor(() -> rows(list) == 20 && Screens.texts(main).contains("新站点\n"));
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("" + added.id, shadowOf(main).getNextStartedActivity().getStringExtra("lineid"));
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}
}
