/*
 * Checks how the push client behaves when the network changes. networkChanged() sets the active
 * network on the shadowed ConnectivityManager and broadcasts CONNECTIVITY_ACTION. A listener that
 * Steps.keepAlives connects to the broker collects each keep-alive, whose payload is the owner's
 * push token. The tests then count reconnects: none with no network, one once it returns, one for
 * a switch, and none while logged out.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.torlerix.owner.ui.GuardService;
import com.torlerix.owner.util.CommonSharedPreferences;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Network back: on CONNECTIVITY_CHANGE with a network, NetworkReceiver has the running GuardService's
 * push client connect again. Each connect publishes a keep-alive, which a broker client of the
 * test's own hears.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends WithServer {

	/** The system announces a change of network; active is the network now in use, or null. */
	private static void networkChanged(NetworkInfo active) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is set before the broadcast, so receivers that ask for the active network
		// see the new one.
		shadowOf(manager).setActiveNetworkInfo(active);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers that the broadcast reached.
		Screens.idle();
	}

	private static NetworkInfo activeNetwork() {
		return ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	@Test
	public void whenTheNetworkComesBackThePushConnectsAgainTenSecondsLater() throws Exception {
		BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
		// Subscribed before login, so the keep-alive of the first connect is not missed.
		MqttClient listener = Steps.keepAlives("network-test", keepAlives);
		try {
			Activity main = Screens.login("13800138000", "123456");
			String token = CommonSharedPreferences.getPreferenceString(main, "USERSETTING", "Token", "");
			assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
			// Kept so the same network can be restored afterwards.
			NetworkInfo network = activeNetwork();

			networkChanged(null);
			// Eleven seconds on the looper pass the ten-second delay, and the sleep leaves time
			// for a late publish before the queue is checked.
			Screens.run(main, 11);
			Thread.sleep(1000);
			assertNull(keepAlives.poll());

			// Restoring the network should bring one keep-alive after the delay has run out on the
			// looper.
			networkChanged(network);
			Screens.run(main, 10);
			assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
		} finally {
			listener.disconnect();
		}
	}

	/** A change from one network to another reconnects once, and that connection stays up. */
	@Test
	public void aChangeOfNetworkReconnectsOnceAndTheConnectionStays() throws Exception {
		BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
		MqttClient listener = Steps.keepAlives("network-change-test", keepAlives);
		Activity main = Screens.login("13800138000", "123456");
		try {
			String token = CommonSharedPreferences.getPreferenceString(main, "USERSETTING", "Token", "");
			assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));

			// Announcing the current network again still counts as a change.
			networkChanged(activeNetwork());
			Screens.run(main, 10);
			assertEquals(token, keepAlives.poll(10, TimeUnit.SECONDS));
			// Six rounds of half a second plus ten looper seconds give a second reconnect every
			// chance to happen, and none is expected.
			for (int i = 0; i < 6; i++) {
				Thread.sleep(500);
				Screens.run(main, 10);
			}
			assertNull(keepAlives.poll(1, TimeUnit.SECONDS));
		} finally {
			listener.disconnect();
		}
		// Sent after the listener has gone, so the badge can only show it if the app's own push
		// connection stayed up.
		Steps.passenger("/stub/chat/send?userid=20002&to=20001&messagecontent=still+here");
		TextView badge = main.findViewById(R.id.tv_message_count);
		Screens.waitFor(badge::isShown);
	}

	@Test
	public void whileLoggedOutANetworkChangeStartsNothing() throws Exception {
		Screens.run(Screens.launch(), 10);
		networkChanged(activeNetwork());
		// With no one logged in, the change starts no GuardService at all.
		assertNull(Host.service(GuardService.class));
	}
}
