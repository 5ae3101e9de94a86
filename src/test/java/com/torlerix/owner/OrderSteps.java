package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Adapter;
import android.widget.ListView;

import com.torlerix.owner.entity.RouteOrderInfo;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper for the order tests: the passengers' side through the stand-in, and the way from the start to an order. */
final class OrderSteps {

	private OrderSteps() {
	}

	/** Calls one of the stand-in's /stub/... endpoints with the given params (name, value, ...) and returns the reply. */
	static String stub(String path, Object... params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode("" + params[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.rideshare.example/stub/" + path + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The passenger books a seat on route 301, paid in advance or not; returns the new order's id. */
	static int book(int passenger, boolean paid) throws Exception {
		String reply = stub("book", "lineid", 301, "userid", passenger, "paid", paid ? 1 : 0);
		Matcher id = Pattern.compile("\"order_id\":\"(\\d+)\"").matcher(reply);
		assertTrue(reply, id.find());
		return Integer.parseInt(id.group(1));
	}

	/** From the main screen's own routes, opens the detail of route 301 and waits for it to load. */
	static Activity route(Activity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.routeMyManager).findViewById(R.id.mainTabRoute_lv_myRoutelist);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 0);
		Activity detail = Screens.next(main);
		Screens.waitFor(() -> detail.findViewById(R.id.ll_routeDetail_contentArea).isShown());
		return detail;
	}

	/** From the route's detail, opens its order list and the given order's detail, and waits for it to load. */
	static Activity order(Activity route, int orderId) throws Exception {
		route.findViewById(R.id.ll_routeDetail_orderList).performClick();
		ListView list = (ListView) route.findViewById(R.id.lv_routeDetailTabOrderList_OrderList);
		list.performItemClick(null, position(list.getAdapter(), orderId), 0);
		Activity detail = Screens.next(route);
		Screens.waitFor(() -> detail.findViewById(R.id.ll_routeOrderDetail_contentArea).isShown());
		return detail;
	}

	/** The list position (after the list's header row) of the order with the given id. */
	static int position(Adapter adapter, int orderId) {
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			if (((RouteOrderInfo) adapter.getItem(i)).getOrderId().equals("" + orderId)) {
				return i;
			}
		}
		throw new AssertionError("order " + orderId + " not listed");
	}

	/** Clicks the view; clears the last toast first, so that a toast seen then is this click's. */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.idle();
	}

	/** Waits for the toast expected (after a background reply). */
	static void toast(String expected) throws InterruptedException {
		try {
			Screens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError timedOut) {
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	/** The location stand-in gets a fix at the given point, as the device's location provider gives it. */
	static void fix(Activity a, double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		Screens.idle();
	}

	/** Hands the result that child finished with to parent, which started it for a result. */
	static void back(Activity child, Activity parent) throws Exception {
		Screens.waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		Screens.idle();
	}
}
