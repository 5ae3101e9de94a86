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
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/** Pushes: GuardService's MQTT connection to the stand-in, what a push brings, keep-alive and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Calls one of the stand-in's /stub/... endpoints, as a passenger's phone would; returns the reply. */
	static String passenger(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A broker client of the test's own, listening on the keep-alive topic. */
	private static MqttClient listen(String clientId, BlockingQueue<String> heard) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:1883", clientId, new MemoryPersistence());
		client.connect();
		client.subscribe("51shun/keepalive", (topic, message) -> heard.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		return client;
	}

	@Test
	public void passengersMessageArrivesAsPushAndFillsTheMessagesTab() throws Exception {
		BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
		MqttClient listener = listen("test-listener", keepAlives);
		Activity main = Screens.login("13800138000", "123456");
		String token = CommonSharedPreferences.getPreferenceString(main, "USERSETTING", "Token", "");
		assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
		listener.disconnect();
		listener.close();

		assertTrue(passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=on+my+way").contains("\"101\""));
		TextView badge = main.findViewById(R.id.tv_message_count);
		Screens.waitFor(() -> badge.isShown());

		assertEquals("1", badge.getText().toString());
		NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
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
		MqttClient listener = listen("test-listener", keepAlives);
		Activity main = Screens.login("13800138000", "123456");
		String token = CommonSharedPreferences.getPreferenceString(main, "USERSETTING", "Token", "");
		assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));

		// the broker drops a client when another connects with its id
		MqttClient usurper = new MqttClient("tcp://127.0.0.1:1883", "51shun/" + token, new MemoryPersistence());
		usurper.connect();
		passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=lost");
		Screens.run(main, 9);
		assertEquals(null, keepAlives.poll(1, TimeUnit.SECONDS));
		Screens.run(main, 2);
		assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
		listener.disconnect();
		listener.close();
		usurper.close(true);

		passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=back");
		TextView badge = main.findViewById(R.id.tv_message_count);
		Screens.waitFor(() -> badge.isShown());
		assertEquals("2", badge.getText().toString());
	}
}
