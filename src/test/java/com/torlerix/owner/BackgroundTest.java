/*
 * Robolectric tests that the login request runs while HttpRequestService is up in the foreground
 * and that the service ends when the application terminates. A second test stops the server and
 * checks that login then leaves the login screen open with a connection-error toast.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torlerix.owner.ui.HttpRequestService;
import com.torlerix.owner.ui.MainActivity;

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
public class BackgroundTest extends WithServer {

	@Test
	public void theLoginRequestRunsInTheServiceWhichStopsWithTheApplication() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		HttpRequestService service = Host.service(HttpRequestService.class);
		// A foreground notification shows that the service was started in the foreground, not only
		// bound.
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		assertEquals(MainActivity.class, Screens.login(login, "13800138000", "123456").getClass());

		// Terminating the application must stop the service: after idle it is gone from Host and
		// its foreground state has ended.
		RuntimeEnvironment.getApplication().onTerminate();
		Screens.idle();
		assertNull(Host.service(HttpRequestService.class));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void withTheServerUnreachableTheResultSaysSoAndTheScreenStays() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		// The server is restarted in finally, so the shared server field holds a running server
		// for the next tests even when login throws.
		server.stop();
		try {
			Screens.login(login, "13800138000", "123456");
		} finally {
			server = StubServer.start();
		}
		// The result is a toast, not a new screen, and the login screen is not finishing.
		assertEquals(login.getString(R.string.serverConnectError), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
