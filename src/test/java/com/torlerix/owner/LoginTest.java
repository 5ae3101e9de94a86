/*
 * Covers the login screen: a successful login, auto login at the next start and its end at logout,
 * input checks and the server's refusal, and the offer to register an unknown number. The Screens
 * and Steps helpers drive the screens, and Host shows which services are running. Session and
 * settings are read from CommonSharedPreferences.
 */
package com.torlerix.owner;

import static com.torlerix.owner.Screens.click;
import static com.torlerix.owner.Screens.started;
import static com.torlerix.owner.Screens.toast;
import static com.torlerix.owner.Screens.type;
import static com.torlerix.owner.Steps.answerYes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torlerix.owner.ui.GuardService;
import com.torlerix.owner.ui.LocationService;
import com.torlerix.owner.ui.LoginActivity;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.ui.Register_PhoneNumActivtiy;
import com.torlerix.owner.util.CommonSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithServer {

	@Test
	public void logInOpensMain() throws Exception {
		Activity main = Screens.login("13800138000", "123456");

		// A successful login shows no toast at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, main.getClass());
		// A non-empty session saved under USERINFO is what marks the owner as logged in.
		assertFalse(CommonSharedPreferences.getPreferenceString(main, "USERINFO", "Session", "").isEmpty());
		// Logging in is expected to start both services, which Host has created and now lists as
		// running.
		assertNotNull(Host.service(GuardService.class));
		assertNotNull(Host.service(LocationService.class));
	}

	/** With auto login ticked, the next start logs in with no click, until the owner logs out. */
	@Test
	public void autoLoginAtStartUntilLogOut() throws Exception {
		// Ten seconds on the looper leave the launched app on its login screen.
		Activity login = Screens.run(Screens.launch(), 10);
		((CheckBox) login.findViewById(R.id.login_cb_autoLogin)).setChecked(true);
		Screens.login(login, "13800138000", "123456");
		// the process ends with no session kept, and the app is started again
		CommonSharedPreferences.setPreferenceString(login, "USERINFO", "Session", "");
		// the login screen logs in by itself; its reply may come before launch() returns or after
		Activity again = Screens.launch();
		// Either the launch already moved past the login screen or the login screen is finishing,
		// and the wait covers both cases.
		Screens.waitFor(() -> !(again instanceof LoginActivity) || again.isFinishing());
		Activity main = Screens.settle(again);
		assertEquals(MainActivity.class, main.getClass());

		// The exit button sits on the settings tab, so that tab is opened first.
		click(main, R.id.main_ll_setting);
		click(main, R.id.btn_mainTabSetting_exit);
		Activity loggedOut = Screens.next(main);
		assertEquals(LoginActivity.class, loggedOut.getClass());
		assertFalse(((CheckBox) loggedOut.findViewById(R.id.login_cb_autoLogin)).isChecked());
		// The default passed here is true, so reading false shows that logout wrote the setting.
		assertFalse(CommonSharedPreferences.getPreferenceBoolean(main, "USERSETTING", "AutoLogin", true));
	}

	/** An empty field is caught before sending; a wrong password is the server's refusal. */
	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);

		type(login, R.id.login_et_phoneNumber, "");
		type(login, R.id.login_et_password, "123456");
		click(login, R.id.login_btn_login);
		// Checked before sending, so the toast is already there when the click returns.
		assertEquals(login.getString(R.string.phoneNumber_null_prompt), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_et_phoneNumber, "13800138000");
		type(login, R.id.login_et_password, "");
		click(login, R.id.login_btn_login);
		assertEquals(login.getString(R.string.password_null_prompt), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_et_password, "654321");
		click(login, R.id.login_btn_login);
		// Screens.toast is used here because this answer comes back from the server and not from
		// the screen itself.
		toast(login.getString(R.string.phoneNumIsError));
		assertFalse(login.isFinishing());
		// A refused login leaves no session behind.
		assertEquals("", CommonSharedPreferences.getPreferenceString(login, "USERINFO", "Session", ""));
	}

	@Test
	public void unknownPhoneOffersRegisteringIt() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		type(login, R.id.login_et_phoneNumber, "13912345678");
		type(login, R.id.login_et_password, "123456");
		click(login, R.id.login_btn_login);

		// answerYes() confirms the dialog and returns its message, which must be the offer to
		// register.
		assertEquals(login.getString(R.string.askAboutRegister_prompt), answerYes());

		Activity register = started(login);
		assertEquals(Register_PhoneNumActivtiy.class, register.getClass());
		// The number typed at login is carried over and shown grouped with dashes as 3-4-4 digits.
		assertEquals("139-1234-5678",
				((EditText) register.findViewById(R.id.registerPhoneNum_et_phoneNum)).getText().toString());
	}
}
