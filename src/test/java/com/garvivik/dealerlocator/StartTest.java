/*
 * Tests of the app's start. SplashActivity checks the network, gets a location fix, finds a
 * country code and then opens either the login screen or the initialization screen.
 * ApplicationEx.isValideUser, MyInitialCountryCodeRetriever and MyInitialLocationRetriever are
 * also tested directly. Each test starts the stub server and clears the static
 * POIModel.currentCountryCode, which would otherwise carry over. The geocoder country, which some
 * tests change, goes back to "SE" after each test.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.garvivik.dealerlocator.login.LoginActivity;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.services.MyInitialCountryCodeRetriever;
import com.garvivik.dealerlocator.services.MyInitialLocationRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/** Job 1, the start: network check, location fix, country, and the stored user deciding the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class StartTest {

	private ApplicationEx app;

	@Before
	public void setUp() {
		StubServer.start();
		app = (ApplicationEx) AppRun.app();
		// Static, so it survives between tests; clearing it lets each test check the code that the
		// start itself sets.
		POIModel.currentCountryCode = null;
	}

	@After
	public void tearDown() {
		// The geocoder shadow answers with this country; "SE" keeps later tests on the Stockholm
		// default.
		AppRun.geocoderCountry = "SE";
	}

	private void prefs(String key, String value) {
		// commit() writes synchronously, so the next call already sees the value.
		app.getSharedPreferences("scaniakey", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	@Test
	public void withoutStoredUserTheLauncherReachesTheLoginScreen() throws Exception {
		AppRun.fix(AppRun.STOCKHOLM_LAT, AppRun.STOCKHOLM_LNG, "SE");
		Activity splash = AppRun.launch();
		assertTrue(splash instanceof SplashActivity);
		// 8000 ms covers the splash's checks and lookups before the next screen starts.
		assertTrue(AppRun.next(8000) instanceof LoginActivity);
		assertTrue(splash.isFinishing());
		assertEquals(AppRun.STOCKHOLM_LAT, POIModel.lastKnownLatitude, 1e-9);
		// The fix's "SE" ends up in lower case.
		assertEquals("se", POIModel.currentCountryCode);
	}

	@Test
	public void storedUserInGermanyGoesToInitialization() throws Exception {
		AppRun.storedUser();
		AppRun.fix(52.52, 13.405, "DE");
		AppRun.launch();
		Activity next = AppRun.next(8000);
		assertTrue(next instanceof InitializationActivity);
		// The country goes to the initialization screen in the intent, in lower case.
		assertEquals("de", next.getIntent().getStringExtra("countryCode"));
	}

	@Test
	public void leavingTheSplashStartsNoNextScreen() throws Exception {
		AppRun.fix(AppRun.STOCKHOLM_LAT, AppRun.STOCKHOLM_LNG, "SE");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back and then a full teardown; no next screen may appear within 6 s.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		assertNull(AppRun.next(6000));
	}

	@Test
	public void noNetworkAtStartShowsAlertAndClosesTheApp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set to disconnected, so no network is reported.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Activity splash = AppRun.launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.error_msg_no_internet),
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// OK on the alert finishes the splash, and nothing follows within 4600 ms.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(100);
		assertTrue(splash.isFinishing());
		assertNull(AppRun.next(4600));
	}

	/** isValideUser: login type 0 never, 2 by e-mail and password, 1 by Facebook id; each logs in again. */
	@Test
	public void storedUserIsValidOnlyWhenTheServerAcceptsIt() throws Exception {
		// With nothing stored the login type is 0, which never validates.
		assertFalse(app.isValideUser());

		String email = AppRun.storedUser();
		assertTrue(app.isValideUser());
		assertEquals(email, app.getCurrentUser().getEmail());
		// A wrong stored password is refused by the server, and errorMessage names which failure
		// happened.
		prefs("password", "wrong");
		assertFalse(app.isValideUser());
		assertEquals(ApplicationEx.LOGIN_FAILED_USER_NAME_PASSWORD, app.errorMessage);
		String server = System.getProperty("dealerlocator.accountServer");
		System.setProperty("dealerlocator.accountServer", "http://127.0.0.1:1");
		try {
			assertFalse(app.isValideUser());
			// Port 1 refuses the connection, giving the cannot-connect error.
			assertEquals(ApplicationEx.CANNOT_CONNECT_TO_SERVER, app.errorMessage);
			// a server that answers something else: the country list stands in for it
			System.setProperty("dealerlocator.accountServer", server + "/countryServiceSales?to=");
			// The country list answers with something other than a login reply, so the result is a
			// plain login failure rather than a wrong name or password.
			assertFalse(app.isValideUser());
			assertEquals(ApplicationEx.LOGIN_FAILED, app.errorMessage);
		} finally {
			// Put back in finally, since the later Facebook checks and the other tests need the
			// real account server.
			System.setProperty("dealerlocator.accountServer", server);
		}

		String id = "fb" + System.nanoTime();
		// The Facebook sign-up makes the stored user a Facebook one; then a wrong stored id, or an
		// empty stored e-mail, each fails validation.
		assertTrue(app.signUpFacebook(id, "Road Runner", "runner@mail.example"));
		assertTrue(app.isValideUser());
		assertTrue(app.getCurrentUser().isFacebookUser());
		prefs("facebookid", "fb-unknown");
		assertFalse(app.isValideUser());
		prefs("facebookid", id);
		prefs("facebookemail", "");
		assertFalse(app.isValideUser());
	}

	/** The country of the fix, else the last run's, else "se". */
	@Test
	public void countryFallsBackToLastRunThenSweden() {
		MyInitialCountryCodeRetriever countries = new MyInitialCountryCodeRetriever(app);
		AppRun.geocoderCountry = "DE";
		// A valid fix gives the geocoder's "DE" in lower case; with (-1, -1) and nothing stored,
		// the result is "se".
		assertEquals("de", countries.getUsersCurrentCountry(52.52, 13.405));
		assertEquals("se", countries.getUsersCurrentCountry(-1, -1));
		prefs("first_time", "first_time");
		AppRun.geocoderCountry = null;
		// With no geocoder answer and "first_time" holding "first_time", the code falls back to
		// "se"; with "NO" stored, the result is "no", with or without a fix.
		assertEquals("se", countries.getUsersCurrentCountry(52.52, 13.405));
		prefs("first_time", "NO");
		assertEquals("no", countries.getUsersCurrentCountry(52.52, 13.405));
		assertEquals("no", countries.getUsersCurrentCountry(-1, -1));
	}

	/** No provider: no callback; with both last known fixes the newer one wins. */
	@Test
	public void locationRetrieverTakesTheNewerLastKnownFix() throws Exception {
		final Location[] got = new Location[1];
		MyInitialLocationRetriever.LocationResult result = new MyInitialLocationRetriever.LocationResult() {
			public void gotLocation(Location location) {
				got[0] = location;
			}
		};
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, the call returns false and the callback is never reached.
		assertFalse(new MyInitialLocationRetriever().getInitLocation(app, result, 10));

		AppRun.fix(AppRun.STOCKHOLM_LAT, AppRun.STOCKHOLM_LNG, "SE");
		Location net = new Location(LocationManager.NETWORK_PROVIDER);
		net.setLatitude(60.0);
		// Dated one second ahead, this network fix is newer than the Stockholm fix, so the
		// callback must get latitude 60.
		net.setTime(System.currentTimeMillis() + 1000);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		assertTrue(new MyInitialLocationRetriever().getInitLocation(app, result, 10));
		// The callback runs as posted work, so the result is read after a settle.
		AppRun.settle(500);
		assertEquals(60.0, got[0].getLatitude(), 1e-9);
	}
}
