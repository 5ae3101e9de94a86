/*
 * Drives the settings-tab account flows through the Screens helpers and checks toasts, finishing
 * screens, running services and stored preferences. The server inherited from WithServer keeps its
 * data in an in-memory state. Tests read and change that state directly while holding its lock,
 * and every test logs in as seeded user 20001. Two tests change that user's phone or password, so
 * restoreOwner rewrites both after each test and later tests start from the same login.
 */
package com.torlerix.owner;

import static com.torlerix.owner.Screens.back;
import static com.torlerix.owner.Screens.click;
import static com.torlerix.owner.Screens.started;
import static com.torlerix.owner.Screens.toast;
import static com.torlerix.owner.Screens.type;
import static com.torlerix.owner.Steps.answerYes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torlerix.owner.ui.GuardService;
import com.torlerix.owner.ui.LocationService;
import com.torlerix.owner.ui.LoginActivity;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.ui.UpdateUserPassActivity;
import com.torlerix.owner.util.CommonSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;
import stub.server.StubServer;

/** The owner's account from the settings tab: change password and phone, log out, and a lost session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {

	/** Gives the seeded owner back the phone and password that each test starts with. */
	@After
	public void restoreOwner() {
		synchronized (server.state) {
			State.User owner = server.state.users.get(20001);
			owner.phone = "13800138000";
			// The state keeps an MD5 of the password, so the restored value and the check in
			// wrongOldPasswordIsRefused both go through StubServer.md5.
			owner.pwd = StubServer.md5("123456");
		}
	}

	@Test
	public void changePasswordThenItLogsIn() throws Exception {
		Activity change = openFromSettings(R.id.ll_mainTabSetting_modifyLoginPwd);
		assertEquals(UpdateUserPassActivity.class, change.getClass());
		type(change, R.id.et_updatepass_oldpass, "123456");
		type(change, R.id.et_updatepass_newpass, "abcdef");
		type(change, R.id.et_updatepass_newpass_again, "abcdef");
		click(change, R.id.btn_updatepass_ok);
		toast(change.getString(R.string.operateSuccess));
		assertTrue(change.isFinishing());

		// Logging in on a fresh login screen with the new password shows the server stored it, not
		// just that the form closed.
		assertEquals(MainActivity.class, logIn("13800138000", "abcdef").getClass());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		Activity change = openFromSettings(R.id.ll_mainTabSetting_modifyLoginPwd);
		type(change, R.id.et_updatepass_oldpass, "654321");
		type(change, R.id.et_updatepass_newpass, "abcdef");
		type(change, R.id.et_updatepass_newpass_again, "abcdef");
		click(change, R.id.btn_updatepass_ok);
		toast(change.getString(R.string.oldpassword_error));
		assertFalse(change.isFinishing());
		// The unchanged hash shows the refused request left the stored password alone.
		assertEquals(StubServer.md5("123456"), server.state.users.get(20001).pwd);
	}

	@Test
	public void changePhoneThenItLogsIn() throws Exception {
		Activity phone = openFromSettings(R.id.ll_mainTabSetting_modifyPhoneNumber);
		type(phone, R.id.et_contactPhoneNum_phoneNum, "13655556666");
		click(phone, R.id.btn_contactPhoneNum_sendAuthCode);
		Activity code = started(phone);
		// The code is read back from the server for this phone and the "regist" purpose instead of
		// being typed from a message.
		type(code, R.id.et_contactAuthCode_authCode, server.smsCode("13655556666", "regist"));
		click(code, R.id.btn_contactAuthCode_verify);
		toast(code.getString(R.string.modifyPhoneNumer_success));
		// Going back from the code screen returns to the phone screen, which must already be
		// finishing.
		back(code, phone);
		assertTrue(phone.isFinishing());

		assertEquals(MainActivity.class, logIn("13655556666", "123456").getClass());
	}

	@Test
	public void logOutStopsServicesAndShowsLogin() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		// Checked first so that its absence after logging out is caused by the logout.
		assertNotNull(Host.service(GuardService.class));
		click(main, R.id.main_ll_setting);
		click(main, R.id.btn_mainTabSetting_exit);

		assertNull(Host.service(GuardService.class));
		assertNull(Host.service(LocationService.class));
		assertEquals("", CommonSharedPreferences.getPreferenceString(main, "USERINFO", "Session", ""));
		assertEquals(LoginActivity.class, Screens.next(main).getClass());
	}

	/** When the stand-in no longer knows the session, the app asks to log in again and goes to the login screen. */
	@Test
	public void lostSessionLeadsBackToLogin() throws Exception {
		Activity change = openFromSettings(R.id.ll_mainTabSetting_modifyLoginPwd);
		synchronized (server.state) {
			// Emptying the sessions under the lock makes the next request carry a session the
			// server no longer knows.
			server.state.sessions.clear();
		}
		type(change, R.id.et_updatepass_oldpass, "123456");
		type(change, R.id.et_updatepass_newpass, "abcdef");
		type(change, R.id.et_updatepass_newpass_again, "abcdef");
		click(change, R.id.btn_updatepass_ok);

		// answerYes accepts the pending dialog and returns its message, which must be the re-login
		// prompt.
		assertEquals(change.getString(R.string.whetherRemount_prompt), answerYes());

		assertTrue(change.isFinishing());
		assertNull(Host.service(GuardService.class));
		assertNull(Host.service(LocationService.class));
		assertEquals(LoginActivity.class, Screens.next(change).getClass());
	}

	/** Logs in as the seeded owner and opens a screen from the settings tab. */
	private static Activity openFromSettings(int item) throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		click(main, R.id.main_ll_setting);
		click(main, item);
		// Screens.next returns the screen the main activity started from the settings item.
		return Screens.next(main);
	}

	/** Logs in on a login screen started afresh; returns the screen shown then. */
	private static Activity logIn(String phone, String password) throws Exception {
		// Starts a new login screen rather than reusing one, so the check does not depend on the
		// earlier login.
		return Screens.login(Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), phone, password);
	}
}
