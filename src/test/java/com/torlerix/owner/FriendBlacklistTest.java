/*
 * Covers two ways a friendship ends, each checked on the screens, in the app's local store and in
 * the stub server's state. Blacklisting from the friend's menu swaps the send button for a
 * remove-from-blacklist row and drops the friend from the friends tab. The settings blacklist then
 * lists them until they are taken back, after which no link remains on the server. Deleting a
 * friend closes the open chat with them and clears their stored messages and conversation record.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.ui.ChatActivity;
import com.torlerix.owner.ui.FriendBlackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


/** Ending a friendship: the blacklist (李明) and deleting a friend (张丽). */
@RunWith(RobolectricTestRunner.class)
public class FriendBlacklistTest extends WithServer {

	@Test
	public void blacklistedFriendLeavesTheListAndIsTakenBackFromSettings() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		ListView list = Steps.friendsTab(main, "李明");
		Activity detail = Steps.open(main, list, "李明");
		Steps.menu(detail, R.id.btn_friendDetailPopupmenu_addorcancel);
		assertEquals("加入黑名单后将不再收到对方的消息，确定吗？", Steps.confirm());
		Screens.waitFor(() -> detail.findViewById(R.id.li_friendDetail_cancel).isShown());
		assertFalse(detail.findViewById(R.id.btn_friendDetail_send).isShown());
		// Finishing the detail and resuming main returns to the friends tab, which must refresh to
		// drop the blacklisted row.
		detail.finish();
		Screens.resume(main);
		Screens.waitFor(() -> Steps.row(list, "李明") < 0);

		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_blackFriend).performClick();
		Activity blacklist = Screens.next(main);
		assertEquals(FriendBlackListActivity.class, blacklist.getClass());
		ListView blocked = blacklist.findViewById(R.id.lv_friendBlackList_friendlist);
		Screens.waitFor(() -> Steps.row(blocked, "李明") > 0);
		Activity again = Steps.open(blacklist, blocked, "李明");
		again.findViewById(R.id.li_friendDetail_cancel).performClick();
		assertEquals("确定将对方移出黑名单吗？", Steps.confirm());
		// Leaving the blacklist does not restore the friendship: the add button shows instead.
		Screens.waitFor(() -> again.findViewById(R.id.btn_friendDetail_addFriend).isShown());
		again.finish();
		Screens.giveBack(again, blacklist);
		Screens.waitFor(() -> Steps.row(blocked, "李明") < 0);
		synchronized (server.state) {
			assertNull(server.state.link(20001, 20002));
		}
	}

	@Test
	public void deletedFriendIsGoneWithTheChat() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		ListView list = Steps.friendsTab(main, "张丽");
		Steps.passenger("/stub/chat/send?userid=20003&to=20001&messagetype=1&messagecontent=%E5%9C%A8%E5%90%97");
		main.findViewById(R.id.main_ll_news).performClick();
		ListView senders = main.findViewById(R.id.mainTabMsg_lv_friendlist);
		Screens.waitFor(() -> Steps.row(senders, R.id.tv_msgSenderListItem_sendName, "张丽") > 0);
		Steps.tap(senders, R.id.tv_msgSenderListItem_sendName, "张丽");
		Activity chat = Screens.next(main);
		assertEquals(ChatActivity.class, chat.getClass());
		Screens.waitFor(() -> Screens.texts(chat).contains("在吗\n"));
		List<MsgInfo> stored = new ArrayList<>();
		// The message is confirmed as stored locally first, so the later empty check shows the
		// delete removed it.
		new MsgInfoDB(main).queryData(stored, "20003");
		assertFalse(stored.isEmpty());

		chat.findViewById(R.id.imgBtn_chat_titleRight).performClick();
		Activity detail = Steps.loaded(Screens.next(chat));
		Steps.menu(detail, R.id.btn_friendDetailPopupmenu_del);
		assertEquals("确定删除好友 张丽 吗？", Steps.confirm());
		Screens.waitFor(detail::isFinishing);

		assertTrue(chat.isFinishing());
		// The same list is filled again, so this check relies on queryData replacing its contents
		// rather than appending to them.
		new MsgInfoDB(main).queryData(stored, "20003");
		assertTrue(stored.isEmpty());
		assertNull(new MsgInterlocutorInfoDB(main).querySingleData("20003"));
		synchronized (server.state) {
			// Neither direction of the friendship may remain on the server.
			assertFalse(server.state.isFriend(20001, 20003) || server.state.isFriend(20003, 20001));
		}
		Screens.resume(main);
		main.findViewById(R.id.main_ll_friend).performClick();
		Screens.waitFor(() -> Steps.row(list, "张丽") < 0);
	}
}
