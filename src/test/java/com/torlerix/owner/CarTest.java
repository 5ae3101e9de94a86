/*
 * Robolectric tests of the car list under settings: adding a car with a form, opening it, renaming
 * it and deleting it, and the form refusing a bad plate or licence number. cars() logs in and
 * waits for the list to load; open() finds a row by its plate, and carByNo finds the stored car in
 * server.state. Each change waits for the form to finish, hands its result back with giveBack and
 * then checks both the list and the server.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.torlerix.owner.ui.AuthInfo_AddCarActivity;
import com.torlerix.owner.ui.AuthInfo_CarAuthActivity;
import com.torlerix.owner.ui.AuthInfo_CarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class CarTest extends WithServer {

	@Test
	public void carIsAddedChangedAndDeleted() throws Exception {
		Activity list = cars();
		assertTrue(Screens.texts(list).contains("京A12345"));
		ListView rows = (ListView) list.findViewById(R.id.lv_authInfoCarAuth_carlist);
		// A click on the last position must start no screen, so only the rows before it open a
		// car.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		assertNull(shadowOf(list).getNextStartedActivity());

		list.findViewById(R.id.btn_friend_operation).performClick();
		Activity add = Screens.next(list);
		assertEquals(AuthInfo_AddCarActivity.class, add.getClass());
		Screens.type(add, R.id.et_authInfoAddCar_name, "比亚迪秦");
		Screens.type(add, R.id.et_authInfoAddCar_number, "京B54321");
		Screens.type(add, R.id.et_authInfoAddCar_drivingNo, "5678");
		((Spinner) add.findViewById(R.id.spinner_authInfoAddCar_color)).setSelection(4);
		// The zero-based month 4 is stored as 05 in the car's expire.
		Screens.pickDate(add, R.id.ll_authInfoAddCar_validity, 2030, 4, 20);
		Steps.pickPicture(add, R.id.iv_authInfoAddCar_addImg);
		add.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(add::isFinishing);
		Screens.giveBack(add, list);
		// The list reloads from the server after the result, so the new plate appears only after a
		// wait.
		Screens.waitFor(() -> Screens.texts(list).contains("京B54321"));
		State.Car car = carByNo("京B54321");
		assertEquals("比亚迪秦", car.name);
		assertEquals(add.getString(R.string.color_red), car.color);
		assertEquals("5678", car.license);
		assertEquals("2030-05-20", car.expire);
		assertEquals(1, car.images.size());

		Activity detail = open(list, "京B54321");
		assertEquals("比亚迪秦", ((EditText) detail.findViewById(R.id.et_authInfoCarDetail_name)).getText().toString());
		Screens.type(detail, R.id.et_authInfoCarDetail_name, "比亚迪汉");
		detail.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(detail::isFinishing);
		Screens.giveBack(detail, list);
		assertTrue(Screens.texts(list).contains("比亚迪汉"));
		assertEquals("比亚迪汉", car.name);
		// Editing the name keeps the single stored image instead of adding another.
		assertEquals(1, car.images.size());

		Activity again = open(list, "京B54321");
		again.findViewById(R.id.btn_authInfoCarDetail_delete).performClick();
		// Deletion waits for the confirmation dialog; only its OK sends the request.
		Screens.ok((AlertDialog) ShadowDialog.getLatestDialog());
		Screens.waitFor(again::isFinishing);
		Screens.giveBack(again, list);
		assertFalse(Screens.texts(list).contains("京B54321"));
		assertNull(carByNo("京B54321"));
		// Only the new car is removed; seed car 201 is still stored.
		assertTrue(server.state.cars.containsKey(201));
	}

	@Test
	public void badPlateOrLicenceNumberIsRefused() throws Exception {
		Activity list = cars();
		list.findViewById(R.id.btn_friend_operation).performClick();
		Activity add = Screens.next(list);
		Screens.type(add, R.id.et_authInfoAddCar_name, "比亚迪秦");
		// A plate one character short is refused with the plate-format toast, before anything is
		// sent.
		Screens.type(add, R.id.et_authInfoAddCar_number, "京B5432");
		Screens.type(add, R.id.et_authInfoAddCar_drivingNo, "5678");
		Screens.pickDate(add, R.id.ll_authInfoAddCar_validity, 2030, 4, 20);
		Steps.pickPicture(add, R.id.iv_authInfoAddCar_addImg);
		add.findViewById(R.id.btn_friend_operation).performClick();
		assertEquals(add.getString(R.string.carNumber_format_prompt), ShadowToast.getTextOfLatestToast());

		Screens.type(add, R.id.et_authInfoAddCar_number, "京B54321");
		// With the plate fixed, a non-digit character in the licence number is the remaining
		// fault.
		Screens.type(add, R.id.et_authInfoAddCar_drivingNo, "56A8");
		add.findViewById(R.id.btn_friend_operation).performClick();
		assertEquals(add.getString(R.string.carDrivingNo_fail_prompt), ShadowToast.getTextOfLatestToast());
		// idle drains any pending work, so the checks see that nothing was sent and the form
		// stayed open.
		Screens.idle();
		assertFalse(add.isFinishing());
		assertNull(carByNo("京B54321"));
	}

	/** Logs in and opens the car list from the settings tab. */
	private static Activity cars() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_carAuth).performClick();
		Activity list = Screens.next(main);
		assertEquals(AuthInfo_CarAuthActivity.class, list.getClass());
		// More than two items means the server's cars have loaded past what the list shows before
		// loading.
		Screens.waitFor(() -> ((ListView) list.findViewById(R.id.lv_authInfoCarAuth_carlist)).getCount() > 2);
		return list;
	}

	/** Taps the row of the car with the plate and returns its detail screen. */
	private static Activity open(Activity list, String plate) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.lv_authInfoCarAuth_carlist);
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			if (item != null && item.toString().contains(plate)) {
				// The row's view is taken by the same index, which assumes the row is on screen.
				rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
				Activity detail = Screens.next(list);
				assertEquals(AuthInfo_CarDetailActivity.class, detail.getClass());
				return detail;
			}
		}
		// No item whose text holds the plate means the test cannot go on.
		throw new AssertionError("no row for " + plate);
	}

	/**
	 * A linear scan by plate; null when no stored car has it, which the deletion checks rely on.
	 */
	private static State.Car carByNo(String plate) {
		for (State.Car car : server.state.cars.values()) {
			if (plate.equals(car.no)) {
				return car;
			}
		}
		return null;
	}
}
