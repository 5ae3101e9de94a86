package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.torlerix.owner.ui.AuthInfo_DrivingAuthActivity;
import com.torlerix.owner.ui.AuthInfo_IdentityAuthActivity;
import com.torlerix.owner.util.BitmapUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import stub.server.State;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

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
	public void identityIsSentReadBackAndChanged() throws Exception {
		server.state.users.get(20001).idCert = null;
		Activity main = settings();
		main.findViewById(R.id.ll_mainTabSetting_identityAuth).performClick();
		Activity auth = Screens.next(main);
		assertEquals(AuthInfo_IdentityAuthActivity.class, auth.getClass());
		type(auth, R.id.et_authInfoIdentityAuth_name, "王大力");
		type(auth, R.id.et_authInfoIdentityAuth_identityNo, "11010119900307451X");
		pickPicture(auth, R.id.iv_authInfoIdentityAuth_addImg);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(auth::isFinishing);
		giveBack(auth, main);
		State.Cert cert = server.state.users.get(20001).idCert;
		assertEquals("王大力", cert.note);
		assertEquals("11010119900307451X", cert.title);
		assertEquals(1, cert.imgs.size());

		main.findViewById(R.id.ll_mainTabSetting_identityAuth).performClick();
		Activity again = Screens.next(main);
		EditText name = (EditText) again.findViewById(R.id.et_authInfoIdentityAuth_name);
		Screens.waitFor(() -> name.getText().length() > 0);
		assertEquals("王大力", name.getText().toString());
		assertEquals("11010119900307451X", shown(again, R.id.et_authInfoIdentityAuth_identityNo));
		// the picture comes back from the stand-in by its URL
		String url = cert.imgs.get(0)[1];
		byte[] sent = server.state.files.get(url.substring(url.lastIndexOf('/') + 1)).bytes;
		File copy = new File(BitmapUtil.getImageLocalPathFromUrl(url));
		Screens.waitFor(() -> copy.exists() && Arrays.equals(sent, read(copy)));
		name.setText("王小力");
		again.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(again::isFinishing);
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
		assertEquals(auth.getString(R.string.img_null_prompt), ShadowToast.getTextOfLatestToast());

		type(auth, R.id.et_authInfoIdentityAuth_identityNo, "1101011990");
		pickPicture(auth, R.id.iv_authInfoIdentityAuth_addImg);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		String message = auth.getString(R.string.identityNumber_format_prompt);
		Screens.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(auth.isFinishing());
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
		assertEquals("2031-03-15", shown(again, R.id.tv_authInfoDrivingAuth_year) + "-"
				+ shown(again, R.id.tv_authInfoDrivingAuth_month) + "-" + shown(again, R.id.tv_authInfoDrivingAuth_day));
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
		pickDate(auth, R.id.ll_authInfoDrivingAuth_validity, 2020, 0, 1);
		auth.findViewById(R.id.btn_friend_operation).performClick();
		Screens.idle();

		assertEquals(auth.getString(R.string.validity_error_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(auth.isFinishing());
		assertEquals(null, server.state.users.get(20001).drivingCert);
	}

	/** Opens the date picker with the given row and sets a date (month from 0). */
	static void pickDate(Activity activity, int rowId, int year, int month, int day) {
		activity.findViewById(rowId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	/** Logs in and shows the settings tab. */
	private static Activity settings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		return main;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the picture dialog with the add button and picks a picture; the test plays the gallery. */
	static void pickPicture(Activity activity, int addId) throws Exception {
		activity.findViewById(addId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = File.createTempFile("DCIM", ".jpg", activity.getCacheDir());
		try (FileOutputStream file = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Screens.idle();
	}

	/** Hands a finished screen's result to the one that started it, which comes to the front. */
	static void giveBack(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		resume(caller);
	}

	/** Brings a screen back to the front, as the system does when the one above it finishes. */
	static void resume(Activity activity) {
		new Instrumentation().callActivityOnResume(activity);
		Screens.idle();
	}
}
