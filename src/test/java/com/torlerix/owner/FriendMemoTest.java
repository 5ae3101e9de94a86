/*
 * Sets a friend's memo through the memo screen reached from the friend's menu. The field starts
 * with the current name, and a saved memo is trimmed and replaces the name on the friend's screen
 * and in the friends tab. A blank memo is refused without changing the server's remark.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.FriendMemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** A friend's memo (remark), from the friend's menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendMemoTest extends WithServer {

	@Test
	public void savedMemoShowsInTheFriendsScreenAndList() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		ListView list = Steps.friendsTab(main, "李明");
		Activity detail = Steps.open(main, list, "李明");
		Activity memo = memo(detail);
		EditText field = memo.findViewById(R.id.et_friendmemo);
		assertEquals("李明", field.getText().toString());

		// The surrounding spaces are typed on purpose: the detail and the list must show the
		// trimmed memo.
		field.setText(" 老李 ");
		memo.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(memo::isFinishing);

		assertEquals(memo.getString(R.string.friendMemo_update_succ), ShadowToast.getTextOfLatestToast());
		Screens.giveBack(memo, detail);
		assertEquals("老李", ((TextView) detail.findViewById(R.id.tv_freindDeatil_name)).getText().toString());
		detail.finish();
		Screens.resume(main);
		Screens.waitFor(() -> Steps.row(list, "老李") > 0);
		assertEquals(-1, Steps.row(list, "李明"));
	}

	@Test
	public void emptyMemoIsNotSent() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Activity detail = Steps.open(main, Steps.friendsTab(main, "张丽"), "张丽");
		Activity memo = memo(detail);

		Screens.type(memo, R.id.et_friendmemo, "   ");
		memo.findViewById(R.id.btn_friend_operation).performClick();
		// The pause gives any request the click started time to reach the server before the remark
		// is checked.
		Thread.sleep(500);
		Screens.idle();

		assertEquals(memo.getString(R.string.input_no), ShadowToast.getTextOfLatestToast());
		assertFalse(memo.isFinishing());
		synchronized (server.state) {
			// The remark must still be empty on the server.
			assertEquals("", server.state.link(20001, 20003).remark);
		}
	}

	private static Activity memo(Activity detail) throws Exception {
		Steps.menu(detail, R.id.btn_friendDetailPopupmenu_memo);
		Activity memo = Screens.next(detail);
		assertEquals(FriendMemoActivity.class, memo.getClass());
		return memo;
	}
}
