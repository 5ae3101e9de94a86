package com.torlerix.owner;

import static com.torlerix.owner.AccountSteps.back;
import static com.torlerix.owner.AccountSteps.click;
import static com.torlerix.owner.AccountSteps.started;
import static com.torlerix.owner.AccountSteps.toast;
import static com.torlerix.owner.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlerix.owner.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrievePwdTest {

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
	public void newPasswordLogsInAndOldDoesNot() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		click(login, R.id.login_tv_forgetPassword);
		Activity phone = Screens.next(login);
		type(phone, R.id.retrievePwdPhoneNum_et_phoneNum, "13800138000");
		click(phone, R.id.retrievePwdPhoneNum_btn_sendAuthCode);
		Activity code = started(phone);
		type(code, R.id.retrievePwdAuthCode_et_authCode, server.smsCode("13800138000", "refreshpwd"));
		click(code, R.id.retrievePwdAuthCode_btn_verify);
		Activity password = started(code);
		type(password, R.id.retrievePwdPassword_et_password, "newpass1");
		click(password, R.id.retrievePwdPassword_btn_confirm);
		toast(password.getString(R.string.setNewPasswrodSuccess));
		back(password, code);
		back(code, phone);
		assertTrue(phone.isFinishing());

		type(login, R.id.login_et_phoneNumber, "13800138000");
		type(login, R.id.login_et_password, "123456");
		click(login, R.id.login_btn_login);
		toast(login.getString(R.string.phoneNumIsError));

		type(login, R.id.login_et_password, "newpass1");
		click(login, R.id.login_btn_login);
		Screens.waitFor(login::isFinishing);
		assertEquals(MainActivity.class, Screens.settle(login).getClass());
	}
}
