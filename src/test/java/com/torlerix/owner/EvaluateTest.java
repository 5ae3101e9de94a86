/*
 * Checks what the left button on order 401's detail screen opens, which depends on the order's
 * fields on the stub server. Each test sets those fields on the server's order before logging in,
 * then submits the opened form. It then checks the toast, the server field the form should set,
 * and that the button is hidden back on the detail.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State.Order;

/** After the ride the owner evaluates the passenger, and after an appeal rates the service. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest extends WithServer {

	/**
	 * The server's own order object: the app reads what is written here, and the assertions read
	 * back what the app sets.
	 */
	private Order order;

	@Before
	public void seedOrder() {
		// Both flags go back to 0 before each test, so every test starts from an order not yet
		// evaluated.
		order = server.state.orders.get(401);
		order.driverAppraise = 0;
		order.serviceDriver = 0;
	}

	/** From the start to the order's detail; returns the screen its left button opens. */
	private static Activity[] open() throws Exception {
		Activity detail = Steps.order(Steps.route(Screens.login("13800138000", "123456")), 401);
		detail.findViewById(R.id.btn_routeOrderDetail_refuse).performClick();
		// The first entry is the detail and the second is the screen the button opened, so tests
		// can return to the detail afterwards.
		return new Activity[] { detail, Screens.next(detail) };
	}

	@Test
	public void evaluateThePassenger() throws Exception {
		// With status 6 and codeConfirm 1, the button leads to the passenger form with three
		// ratings.
		order.status = 6;
		order.codeConfirm = 1;
		Activity[] screens = open();
		Activity evaluate = screens[1];

		((RatingBar) evaluate.findViewById(R.id.rating_onTime)).setRating(4);
		((RatingBar) evaluate.findViewById(R.id.rating_culture)).setRating(5);
		((RatingBar) evaluate.findViewById(R.id.rating_safe)).setRating(3);
		Screens.click(evaluate, R.id.btn_carPool_complain);
		Screens.toast(evaluate.getString(R.string.route_order_evalute_success));
		Screens.back(evaluate, screens[0]);

		assertEquals(1, order.driverAppraise);
		assertFalse(screens[0].findViewById(R.id.btn_routeOrderDetail_refuse).isShown());
	}

	@Test
	public void rateTheServiceAfterAnAppeal() throws Exception {
		order.status = 10;
		Steps.stub("appeal/done", "orderid", 401);
		Activity[] screens = open();
		Activity service = screens[1];
		assertEquals(service.getString(R.string.orderDetail_evaluateService),
				((TextView) screens[0].findViewById(R.id.btn_routeOrderDetail_refuse)).getText().toString());

		service.findViewById(R.id.rb_routeOrderDetailEvaluationService_satisfied).performClick();
		Screens.type(service, R.id.et_routeOrderDetailEvaluationService_note, "处理及时");
		Screens.click(service, R.id.btn_routeOrderDetailEvaluationService_submit);
		Screens.toast(service.getString(R.string.operateSuccess));
		Screens.back(service, screens[0]);

		assertEquals(1, order.serviceDriver);
		assertFalse(screens[0].findViewById(R.id.btn_routeOrderDetail_refuse).isShown());
	}

	@Test
	public void theServiceNeedsAGrade() throws Exception {
		order.status = 11;
		Activity service = open()[1];

		// Submitting with no grade chosen is stopped: the server flag stays 0 and the screen stays
		// open.
		Screens.click(service, R.id.btn_routeOrderDetailEvaluationService_submit);
		Screens.toast(service.getString(R.string.evaluationService_pleaseSelectedGrade));

		assertEquals(0, order.serviceDriver);
		assertFalse(service.isFinishing());
	}
}
