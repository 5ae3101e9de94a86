package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.torlerix.owner.ui.HttpRequestService;
import com.torlerix.owner.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The HTTP request service: MarianaApplication starts it, the screens that ask for it bind it, it
 * runs their requests and broadcasts each result back to them, and it stops with the application.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void logIn(Activity login) throws Exception {
		((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		Screens.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void theLoginRequestRunsInTheServiceWhichStopsWithTheApplication() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		HttpRequestService service = Host.service(HttpRequestService.class);
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		logIn(login);
		assertEquals(MainActivity.class, Screens.settle(login).getClass());

		RuntimeEnvironment.getApplication().onTerminate();
		Screens.idle();
		assertNull(Host.service(HttpRequestService.class));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void withTheServerUnreachableTheResultSaysSoAndTheScreenStays() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		server.stop();
		try {
			logIn(login);
		} finally {
			server = StubServer.start();
		}
		assertEquals(login.getString(R.string.serverConnectError), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
