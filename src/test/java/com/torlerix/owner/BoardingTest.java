/*
 * Robolectric tests of the route's contact screen and of the boarding screen opened from it.
 * seedOrderOnly trims the server to order 401, and agreed() adds further orders. contact() and
 * boarding() walk the screens in the fixed order login, route detail, contact, boarding. row, code
 * and confirmed read the boarding list's visible rows: the six code fields and the confirm flag.
 * The tests check the orders in server.state after each action, and the boarding results the
 * contact screen receives back.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

import stub.server.State.Order;

/** The owner contacts the route's agreed passengers and confirms their boarding, by code or by shaking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough to list two passengers to board
public class BoardingTest extends WithServer {

	/**
	 * The six digit fields of a boarding row, in the order in which the characters of an order's
	 * code are typed and read.
	 */
	private static final int[] CODE = { R.id.et_routePassengerConfirmListItem_codeOne,
			R.id.et_routePassengerConfirmListItem_codeTwo, R.id.et_routePassengerConfirmListItem_codeThree,
			R.id.et_routePassengerConfirmListItem_codeFour, R.id.et_routePassengerConfirmListItem_codeFire,
			R.id.et_routePassengerConfirmListItem_codeSix };

	/** Each test starts from the seed's one order, not yet agreed. */
	@Before
	public void seedOrderOnly() {
		// Other tests' bookings would otherwise add rows, and the expected rows below assume order
		// 401 is the only seeded one.
		server.state.orders.keySet().removeIf(id -> id != 401);
		server.state.orders.get(401).status = 2;
		// Resetting both fields undoes boarding done by an earlier test on the shared order.
		server.state.orders.get(401).codeConfirm = 0;
	}

	/** An order of the passenger that the owner has agreed to. */
	private static Order agreed(int passenger) throws Exception {
		// Steps.book returns the id of the new order, which is then looked up so that its status
		// can be set directly in server state.
		Order o = server.state.orders.get(Steps.book(passenger, true));
		o.status = 3;
		return o;
	}

	/** From the start to the route's contact screen (the detail's bottom button), loaded. */
	private static Activity contact() throws Exception {
		Activity route = Steps.route(Screens.login("13800138000", "123456"));
		route.findViewById(R.id.btn_routeDetail_bottomBtn).performClick();
		Activity contact = Screens.next(route);
		// The content area is shown only once the passengers have loaded, so waiting on it makes
		// the list safe to read.
		Screens.waitFor(() -> contact.findViewById(R.id.ll_routeDetailContactPassenger_contentArea).isShown());
		return contact;
	}

	/** From the contact screen to the boarding screen. */
	private static Activity boarding(Activity contact) throws Exception {
		contact.findViewById(R.id.btn_routeDetailContactPassenger_bottomBtn).performClick();
		return Screens.next(contact);
	}

	private static View row(Activity boarding, int index) {
		// getChildAt counts visible rows only, which is why the config asks for a screen tall
		// enough for both passengers.
		return ((ListView) boarding.findViewById(R.id.lv_routeDetailCarPoolingConfirm_passengerList)).getChildAt(index);
	}

	private static String code(View row) {
		StringBuilder code = new StringBuilder();
		for (int id : CODE) {
			code.append(((EditText) row.findViewById(id)).getText());
		}
		return code.toString();
	}

	/**
	 * The flag view is shown only for a confirmed row, so isShown is the confirmation state as the
	 * screen presents it.
	 */
	private static boolean confirmed(View row) {
		return row.findViewById(R.id.iv_routePassengerConfirmListItem_confirmFlag).isShown();
	}

	@Test
	public void contactPassengersAndSeeWhereOneIs() throws Exception {
		// Only order 401 is agreed; the new booking keeps the status book gives it, so the contact
		// list has exactly one row.
		server.state.orders.get(401).status = 3;
		Steps.book(20004, true);
		Activity contact = contact();

		ListView list = (ListView) contact.findViewById(R.id.lv_routeDetailContactPassenger_passengerList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张丽", ((TextView) list.getChildAt(0).findViewById(R.id.tv_routeAgreeOrderListItem_name)).getText().toString());
		assertTrue(((TextView) contact.findViewById(R.id.tv_routeDetailContactPassenger_startTime)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d 08:00"));

		list.getChildAt(0).findViewById(R.id.iv_routeAgreeOrderListItem_location).performClick();
		FragmentActivity location = (FragmentActivity) Screens.next(contact);
		AMap map = Steps.aMap(location, R.id.fragment_routeDetailPassengerLocation_map);
		// The passenger's marker comes first; fixing our own location afterwards adds the second
		// marker, so the index order checked below follows from this order of steps.
		Screens.waitFor(() -> map.getMapScreenMarkers().size() == 1);
		Screens.fix(39.983424, 116.316833);

		assertEquals(2, map.getMapScreenMarkers().size());
		Marker passenger = map.getMapScreenMarkers().get(0), mine = map.getMapScreenMarkers().get(1);
		assertEquals(location.getString(R.string.otherLocation), passenger.getTitle());
		assertEquals(39.909304, passenger.getPosition().latitude, 1e-6);
		assertEquals(116.460554, passenger.getPosition().longitude, 1e-6);
		assertEquals(location.getString(R.string.myLocation), mine.getTitle());
		assertEquals(39.983424, mine.getPosition().latitude, 1e-6);
	}

	@Test
	public void boardByCodeAndAWrongCodeIsRefused() throws Exception {
		Order zhang = server.state.orders.get(401);
		zhang.status = 3;
		Order zhao = agreed(20004);
		Activity contact = contact();
		Activity boarding = boarding(contact);

		// Row 0 gets the first order's code; row 1 gets each digit of the second order's code plus
		// one modulo 10 (7 becomes 8, 9 becomes 0), so every one of its digits is wrong.
		for (int i = 0; i < 6; i++) {
			((EditText) row(boarding, 0).findViewById(CODE[i])).setText("" + zhang.code.charAt(i));
			((EditText) row(boarding, 1).findViewById(CODE[i])).setText("" + (char) ('0' + (zhao.code.charAt(i) - '0' + 1) % 10));
		}
		// One press checks both rows, so the asserts that follow cover a right and a wrong code in
		// the same request.
		Screens.click(boarding, R.id.btn_routeDetailCarPoolingConfirm_bottomBtn);
		Screens.waitFor(() -> confirmed(row(boarding, 0)));

		// The right code sets codeConfirm to 1 and moves the order from status 3 to 6; the wrong
		// one leaves its order untouched.
		assertEquals(1, zhang.codeConfirm);
		assertEquals(6, zhang.status);
		assertEquals(0, zhao.codeConfirm);
		assertEquals(3, zhao.status);
		assertFalse(confirmed(row(boarding, 1)));

		// back on the contact screen, the list holds the boarding states returned, which the
		// system hands over as a copy
		boarding.finish();
		// Writing the result intent to a parcel and reading it back gives new objects, as a
		// delivered result has.
		Parcel parcel = Parcel.obtain();
		shadowOf(boarding).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent returned = Intent.CREATOR.createFromParcel(parcel);
		// Without the entity's class loader, the parcelable list extra could not be read back.
		returned.setExtrasClassLoader(RouteAgreeOrderInfo.class.getClassLoader());
		List<RouteAgreeOrderInfo> states = returned.getParcelableArrayListExtra("RouteAgreeOrderInfoList");
		shadowOf(contact).receiveResult(boarding.getIntent(), Activity.RESULT_OK, returned);
		ListView list = (ListView) contact.findViewById(R.id.lv_routeDetailContactPassenger_passengerList);
		// assertSame proves the contact list now holds the returned objects themselves, not its
		// earlier ones.
		assertSame(states.get(0), list.getAdapter().getItem(0));
		assertEquals(1, states.get(0).getIsCarPoolingConfirm());
		assertEquals(0, states.get(1).getIsCarPoolingConfirm());
	}

	@Test
	public void callOrMessageAnAgreedPassenger() throws Exception {
		Order zhang = server.state.orders.get(401);
		zhang.status = 3;
		Activity contact = contact();
		View row = ((ListView) contact.findViewById(R.id.lv_routeDetailContactPassenger_passengerList)).getChildAt(0);

		row.findViewById(R.id.btn_routeAgreeOrderListItem_callPhone).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes straight to the passenger's number from server state, with no dialler
		// screen between.
		assertEquals("tel:" + server.state.users.get(zhang.userId).phone, call.getDataString());

		row.findViewById(R.id.btn_routeAgreeOrderListItem_sendMsg).performClick();
		Activity chat = Screens.next(contact);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("" + zhang.userId, ((FriendInfo) chat.getIntent().getParcelableExtra("FriendInfo")).getFriendId());
		// The chat opens on the order's user, matched by id, and its title text is also shown.
		assertTrue(Screens.texts(chat).contains("张丽\n"));
	}

	@Test
	public void boardByShakingTogether() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer unless one is added, and without it the boarding screen
		// would get no shake events.
		shadowOf(sensors).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build());
		Order zhang = server.state.orders.get(401);
		zhang.status = 3;
		Order zhao = agreed(20004);
		Activity boarding = boarding(contact());

		// This sets the server's answer to the next shake request: user 20003 at the given
		// coordinates, near the fix given below.
		Steps.stub("shake", "userid", 20003, "lat", 39.9841, "lng", 116.3175);
		// One strong reading on the added accelerometer is enough to trigger a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25f, 5f, 9.8f }).build());
		// The shake request is completed only once a location fix arrives, so the fix comes after
		// the sensor event.
		Screens.fix(39.983424, 116.316833);
		Screens.waitFor(() -> confirmed(row(boarding, 0)));

		// A shake-matched row gets its code fields filled with the order's code, and the second
		// order stays at status 3.
		assertEquals(zhang.code, code(row(boarding, 0)));
		assertEquals(6, zhang.status);
		assertEquals(3, zhao.status);
		assertFalse(confirmed(row(boarding, 1)));
	}

	@Test
	public void boardingNeedsAnAgreedPassenger() throws Exception {
		// The seeded order is left at status 2, so no passenger is agreed and the bottom button
		// only shows the prompt.
		Activity boarding = boarding(contact());

		Screens.click(boarding, R.id.btn_routeDetailCarPoolingConfirm_bottomBtn);
		Screens.toast(boarding.getString(R.string.noAgreeOrder_prompt));
	}
}
