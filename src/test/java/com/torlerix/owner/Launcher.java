/*
 * Launches the app's start activity as a user would, with the backend that WithServer provides,
 * and reports what it shows after ten seconds on the main looper.
 */
package com.torlerix.owner;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;


/**
 * The start of the app in its host: plays the launcher's part and no more. With the stand-in
 * backend running in the same JVM, it starts the manifest's MAIN/LAUNCHER activity under Robolectric, lets the main looper run ten seconds, prints the
 * screen now shown and saves a picture of it as target/launcher.png.
 * Run it by name: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends WithServer {

	@Test
	public void start() throws Exception {
		// The launched activity is run for ten seconds, and whichever screen is showing afterwards
		// is returned.
		Activity shown = Screens.run(Screens.launch(), 10);
		File png = new File("target/launcher.png");
		// The picture is saved before anything is printed, and it lands under target where the
		// build writes its output.
		Screens.savePng(shown, png);
		System.out.println("Screen: " + shown.getClass().getName());
		System.out.print(Screens.texts(shown));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
