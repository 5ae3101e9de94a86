/*
 * Robolectric tests of the chat screen against the stub server, with Recorder in place of the
 * device's recorder so that voice messages have a file and a length. Messages the owner sends are
 * found in server.state.chats by sender 20001, receiver and type (1 text, 2 picture, 3 voice).
 * Messages from the other user arrive through Steps.passenger. lastMessage reads the newest
 * message row, and chatWith opens a chat directly with a FriendInfo extra.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.ui.ChatActivity;
import com.torlerix.owner.ui.ImageShowerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.server.State;
import stub.server.StubServer;

/** The chat with another user: text, picture and voice out, messages in, failed sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.Recorder.class)
public class ChatTest extends WithServer {

	/** The device's recorder: what it records lands in its output file when it stops. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// The parent stop runs first so the output path is still the one the recording used.
			super.stop();
			// Registering a 3000 ms length for the output file is what lets the voice message show
			// its duration of 3 seconds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
			try {
				// A short fixed byte sequence stands in the file so that the upload has content to
				// send.
				Files.write(new File(getOutputPath()).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void chatSendsTextPictureAndVoiceShowsWhatArrivesAndOpensPictures() throws Exception {
		// The message is sent before login, so the conversation list shows it as unread.
		Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=hi");
		Activity main = Steps.loginForPushes();
		main.findViewById(R.id.main_ll_news).performClick();
		ListView conversations = main.findViewById(R.id.mainTabMsg_lv_friendlist);
		// Row 1 is the conversation with the sender, and it is ready once its unread marker has
		// appeared.
		Screens.waitFor(() -> conversations.getChildCount() > 1 && conversations.getChildAt(1).findViewById(R.id.unread) != null);
		conversations.performItemClick(conversations.getChildAt(1), 1, 0);
		Activity chat = Screens.next(main);
		assertEquals("李明", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());

		Screens.type(chat, R.id.et_chat_msg, "see you at 8");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The text goes out as type 1, and exactly one such message must reach the server.
		State.Chat text = sentTo(20002, 1, 1);
		assertEquals("see you at 8", text.content);

		Steps.pickPicture(chat, R.id.btn_chat_takephoto);
		// A picture goes out as type 2, and its content is the URL of the uploaded file.
		assertTrue(sentTo(20002, 2, 1).content.startsWith("http://api.rideshare.example/files/"));
		ListView messages = chat.findViewById(R.id.lv_chat_chatMsglist);
		Screens.idle();
		lastMessage(messages).findViewById(R.id.li_chatcontent).performClick();
		Activity shower = Screens.next(chat);
		assertEquals(1, ((ImageShowerActivity) shower).getAdapter().getCount());
		shower.finish();
		// Resuming the chat after the viewer closes brings it back to the front for the next
		// steps.
		Screens.resume(chat);

		chat.findViewById(R.id.btn_chat_takephoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogSelectedImgWay_photograph).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's answer is faked by writing a picture to the file the chat named in
		// EXTRA_OUTPUT before delivering the result.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera picture is the second type 2 message.
		sentTo(20002, 2, 2);

		chat.findViewById(R.id.btn_chat_voiceInput).performClick();
		View speak = chat.findViewById(R.id.btn_chat_pressOnAndSpeak);
		// A long press starts recording; the popup shows once it has begun, and lifting the finger
		// ends and sends it.
		speak.performLongClick();
		Screens.waitFor(() -> chat.findViewById(R.id.rl_chat_recordPop).isShown());
		long now = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(sentTo(20002, 3, 1).content.startsWith("http://api.rideshare.example/files/"));
		Screens.idle();
		// The 3000 ms length set by Recorder.stop shows as 3" next to the voice message.
		assertEquals("3\"", ((TextView) lastMessage(messages).findViewById(R.id.tv_chattingItemRight_subjoin)).getText().toString());

		Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=see+you");
		// A message arriving while the chat is open is shown in it without a reload.
		Screens.waitFor(() -> Screens.texts(chat).contains("see you\n"));
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		Activity chat = chatWith(20003);
		EditText field = chat.findViewById(R.id.et_chat_msg);
		// Text of spaces only counts as empty and is refused with a toast.
		field.setText("   ");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals(chat.getString(R.string.chatText_null_prompt), ShadowToast.getTextOfLatestToast());
		field.setText("");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The sleep and idle give any send a chance to happen, so the checks below prove that
		// nothing was sent.
		Thread.sleep(500);
		Screens.idle();

		assertEquals(null, lastMessage(chat.findViewById(R.id.lv_chat_chatMsglist)));
		synchronized (server.state) {
			// The lock keeps the read consistent with the server thread that adds chats.
			assertTrue(server.state.chats.stream().noneMatch(c -> c.from == 20001 && c.to == 20003));
		}
	}

	@Test
	public void aFailedSendOffersResendOrDelete() throws Exception {
		Activity chat = chatWith(29999);
		Screens.type(chat, R.id.et_chat_msg, "anyone?");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView messages = chat.findViewById(R.id.lv_chat_chatMsglist);
		// A send to user 29999 fails, so the last row shows the fail icon.
		Screens.waitFor(() -> failIcon(messages).isShown());

		lastMessage(messages).findViewById(R.id.li_chatcontent).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(menu).getItems().length);
		// Holding the server keeps the resend's answer back, so its sending status can be read
		// before the reply lands.
		StubServer.hold(); // the resend shows as sending until its answer comes
		try {
			shadowOf(menu).clickOnItem(0);
			// The first message sits just after the list's header views, and status 3 is what it
			// holds while the resend is pending.
			assertEquals("3", ((MsgInfo) messages.getAdapter().getItem(messages.getHeaderViewsCount())).getSendStatus());
		} finally {
			StubServer.release();
		}
		Screens.waitFor(() -> failIcon(messages).isShown());
		lastMessage(messages).findViewById(R.id.li_chatcontent).performLongClick();
		// Item 1 of the long-press menu deletes the failed message from the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.idle();
		assertFalse(Screens.texts(chat).contains("anyone?"));
	}

	private static View failIcon(ListView messages) {
		return lastMessage(messages).findViewById(R.id.iv_chattingItemRight_sendFailIcon);
	}

	/** The row of the last message shown, or null. */
	private static View lastMessage(ListView messages) {
		// Scanning from the bottom and skipping children without a content view gives the newest
		// message row; it returns null when no message is shown.
		for (int i = messages.getChildCount() - 1; i >= 0; i--) {
			if (messages.getChildAt(i).findViewById(R.id.li_chatcontent) != null) {
				return messages.getChildAt(i);
			}
		}
		return null;
	}

	/** Logs in and opens the chat with the given user. */
	private static Activity chatWith(int userId) throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		FriendInfo friend = new FriendInfo();
		friend.setFriendId("" + userId);
		// The chat is opened directly with only a friend id set, not through the conversation
		// list.
		return Screens.start(new Intent(main, ChatActivity.class).putExtra("FriendInfo", friend));
	}

	/** Waits for the stand-in to hold count messages of the type from the owner to the user; returns the last. */
	private static State.Chat sentTo(int userId, int type, int count) throws InterruptedException {
		// A one-element array lets the lambda pass out the last match.
		State.Chat[] found = new State.Chat[1];
		Screens.waitFor(() -> {
			int n = 0;
			synchronized (server.state) {
				for (State.Chat c : server.state.chats) {
					if (c.from == 20001 && c.to == userId && c.type.equals("" + type)) {
						found[0] = c;
						n++;
					}
				}
			}
			// The count must match exactly, so a duplicate send keeps the wait going instead of
			// passing.
			return n == count;
		});
		return found[0];
	}

	/** Puts a small picture in the file. */
	private static File picture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 60 by 40 PNG is just enough for the chat to load and send as a picture.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
