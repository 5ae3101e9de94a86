/*
 * Checks the owner's side of friend requests. A pending request is accepted from the requests
 * screen, after which the server records the friendship and the friends tab lists the new friend
 * in index order. A request sent live by a passenger raises both the new-friend count and the tab
 * badge, and opening the requests screen clears both.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.FriendValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Friend requests: the seed's pending one (20004) is accepted; another one arrives as a push. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest extends WithServer {

	@Test
	public void acceptingARequestMakesAFriendWhoShowsInTheList() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		ListView list = Steps.friendsTab(main, "张丽");
		assertEquals(-1, Steps.row(list, "赵强"));

		Activity requests = requests(main);
		Screens.waitFor(() -> Screens.texts(requests).contains("赵强\n我是赵强\n同意\n"));
		ListView rows = requests.findViewById(R.id.lv_friendnews);
		// The row's position is used directly as a child index, which holds only while the list is
		// not scrolled.
		rows.getChildAt(Steps.row(rows, R.id.tv_friendNewsItem_userName, "赵强")).findViewById(R.id.vilidate).performClick();
		Screens.waitFor(() -> !Screens.texts(requests).contains("赵强"));

		synchronized (server.state) {
			assertTrue(server.state.isFriend(20001, 20004));
		}
		requests.finish();
		Screens.resume(main);
		Screens.waitFor(() -> Steps.row(list, "赵强") > 0);
		// The new friend joins the Z group after the existing one, so the tab re-sorted after the
		// change.
		assertTrue(Screens.texts(main).contains("L\n李明\nZ\n张丽\n赵强\n"));
	}

	@Test
	public void aPushedRequestRaisesTheBadgeAndIsListed() throws Exception {
		Activity main = Steps.loginForPushes();
		Steps.friendsTab(main, "张丽");
		TextView badge = main.findViewById(R.id.tv_mainTabFriend_newFriendNum);
		TextView tabBadge = main.findViewById(R.id.tv_friend_count);
		String pending;
		synchronized (server.state) {
			// Counted before the push: the badge should show the requests already waiting for the
			// owner plus this one, e.g. one waiting gives "2".
			pending = "" + (server.state.requests.stream().filter(q -> q.to == 20001).count() + 1);
		}

		assertTrue(Steps.passenger("/stub/friend/request?userid=20006&to=20001&content=%E5%88%98%E6%B4%8B%E6%B1%82%E5%8A%A0")
				.contains("\"101\""));
		Screens.waitFor(() -> badge.isShown() && pending.equals(badge.getText().toString()));
		assertTrue(tabBadge.isShown());
		assertEquals(pending, tabBadge.getText().toString());

		Activity requests = requests(main);
		assertFalse(badge.isShown());
		assertFalse(tabBadge.isShown());
		Screens.waitFor(() -> Screens.texts(requests).contains("刘洋\n刘洋求加\n同意\n"));
	}

	/** The friends tab's title button opens the requests screen. */
	private static Activity requests(Activity main) throws Exception {
		main.findViewById(R.id.mainTabFriend_imgBtn_titleRight).performClick();
		Activity requests = Screens.next(main);
		assertEquals(FriendValidateActivity.class, requests.getClass());
		return requests;
	}
}
