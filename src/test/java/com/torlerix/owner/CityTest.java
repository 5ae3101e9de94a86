package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.ChooseCityActivity;
import com.torlerix.owner.ui.MarianaApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new process knows no city yet. */
	@Before
	public void newProcess() {
		MarianaApplication.localcity = null;
		MarianaApplication.choosecity = null;
	}

	@Test
	public void cityIsChosenByLetter() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.903179);
		here.setLongitude(116.397755);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		Screens.idle();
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
		touch(list, list.getWidth() - 15 * density, top + height * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('S') + 0.5f) / 27);
		assertEquals("S", row(list, list.getFirstVisiblePosition(), R.id.tv_friendListItem_sortletter));
		assertEquals("上海", row(list, list.getFirstVisiblePosition(), R.id.tv_myadapter));

		int shenzhen = list.getFirstVisiblePosition() + 1;
		assertEquals("深圳", row(list, shenzhen, R.id.tv_myadapter));
		list.performItemClick(list.getChildAt(1), shenzhen, 0);
		Screens.idle();
		assertEquals(true, choose.isFinishing());
		AuthTest.resume(main);
		assertEquals("(深圳)", ((TextView) main.findViewById(R.id.choosecityresult)).getText().toString());
	}

	/** The text of a view in the row at the list position. */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle();
	}
}
