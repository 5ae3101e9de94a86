/*
 * A passenger who is not yet a friend writes to the owner through the stub server, and the owner
 * opens that sender's screen from the chat. Confirming add either makes the two friends at once,
 * unmasking the number and showing the friend actions, or sends a request to the passenger's inbox
 * while the add button stays.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.torlerix.owner.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a stranger who wrote to the owner, from the chat's title button and the stranger's screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendAddTest extends WithServer {

	@Test
	public void strangerWhoTakesEveryoneBecomesAFriend() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Activity stranger = strangerWhoWrote(main, 20005, "陈静");
		// Before the friendship exists, the number shows masked and the friend actions are hidden.
		assertTrue(Screens.texts(stranger).contains("陈静\n手机已认证\n身份未认证\n联系电话\n139-****-0005\n"));
		assertFalse(stranger.findViewById(R.id.btn_friend_operation).isShown());

		stranger.findViewById(R.id.btn_friendDetail_addFriend).performClick();
		assertEquals("确定添加对方为好友吗？", Steps.confirm());
		// The add button disappears only after the server has answered, hence the wait.
		Screens.waitFor(() -> !stranger.findViewById(R.id.btn_friendDetail_addFriend).isShown());

		assertTrue(Screens.texts(stranger).contains("联系电话\n139-0000-0005\n"));
		assertTrue(stranger.findViewById(R.id.btn_friend_operation).isShown());
		Steps.friendsTab(main, "陈静");
	}

	@Test
	public void strangerWhoApprovesRequestsGetsARequest() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Activity stranger = strangerWhoWrote(main, 20006, "刘洋");

		stranger.findViewById(R.id.btn_friendDetail_addFriend).performClick();
		Steps.confirm();

		assertEquals(stranger.getString(R.string.operateSuccess), Screens.firstToast());
		assertTrue(stranger.findViewById(R.id.btn_friendDetail_addFriend).isShown());
		// The request is checked on the passenger's side: its inbox must list one from the owner's
		// id, the id the chat message was sent to.
		assertTrue(Steps.passenger("/stub/inbox?userid=20006").contains("\"requests\":[{\"from\":\"20001\""));
	}

	/** The passenger writes; the owner opens the chat from the messages tab and its title button. */
	private static Activity strangerWhoWrote(Activity main, int id, String name) throws Exception {
		Steps.passenger("/stub/chat/send?userid=" + id + "&to=20001&messagetype=1&messagecontent=hello");
		main.findViewById(R.id.main_ll_news).performClick();
		ListView senders = main.findViewById(R.id.mainTabMsg_lv_friendlist);
		// The sender's row appears only once the message has reached the list, so the tap waits
		// for it.
		Screens.waitFor(() -> Steps.row(senders, R.id.tv_msgSenderListItem_sendName, name) > 0);
		Steps.tap(senders, R.id.tv_msgSenderListItem_sendName, name);
		Activity chat = Screens.next(main);
		assertEquals(ChatActivity.class, chat.getClass());
		chat.findViewById(R.id.imgBtn_chat_titleRight).performClick();
		return Steps.loaded(Screens.next(chat));
	}
}
