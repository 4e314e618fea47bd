/*
 * Checks that position fixes sent to the location service reach the open screens. startService
 * runs the service with the intent the radar started. move sets the country the geocoder shadow
 * reports, feeds a GPS fix to the shadow LocationManager and lets the app settle. A fix in the
 * current country only recomputes the distances and the lists built from them; a fix in another
 * country loads that country's dealers, and the radar menu and the all-in-country screen switch to
 * it. The static model is cleared before each test, so every test starts from a fresh load.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.services.LocationManagerService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** Job 9: the service the radar starts follows the user and the open screens follow it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class LocationServiceTest {

	@Before
	public void reset() {
		POIModel.model = null;
		POIModel.currentCountryCode = null;
	}

	private static LocationManager gps() {
		return (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Runs the service that the radar asked for. */
	private static void startService(RadarActivity radar) {
		// The service is built from the intent the radar passed to startService, then created and
		// started with flags 0 and start id 1.
		Robolectric.buildService(LocationManagerService.class, shadowOf(radar).getNextStartedService()).create().startCommand(0, 1);
	}

	/** The device moves to a place that the geocoder names as in the country. */
	private static void move(double latitude, double longitude, String country) throws Exception {
		// The country is set before the fix is sent, so it is already in place when the fix is
		// handled.
		AppRun.geocoderCountry = country;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		shadowOf(gps()).simulateLocation(location);
		AppRun.settle(200);
	}

	private static String menu(RadarActivity radar, int id) {
		return ((TextView) radar.findViewById(id)).getText().toString();
	}

	private static int rows(Activity screen, int holder) {
		// The count comes straight from the adapter of the holder's first child.
		return ((ListView) ((ViewGroup) screen.findViewById(holder)).getChildAt(0)).getAdapter().getCount();
	}

	@Test
	public void aFixInTheSameCountryUpdatesTheDistances() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		radar.findViewById(R.id.ll_radar_close_to_you).performClick();
		Activity closeToYou = AppRun.next(2000);
		// Four dealers lie within the default 50 km of Stockholm.
		assertEquals(4, rows(closeToYou, R.id.close_to_you_content_holder));
		startService(radar);

		// Uppsala: its dealer is the nearest; Märsta is within 50 km, Stockholm is not
		move(59.8586, 17.6389, "SE");
		// At Uppsala's coordinates its dealer is 0.0 away, and only it and Märsta are within
		// range, so the list drops from 4 rows to 2.
		assertEquals("0.0", menu(radar, R.id.tv_radar_nearest_distance));
		assertEquals(2, rows(closeToYou, R.id.close_to_you_content_holder));
		// The model keeps the country code in lower case, and it keeps the latitude of the last
		// fix.
		assertEquals("se", POIModel.currentCountryCode);
		assertEquals(59.8586, POIModel.lastKnownLatitude, 1e-9);
	}

	@Test
	public void aFixInAnotherCountryLoadsThatCountry() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		radar.findViewById(R.id.ll_radar_all_in_country).performClick();
		Activity allInCountry = AppRun.next(2000);
		startService(radar);

		// the screens go on while the server is held (5 s at most): Norway is loaded off the main thread
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		// The thread holds the StubServer class monitor until release is counted down or 5 s pass;
		// awaiting held makes sure it has the lock before the fix is sent.
		new Thread(() -> {
			synchronized (StubServer.class) {
				held.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		move(59.92, 10.75, "NO");
		// move has returned while the server is held, and the country is still Sweden, so the new
		// country is not loaded on the thread that delivered the fix.
		assertEquals("se", POIModel.currentCountryCode);
		release.countDown();
		TextView title = (TextView) allInCountry.findViewById(R.id.titleTxt);
		// The title is polled in 50 ms settles for up to 5 s, until it reads Norway.
		for (long end = System.currentTimeMillis() + 5000; !title.getText().toString().equals("Norway") && System.currentTimeMillis() < end;) {
			AppRun.settle(50);
		}
		assertEquals("no", POIModel.currentCountryCode);
		// Norway's data gives 3 dealers, 2 with service and 2 with sales, and its nearest dealer
		// is 0.7 away from the fix near Oslo.
		assertEquals("3 dealers, 2 service, 2 sales", menu(radar, R.id.tv_radar_dealers));
		assertEquals("0.7", menu(radar, R.id.tv_radar_nearest_distance));
		assertEquals("Norway", title.getText().toString());
		assertEquals(3, rows(allInCountry, R.id.all_in_country_content_holder));
	}

	@Test
	public void withoutALocationProviderTheRadarAlerts() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		// Both the GPS and the network provider are switched off before the service starts, so it
		// finds no provider and the radar shows the alert.
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(gps()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		startService(radar);
		AppRun.settle(100);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(radar.getString(R.string.error_msg_no_location_service), shadowOf(alert).getMessage().toString());
		assertEquals(radar.getString(R.string.screens_no_location_title), shadowOf(alert).getTitle().toString());
	}
}
