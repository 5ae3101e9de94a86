/*
 * Drives the personal info screen end to end. The nickname is changed on its own screen. The head
 * image is picked from an album and cropped, with both results handed back by the test itself. The
 * upload is checked against the server's file store and against the local file named in
 * preferences. The test then logs out and back in to see both values come from the server. The
 * second test sends a blank nickname and expects a toast, with the screen left open and the server
 * unchanged.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.torlerix.owner.ui.ImageShowerActivity;
import com.torlerix.owner.ui.PersonInfoActivity;
import com.torlerix.owner.util.CommonSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends WithServer {

	@Test
	public void nicknameAndHeadImageChangeAndStay() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_personInfo).performClick();
		Activity info = Screens.next(main);
		assertEquals(PersonInfoActivity.class, info.getClass());

		info.findViewById(R.id.ll_personInfo_name).performClick();
		Activity nick = Screens.next(info);
		Screens.type(nick, R.id.et_personInfoNickname_nickname, "老王");
		nick.findViewById(R.id.btn_friend_operation).performClick();
		// The nickname screen finishing marks a completed save; the info screen is then resumed so
		// it redraws with the new name.
		Screens.waitFor(nick::isFinishing);
		Screens.resume(info);
		assertTrue(Screens.texts(info).contains("老王"));

		// the user picks from the album; the test plays the gallery and the cropper
		Intent pick = Steps.album(info, R.id.ll_personInfo_headImg);
		// The album reply carries only a content URI; the screen answers it by starting the crop
		// action checked next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 150 by 150 bitmap goes back in the crop result's data extra, and assertSame below
		// proves the screen shows this very object.
		Bitmap face = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));

		Activity preview = Screens.next(info);
		assertEquals(ImageShowerActivity.class, preview.getClass());
		// Confirming the preview returns to the info screen, and the toast awaited after it marks
		// the end of the upload.
		preview.findViewById(R.id.btn_friend_operation).performClick();
		Screens.giveBack(preview, info);
		Screens.toast(info.getString(R.string.upload_success_prompt));
		assertSame(face, head(info, R.id.iv_personInfo_headImg));
		// The file key is the part of the user's face URL after the last slash; for example, a URL
		// ending in /a.jpg looks up a.jpg in the server's files.
		String url = server.state.users.get(20001).face;
		String local = CommonSharedPreferences.getPreferenceString(info, "USERINFO", "HeadImg", "");
		// Byte equality between the local file and the server's copy shows that the same image was
		// saved and uploaded.
		assertArrayEquals(Files.readAllBytes(new File(local).toPath()),
				server.state.files.get(url.substring(url.lastIndexOf('/') + 1)).bytes);

		info.findViewById(R.id.btn_friend_back).performClick();
		Screens.resume(main);
		assertTrue(Screens.texts(main).contains("老王"));
		// After going back, the main screen's head image is made from the local path, not
		// downloaded.
		assertEquals(local, shadowOf(head(main, R.id.iv_mainTabSetting_headImg)).getCreatedFromPath());

		// after a new login both come from the server; the picture is loaded from its URL
		main.findViewById(R.id.btn_mainTabSetting_exit).performClick();
		Activity again = Screens.login("13800138000", "123456");
		again.findViewById(R.id.main_ll_setting).performClick();
		// The picture arrives some time after the settings tab opens, so the check waits until the
		// view shows a bitmap.
		Screens.waitFor(() -> head(again, R.id.iv_mainTabSetting_headImg) != null);
		// endsWith keeps the slash, so the check compares the file name itself and shows the image
		// was loaded from the server URL.
		assertTrue(shadowOf(head(again, R.id.iv_mainTabSetting_headImg)).getCreatedFromPath()
				.endsWith(url.substring(url.lastIndexOf('/'))));
		assertTrue(Screens.texts(again).contains("老王"));
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_personInfo).performClick();
		Activity info = Screens.next(main);
		info.findViewById(R.id.ll_personInfo_name).performClick();
		Activity nick = Screens.next(info);
		String before = server.state.users.get(20001).nickname;
		// Two spaces rather than an empty string, so the refusal shows that blank input is
		// rejected as well.
		Screens.type(nick, R.id.et_personInfoNickname_nickname, "  ");
		nick.findViewById(R.id.btn_friend_operation).performClick();
		Screens.idle();

		assertEquals(nick.getString(R.string.nickname_null_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		// The nickname was read before the click, so any server write would show up here.
		assertEquals(before, server.state.users.get(20001).nickname);
	}

	/** The bitmap an ImageView shows, or null while it shows a resource. */
	private static Bitmap head(Activity activity, int id) {
		Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
