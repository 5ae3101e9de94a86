package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

/** My routes on the routes tab: 20 a page, more on the footer, a pull reloads. */
@RunWith(RobolectricTestRunner.class)
public class RouteMyRoutesTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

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
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.noMoreRoute), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, more.getVisibility());

		State.Line added = RouteDetailTest.line(server, "新站点", 1);
		pullDown(list);
		Screens.waitFor(() -> rows(list) == 20 && Screens.texts(main).contains("新站点\n"));
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("" + added.id, shadowOf(main).getNextStartedActivity().getStringExtra("lineid"));
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 20, 120, 240, 360, 360 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
		}
	}
}
