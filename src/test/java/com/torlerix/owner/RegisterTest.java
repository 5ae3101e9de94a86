/*
 * Walks the sign-up screens in order. The phone screen refuses to send a code until the terms box
 * is ticked. The terms page is fetched from its loaded URL, and agreeing ticks the box. The code,
 * password and family name screens follow, and each goes back to the one before when done. The
 * login screen must then hold the new phone, formatted with dashes, and accept the new password.
 * The second test covers a phone that is already registered and a wrong code.
 */
package com.torlerix.owner;

import static com.torlerix.owner.Screens.back;
import static com.torlerix.owner.Screens.click;
import static com.torlerix.owner.Screens.started;
import static com.torlerix.owner.Screens.toast;
import static com.torlerix.owner.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.ui.Register_AuthCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;


@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends WithServer {

	@Test
	public void registerThenLogIn() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		click(login, R.id.login_btn_regist);
		Activity phone = Screens.next(login);
		type(phone, R.id.registerPhoneNum_et_phoneNum, "13711112222");
		// The refusal that follows shows this click leaves the box unticked, so it starts ticked.
		click(phone, R.id.registerPhoneNum_cb_registerTreaty);
		click(phone, R.id.registerPhoneNum_btn_sendAuthCode);
		assertEquals(phone.getString(R.string.pleaseAgreeTreaty), ShadowToast.getTextOfLatestToast());
		click(phone, R.id.registerPhoneNum_tv_registerTreaty);
		Activity treaty = Screens.next(phone);
		// The last URL the WebView loaded is opened with a plain stream to check that the server
		// serves the terms heading.
		String terms = shadowOf((WebView) treaty.findViewById(R.id.registerShowTreaty_wv_treatyContent)).getLastLoadedUrl();
		try (InputStream page = new URL(terms).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>注册协议（测试服务器）</h3>"));
		}
		click(treaty, R.id.registerShowTreaty_btn_agree);
		back(treaty, phone);
		assertTrue(((CheckBox) phone.findViewById(R.id.registerPhoneNum_cb_registerTreaty)).isChecked());

		click(phone, R.id.registerPhoneNum_btn_sendAuthCode);
		Activity code = started(phone);
		// The code is read from the server for this phone and the regist purpose, so no real SMS
		// is needed.
		type(code, R.id.registerAuthCode_et_authCode, server.smsCode("13711112222", "regist"));
		click(code, R.id.registerAuthCode_btn_verify);
		Activity password = started(code);
		type(password, R.id.registerPasswrod_et_password, "abc123");
		click(password, R.id.registerPasswrod_btn_confirm);
		Activity call = Screens.next(password);
		type(call, R.id.registerCall_et_familyName, "刘");
		click(call, R.id.registerCall_btn_confirm);
		toast(call.getString(R.string.registerSuccess));
		// Each screen goes back to the one before it, and the phone screen is finishing once the
		// chain has unwound.
		back(call, password);
		back(password, code);
		back(code, phone);
		assertTrue(phone.isFinishing());

		// the login screen comes back to the front, filled in with the new phone
		Screens.resume(login);
		// The phone number comes back grouped 3-4-4 with dashes.
		assertEquals("137-1111-2222", ((EditText) login.findViewById(R.id.login_et_phoneNumber)).getText().toString());
		type(login, R.id.login_et_password, "abc123");
		click(login, R.id.login_btn_login);
		Screens.waitFor(login::isFinishing);
		assertEquals(MainActivity.class, Screens.settle(login).getClass());
	}

	/** A phone that has an account gets no code; a code other than the one sent goes no further. */
	@Test
	public void takenPhoneAndWrongCodeAreRefused() throws Exception {
		Activity login = Screens.run(Screens.launch(), 10);
		click(login, R.id.login_btn_regist);
		Activity phone = Screens.next(login);

		type(phone, R.id.registerPhoneNum_et_phoneNum, "13800138000");
		click(phone, R.id.registerPhoneNum_btn_sendAuthCode);
		toast(phone.getString(R.string.phoneNumIsExist));
		// No started activity shows that no code screen opened for the taken phone.
		assertNull(shadowOf(phone).peekNextStartedActivity());

		type(phone, R.id.registerPhoneNum_et_phoneNum, "13733334444");
		click(phone, R.id.registerPhoneNum_btn_sendAuthCode);
		Activity code = started(phone);
		assertEquals(Register_AuthCodeActivity.class, code.getClass());
		String sent = server.smsCode("13733334444", "regist");
		// Picks whichever of two six-digit codes differs from the one sent, so the code typed is
		// wrong whatever the server chose.
		type(code, R.id.registerAuthCode_et_authCode, sent.equals("111111") ? "222222" : "111111");
		click(code, R.id.registerAuthCode_btn_verify);
		toast(code.getString(R.string.authCodeIsError));
		assertNull(shadowOf(code).peekNextStartedActivity());
	}
}
