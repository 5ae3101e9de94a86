/*
 * Drives password recovery end to end against the stub server. From the login screen it enters the
 * phone number, reads the SMS code the server issued, sets a new password and walks back down the
 * chain of screens. It then checks that the old password is refused and that the new one reaches
 * the main screen.
 */
package com.torlerix.owner;

import static com.torlerix.owner.Screens.back;
import static com.torlerix.owner.Screens.click;
import static com.torlerix.owner.Screens.started;
import static com.torlerix.owner.Screens.toast;
import static com.torlerix.owner.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlerix.owner.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RetrievePwdTest extends WithServer {

	@Test
	public void newPasswordLogsInAndOldDoesNot() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		click(login, R.id.login_tv_forgetPassword);
		Activity phone = Screens.next(login);
		type(phone, R.id.retrievePwdPhoneNum_et_phoneNum, "13800138000");
		click(phone, R.id.retrievePwdPhoneNum_btn_sendAuthCode);
		Activity code = started(phone);
		// The code comes from the stub server's state for this number and the "refreshpwd"
		// purpose, so the test needs no real SMS.
		type(code, R.id.retrievePwdAuthCode_et_authCode, server.smsCode("13800138000", "refreshpwd"));
		click(code, R.id.retrievePwdAuthCode_btn_verify);
		Activity password = started(code);
		type(password, R.id.retrievePwdPassword_et_password, "newpass1");
		click(password, R.id.retrievePwdPassword_btn_confirm);
		toast(password.getString(R.string.setNewPasswrodSuccess));
		// Each screen's result is handed down in order, from the top screen to the one that
		// started it; after that the phone screen has finished too.
		back(password, code);
		back(code, phone);
		assertTrue(phone.isFinishing());

		// The old password is refused, and the app shows its phoneNumIsError toast for it.
		Screens.login(login, "13800138000", "123456");
		toast(login.getString(R.string.phoneNumIsError));

		assertEquals(MainActivity.class, Screens.login(login, "13800138000", "newpass1").getClass());
	}
}
