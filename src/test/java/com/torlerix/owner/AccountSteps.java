package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.torlerix.owner.widget.AskAboutDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper for the account tests: what a user does on a screen, and what the system does between screens. */
final class AccountSteps {

	private AccountSteps() {
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and idles; clears the last toast first, so that a toast seen then is this click's. */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.idle();
	}

	/** Waits for a background reply to show the toast expected (other screens may toast meanwhile). */
	static void toast(String expected) throws InterruptedException {
		try {
			Screens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError timedOut) {
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Waits for the activity to start another one (after a background reply), and starts that one. */
	static Activity started(Activity from) throws Exception {
		Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Screens.next(from);
	}

	/** Hands the result that child finished with to parent, which started it for a result. */
	static void back(Activity child, Activity parent) throws Exception {
		Screens.waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		Screens.idle();
	}

	/** Waits for the app's question dialog to show, and returns it. */
	static Dialog askAbout() throws InterruptedException {
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AskAboutDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
