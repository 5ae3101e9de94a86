/*
 * Walks the friends tab and the actions on a friend's screen, then invites friends to the owner's
 * route, leaving the seed's friendships unchanged. The tab and the detail are checked through the
 * text the screens show, and the route, call and chat actions through the intents or screens they
 * start. An invitation is checked through the inbox the stub server keeps for each chosen friend.
 * The picker returns its selection to the invite screen, which refuses to send when nobody was
 * chosen.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.ChatActivity;
import com.torlerix.owner.ui.FriendDetailActivity;
import com.torlerix.owner.ui.RouteDetailActivity;
import com.torlerix.owner.ui.RouteInviteActivity;
import com.torlerix.owner.ui.SelectFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The friends tab, a friend's screen, and inviting friends to a route (the seed's friends stay as they are). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends WithServer {

	@Test
	public void friendsTabListsFriendsUnderTheirIndexLettersAndOpensOne() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		ListView list = Steps.friendsTab(main, "张丽");

		assertTrue(Screens.texts(main).contains("L\n李明\nZ\n张丽\n"));
		Activity detail = Steps.open(main, list, "张丽");
		assertEquals(FriendDetailActivity.class, detail.getClass());
		assertEquals("张丽", ((TextView) detail.findViewById(R.id.tv_freindDeatil_name)).getText().toString());
	}

	@Test
	public void friendsScreenShowsProfileAndRoutesAndCallsOrChats() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		Activity detail = Steps.open(main, Steps.friendsTab(main, "李明"), "李明");

		String shown = Screens.texts(detail);
		// A friend gets the full number and a count of the routes they have run.
		assertTrue(shown.contains("李明\n手机已认证\n身份未认证\n联系电话\n139-0000-0002\n共 进行了2条线路\n"));
		assertFalse(detail.findViewById(R.id.btn_friendDetail_addFriend).isShown());
		ListView routes = detail.findViewById(R.id.lv_friendDetail_routlist);
		// Row 1, not row 0, holds the first route.
		View first = routes.getAdapter().getView(1, null, routes);
		assertEquals("中关村", ((TextView) first.findViewById(R.id.tv_myRouteListItem_start)).getText().toString());
		assertEquals("国贸", ((TextView) first.findViewById(R.id.tv_myRouteListItem_end)).getText().toString());
		routes.performItemClick(first, 1, 1);
		// Robolectric records the started intent, and only its target class and lineid are
		// checked, so no route screen is created.
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("501", route.getStringExtra("lineid"));

		detail.findViewById(R.id.li_friendDetail_contact).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the friend's number without the display dashes.
		assertEquals("tel:13900000002", call.getDataString());

		detail.findViewById(R.id.btn_friendDetail_send).performClick();
		Activity chat = Screens.next(detail);
		assertEquals(ChatActivity.class, chat.getClass());
		assertTrue(Screens.texts(chat).startsWith("李明\n"));
	}

	@Test
	public void invitationGoesToTheChosenFriends() throws Exception {
		Activity invite = inviteScreen();
		Activity select = pick(invite);
		tick(select, "李明");
		tick(select, "张丽");
		select.findViewById(R.id.btn_friend_operation).performClick();
		Screens.giveBack(select, invite);
		// The picked friends come back joined by a comma, together with the route's start and end.
		assertTrue(Screens.texts(invite).contains("发送给：\n李明,张丽\n路线：\n中关村 - 国贸\n"));

		Screens.type(invite, R.id.et_routeInvite_content, "一起走吧");
		invite.findViewById(R.id.btn_friend_operation).performClick();
		Screens.waitFor(invite::isFinishing);

		assertEquals(invite.getString(R.string.operateSuccess), ShadowToast.getTextOfLatestToast());
		// Each chosen friend's inbox must hold the invitation with the route's lineid, a message
		// starting with the route and time lines, and the typed text.
		for (String friend : new String[] { "20002", "20003" }) {
			String inbox = Steps.passenger("/stub/inbox?userid=" + friend);
			assertTrue(inbox, inbox.contains("\"invites\":[{\"lineid\":\"301\",\"message\":\"路线：中关村 - 国贸\\r\\n时间："));
			assertTrue(inbox, inbox.contains("\"content\":\"一起走吧\"}]"));
		}
	}

	@Test
	public void invitingNobodyIsRefused() throws Exception {
		Activity invite = inviteScreen();
		Activity select = pick(invite);
		select.findViewById(R.id.btn_friend_operation).performClick();
		Screens.giveBack(select, invite);
		// Counted before sending, so the later comparison shows that nothing was added.
		int invites = server.state.invites.size();

		invite.findViewById(R.id.btn_friend_operation).performClick();
		// The sleep and idle let any request the click started finish before the count is
		// compared.
		Thread.sleep(500);
		Screens.idle();

		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isFinishing());
		synchronized (server.state) {
			assertEquals(invites, server.state.invites.size());
		}
	}

	/** From the start: the owner's route in the routes tab, its menu, "invite friends". */
	private static Activity inviteScreen() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_route).performClick();
		Activity route = Steps.route(main);
		// Waits for the route's address to load before the route's menu is opened.
		Screens.waitFor(() -> Screens.texts(route).contains("北京市海淀区中关村大街"));
		route.findViewById(R.id.btn_friend_operation).performClick();
		// The menu is a dialog, so its invite row is found through the latest dialog Robolectric
		// records.
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.ll_routeDetailRightTopDialog_inviteFriend).performClick();
		Activity invite = Screens.next(route);
		assertEquals(RouteInviteActivity.class, invite.getClass());
		return invite;
	}

	/** Opens the friend picker and waits for its list. */
	private static Activity pick(Activity invite) throws Exception {
		invite.findViewById(R.id.btn_selectFriend).performClick();
		Activity select = Screens.next(invite);
		assertEquals(SelectFriendActivity.class, select.getClass());
		ListView list = select.findViewById(R.id.lv_selectFriend_friendlist);
		Screens.waitFor(() -> Steps.row(list, "张丽") > 0);
		return select;
	}

	/** Ticks the box in the picker's row that shows name. */
	private static void tick(Activity select, String name) {
		ListView list = select.findViewById(R.id.lv_selectFriend_friendlist);
		int position = Steps.row(list, name);
		// getChildAt counts only laid-out rows, so the position is made relative to the first
		// visible one: position 5 with 3 rows scrolled off is child 2.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ck_select).performClick();
	}
}
