/*
 * Takes the owner through the order detail screen and checks the stub server's stored orders
 * afterwards, with no request through the app. Orders come from seeded data or from Steps.book,
 * and passenger actions such as refunds are sent with Steps.stub. buttons() lists the action
 * buttons shown in left-to-right order, and dialog() fills in the dialog that the left button
 * opens. Status values are compared as numbers the stub server stores.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.State.Order;

/** The owner handles an order from the route's order list: agree, refuse, price, refund, no-show. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends WithServer {

	@BeforeClass
	public static void roomForOrders() {
		// room for the orders that the tests of this class book
		server.state.lines.get(301).seats = 20;
	}

	private static Activity route() throws Exception {
		return Steps.route(Screens.login("13800138000", "123456"));
	}

	private static Activity order(int id) throws Exception {
		return Steps.order(route(), id);
	}

	private static Order stored(int id) {
		// Reads the stub server's state directly, without going through the app.
		return server.state.orders.get(id);
	}

	/** The labels of the action buttons shown. */
	private static List<String> buttons(Activity a) {
		List<String> shown = new ArrayList<String>();
		// Only buttons that are shown are listed, in the order refuse, agree, three, so a state's
		// list can be compared as a whole.
		for (int id : new int[] { R.id.btn_routeOrderDetail_refuse, R.id.btn_routeOrderDetail_agree, R.id.btn_routeOrderDetail_three }) {
			if (a.findViewById(id).isShown()) {
				shown.add(((TextView) a.findViewById(id)).getText().toString());
			}
		}
		return shown;
	}

	private static List<String> labels(Activity a, int... ids) {
		List<String> labels = new ArrayList<String>();
		for (int id : ids) {
			labels.add(a.getString(id));
		}
		return labels;
	}

	/** Clicks the left button, types into the dialog it opens and confirms. */
	private static void dialog(Activity a, int field, String text) {
		// The left button opens a different dialog in each state, so the field id given decides
		// which dialog is filled in.
		Screens.click(a, R.id.btn_routeOrderDetail_refuse);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	@Test
	public void orderShowsAsStoredWithItsPassenger() throws Exception {
		// Order 401 is part of the seeded data, not booked by the test.
		Activity detail = order(401);

		String texts = Screens.texts(detail);
		for (String shown : new String[] { "张丽", "13900000003", "25.0", "中关村 - 国贸", "国贸上车" }) {
			assertTrue(texts, texts.contains(shown));
		}
		assertEquals(labels(detail, R.string.orderDetail_refuseOrder, R.string.orderDetail_agreeOrder), buttons(detail));
	}

	@Test
	public void agreeAndRefuseTellThePassenger() throws Exception {
		int agreed = Steps.book(20004, true);
		int refused = Steps.book(20005, true);
		// The passenger is given a push token, and the test's own client subscribes under that
		// token to hear what the passenger is sent.
		server.state.users.get(20004).token = "phone20004";
		BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		MqttClient phone = new MqttClient("tcp://push.example:1883", "phone20004", new MemoryPersistence());
		phone.connect();
		phone.subscribe("51shun/phone20004", (topic, m) -> heard.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
		Activity route = route();
		try {
			Activity detail = Steps.order(route, agreed);
			Screens.click(detail, R.id.btn_routeOrderDetail_agree);
			Screens.toast(detail.getString(R.string.operateSuccess));

			// Agreeing moves the order to status 3, after which the screen offers the two actions
			// for an order already agreed.
			assertEquals(3, stored(agreed).status);
			assertEquals(labels(detail, R.string.orderDetail_passangerNoArrive, R.string.orderDetail_lookPassangerLocation),
					buttons(detail));
			String push = heard.poll(5, TimeUnit.SECONDS);
			assertTrue(push, push.contains("同意"));
		} finally {
			phone.disconnect();
		}

		Activity other = Steps.order(route, refused);
		Screens.click(other, R.id.btn_routeOrderDetail_refuse);
		Screens.toast(other.getString(R.string.operateSuccess));
		assertEquals(4, stored(refused).status);
		// A refused order offers no actions at all.
		assertEquals(Arrays.asList(), buttons(other));
	}

	@Test
	public void changeThePrice() throws Exception {
		// false books the order that this test treats as unpaid, for which the only action is to
		// change the price.
		int unpaid = Steps.book(20006, false);
		Activity detail = order(unpaid);
		assertEquals(labels(detail, R.string.orderDetail_modifyGold), buttons(detail));

		dialog(detail, R.id.et_orderDetailModifyCostDialog_cost, "20");
		Screens.toast(detail.getString(R.string.operateSuccess));

		assertEquals("20", stored(unpaid).money);
		// The new price is shown as typed, "20", and it is stored as the same string.
		assertEquals("20", ((TextView) detail.findViewById(R.id.tv_routeOrderDetail_cost)).getText().toString());
	}

	@Test
	public void aPriceMustBeGivenAsAnAmount() throws Exception {
		int unpaid = Steps.book(20006, false);
		Activity detail = order(unpaid);

		// An empty price and a negative one are refused with two different prompts.
		dialog(detail, R.id.et_orderDetailModifyCostDialog_cost, "");
		Screens.toast(detail.getString(R.string.orderDetail_Gold_null_prompt));
		dialog(detail, R.id.et_orderDetailModifyCostDialog_cost, "-5");
		Screens.toast(detail.getString(R.string.orderDetail_Gold_format_prompt));

		// Both refusals leave the booked price of "25.0" unchanged.
		assertEquals("25.0", stored(unpaid).money);
	}

	@Test
	public void agreeOrRefuseARefund() throws Exception {
		int agreed = Steps.book(20002, true);
		int refused = Steps.book(20003, true);
		// Each passenger asks for a refund with a note, before the owner opens the orders.
		Steps.stub("refund", "userid", 20002, "orderid", agreed, "note", "临时有事");
		Steps.stub("refund", "userid", 20003, "orderid", refused, "note", "不去了");

		Activity route = route();
		Activity detail = Steps.order(route, agreed);
		assertEquals(labels(detail, R.string.orderDetail_refuseRefund, R.string.orderDetail_agreeRefund), buttons(detail));
		Screens.click(detail, R.id.btn_routeOrderDetail_agree);
		Screens.toast(detail.getString(R.string.operateSuccess));
		assertEquals(7, stored(agreed).status);
		assertEquals(Arrays.asList(), buttons(detail));

		Activity other = Steps.order(route, refused);
		// The left button opens the refund refusal dialog here, and its reason is stored as the
		// order's refund note.
		dialog(other, R.id.et_orderDetailRefuseRefundDialog_refuseRefundReason, "已经出发");
		Screens.toast(other.getString(R.string.operateSuccess));
		assertEquals(8, stored(refused).status);
		assertEquals("已经出发", stored(refused).refundNote);
	}

	@Test
	public void passengerDidNotComeIsSentWithTheFix() throws Exception {
		int id = Steps.book(20002, true);
		// The status is set directly so the detail screen offers the passenger no-show action.
		stored(id).status = 3;
		Activity detail = order(id);

		dialog(detail, R.id.et_orderDetailNoArriveDialog_note, "等了二十分钟");
		// Confirming the dialog alone changes nothing; the report waits for a position.
		assertEquals(3, stored(id).status);
		Screens.fix(39.983424, 116.316833);
		Screens.toast(detail.getString(R.string.operateSuccess));

		// Once a position is given the report is sent, the status becomes 10 and the typed note is
		// stored.
		assertEquals(10, stored(id).status);
		assertEquals("等了二十分钟", stored(id).refundNote);
		assertEquals(Arrays.asList(), buttons(detail));
	}

	@Test
	public void anOrderChangedMeanwhileIsNotAgreed() throws Exception {
		int id = Steps.book(20005, true);
		Activity detail = order(id);
		// The refund is requested after the screen was opened, so the screen still shows the order
		// as it was before.
		Steps.stub("refund", "userid", 20005, "orderid", id);

		Screens.click(detail, R.id.btn_routeOrderDetail_agree);
		Screens.toast(detail.getString(R.string.operateFail));

		// The order keeps the status the refund gave it, and the screen keeps its old buttons.
		assertEquals(9, stored(id).status);
		assertEquals(labels(detail, R.string.orderDetail_refuseOrder, R.string.orderDetail_agreeOrder), buttons(detail));
	}
}
