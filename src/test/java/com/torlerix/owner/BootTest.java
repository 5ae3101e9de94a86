/*
 * Robolectric tests that a boot broadcast brings GuardService and LocationService back only while
 * a login session is saved. reboot stops every service through Host and then sends
 * ACTION_BOOT_COMPLETED, so any service found afterwards was started by the boot handling.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.torlerix.owner.ui.GuardService;
import com.torlerix.owner.ui.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Start after boot: BootCompletedReceiver starts GuardService and LocationService for a saved session. */
@RunWith(RobolectricTestRunner.class)
public class BootTest extends WithServer {

	/** The phone restarts: the app's services end with its process, then the system announces the boot. */
	private static void reboot() {
		// With every service stopped first, a running service afterwards can only come from the
		// boot broadcast.
		Host.stopAll();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle lets the receiver run and the services it starts be created before the checks.
		Screens.idle();
	}

	@Test
	public void afterBootALoggedInOwnersServicesRunAgain() throws Exception {
		Screens.login("13800138000", "123456");
		reboot();

		assertNotNull(Host.service(GuardService.class));
		assertNotNull(Host.service(LocationService.class));
	}

	@Test
	public void afterBootNothingStartsOnceTheOwnerLoggedOut() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		// Exiting from settings ends the saved session, so the boot that follows must start
		// nothing.
		main.findViewById(R.id.btn_mainTabSetting_exit).performClick();
		Screens.idle();
		reboot();
		assertNull(Host.service(GuardService.class));
		assertNull(Host.service(LocationService.class));
	}
}
