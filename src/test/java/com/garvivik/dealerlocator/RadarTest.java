/*
 * Checks the radar home screen: its menu texts and map overlays after start, its turning with the
 * compass, the screens its buttons open, its closing on log-out, and the sounds that follow the
 * settings. click returns the class of the next started activity after a tap. back runs a pause
 * and a resume, so the radar reads its settings again as it does when the user returns. The static
 * model is cleared before each test, so each radar start loads the dealers afresh.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.services.LocationManagerService;
import com.garvivik.dealerlocator.tool.POIUsersLocationOverlay;
import com.garvivik.dealerlocator.tool.RadarCirclesOverlay;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/** Job 8, the radar home screen, and job 22, its sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class RadarTest {

	@Before
	public void reset() {
		POIModel.model = null;
		POIModel.currentCountryCode = null;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The screen the click opens. */
	private static String click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Only the started intent is checked; the screen itself is never built.
		return shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The user comes back to the radar from another screen. */
	private static void back(RadarActivity radar) {
		// Pause and resume are called directly on the same instance, with no stop or restart in
		// between.
		new Instrumentation().callActivityOnPause(radar);
		new Instrumentation().callActivityOnResume(radar);
	}

	@Test
	public void theRadarShowsTheCountryTurnsWithTheCompassAndOpensTheOtherScreens() throws Exception {
		SensorManager sensors = (SensorManager) AppRun.app().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before the radar starts, so the radar finds a compass;
		// the next test has none.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		// The threads alive before the radar starts are recorded, so the final check only looks at
		// timers started after that.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		RadarActivity radar = AppRun.toRadar();
		// Starting the radar also starts LocationManagerService.
		assertEquals(LocationManagerService.class.getName(), shadowOf(radar).getNextStartedService().getComponent().getClassName());

		assertEquals("2.3 km", text(radar, R.id.tv_radar_nearest_distance) + " " + text(radar, R.id.tv_radar_nearest_unit));
		assertEquals("6 dealers, 5 service, 4 sales", text(radar, R.id.tv_radar_dealers));
		assertEquals("0 saved", text(radar, R.id.tv_radar_favorites));
		assertEquals("50 km", text(radar, R.id.tv_radar_range));
		// circles, the 6 dealers, the nearest, the user on top
		assertEquals(9, RadarActivity.mapView.getOverlays().size());
		assertTrue(RadarActivity.mapView.getOverlays().get(0) instanceof RadarCirclesOverlay);
		assertTrue(RadarActivity.mapView.getOverlays().get(8) instanceof POIUsersLocationOverlay);

		// facing east, the map turns a quarter to the left
		assertEquals(View.GONE, radar.findViewById(R.id.radar_sweep).getVisibility());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 90, 0, 0 }).setTimestamp(1).build());
		// The map is drawn once onto a 480×480 bitmap before the rotation is read; the heading of
		// 90 sent above must give -90.
		RadarActivity.mapView.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
		assertEquals(-90, RadarActivity.mapView.getLastRot(), 0);

		assertEquals(CloseToYouActivity.class.getName(), click(radar, R.id.ll_radar_close_to_you));
		assertEquals(AllInCountryActivity.class.getName(), click(radar, R.id.ll_radar_all_in_country));
		assertEquals(FavoritesActivity.class.getName(), click(radar, R.id.ll_radar_favorites));
		assertEquals(InfoAboutActivity.class.getName(), click(radar, R.id.bt_radar_about));
		assertEquals(CallAssistanceActivity.class.getName(), click(radar, R.id.radar_emergency_bar));
		assertEquals(SearchCountriesActivity.class.getName(), click(radar, R.id.searchIcon));
		assertEquals(CallAssistanceActivity.class.getName(), click(radar, R.id.assistanceIcon));
		assertEquals(SettingsActivity.class.getName(), click(radar, R.id.settingsIcon));

		// a log-out closes it, and with it the service
		radar.sendBroadcast(new Intent("com.package.ACTION_LOGOUT"));
		AppRun.settle(50);
		assertTrue(radar.isFinishing());
		// Destroy is called directly here, and the stopped-service check after it shows the
		// service is stopped as the radar is destroyed.
		new Instrumentation().callActivityOnDestroy(radar);
		assertEquals(LocationManagerService.class.getName(), shadowOf(radar).getNextStoppedService().getComponent().getClassName());
		// no timer thread that the radar started runs on
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && !before.contains(t)) {
				// Each new Timer- thread gets up to 1 s to end, and after that it must no longer
				// be alive.
				t.join(1000);
				assertFalse(t.getName(), t.isAlive());
			}
		}
	}

	@Test
	public void theMenuFollowsMilesAndTheRange() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		// without a compass the sweep view turns
		assertNotNull(radar.findViewById(R.id.radar_sweep).getAnimation());
		// Miles and a 500 km range are saved, and back makes the radar take them up: 2.3 km then
		// shows as 1.4 mi, and the range shows as 300 mi.
		AppRun.app().getSharedPreferences("scaniakey", Context.MODE_PRIVATE).edit().putBoolean("kmmiles", true).putInt("radarrange", 500).commit();
		back(radar);
		assertEquals("1.4 mi", text(radar, R.id.tv_radar_nearest_distance) + " " + text(radar, R.id.tv_radar_nearest_unit));
		assertEquals("300 mi", text(radar, R.id.tv_radar_range));
		radar.findViewById(R.id.ll_radar_close_to_you).performClick();
		// At 500 km, five of the six dealers are on the radar; Malmö at 513.9 km is outside, so 5
		// is passed to the close-to-you screen.
		assertEquals(5, shadowOf(AppRun.app()).getNextStartedActivity().getIntExtra("poisOnRadar", 0));
	}

	@Test
	public void soundsPlayOnlyWhenTheyAreOn() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		// The SoundPool shadow records which raw resources have been played.
		ShadowSoundPool sounds = shadowOf(((ApplicationEx) AppRun.app()).sounds);
		radar.findViewById(R.id.ll_radar_favorites).performClick();
		// Sounds are off at the start, so the tap plays neither the noise nor the click.
		assertFalse(sounds.wasResourcePlayed(R.raw.noise) || sounds.wasResourcePlayed(R.raw.click));

		radar.findViewById(R.id.settingsIcon).performClick();
		// The switch on the settings screen that the icon opens turns sounds on in preferences and
		// plays the toggle sound.
		AppRun.next(2000).findViewById(R.id.opt_switch_bg).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.togglebutton));
		assertTrue(AppRun.app().getSharedPreferences("scaniakey", Context.MODE_PRIVATE).getBoolean("sounds", false));

		back(radar);
		// Back on the radar with sounds on, the resume plays the noise sound, and the next menu
		// tap plays the click.
		assertTrue(sounds.wasResourcePlayed(R.raw.noise));
		radar.findViewById(R.id.ll_radar_favorites).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.click));
	}
}
