/*
 * Drives the city picker on the emulated device: log in, fix a location, open the picker from the
 * settings tab, jump to a letter through the index bar, pick a city, then check the choice shown
 * on the main screen. The located city must be the first row, and other cities are reached by
 * touching the bar at a computed height.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.ChooseCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTest extends WithServer {

	@Test
	public void cityIsChosenByLetter() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Screens.fix(39.903179, 116.397755);
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_choosecity).performClick();
		Activity choose = Screens.next(main);
		assertEquals(ChooseCityActivity.class, choose.getClass());
		ListView list = (ListView) choose.findViewById(R.id.lv_choosecity);
		assertEquals("定位城市", row(list, 0, R.id.tv_friendListItem_sortletter));
		assertEquals("北京市", row(list, 0, R.id.tv_myadapter));

		// the letter S of the index bar: "#" and A to Z share the bar's height
		float density = choose.getResources().getDisplayMetrics().density;
		float top = 5 * density, height = list.getHeight() - 10 * density;
		// The bar has 27 slots, and 'S' is slot 19, so its centre is 19.5/27 of the way down the
		// bar. For example, with density 1 and a list 810 px high, y = 5 + 800 * 19.5 / 27 ≈
		// 582.8, and x lies 15 dp from the right edge.
		touch(list, list.getWidth() - 15 * density, top + height * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('S') + 0.5f) / 27);
		assertEquals("S", row(list, list.getFirstVisiblePosition(), R.id.tv_friendListItem_sortletter));
		assertEquals("上海", row(list, list.getFirstVisiblePosition(), R.id.tv_myadapter));

		int shenzhen = list.getFirstVisiblePosition() + 1;
		assertEquals("深圳", row(list, shenzhen, R.id.tv_myadapter));
		// Child 1 is the second laid-out row. It matches position shenzhen because the jump left
		// the S row first.
		list.performItemClick(list.getChildAt(1), shenzhen, 0);
		Screens.idle();
		assertEquals(true, choose.isFinishing());
		Screens.resume(main);
		assertEquals("(深圳)", ((TextView) main.findViewById(R.id.choosecityresult)).getText().toString());
	}

	/** The text of a view in the row at the list position. */
	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so any position can be read,
		// whether or not it is laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at one point, 50 ms apart, make a tap. Idling afterwards lets the
		// scroll it posts run before the caller reads the list.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle();
	}
}
