/*
 * Tests the orders page held by the main screen against one seeded server order. A before-step
 * trims the server's orders to 401, in state 2 and unread. Each test then logs in, reaches the
 * page by reflection, and reads row state labels out of its sub-page lists. The first test follows
 * the unread badge and the row label through opening the order and agreeing to it. The second
 * books one more order and checks the to-pay and to-agree tabs.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.widget.OrderManagerPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


/**
 * The orders page that MainActivity builds and keeps up to date, though its pager never shows it:
 * reached here through MainActivity's field, as nothing on screen leads to it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPageTest extends WithServer {

	/** Each test starts from the seed's one order, new and unread. */
	@Before
	public void seedOrderOnly() {
		// removeIf on the key set drops every other order from the server's map, so the all tab
		// holds exactly one row and the unread count can be asserted as 1.
		server.state.orders.keySet().removeIf(id -> id != 401);
		// Resetting status and driverRead undoes the agree step of a previous test, which moves
		// the order to status 3 and marks it read.
		server.state.orders.get(401).status = 2;
		server.state.orders.get(401).driverRead = 0;
	}

	/** The list of the page's tab (0 all, 1 to pay, 2 to agree, 3 to evaluate). */
	private static ListView list(OrderManagerPage page, int tab) {
		// mSubPages is a private array indexed by tab; a wrong field name or index fails here
		// rather than in an assertion.
		View[] subPages = ReflectionHelpers.getField(page, "mSubPages");
		return (ListView) subPages[tab].findViewById(R.id.lv_orderListView);
	}

	/** The order states the list shows, one a row. */
	private static List<String> states(ListView list) {
		List<String> states = new ArrayList<String>();
		// Starts at 1 and stops before count minus 1, skipping the first and last adapter
		// positions, so each end holds one row that is not an order; a null adapter gives an empty
		// list. Example: an adapter count of 3 yields only position 1.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
			// With no view to recycle, getView builds a fresh row, so labels can be read without
			// the list being laid out.
			View row = list.getAdapter().getView(i, null, list);
			states.add(((TextView) row.findViewById(R.id.tv_routeManagerlist_orderState)).getText().toString());
		}
		return states;
	}

	@Test
	public void ordersPageListsOrdersAndKeepsItsUnreadMarks() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		OrderManagerPage page = ReflectionHelpers.getField(main, "mOrderManagerPage");
		TextView unread = (TextView) page.findViewById(R.id.unread_all);
		ListView all = list(page, 0);
		// Both conditions are waited for together, so neither assertion below runs before the
		// badge and the list have filled.
		Screens.waitFor(() -> unread.getVisibility() == View.VISIBLE && states(all).size() == 1);
		assertEquals("1", unread.getText().toString());
		assertEquals("[预付款]", states(all).toString());

		// Position 1 is the first order row, matching the offset that states skips.
		all.performItemClick(null, 1, 0);
		Activity detail = Screens.next(main);
		// The badge must disappear before agreeing, so opening the detail alone clears the unread
		// mark.
		Screens.waitFor(() -> unread.getVisibility() == View.GONE);
		Screens.click(detail, R.id.btn_routeOrderDetail_agree);
		// Waits on the server's state rather than the screen, so the checks below run after the
		// agree reply has landed.
		Screens.waitFor(() -> server.state.orders.get(401).status == 3);
		detail.onBackPressed();
		Screens.back(detail, main);

		assertEquals("[同意拼车]", states(all).toString());
		assertEquals(View.GONE, unread.getVisibility());
	}

	@Test
	public void eachTabListsTheOrdersInItsState() throws Exception {
		// Adds a second order so tab 1 has a row to show; its label must be the to-pay state.
		Steps.book(20004, false);
		Activity main = Screens.login("13800138000", "123456");
		OrderManagerPage page = ReflectionHelpers.getField(main, "mOrderManagerPage");

		page.findViewById(R.id.tv_order_waitPay).performClick();
		Screens.waitFor(() -> states(list(page, 1)).size() > 0);
		page.findViewById(R.id.tv_order_waitAgree).performClick();
		Screens.waitFor(() -> states(list(page, 2)).size() > 0);

		assertEquals("[待付款]", states(list(page, 1)).toString());
		// Tab 2 may hold more than one row, so any mix of the two accepted labels passes, and the
		// message shows the whole list on failure.
		assertTrue(states(list(page, 2)).toString(), states(list(page, 2)).stream().allMatch(s -> s.equals("预付款") || s.equals("申请退款")));
	}
}
