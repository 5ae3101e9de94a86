/*
 * Checks that the gift exchange list loads gifts in pages of 20 and fetches the rest from its
 * footer. The server's list is padded to 25 gifts beforehand so that a second page exists.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torlerix.owner.ui.GiftExchange;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class GiftTest extends WithServer {

	@BeforeClass
	public static void moreGifts() {
		// 25 gifts in all: more than the app's page of 20
		for (int i = server.state.gifts.size() + 1; i <= 25; i++) {
			// Each copy keeps the first gift's other fields, and the LinkedHashMap keeps them in
			// order.
			Map<String, Object> gift = new LinkedHashMap<String, Object>(server.state.gifts.get(0));
			gift.put("gift_id", "" + i);
			gift.put("gift_name", "礼品" + i);
			server.state.gifts.add(gift);
		}
	}

	@Test
	public void giftsComeInPages() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_creditsExchange).performClick();
		Activity gifts = Screens.next(main);
		assertEquals(GiftExchange.class, gifts.getClass());
		ListView list = (ListView) gifts.findViewById(R.id.lv_giftExchange_giftlist);
		Screens.waitFor(() -> list.getAdapter().getCount() > 2);
		// The adapter counts two rows besides the gifts, so a first page of 20 shows as 22.
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertTrue(Screens.texts(gifts).contains(server.state.gifts.get(0).get("gift_name").toString()));

		View more = gifts.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Screens.waitFor(() -> list.getAdapter().getCount() - 2 == 25);
		// With all 25 loaded, the footer hides.
		assertEquals(View.GONE, more.getVisibility());
	}
}
