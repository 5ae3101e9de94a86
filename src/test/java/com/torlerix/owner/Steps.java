/*
 * Holds the app-specific steps that tests chain together. Some act as a passenger through HTTP
 * calls to the stub server on 127.0.0.1. Others listen for push keep-alives on the MQTT broker.
 * The rest walk the app's dialogs, route and order lists, map picker, browse pages and friend
 * screens. List helpers treat rows as XListView rows: position 0 is the header, the last is the
 * footer, and data rows lie between them. All of them build on Screens for starting screens and
 * waiting.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.ui.FriendDetailActivity;
import com.torlerix.owner.widget.AskAboutDialog;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the app's own ways from screen to screen (routes, orders, friends, the passengers'
 * requests, its dialogs and map picker), and the passengers' side through the stand-in.
 */
final class Steps {

	private Steps() {
	}

	/* ---------------- the passengers' side ---------------- */

	/** What a passenger's phone does through the stand-in's /stub/... endpoints; returns its reply. */
	static String passenger(String pathAndQuery) throws Exception {
		// Uses the default HTTP port on the local host and reads the whole reply as UTF-8.
		try (InputStream in = new URL("http://127.0.0.1" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Calls the stand-in's /stub/path with the given params (name, value, ...); returns the reply. */
	static String stub(String path, Object... params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Params alternate name and value, and only values are URL-encoded. For example,
		// ("lineid", 301, "paid", 1) gives ?lineid=301&paid=1. An odd count runs past the array
		// and throws.
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode("" + params[i + 1], StandardCharsets.UTF_8));
		}
		return passenger("/stub/" + path + query);
	}

	/** The passenger books a seat on route 301, paid in advance or not; returns the new order's id. */
	static int book(int passenger, boolean paid) throws Exception {
		String reply = stub("book", "lineid", 301, "userid", passenger, "paid", paid ? 1 : 0);
		// The new order's id is the quoted digits after order_id in the reply; if they are
		// missing, the assertion shows the whole reply.
		Matcher id = Pattern.compile("\"order_id\":\"(\\d+)\"").matcher(reply);
		assertTrue(reply, id.find());
		return Integer.parseInt(id.group(1));
	}

	/**
	 * A broker client of the test's own, listening on the keep-alive topic; it hears only the
	 * keep-alives of this run's device, not those of a push client that an earlier run left.
	 */
	static MqttClient keepAlives(String clientId, BlockingQueue<String> heard) throws Exception {
		// Keep-alives are matched against the device token from Host, so other clients' messages
		// on the topic are ignored.
		String token = Host.token();
		// Memory persistence keeps the client from writing any files.
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", clientId, new MemoryPersistence());
		client.connect();
		client.subscribe("51shun/keepalive", (topic, message) -> {
			String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
			if (payload.equals(token)) {
				heard.add(payload);
			}
		});
		return client;
	}

	/** Logs the owner in and waits until the app's push connection is up (its first keep-alive). */
	static Activity loginForPushes() throws Exception {
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		// The listener subscribes before login, so the app's first keep-alive cannot be missed.
		MqttClient listener = keepAlives("push-test", heard);
		try {
			Activity main = Screens.login("13800138000", "123456");
			// Waits up to 10 seconds of real time for the first keep-alive.
			assertTrue(heard.poll(10, TimeUnit.SECONDS) != null);
			return main;
		} finally {
			// The listener is disconnected and closed even when login or the wait fails.
			listener.disconnect();
			listener.close();
		}
	}

	/* ---------------- the app's dialogs ---------------- */

	/** Waits for the app's question dialog to show, answers yes, and returns the question. */
	static String answerYes() throws InterruptedException {
		// Waits for the dialog to be both an AskAboutDialog and showing, since an older dialog may
		// still be the latest.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AskAboutDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		// The question is read before the yes button is tapped.
		String text = ((TextView) ask.findViewById(R.id.tv_askAboutDialog_describe)).getText().toString();
		ask.findViewById(R.id.btn_askAboutDialog_yes).performClick();
		Screens.idle();
		return text;
	}

	/** The text of the confirm dialog shown last, then taps its OK button. */
	static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_detail_dialog_des)).getText().toString();
		dialog.findViewById(R.id.btn2_detail_dialog).performClick();
		Screens.idle();
		return text;
	}

	/** Taps the view that offers a picture, chooses the album in the dialog, and returns the gallery's intent. */
	static Intent album(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// Only the album choice is accepted here: the started intent must be a pick.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	/** Picks a picture from the album; the test plays the gallery. */
	static void pickPicture(Activity activity, int viewId) throws Exception {
		Intent pick = album(activity, viewId);
		// Writes a real 640 by 480 JPEG in the cache directory, so the app can decode what it is
		// handed.
		File picture = File.createTempFile("DCIM", ".jpg", activity.getCacheDir());
		try (FileOutputStream file = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// Answers the pick request as a gallery would, with the file's URI.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Screens.idle();
	}

	/* ---------------- routes and orders ---------------- */

	/** From the main screen's own routes, opens the newest (first) route's detail and waits for it to load. */
	static Activity route(Activity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.routeMyManager).findViewById(R.id.mainTabRoute_lv_myRoutelist);
		// A count above 2 means at least one data row besides the header and footer.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 1 is the first data row, which is the newest route.
		list.performItemClick(null, 1, 0);
		Activity detail = Screens.next(main);
		Screens.waitFor(() -> detail.findViewById(R.id.ll_routeDetail_contentArea).isShown());
		return detail;
	}

	/** From the route's detail, opens its order list and the given order's detail, and waits for it to load. */
	static Activity order(Activity route, int orderId) throws Exception {
		route.findViewById(R.id.ll_routeDetail_orderList).performClick();
		ListView list = (ListView) route.findViewById(R.id.lv_routeDetailTabOrderList_OrderList);
		// position looks up the row, so the tap works whatever order the orders are listed in.
		list.performItemClick(null, position(list.getAdapter(), orderId), 0);
		Activity detail = Screens.next(route);
		Screens.waitFor(() -> detail.findViewById(R.id.ll_routeOrderDetail_contentArea).isShown());
		return detail;
	}

	/** The list position (after the list's header row) of the order with the given id. */
	private static int position(Adapter adapter, int orderId) {
		// Scans positions 1 to count minus 2, which skips the header and footer; an unlisted id
		// fails the test.
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			if (((RouteOrderInfo) adapter.getItem(i)).getOrderId().equals("" + orderId)) {
				return i;
			}
		}
		throw new AssertionError("order " + orderId + " not listed");
	}

	/** The AMap of the map fragment with the given id. */
	static AMap aMap(Activity activity, int fragment) {
		// The activity must be a FragmentActivity holding a SupportMapFragment under this id.
		return ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(fragment))
				.getMap();
	}

	/** Taps the view that opens the map picker for a result, acts there, confirms and hands the point back. */
	static void pickOnMap(Activity from, int viewId, Consumer<Activity> act) throws Exception {
		from.findViewById(viewId).performClick();
		Activity map = Screens.next(from);
		act.accept(map);
		// The map screen's title button confirms the point and finishes it; giveBack then hands
		// the point to the caller and resumes it.
		map.findViewById(R.id.btn_friend_operation).performClick();
		Screens.giveBack(map, from);
	}

	/** On the map picker: types the place, searches and picks the first place found. */
	static void searchMap(Activity map, String place) {
		Screens.type(map, R.id.et_getSinglePointFromMap_search, place);
		map.findViewById(R.id.iv_getSinglePointFromMap_search).performClick();
		Screens.idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView_nav_search_list_poi);
		// Populating the items makes child 0 exist before it is tapped.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.idle();
	}

	/* ---------------- the passengers' requests (browse lists) ---------------- */

	/** Opens the routes tab and turns it from the owner's routes to the passengers' requests. */
	static Activity browse(Activity main) throws Exception {
		main.findViewById(R.id.main_ll_route).performClick();
		Screens.idle();
		// The back button on the routes tab's title switches it from the owner's routes to the
		// passengers' requests.
		main.findViewById(R.id.routeMyManager).findViewById(R.id.btn_friend_back).performClick();
		Screens.idle();
		return main;
	}

	/** The list of the browse page (0 all, 1 favourites). */
	static ListView page(Activity main, int page) {
		// Relies on the pager's children being in page order.
		ViewPager pager = (ViewPager) main.findViewById(R.id.routeScan).findViewById(R.id.ownerlist_pager);
		return (ListView) pager.getChildAt(page).findViewById(R.id.xlistView_scan);
	}

	/** The texts of each data row of an XListView (its header and footer rows left out). */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			StringBuilder text = new StringBuilder();
			// Each row is built afresh by the adapter, so rows that are off screen count too.
			collect(list.getAdapter().getView(i, null, list), text);
			// Texts are joined by spaces, and trim drops the last one.
			rows.add(text.toString().trim());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Unlike Screens.collect, empty text views are kept and no hints are added.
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
		// Reads the rows once more after the wait, so the caller gets the list that met the count.
		Screens.waitFor(() -> rows(list).size() == count);
		return rows(list);
	}

	/** Waits for a data row whose texts contain the given text, and taps the first such row. */
	static void tapRow(ListView list, String text) throws InterruptedException {
		Screens.waitFor(() -> rows(list).toString().contains(text));
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// Data row i is list position i + 1, because of the header row.
				list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	/** Pulls an XListView down from its top and lets go, as a pull to refresh does. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Presses near the top, at y = 10.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves in 20-pixel steps from y = 30 to y = 390, with event times offset by y
		// milliseconds, then lets go at 400 after 500 ms.
		for (int y = 30; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/* ---------------- friends ---------------- */

	/** Opens the friends tab and waits until it lists name; returns the list view. */
	static ListView friendsTab(Activity main, String name) throws Exception {
		main.findViewById(R.id.main_ll_friend).performClick();
		ListView list = main.findViewById(R.id.mainTabFriend_lv_friendlist);
		// row returns -1 when the name is absent, and position 0 is the header, so only a positive
		// row counts.
		Screens.waitFor(() -> row(list, name) > 0);
		return list;
	}

	/** The list position of the friend row that shows name, or -1. */
	static int row(ListView list, String name) {
		return row(list, R.id.tv_friendListItem_friendName, name);
	}

	/** The list position of the row whose text view (by id) shows name, or -1. */
	static int row(ListView list, int id, String name) {
		ListAdapter adapter = list.getAdapter();
		// A list without an adapter has no rows, so the search ends at once with -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView shown = adapter.getView(i, null, list).findViewById(id);
			if (shown != null && shown.getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row whose text view (by id) shows name. */
	static void tap(ListView list, int id, String name) {
		int position = row(list, id, name);
		// A position of 0 or -1 fails here, since 0 is the header.
		assertTrue(name + " is not listed", position > 0);
		// The position doubles as the id passed with the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps the friend row that shows name and returns the friend's screen once it has loaded. */
	static Activity open(Activity from, ListView list, String name) throws Exception {
		tap(list, R.id.tv_friendListItem_friendName, name);
		return loaded(Screens.next(from));
	}

	/** Waits until the friend's screen shows the profile and the routes. */
	static Activity loaded(Activity detail) throws Exception {
		TextView routes = detail.findViewById(R.id.tv_freindDeatil_totalroute);
		// Waits both for the friend's nickname to load into the activity and for the routes count
		// to show.
		Screens.waitFor(() -> ((FriendDetailActivity) detail).getFriendInfo().getNickName() != null
				&& routes.getText().length() > 0);
		return detail;
	}

	/** Opens the friend's menu (title button) and taps one of its buttons. */
	static void menu(Activity detail, int button) {
		detail.findViewById(R.id.btn_friend_operation).performClick();
		// The friend's menu is a popup window, not a dialog, so it is found through the
		// application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		Screens.idle();
	}
}
