/*
 * Checks a route's detail screen against rows the test writes straight into the stub server's
 * state. The helper line clones the seed route 301 into a new, newest route, and point builds an
 * extra stop from the seed's second point. Steps.route opens the first route in the owner's list,
 * which is always the one just made. Menu actions go through tap and menu: tap opens the title bar
 * menu and taps an item, and menu then checks the first toast. Each test then asserts on both the
 * screen and the changed State.Line fields.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.torlerix.owner.entity.RouteLeaveWordInfo;
import com.torlerix.owner.ui.RouteDetailActivity;
import com.torlerix.owner.ui.RouteWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.StubServer;

/** A route's detail, its menu, modifying it and its map. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest extends WithServer {

	@Test
	public void detailShowsStoredRouteAndStateButton() throws Exception {
		// Inserting at index 1 puts 望京 between the copied start and the seed's end, so the route
		// has three points.
		State.Line line = line(server, "知春路", 2);
		line.points.add(1, point("望京", 39.996280, 116.470980));
		line.fee = "35";
		line.seats = 2;
		// The passenger's message is stored before the detail opens, so the message tab has it
		// when it loads.
		Steps.stub("chat/send", "userid", 20002, "to", 20001, "lineid", line.id, "messagecontent", "几点到");
		Activity detail = Steps.route(Screens.login("13800138000", "123456"));

		String texts = Screens.texts(detail);
		// Each text must end a line of Screens.texts, because every TextView's text is followed by
		// a newline there.
		for (String shown : new String[] { "王先生", "海淀区 知春路", "朝阳区 望京", "朝阳区 国贸", "2人同行", "35", "大众朗逸", "京A12345" }) {
			assertTrue(shown, texts.contains(shown + "\n"));
		}
		// This route was made with status 2, and for that status the bottom button offers to
		// recover the route.
		assertEquals(detail.getString(R.string.route_recover), bottom(detail));
		detail.findViewById(R.id.ll_routeDetail_leaveWord).performClick();
		Screens.idle();
		ListView words = (ListView) detail.findViewById(R.id.lv_routeDetailTabLeaveWord_leaveWordList);
		// Position 0 is the list's header row, so the first message sits at position 1.
		assertEquals("几点到", ((RouteLeaveWordInfo) words.getItemAtPosition(1)).getMessageContent());
		detail.findViewById(R.id.ll_routeDetail_detailDescribe).performClick();
		// Going back to the description tab hides the message list and shows the car details
		// again.
		assertFalse(words.isShown());
		assertTrue(Screens.texts(detail).contains("大众朗逸\n"));
	}

	@Test
	public void menuActionsAreStored() throws Exception {
		State.Line line = line(server, "五道口", 1);
		Activity main = Screens.login("13800138000", "123456");
		Activity detail = Steps.route(main);

		// The frequent-route item toggles: the first tap sets common to 1 and the second sets it
		// back to 0.
		menu(detail, R.id.ll_routeDetailRightTopDialog_addFrequentlyRoute, "设置成功");
		assertEquals(1, line.common);
		menu(detail, R.id.ll_routeDetailRightTopDialog_addFrequentlyRoute, "设置成功");
		assertEquals(0, line.common);
		menu(detail, R.id.ll_routeDetailRightTopDialog_no_canBook, "设置成功");
		assertEquals(0, line.book);
		menu(detail, R.id.ll_routeDetailRightTopDialog_canBook, "设置成功");
		assertEquals(1, line.book);
		// Pause sets status 2. The second pause tap comes before lock, and lock leaves status 3.
		menu(detail, R.id.ll_routeDetailRightTopDialog_pauseRoute, "设置成功");
		assertEquals(2, line.status);
		menu(detail, R.id.ll_routeDetailRightTopDialog_pauseRoute, "设置成功");
		menu(detail, R.id.ll_routeDetailRightTopDialog_lockRoute, "设置成功");
		assertEquals(3, line.status);
		// Cancelling asks for confirmation first; btn2 confirms, and the detail finishes with
		// status 5 stored.
		tap(detail, R.id.ll_routeDetailRightTopDialog_cancelRoute);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2_detail_dialog).performClick();
		Screens.waitFor(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, line.status);
		// Resuming the main screen makes it reload its list, which no longer shows the cancelled
		// route.
		Screens.resume(main);
		Screens.waitFor(() -> !Screens.texts(main).contains("五道口"));
	}

	@Test
	public void modifyFromMenuIsStoredAndShown() throws Exception {
		State.Line line = line(server, "西直门", 1);
		Activity detail = Steps.route(Screens.login("13800138000", "123456"));
		tap(detail, R.id.ll_routeDetailRightTopDialog_modifyRoute);
		// The request is kept so that the result can later be handed back with the same intent.
		ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
		Activity modify = Screens.start(request.intent);
		EditText cost = (EditText) modify.findViewById(R.id.publishRoutePublish_et_cost);
		// The form is prefilled from the route, whose fee line copied from the seed.
		assertEquals("25", cost.getText().toString());
		assertEquals(modify.getString(R.string.save),
				((TextView) modify.findViewById(R.id.publishRoutePublish_Btn_titleRight)).getText().toString());

		cost.setText("45");
		Screens.type(modify, R.id.publishRoutePublish_et_remark, "八点整出发");
		modify.findViewById(R.id.publishRoutePublish_Btn_titleRight).performClick();
		Screens.waitFor(modify::isFinishing);
		assertEquals(modify.getString(R.string.route_udapte_success), ShadowToast.getTextOfLatestToast());
		assertEquals("45", line.fee);
		assertEquals("八点整出发", line.note);
		// The modify screen's result is handed to the detail by hand, and the detail then reloads
		// and shows the new cost.
		shadowOf(detail).receiveResult(request.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		Screens.waitFor(() -> "45".equals(((TextView) detail.findViewById(R.id.tv_routeDetail_cost)).getText().toString()));
	}

	@Test
	public void openOrdersBlockModifyAndCancel() throws Exception {
		Screens.login("13800138000", "123456");
		// Route 301 is opened straight by its lineid extra, with RouteIndex 0, instead of through
		// the list.
		Activity detail = Screens.start(new Intent().setClassName("com.torlerix.owner", RouteDetailActivity.class.getName())
				.putExtra("lineid", "301").putExtra("RouteIndex", 0));
		Screens.waitFor(() -> detail.findViewById(R.id.ll_routeDetail_contentArea).getVisibility() == View.VISIBLE);

		tap(detail, R.id.ll_routeDetailRightTopDialog_modifyRoute);
		// For this route the modify item only toasts its tip: no screen starts.
		assertEquals(detail.getString(R.string.update_route_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		tap(detail, R.id.ll_routeDetailRightTopDialog_cancelRoute);
		// Cancel is refused in the same way, and the stored status stays 1.
		assertEquals(detail.getString(R.string.cacel_route_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.state.lines.get(301).status);
	}

	@Test
	public void routeMapDrawsTheDrivingRouteThroughItsStops() throws Exception {
		State.Line line = line(server, "苏州街", 1);
		line.points.add(1, point("望京", 39.996280, 116.470980));
		Activity detail = Steps.route(Screens.login("13800138000", "123456"));
		// The pass-through row opens the route's way screen, which plans the driving route over
		// all stops.
		detail.findViewById(R.id.ll_routeDetail_pass).performClick();
		Activity way = Screens.next(detail);
		Screens.idle();

		assertEquals(RouteWayActivity.class, way.getClass());
		assertEquals("苏州街,望京,国贸", ((TextView) way.findViewById(R.id.tv_routeWay_pass)).getText().toString());
		// The hidden progress bar shows that route planning has finished before the markers are
		// read.
		assertEquals(View.GONE, way.findViewById(R.id.pb_routeWay_wait).getVisibility());
		List<Double> drawn = new ArrayList<Double>();
		for (Marker marker : Steps.aMap(way, R.id.fragment_routeWay_map).getMapScreenMarkers()) {
			drawn.add(marker.getPosition().longitude);
		}
		// The markers come in point order, start, the inserted 望京 stop and then the end, checked
		// by longitude.
		assertEquals(Arrays.asList(116.316833, 116.470980, 116.460054), drawn);
	}

	/** A route of the owner like the seed route 301 (to 国贸, no orders) with the given start and status, newest of all. */
	static State.Line line(StubServer server, String start, int status) {
		// Locks the state that the stub server reads and writes while it serves the app's
		// requests.
		synchronized (server.state) {
			State.Line seed = server.state.lines.get(301);
			State.Line l = new State.Line();
			l.id = server.state.nextId();
			l.userId = seed.userId;
			l.carId = seed.carId;
			l.date = seed.date;
			l.hour = seed.hour;
			l.fee = seed.fee;
			l.note = seed.note;
			l.seats = seed.seats;
			l.status = status;
			// Adding the new id keeps created growing even when several lines are made within the
			// same tick of now(), so the last line made lists first.
			l.created = State.now() + l.id;
			// Each point map is copied, so renaming the new route's start leaves the seed's points
			// unchanged.
			for (Map<String, Object> p : seed.points) {
				l.points.add(new LinkedHashMap<String, Object>(p));
			}
			l.points.get(0).put("address", start);
			server.state.lines.put(l.id, l);
			return l;
		}
	}

	private static Map<String, Object> point(String name, double latitude, double longitude) {
		// Starts from a copy of the seed's second point, so every field not set below keeps the
		// seed's value.
		Map<String, Object> p = new LinkedHashMap<String, Object>(server.state.lines.get(301).points.get(1));
		p.put("address", name);
		p.put("latitude", latitude);
		p.put("longitude", longitude);
		return p;
	}

	private static String bottom(Activity detail) {
		return ((Button) detail.findViewById(R.id.btn_routeDetail_bottomBtn)).getText().toString();
	}

	/** Opens the title bar's menu and taps one of its items. */
	private static void tap(Activity detail, int item) {
		// Clearing toasts first means any toast seen after this tap comes from it.
		ShadowToast.reset();
		detail.findViewById(R.id.btn_friend_operation).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Asserting visibility catches menu items that the screen hides for this route's state.
		assertEquals(View.VISIBLE, menu.findViewById(item).getVisibility());
		menu.findViewById(item).performClick();
		// Tapping an item must also close the menu.
		assertFalse(menu.isShowing());
	}

	private static void menu(Activity detail, int item, String toast) throws Exception {
		tap(detail, item);
		// Screens.firstToast returns as soon as any toast shows after the reset done in tap.
		assertEquals(toast, Screens.firstToast());
	}
}
