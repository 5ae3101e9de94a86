package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.torlerix.owner.ui.LoginActivity;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.util.CommonSharedPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void logInOpensMain() throws Exception {
		Activity main = Screens.login("13800138000", "123456");

		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, main.getClass());
		assertFalse(CommonSharedPreferences.getPreferenceString(main, "USERINFO", "Session", "").isEmpty());
	}
}
