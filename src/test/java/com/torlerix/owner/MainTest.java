/*
 * Covers the main screen with messages that passengers send to the stub server before login. The
 * first test clicks each tab and checks the pager page, the page's content and where the cursor
 * animation ends. The second checks that conversations are listed newest first with their unread
 * counts, that reading one clears its count, and that deleting one from the long-press menu
 * removes it. shownPage(), cursorX() and rows() read this state back from the views.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The main screen: its tabs and badges, and the conversations of the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends WithServer {

	@Test
	public void tabsShowTheirPagesUnderTheCursorAndBadgesCountWhatWaits() throws Exception {
		// A message sent before login, so the message badge has one unread item to count.
		Steps.passenger("/stub/chat/send?userid=20003&to=20001&messagecontent=hello");
		Activity main = Screens.login("13800138000", "123456");
		ViewPager pager = main.findViewById(R.id.tabpager);
		Screens.waitFor(() -> main.findViewById(R.id.tv_message_count).isShown());

		// After login the pager is expected to start on page 2, the route tab, and not on the
		// first page.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_message_count)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_friend_count)).getText().toString());
		int[] tabs = { R.id.main_ll_news, R.id.main_ll_friend, R.id.main_ll_route, R.id.main_ll_setting };
		int[] pages = { R.id.mainTabMsg_lv_friendlist, R.id.mainTabFriend_lv_friendlist, R.id.routeMyManager,
				R.id.ll_mainTabSetting_personInfo };
		// One quarter of the screen for each of the four tabs, e.g. 480 px gives 120, so the
		// cursor should end at 0, 120, 240 and 360.
		int tabWidth = main.getResources().getDisplayMetrics().widthPixels / 4;
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Screens.idle();
			assertEquals(i, pager.getCurrentItem());
			assertNotNull(shownPage(pager).findViewById(pages[i]));
			// Within half a pixel, because the animation's end position is a float.
			assertEquals(i * tabWidth, cursorX(main.findViewById(R.id.main_iv_cursor)), 0.5f);
		}
	}

	@Test
	public void conversationsListNewestFirstOpenTheChatAndDeleteLocally() throws Exception {
		Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=first");
		// Leaves a gap in time, so the first message is older than the next two and the
		// newest-first order is certain.
		Thread.sleep(5);
		Steps.passenger("/stub/chat/send?userid=20003&to=20001&messagecontent=second");
		Steps.passenger("/stub/chat/send?userid=20003&to=20001&messagecontent=third");
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_news).performClick();
		ListView list = main.findViewById(R.id.mainTabMsg_lv_friendlist);
		// The adapter's count includes header and footer views, which rows() also skips.
		Screens.waitFor(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());

		assertEquals("张丽 third 2\n李明 first 1\n", rows(list));
		// The badge sums the unread counts of all conversations: 2 + 1 = 3.
		assertEquals("3", ((TextView) main.findViewById(R.id.tv_message_count)).getText().toString());

		// The row at position 1 opens the newest conversation, as the texts checked in the chat
		// show.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity chat = Screens.next(main);
		assertEquals(ChatActivity.class, chat.getClass());
		assertTrue(Screens.texts(chat).contains("second\n"));
		assertTrue(Screens.texts(chat).contains("third\n"));
		chat.finish();
		Screens.resume(main);
		// Reading the conversation sets its count to 0, so the badge drops to the remaining 1.
		assertEquals("张丽 third 0\n李明 first 1\n", rows(list));
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_message_count)).getText().toString());

		// The listener is called directly with the row at position 2, the older conversation, and
		// the first menu item deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		Screens.idle();
		assertEquals("张丽 third 0\n", rows(list));
		// With no unread messages left, the badge is hidden altogether rather than showing 0.
		assertEquals(View.GONE, main.findViewById(R.id.tv_message_count).getVisibility());
	}

	/** The page that fills the pager now. */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge matches the pager's scroll is the one that fills it;
			// partway through a scroll no page matches and the check fails.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Where the cursor's slide ends, in pixels from the left. */
	private static float cursorX(View cursor) {
		Animation slide = cursor.getAnimation();
		// The animation is sized from the cursor with a parent of 0 by 0, which only matters for
		// values relative to the parent.
		slide.initialize(cursor.getWidth(), cursor.getHeight(), 0, 0);
		Transformation end = new Transformation();
		// Asks for a moment 1 ms after the end, so the transformation is at its final state.
		slide.getTransformation(slide.getStartTime() + slide.getDuration() + 1, end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** Each conversation as "name last-message unread-count", one a line. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = row.findViewById(R.id.tv_msgSenderListItem_sendName);
			// Rows without a sender name, such as headers and footers, are skipped.
			if (name != null) {
				TextView unread = row.findViewById(R.id.unread);
				out.append(name.getText()).append(' ')
						.append(((TextView) row.findViewById(R.id.tv_msgSenderListItem_sendContent)).getText()).append(' ')
						.append(unread.isShown() ? unread.getText() : "0").append('\n');
			}
		}
		return out.toString();
	}
}
