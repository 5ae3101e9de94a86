/*
 * Robolectric tests that fill in the identity and driving-licence forms reached from the settings
 * tab, submit them to the stub server and check what its state holds. Each successful-send test
 * then opens the same form again, waits for it to load back from the server, changes one field and
 * sends again, checking that the stored cert keeps its one picture. The refusal tests check for a
 * toast, check that the screen stays open and check that no cert is stored. Every test first
 * clears user 20001's cert so the form starts empty, and reaches the form through settings().
 */
package com.torlerix.owner;

import static com.torlerix.owner.Screens.giveBack;
import static com.torlerix.owner.Screens.pickDate;
import static com.torlerix.owner.Screens.toast;
import static com.torlerix.owner.Screens.type;
import static com.torlerix.owner.Steps.pickPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.torlerix.owner.ui.AuthInfo_DrivingAuthActivity;
import com.torlerix.owner.ui.AuthInfo_IdentityAuthActivity;
import com.torlerix.owner.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends WithServer {

	@Test
	public void identityIsSentReadBackAndChanged() throws Exception {
		// Clearing the cert makes the form open blank, and it means the cert read after the send
		// can only have been created by that send.
		server.state.users.get(20001).idCert = null;
		Activity main = settings();
		main.findViewById(R.id.ll_mainTabSetting_identityAuth).performClick();
		Activity auth = Screens.next(main);
		assertEquals(AuthInfo_IdentityAuthActivity.class, auth.getClass());
		type(auth, R.id.et_authInfoIdentityAuth_name, "王大力");
		type(auth, R.id.et_authInfoIdentityAuth_identityNo, "11010119900307451X");
		pickPicture(auth, R.id.iv_authInfoIdentityAuth_addImg);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		// The screen finishes only after a successful send, so isFinishing is the sign that the
		// server holds the cert; giveBack then hands the screen's result to the settings screen
		// before that screen is used again.
		Screens.waitFor(auth::isFinishing);
		giveBack(auth, main);
		// The server keeps the typed name in note and the identity number in title.
		State.Cert cert = server.state.users.get(20001).idCert;
		assertEquals("王大力", cert.note);
		assertEquals("11010119900307451X", cert.title);
		assertEquals(1, cert.imgs.size());

		main.findViewById(R.id.ll_mainTabSetting_identityAuth).performClick();
		Activity again = Screens.next(main);
		EditText name = (EditText) again.findViewById(R.id.et_authInfoIdentityAuth_name);
		// The form fills its fields asynchronously from the server, so reading before the name
		// appears would see empty text.
		Screens.waitFor(() -> name.getText().length() > 0);
		assertEquals("王大力", name.getText().toString());
		assertEquals("11010119900307451X", shown(again, R.id.et_authInfoIdentityAuth_identityNo));
		// the picture comes back from the stand-in by its URL
		String url = cert.imgs.get(0)[1];
		// The server's files map is keyed by the last path segment of the URL, so the bytes
		// compared below are exactly the uploaded ones.
		byte[] sent = server.state.files.get(url.substring(url.lastIndexOf('/') + 1)).bytes;
		File copy = new File(BitmapUtil.getImageLocalPathFromUrl(url));
		// The form saves the picture under a local path derived from the URL; read returns null
		// until the file can be read, so the wait keeps polling instead of failing.
		Screens.waitFor(() -> copy.exists() && Arrays.equals(sent, read(copy)));
		name.setText("王小力");
		again.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(again::isFinishing);
		// This is the same cert object read before the second send, so the change must land on it
		// in place, and its single picture must not be duplicated.
		assertEquals("王小力", cert.note);
		assertEquals(1, cert.imgs.size());
	}

	@Test
	public void identityNeedsPictureAndGoodNumber() throws Exception {
		server.state.users.get(20001).idCert = null;
		Activity main = settings();
		main.findViewById(R.id.ll_mainTabSetting_identityAuth).performClick();
		Activity auth = Screens.next(main);
		type(auth, R.id.et_authInfoIdentityAuth_name, "王大力");
		type(auth, R.id.et_authInfoIdentityAuth_identityNo, "11010119900307451X");
		auth.findViewById(R.id.btn_friend_operation).performClick();
		// With no picture picked, the send is refused at once with the image prompt, even though
		// the name and number are filled.
		assertEquals(auth.getString(R.string.img_null_prompt), ShadowToast.getTextOfLatestToast());

		// A ten-digit number fails the format check; the picture is now present, so the number is
		// the only reason left for the refusal.
		type(auth, R.id.et_authInfoIdentityAuth_identityNo, "1101011990");
		pickPicture(auth, R.id.iv_authInfoIdentityAuth_addImg);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		toast(auth.getString(R.string.identityNumber_format_prompt));
		assertFalse(auth.isFinishing());
		// Neither refusal reached the server, so the cert is still null.
		assertEquals(null, server.state.users.get(20001).idCert);
	}

	@Test
	public void drivingLicenceIsSentReadBackAndChanged() throws Exception {
		server.state.users.get(20001).drivingCert = null;
		Activity main = settings();
		main.findViewById(R.id.ll_mainTabSetting_drivingAuth).performClick();
		Activity auth = Screens.next(main);
		assertEquals(AuthInfo_DrivingAuthActivity.class, auth.getClass());
		type(auth, R.id.et_authInfoDrivingAuth_drivingLicenseNo, "110108009876");
		// pickDate takes a zero-based month, so month 2 is stored as 03 in cert.expire.
		pickDate(auth, R.id.ll_authInfoDrivingAuth_validity, 2031, 2, 15);
		pickPicture(auth, R.id.iv_authInfoDrivingAuth_addImg);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(auth::isFinishing);
		giveBack(auth, main);
		State.Cert cert = server.state.users.get(20001).drivingCert;
		assertEquals("110108009876", cert.title);
		assertEquals("2031-03-15", cert.expire);
		assertEquals(1, cert.imgs.size());

		main.findViewById(R.id.ll_mainTabSetting_drivingAuth).performClick();
		Activity again = Screens.next(main);
		EditText number = (EditText) again.findViewById(R.id.et_authInfoDrivingAuth_drivingLicenseNo);
		Screens.waitFor(() -> number.getText().length() > 0);
		assertEquals("110108009876", number.getText().toString());
		// The date is shown split over three views; joining them with dashes rebuilds the stored
		// form, so the loaded date can be compared with cert.expire.
		assertEquals("2031-03-15", shown(again, R.id.tv_authInfoDrivingAuth_year) + "-"
				+ shown(again, R.id.tv_authInfoDrivingAuth_month) + "-" + shown(again, R.id.tv_authInfoDrivingAuth_day));
		// Month 0 becomes 01, so only the expiry changes in this second send.
		pickDate(again, R.id.ll_authInfoDrivingAuth_validity, 2032, 0, 1);
		again.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(again::isFinishing);
		assertEquals("2032-01-01", cert.expire);
		assertEquals(1, cert.imgs.size());
	}

	@Test
	public void drivingLicenceInThePastIsRefused() throws Exception {
		server.state.users.get(20001).drivingCert = null;
		Activity main = settings();
		main.findViewById(R.id.ll_mainTabSetting_drivingAuth).performClick();
		Activity auth = Screens.next(main);
		type(auth, R.id.et_authInfoDrivingAuth_drivingLicenseNo, "110108009876");
		pickPicture(auth, R.id.iv_authInfoDrivingAuth_addImg);
		// The number and picture are valid, which leaves the validity date as the only fault.
		pickDate(auth, R.id.ll_authInfoDrivingAuth_validity, 2020, 0, 1);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		// Nothing finishes on a refusal, so pending work is drained with idle instead of waiting
		// on a condition.
		Screens.idle();

		assertEquals(auth.getString(R.string.validity_error_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(auth.isFinishing());
		assertEquals(null, server.state.users.get(20001).drivingCert);
	}

	/** Logs in and shows the settings tab. */
	private static Activity settings() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		return main;
	}

	/**
	 * Returning null on a failed read makes Arrays.equals false, so the polling in the first test
	 * simply tries again.
	 */
	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Works for any TextView, including the EditText fields.
	 */
	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
