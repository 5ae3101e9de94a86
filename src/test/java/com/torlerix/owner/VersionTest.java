/*
 * Robolectric tests of the app's version handling against the shared stub server. One test checks
 * that the about screen, reached from the settings tab, shows " V1.0". The other raises the
 * server's minimum client version, then follows the chain from login through the upgrade offer and
 * a download progress dialog to an install intent for the downloaded package. Each test logs in
 * through Screens. The @After method puts minClientVersion back to 1, because every test of the
 * class shares one server.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.torlerix.owner.ui.Show_version_now;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class VersionTest extends WithServer {

	@After
	public void currentAgain() {
		server.state.minClientVersion = 1;
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Activity main = Screens.login("13800138000", "123456");
		main.findViewById(R.id.main_ll_setting).performClick();
		main.findViewById(R.id.ll_mainTabSetting_aboutWe).performClick();
		Activity about = Screens.next(main);
		assertEquals(Show_version_now.class, about.getClass());
		assertTrue(Screens.texts(about).contains(" V1.0\n"));
	}

	@Test
	public void tooOldVersionIsUpgraded() throws Exception {
		server.state.minClientVersion = 2;
		// Fills the package with bytes 0, 1, 2, and so on, where the byte cast wraps 128 to -128,
		// so the downloaded file can be compared byte for byte. The length is whatever the server
		// state already allocated.
		for (int i = 0; i < server.state.upgradePackage.length; i++) {
			server.state.upgradePackage[i] = (byte) i;
		}
		Activity main = Screens.login("13800138000", "123456");
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// Accepting the offer starts the download, which makes the progress dialog the latest
		// dialog.
		Screens.ok(offer);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download is over once the progress dialog closes.
		Screens.waitFor(() -> !progress.isShowing());

		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.state.upgradePackage, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Progress and max both equal the package length, so progress is counted in bytes and ends
		// full.
		assertEquals(server.state.upgradePackage.length, progress.getProgress());
		assertEquals(server.state.upgradePackage.length, progress.getMax());
	}
}
