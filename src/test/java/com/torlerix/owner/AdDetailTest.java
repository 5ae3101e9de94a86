/*
 * Checks a passenger request reached from the browse list: the detail texts, the profile link, the
 * chat, dial and SMS hand-offs, and inviting the passenger through the publish screen. openRequest
 * and confirm hold the steps the tests share. The last test plays the passenger's device with an
 * MQTT client subscribed under that user's token, so it can see the push that follows an invite.
 * It then reads the recorded invite from server state under its lock.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.ui.ChatActivity;
import com.torlerix.owner.ui.FriendDetailActivity;
import com.torlerix.owner.ui.RouteInviteActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.State;

/** A passenger's request: its detail, contacting the passenger, inviting them. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailTest extends WithServer {

	/** Logs in, browses and opens the request whose row shows the start; waits for its detail. */
	private static Activity openRequest(String start, String passenger) throws Exception {
		// Logs in as user 20001, opens browse and taps the row on the first page whose text
		// contains the start.
		Activity browse = Steps.browse(Screens.login("13800138000", "123456"));
		Steps.tapRow(Steps.page(browse, 0), start);
		Activity detail = Screens.next(browse);
		// Waits for the passenger's name to appear instead of reading the screen before its data
		// has loaded.
		Screens.waitFor(() -> Screens.texts(detail).contains(passenger));
		return detail;
	}

	/** Answers the app's question dialog with its positive button, and returns the intent then started. */
	private static Intent confirm(Activity detail, int buttonId) {
		detail.findViewById(buttonId).performClick();
		Screens.ok((AlertDialog) ShadowDialog.getLatestDialog());
		// Takes the next started intent off the shadow's queue, so each confirm call sees only its
		// own.
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void detailShowsTheRequestAndItsPassengerOpensTheirProfile() throws Exception {
		Activity detail = openRequest("中关村", "李明");
		String texts = Screens.texts(detail);
		// Each label is checked together with the value on the line after it.
		assertTrue(texts, texts.contains("海淀区 中关村\n朝阳区 国贸\n"));
		assertTrue(texts, texts.contains("座位\n1\n") && texts.contains("备注\n下班回家\n"));

		detail.findViewById(R.id.iv_auth_headImg).performClick();
		Activity profile = Screens.next(detail);
		assertEquals(FriendDetailActivity.class, profile.getClass());
		Screens.waitFor(() -> Screens.texts(profile).contains("139-0000-0002"));
		assertEquals("李明", ((TextView) profile.findViewById(R.id.tv_freindDeatil_name)).getText().toString());
	}

	@Test
	public void contactChatsCallsAndTextsThePassenger() throws Exception {
		Activity detail = openRequest("中关村", "李明");

		detail.findViewById(R.id.btn_routeDetail_contactOwner).performClick();
		Activity chat = Screens.next(detail);
		assertEquals(ChatActivity.class, chat.getClass());
		// The chat is opened for user 20002, the passenger behind this request.
		assertEquals("20002", ((FriendInfo) chat.getIntent().getParcelableExtra("FriendInfo")).getFriendId());
		String text = ((EditText) chat.findViewById(R.id.et_chat_msg)).getText().toString();
		// The chat box comes prefilled with a sentence naming both ends of the route, and the same
		// text must be the SMS body below.
		assertTrue(text, text.contains("“海淀区 中关村（线路起点）”到“朝阳区 国贸（线路终点）”"));

		Intent dial = confirm(detail, R.id.btn_routeDetail_callOwner);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		Intent sms = confirm(detail, R.id.btn_routeDetail_sendOwner);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void anEndPickedOnTheMapIsTheOneInvitedWith() throws Exception {
		Activity detail = openRequest("首都国际机场", "张丽");
		detail.findViewById(R.id.ad_btn).performClick();
		Activity publish = Screens.next(detail);
		Screens.waitFor(() -> ((GridView) publish.findViewById(R.id.publishRoutePublish_gv_carList)).getAdapter() != null);
		// Replaces the end point through a map search, and the invite then shows the picked end in
		// place of the request's.
		Steps.pickOnMap(publish, R.id.li_addEnd, map -> Steps.searchMap(map, "望京"));
		publish.findViewById(R.id.publishRoutePublish_Btn_titleRight).performClick();

		Activity invite = Screens.started(publish);
		assertEquals("国贸 - 望京", ((TextView) invite.findViewById(R.id.tv_routeInvite_route)).getText().toString());
	}

	@Test
	public void inviteOffersARouteToThePassengerWhoIsPushed() throws Exception {
		synchronized (server.state) {
			// Giving the passenger user a token makes it reachable by push on a topic built from
			// that token.
			server.state.users.get(20003).token = "passenger-20003";
		}
		BlockingQueue<String> pushed = new LinkedBlockingQueue<String>();
		MqttClient passenger = new MqttClient("tcp://127.0.0.1:1883", "passenger-20003", new MemoryPersistence());
		passenger.connect();
		// The callback runs on the MQTT client's thread, and the blocking queue hands each payload
		// to the test thread.
		passenger.subscribe("51shun/passenger-20003", (topic, message) ->
				pushed.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		try {
			Activity detail = openRequest("首都国际机场", "张丽");
			detail.findViewById(R.id.ad_btn).performClick();
			Activity publish = Screens.next(detail);
			assertTrue(Screens.texts(publish).contains("发布并邀请她"));
			Screens.waitFor(() -> ((GridView) publish.findViewById(R.id.publishRoutePublish_gv_carList)).getAdapter() != null);
			publish.findViewById(R.id.publishRoutePublish_Btn_titleRight).performClick();

			Activity invite = Screens.started(publish);
			assertEquals(RouteInviteActivity.class, invite.getClass());
			assertEquals("张丽", ((TextView) invite.findViewById(R.id.tv_routeInvite_sendTo)).getText().toString());
			assertEquals("国贸 - 首都国际机场", ((TextView) invite.findViewById(R.id.tv_routeInvite_route)).getText().toString());
			Screens.type(invite, R.id.et_routeInvite_content, "明早一起走");
			// Cleared so the toast checked below comes from this send.
			ShadowToast.reset();
			invite.findViewById(R.id.btn_friend_operation).performClick();
			Screens.waitFor(invite::isFinishing);
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

			State.Invite recorded;
			synchronized (server.state) {
				// Invites are appended, so the last one is the one this test made.
				recorded = server.state.invites.get(server.state.invites.size() - 1);
				assertEquals(20003, recorded.userId);
				// The line it points to belongs to user 20001, the logged-in owner.
				assertEquals(20001, server.state.lines.get(recorded.lineId).userId);
			}
			assertEquals("明早一起走", recorded.content);
			// Waits up to ten seconds; a missing push is null and fails the assertion with that
			// value shown.
			String push = pushed.poll(10, TimeUnit.SECONDS);
			assertTrue(push, push != null && push.contains("王先生"));
		} finally {
			// Disconnects in finally so a failed assertion still closes the connection.
			passenger.disconnect();
		}
	}
}
