/*
 * Tests of the settings screen opened from the radar's tab bar, and of the about screen opened
 * from the radar. settings() opens the radar, clicks the tab, takes the intent the radar recorded
 * and builds a SettingsActivity from it through a controller. reopen() reuses that saved intent,
 * so a test must call settings() first. Assertions read the app's shared preferences and the
 * ApplicationEx state, which outlive each screen. The after-hook signs the Facebook test account
 * out, so one test's session can't leak into the next.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.garvivik.dealerlocator.poi.AssistanceNumberModel;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 18, settings from the tab bar, and job 21, about from the radar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class SettingsTest {

	/**
	 * Set by settings(); the language test checks that this radar finishes too.
	 */
	private RadarActivity radar;
	/**
	 * Saved by settings() for reopen(); it is null until settings() has run.
	 */
	private Intent settingsIntent;

	@After
	public void nobodyOnFacebook() {
		Facebook.signOutForTest();
	}

	/** From the radar's settings tab; the controller lets the screen be left. */
	private ActivityController<SettingsActivity> settings() throws Exception {
		radar = AppRun.toRadar();
		radar.findViewById(R.id.settingsIcon).performClick();
		// Robolectric records a started activity rather than launching it, so the intent is taken
		// from the shadow and the screen is built by hand.
		settingsIntent = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		return reopen();
	}

	/** A new settings screen, as the tab bar opens it again. */
	private ActivityController<SettingsActivity> reopen() throws Exception {
		// setup() runs create, start and resume; settle then lets posted work, such as the
		// spinners' first callbacks, run.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
		AppRun.settle(200);
		return controller;
	}

	private static SharedPreferences prefs() {
		// The preferences file where the app stores both its settings and the login.
		return AppRun.app().getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Drags the thumb to the given progress of max and lets go. */
	private static void drag(SeekBar bar, int progress) {
		// The touch x lands on the track between the paddings, in proportion to progress over max:
		// with max 300, no padding and a 600 px track, progress 160 gives x = 320.
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax(), y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The press starts 60 px from the target on the side nearer the middle, so it lands on the
		// track and the move to x is a real drag. The move and the release follow 50 and 100 ms
		// later.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x > width / 2 ? x - 60 : x + 60, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void switchesAreKeptForANewSettingsScreen() throws Exception {
		// the start stored the device's language, one that the list lacks
		prefs().edit().putString("language", "it").commit();
		SettingsActivity screen = settings().get();
		// the language spinner's first callback names the shown language: no relaunch
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		// From the defaults, each click turns a switch on; on the reopened screen the same clicks
		// turn them back off.
		int[] switches = {R.id.opt_switch_bg, R.id.opt_switch_bg2, R.id.opt_switch_bg3, R.id.opt_switch_bg4};
		for (int id : switches) {
			screen.findViewById(id).performClick();
		}
		assertTrue(prefs().getBoolean("sounds", false) && prefs().getBoolean("postfb", false)
				&& prefs().getBoolean("contactme", false) && prefs().getBoolean("kmmiles", false));
		// The range label follows the unit switch: "5 mi" while it is on, "10 km" once it is off
		// again.
		assertEquals("5 mi", text(screen.getWindow().getDecorView(), R.id.seekbar_textview_1));

		((ApplicationEx) AppRun.app()).setSoundon(false);
		SettingsActivity again = reopen().get();
		assertTrue(((ApplicationEx) AppRun.app()).isSoundsOn());
		assertEquals("5 mi", text(again.getWindow().getDecorView(), R.id.seekbar_textview_1));
		for (int id : switches) {
			again.findViewById(id).performClick();
		}
		assertFalse(prefs().getBoolean("sounds", true) || prefs().getBoolean("postfb", true)
				|| prefs().getBoolean("contactme", true) || prefs().getBoolean("kmmiles", true));
		assertEquals("10 km", text(again.getWindow().getDecorView(), R.id.seekbar_textview_1));
	}

	@Test
	public void radarRangeSnapsAndIsSavedOnLeaving() throws Exception {
		ActivityController<SettingsActivity> controller = settings();
		SeekBar bar = (SeekBar) controller.get().findViewById(R.id.sb_radarrange);
		assertEquals(100, bar.getProgress()); // 50 km when nothing is stored
		// dragged to, snapped to, range saved on leaving
		int[][] cases = {{160, 100, 50}, {250, 200, 100}, {40, 0, 10}, {300, 300, 500}};
		for (int[] c : cases) {
			drag(bar, c[0]);
			assertEquals(c[1], bar.getProgress());
			// pause() is the leaving that stores the range, and resume() brings the screen back so
			// the next drag is handled.
			controller.pause();
			assertEquals(c[2], prefs().getInt("radarrange", 0));
			controller.resume();
		}
		// The last case also sets the app's range; a new screen reads the stored 500 and puts the
		// thumb back at 300.
		assertEquals(500, ((ApplicationEx) AppRun.app()).getRadarRange());
		assertEquals(300, ((SeekBar) reopen().get().findViewById(R.id.sb_radarrange)).getProgress());
	}

	@Test
	public void theCountryChoosesTheAssistanceNumber() throws Exception {
		SettingsActivity screen = settings().get();
		Spinner countries = (Spinner) screen.findViewById(R.id.spinner);
		assertEquals("Sweden", countries.getSelectedItem());
		assertEquals("+46 (0)8 555 900 00", AssistanceNumberModel.assistancePhoneNumber);
		// Norway has only a local number; France none at all
		String[][] cases = {{"Norway", "815 55 900"}, {"Germany", "+49 40 5550 9000"}, {"France", "+46 08 52 242424"}};
		for (String[] c : cases) {
			// The country is chosen by its position in the adapter; the settle lets the selection
			// callback set the number and store the name under "COUNTRY".
			countries.setSelection(((ArrayAdapter<String>) countries.getAdapter()).getPosition(c[0]));
			AppRun.settle(100);
			assertEquals(c[1], AssistanceNumberModel.assistancePhoneNumber);
			assertEquals(c[0], prefs().getString("COUNTRY", ""));
		}
		// With the locale country cleared, the reopened screen shows France, the last stored
		// choice.
		AssistanceNumberModel.setLocaleCountry(null);
		assertEquals("France", ((Spinner) reopen().get().findViewById(R.id.spinner)).getSelectedItem());
	}

	@Test
	public void anotherLanguageRelaunchesTheRadar() throws Exception {
		SettingsActivity screen = settings().get();
		Spinner languages = (Spinner) screen.findViewById(R.id.spinner_language);
		assertEquals("English", languages.getSelectedItem());
		// Position 1 of the language list is the one stored as "de".
		languages.setSelection(1);
		AppRun.settle(200);
		assertEquals("de", prefs().getString("language", ""));
		assertEquals("de", ApplicationEx.getLastKnownChosenLanguage());
		// Changing the language finishes both the settings screen and the radar, then starts a new
		// radar with CLEAR_TOP.
		assertTrue(radar.isFinishing() && screen.isFinishing());
		Intent relaunch = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(RadarActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The relaunch intent must open a working radar.
		assertTrue(AppRun.open(relaunch) instanceof RadarActivity);
	}

	@Test
	public void connectFacebookShowsTheFacebookAccount() throws Exception {
		SettingsActivity screen = settings().get();
		View normal = screen.findViewById(R.id.ll_normal_account), facebook = screen.findViewById(R.id.ll_fb_account);
		// Before any Facebook sign-in, the normal account panel shows the current user's e-mail.
		String email = ((ApplicationEx) AppRun.app()).getCurrentUser().getEmail();
		assertEquals(email, text(normal, R.id.tv_settings_email));

		// nobody signed in to Facebook: nothing changes
		screen.findViewById(R.id.bt_setting_facebook).performClick();
		AppRun.settle(500);
		assertEquals(View.VISIBLE, normal.getVisibility());

		// nanoTime gives each run a new Facebook id.
		Facebook.signInForTest("fb" + System.nanoTime(), "Kim Driver", "kim@mail.example");
		screen.findViewById(R.id.bt_setting_facebook).performClick();
		AppRun.settle(1500);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		assertEquals(View.GONE, normal.getVisibility());
		assertEquals("Kim Driver", text(facebook, R.id.tv_setting_fb_username));
		assertEquals("kim@mail.example", text(facebook, R.id.tv_setting_fb_email));
		// the picture from the Facebook stand-in, not the layout's icon
		assertSame(((ApplicationEx) AppRun.app()).getFacebookImage(),
				((BitmapDrawable) ((ImageView) facebook.findViewById(R.id.iv_fb_img)).getDrawable()).getBitmap());
		// Login type 1 marks a Facebook login.
		assertEquals(1, prefs().getInt("logintype", 0));
		SharedPreferences session = AppRun.app().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		assertTrue(session.getString("access_token", "").startsWith("token-fb"));

		// logging out then clears the Facebook identity and session as well
		screen.findViewById(R.id.bt_settings_logout).performClick();
		// The logout button opens a confirming screen, and its own button performs the logout.
		AppRun.next(2000).findViewById(R.id.bt_logout_logout).performClick();
		assertFalse(prefs().contains("facebookid") || session.contains("access_token"));
	}

	@Test
	public void aboutTextAndLearnMoreInTheBrowser() throws Exception {
		AppRun.toRadar().findViewById(R.id.bt_radar_about).performClick();
		InfoAboutActivity about = (InfoAboutActivity) AppRun.next(2000);
		// The about text is the string resource shown as it is.
		assertEquals(about.getString(R.string.v_017_about_text), text(about.getWindow().getDecorView(), R.id.info_about_text));
		View more = about.findViewById(R.id.bt_learn_more);
		assertEquals("Learn more at truckmaker.example", ((TextView) more).getText().toString());
		more.performClick();
		// Learn more starts a VIEW intent for a web address, which Robolectric records instead of
		// opening.
		Intent browse = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.truckmaker.example", browse.getDataString());

		((ApplicationEx) AppRun.app()).updateLanguage(AppRun.app(), "ru");
		more.performClick();
		assertEquals("http://www.truckmaker-ru.example", shadowOf(AppRun.app()).getNextStartedActivity().getDataString());
		about.findViewById(R.id.bt_back).performClick();
		assertTrue(about.isFinishing());
	}
}
