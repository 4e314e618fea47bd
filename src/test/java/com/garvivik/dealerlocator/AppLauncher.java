/*
 * Runs the whole app from its launcher with the stub server and a fixed position. It then follows
 * the app screen by screen, numbering each one and saving a picture of it.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * Starts the app as a phone would (`mvn -q test -Dtest=AppLauncher`): the server stand-in runs on
 * this machine, the device has a GPS fix in Stockholm, and the app runs on its own from its
 * launcher activity. Each screen that comes up is printed and drawn under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		System.out.println("Server stand-in at " + StubServer.start());
		// The coordinates feed the GPS fix, and SE is the country the geocoder reports.
		AppRun.fix(AppRun.STOCKHOLM_LAT, AppRun.STOCKHOLM_LNG, "SE");
		Activity screen = AppRun.launch();
		// The loop ends when no new activity starts within 8 seconds, at which point next returns
		// null.
		for (int n = 1; screen != null; n++) {
			String name = screen.getClass().getSimpleName();
			System.out.println("Screen " + n + ": " + name + " -> " + AppRun.picture(screen, n + "-" + name));
			screen = AppRun.next(8000);
		}
	}
}
