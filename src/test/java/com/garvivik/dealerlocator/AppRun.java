/*
 * Gives tests and the launcher a scripted device. fix() sets the GPS position and the country the
 * shadowed geocoder reports, launch() and open() create activities from intents, and next() and
 * settle() pump the main looper so that the app's posted work runs. toRadar chains these in the
 * order the app needs: a stored user, a fix, then three screens. The geocoder country is static,
 * so it carries over between tests until fix sets it again.
 */
package com.garvivik.dealerlocator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.StubServer;

/**
 * Plays the phone's part for a run of the app under Robolectric: a GPS fix, the geocoder's answer
 * for it, the launcher activity taken from the manifest, and each screen that the app opens next.
 */
public class AppRun {

	public static final double STOCKHOLM_LAT = 59.3293, STOCKHOLM_LNG = 18.0686;

	/** The country the device's geocoder names for any position; null: it names none. */
	public static String geocoderCountry = "SE";

	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		@Implementation
		protected static boolean isPresent() {
			// Reported as present, so geocoding is attempted instead of being treated as
			// unavailable.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> list = new ArrayList<Address>();
			// A null country gives an empty list, a position the geocoder can't place. Otherwise
			// the list holds one address carrying only the country code, whatever maxResults asks
			// for.
			if (geocoderCountry != null) {
				Address address = new Address(Locale.getDefault());
				address.setCountryCode(geocoderCountry);
				list.add(address);
			}
			return list;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device knows this position from GPS, and the geocoder places it in the given country. */
	public static void fix(double latitude, double longitude, String country) {
		geocoderCountry = country;
		LocationManager lm = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time, so the fix is as fresh as a real one.
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Signs a new user up through the app, which stores it as its logged-in user; returns the e-mail. */
	public static String storedUser() {
		StubServer.start();
		// nanoTime makes each call a new user. The same name serves as the username and as the
		// part of the e-mail before '@'.
		String name = "driver" + System.nanoTime();
		((ApplicationEx) app()).signUpNormal(name + "@mail.example", "secret", name);
		return name + "@mail.example";
	}

	/** A stored user starts the app in Stockholm: splash, loading, then the radar home screen. */
	public static RadarActivity toRadar() throws Exception {
		storedUser();
		fix(STOCKHOLM_LAT, STOCKHOLM_LNG, "SE");
		launch();
		// launch() returns the splash screen and this next() the loading screen. The second next()
		// must be the radar, or the cast fails.
		next(8000);
		return (RadarActivity) next(8000);
	}

	/** Starts the activity that the manifest names as launcher. */
	public static Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, as the system
		// would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the app starts another activity, and opens it; null after the time. */
	public static Activity next(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent from the queue. An intent without a
			// component, such as a call, is therefore dropped here, and the waiting goes on.
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return open(intent);
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** Runs the main looper for a while: background tasks and server answers come in. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs any work posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window at the display's size into target/screens/NAME.png. */
	public static File picture(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at exactly the display size before drawing gives the decor view
		// the screen's size, even if no real layout pass has run.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on first use, and FileOutputStream replaces an older
		// picture with the same name.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
