package com.torlerix.owner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.ui.FriendDetailActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Steps the friend tests share: the friends tab, a friend's screen and its menu, a passenger's side. */
final class FriendSteps {

	private FriendSteps() {
	}

	/** What a passenger does through the stand-in's /stub/... endpoints; returns its reply. */
	static String passenger(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs the owner in and waits until the app's push connection is up (its first keep-alive). */
	static Activity loginForPushes() throws Exception {
		BlockingQueue<String> keepAlives = new LinkedBlockingQueue<>();
		MqttClient listener = new MqttClient("tcp://127.0.0.1:1883", "friend-test", new MemoryPersistence());
		listener.connect();
		listener.subscribe("51shun/keepalive", (topic, message) -> keepAlives.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		try {
			Activity main = Screens.login("13800138000", "123456");
			assertTrue(keepAlives.poll(10, TimeUnit.SECONDS) != null);
			return main;
		} finally {
			listener.disconnect();
			listener.close();
		}
	}

	/** Opens the friends tab and waits until it lists name; returns the list view. */
	static ListView friendsTab(Activity main, String name) throws Exception {
		main.findViewById(R.id.main_ll_friend).performClick();
		ListView list = main.findViewById(R.id.mainTabFriend_lv_friendlist);
		Screens.waitFor(() -> row(list, name) > 0);
		return list;
	}

	/** The list position of the friend row that shows name, or -1. */
	static int row(ListView list, String name) {
		return row(list, R.id.tv_friendListItem_friendName, name);
	}

	/** The list position of the row whose text view (by id) shows name, or -1. */
	static int row(ListView list, int id, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView shown = adapter.getView(i, null, list).findViewById(id);
			if (shown != null && shown.getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row that shows name and returns the friend's screen once it has loaded. */
	static Activity open(Activity from, ListView list, String name) throws Exception {
		int position = row(list, name);
		assertTrue(name + " is not listed", position > 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return loaded(Screens.next(from));
	}

	/** Waits until the friend's screen shows the profile and the routes. */
	static Activity loaded(Activity detail) throws Exception {
		TextView routes = detail.findViewById(R.id.tv_freindDeatil_totalroute);
		Screens.waitFor(() -> ((FriendDetailActivity) detail).getFriendInfo().getNickName() != null
				&& routes.getText().length() > 0);
		return detail;
	}

	/** Opens the friend's menu (title button) and taps one of its buttons. */
	static void menu(Activity detail, int button) {
		detail.findViewById(R.id.btn_friend_operation).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		Screens.idle();
	}

	/** The text of the confirm dialog shown last, then taps its OK button. */
	static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_detail_dialog_des)).getText().toString();
		dialog.findViewById(R.id.btn2_detail_dialog).performClick();
		Screens.idle();
		return text;
	}

	/** Hands a finished screen's result to the one that started it, which comes to the front. */
	static void giveBack(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		resume(caller);
	}

	/** Brings a screen back to the front, as the system does when the one above it closes. */
	static void resume(Activity activity) {
		new Instrumentation().callActivityOnResume(activity);
		Screens.idle();
	}
}
