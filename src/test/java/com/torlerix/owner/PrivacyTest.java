/*
 * Checks the privacy settings screen against the server and the local chat store. In the first
 * test all four switches in BOXES start ticked, two are turned off and saved, user 20001 on the
 * server must hold the matching flags, and a fresh login must show the same ticks. The second test
 * seeds one conversation and one message into the local databases, then uses the screen's
 * delete-all entry and its confirm dialog, and expects both tables to be empty. The privacy helper
 * opens the screen from the main screen's settings tab.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;

import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.ui.PrivacySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends WithServer {

	/**
	 * The ids line up with the server assert on validate, notice, gps and show: unticking the
	 * first and third gives 0 1 0 1.
	 */
	private static final int[] BOXES = { R.id.cb_setting_privacy_friend_state, R.id.cb_setting_privacy_remind_carpool,
			R.id.cb_setting_privacy_gps_p, R.id.cb_setting_privacy_allow_p };

	@Test
	public void switchesAreStoredAndReadBack() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Activity privacy = privacy(main);
		// All four start ticked, so the two clicks below turn exactly two of them off.
		for (int id : BOXES) {
			assertTrue(box(privacy, id).isChecked());
		}
		box(privacy, R.id.cb_setting_privacy_friend_state).performClick();
		box(privacy, R.id.cb_setting_privacy_gps_p).performClick();
		privacy.findViewById(R.id.btn_friend_operation).performClick();
		// The success toast is waited for before the server is read, so the save reply has
		// arrived.
		Screens.toast(privacy.getString(R.string.operateSuccess));
		State.User owner = server.state.users.get(20001);
		assertEquals("0 1 0 1", owner.validate + " " + owner.notice + " " + owner.gps + " " + owner.show);

		// Logging out and in again builds a new screen, so the ticks below must come from saved
		// values and not from the old views.
		main.findViewById(R.id.btn_mainTabSetting_exit).performClick();
		Activity again = privacy(Screens.login("13800138000", "123456"));
		assertFalse(box(again, R.id.cb_setting_privacy_friend_state).isChecked());
		assertTrue(box(again, R.id.cb_setting_privacy_remind_carpool).isChecked());
		assertFalse(box(again, R.id.cb_setting_privacy_gps_p).isChecked());
		assertTrue(box(again, R.id.cb_setting_privacy_allow_p).isChecked());
	}

	@Test
	public void deleteAllChatsEmptiesTheLocalStore() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		InterlocutorInfo talk = new InterlocutorInfo();
		talk.setFriendId("20002");
		talk.setLastMsgContent("你好");
		// Rows are written straight into the local databases with only the friend id and content
		// set; no server chat is involved.
		new MsgInterlocutorInfoDB(main).insertMsg(talk);
		MsgInfo message = new MsgInfo();
		message.setFriendUserId("20002");
		message.setMessageContent("你好");
		new MsgInfoDB(main).insertMsg(message);

		List<InterlocutorInfo> talks = new ArrayList<InterlocutorInfo>();
		new MsgInterlocutorInfoDB(main).queryData(talks);
		// Proves the insert took effect before deleting, so an empty result later cannot come from
		// an insert that never happened.
		assertEquals(1, talks.size());

		Activity privacy = privacy(main);
		privacy.findViewById(R.id.deleteallchatinfo).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the dialog's list is the confirming choice; the queries follow with no wait,
		// so the delete must be finished when the click returns.
		confirm.getListView().performItemClick(null, 0, 0);

		talks.clear();
		new MsgInterlocutorInfoDB(main).queryData(talks);
		List<MsgInfo> messages = new ArrayList<MsgInfo>();
		// Messages are queried by the same friend id used at insert.
		new MsgInfoDB(main).queryData(messages, "20002");
		assertEquals(0, talks.size());
		assertEquals(0, messages.size());
	}

	private static Activity privacy(Activity main) throws Exception {
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_privacySetting).performClick();
		Activity privacy = Screens.next(main);
		// Checking the class catches a click that opened some other screen.
		assertEquals(PrivacySettingActivity.class, privacy.getClass());
		return privacy;
	}

	private static CheckBox box(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}
}
