/*
 * Checks the first and a later start from the launcher: the welcome screen, ten seconds of looper
 * time on to the login screen, and then straight to login.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.torlerix.owner.ui.LoginActivity;
import com.torlerix.owner.ui.Open_Animation_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher: the welcome screen on the first start, else the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartWelcomesThenLogsInAndLaterStartsLogIn() throws Exception {
		Activity shown = Screens.launch();
		assertEquals(Open_Animation_Activity.class, shown.getClass());
		assertEquals(LoginActivity.class, Screens.run(shown, 10).getClass());

		// The second launch in the same test goes straight to login, because the first start has
		// already passed the welcome screen.
		assertEquals(LoginActivity.class, Screens.launch().getClass());
	}
}
