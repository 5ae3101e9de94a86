package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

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
		Activity login = Screens.run(Screens.launch(), 10);
		((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		Screens.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);

		assertEquals(null, ShadowToast.getTextOfLatestToast());
		Activity main = Screens.settle(login);
		assertEquals(MainActivity.class, main.getClass());
		assertFalse(CommonSharedPreferences.getPreferenceString(main, "USERINFO", "Session", "").isEmpty());
	}
}
