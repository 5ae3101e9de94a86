/*
 * Tests the push path. Steps.keepAlives opens a listening MQTT client that queues keep-alive
 * payloads, and after login the first payload must equal the token stored in preferences. The
 * first test sends a chat message from the passenger's side through the server and checks the
 * unread badge, the system notification and the messages tab. The second connects another client
 * under the app's client id to knock the app off, then advances time to show it reconnects after
 * nine seconds but by eleven, and that messages still reach it.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.torlerix.owner.util.CommonSharedPreferences;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Pushes: GuardService's MQTT connection to the stand-in, what a push brings, keep-alive and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithServer {

	@Test
	public void passengersMessageArrivesAsPushAndFillsTheMessagesTab() throws Exception {
		BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
		MqttClient listener = Steps.keepAlives("test-listener", keepAlives);
		Activity main = Screens.login("13800138000", "123456");
		String token = CommonSharedPreferences.getPreferenceString(main, "USERSETTING", "Token", "");
		// The keep-alive payload is the token, so its arrival within ten seconds proves the app's
		// connection is up.
		assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
		listener.disconnect();
		listener.close();

		// The server's reply must contain "101" in quotes for the send to count as successful.
		assertTrue(Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=on+my+way").contains("\"101\""));
		TextView badge = main.findViewById(R.id.tv_message_count);
		Screens.waitFor(() -> badge.isShown());

		assertEquals("1", badge.getText().toString());
		NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new message posts its notification under id 2.
		Notification notice = shadowOf(notices).getNotification(2);
		assertEquals(main.getString(R.string.newMsg_prompt), notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("李明: on my way", notice.tickerText.toString());
		main.findViewById(R.id.main_ll_news).performClick();
		Screens.idle();
		assertTrue(Screens.texts(main).contains("李明\n"));
		assertTrue(Screens.texts(main).contains("on my way\n"));
	}

	@Test
	public void aDroppedConnectionComesBackTenSecondsLaterAndKeepsAlive() throws Exception {
		BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
		MqttClient listener = Steps.keepAlives("test-listener", keepAlives);
		Activity main = Screens.login("13800138000", "123456");
		String token = CommonSharedPreferences.getPreferenceString(main, "USERSETTING", "Token", "");
		assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));

		// the broker drops a client when another connects with its id
		MqttClient usurper = new MqttClient("tcp://127.0.0.1:1883", "51shun/" + token, new MemoryPersistence());
		usurper.connect();
		Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=lost");
		// Nine seconds bring no keep-alive within a one-second poll; two more, eleven in all,
		// bring one, which places the retry between nine and eleven seconds.
		Screens.run(main, 9);
		assertEquals(null, keepAlives.poll(1, TimeUnit.SECONDS));
		Screens.run(main, 2);
		assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
		listener.disconnect();
		listener.close();
		// close(true) force closes the takeover client so it stops holding the id.
		usurper.close(true);

		Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=back");
		TextView badge = main.findViewById(R.id.tv_message_count);
		Screens.waitFor(() -> badge.isShown());
		// The badge reads 2 because the message sent while the app was off still counts along with
		// this one.
		assertEquals("2", badge.getText().toString());
	}
}
