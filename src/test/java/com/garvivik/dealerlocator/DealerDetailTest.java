/*
 * Drives the dealer detail screen end to end. detailNearby walks from the radar through the
 * close-to-you list to one dealer, and the tests then read its fields, flip the opening-hours
 * view, save and remove the dealer as a favourite, and follow the driving-directions intent.
 * Settings are written to shared preferences before the screen opens, because the distance and its
 * unit are set as the screen is built. The Facebook test state is static, so signOut resets it
 * after every test; otherwise a session or a feed entry from one test would leak into the next.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.garvivik.dealerlocator.facebook.SessionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 13: the dealer's details and map, opened from the lists of the radar's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class DealerDetailTest {

	@After
	public void signOut() {
		Facebook.signOutForTest();
		Facebook.feedPosts.clear();
	}

	/**
	 * Returns a TextView's current text as a plain String; the cast fails if the id names any
	 * other kind of view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row of the list screen that shows the dealer (rows carry its id as tag). */
	static void tapRow(Activity list, int holder, String id) {
		// The ListView is taken as the holder's first child, so the cast fails if anything else
		// comes first in the holder.
		ListView lv = (ListView) ((ViewGroup) list.findViewById(holder)).getChildAt(0);
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row is built for every position with no view to recycle, so its tag is the
			// one the adapter sets for that position; the click below passes the position as both
			// the position and the row id.
			View row = adapter.getView(i, null, lv);
			if (id.equals(row.getTag())) {
				lv.performItemClick(row, i, i);
				return;
			}
		}
		// Reaching here means no row carries the id, so the test fails and names the missing id.
		throw new AssertionError("no row " + id);
	}

	/** From the radar's close-to-you list, the dealer's details. */
	static Activity detailNearby(String id) throws Exception {
		AppRun.toRadar().findViewById(R.id.ll_radar_close_to_you).performClick();
		// AppRun.next is asked, with a 3000 ms limit, for the screen each tap opens: first the
		// close-to-you list, then the details of the tapped row.
		tapRow(AppRun.next(3000), R.id.close_to_you_content_holder, id);
		return AppRun.next(3000);
	}

	@Test
	public void detailsFromCloseToYou() throws Exception {
		Activity detail = detailNearby("SE01");
		ApplicationEx app = (ApplicationEx) detail.getApplication();
		assertEquals("Norrtull Truck Centre", text(detail, R.id.popup_name));
		assertEquals("Verkstadsgatan 12, 113 59, Stockholm", text(detail, R.id.popup_address));
		// 2.3 is the distance in km from the fixed Stockholm position to this dealer; with miles
		// switched on, the next test reads the same distance as 1.4.
		assertEquals("2.3", text(detail, R.id.popup_distance_value));
		assertEquals("km", text(detail, R.id.popup_distance_unit));
		assertEquals("SERVICE AND SALES AVAILABLE", text(detail, R.id.serviceSalesTxt));
		assertTrue(detail.findViewById(R.id.serviceTagBusTxt).isEnabled());

		// opening hours and back to the details
		detail.findViewById(R.id.bt_open_hours).performClick();
		// The first press swaps in the opening-hours view, and the second press, further down,
		// must swap back to the detail view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.popup_opening_hours).getVisibility());
		assertEquals("Mon - Fri", text(detail, R.id.tv_days1));
		assertEquals("07:00-18:00", text(detail, R.id.tv_hours1));
		assertEquals("Sat", text(detail, R.id.tv_days2));
		detail.findViewById(R.id.bt_open_hours).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.popup_detail_view).getVisibility());

		// save on the server, then remove
		detail.findViewById(R.id.ll_popup_save).performClick();
		assertEquals("Remove", text(detail, R.id.tv_save));
		// the server is called off the UI thread, whose list changes when the answer is back
		assertEquals(-1, app.isFavourite("SE01"));
		// After settling, isFavourite gives the server's id for the dealer instead of -1; that id
		// is kept so the removal can be checked on the server itself.
		AppRun.settle(500);
		int favId = app.isFavourite("SE01");
		assertNotEquals(-1, favId);
		assertEquals("SE", app.getFavouriteFromList("SE01").getCountrycode());
		detail.findViewById(R.id.ll_popup_save).performClick();
		assertEquals("Save", text(detail, R.id.tv_save));
		AppRun.settle(500);
		assertEquals(-1, app.isFavourite("SE01"));
		// removeFavourite on the kept id returns false because the second tap has already deleted
		// it, which shows the removal reached the server and not only the local list.
		assertFalse("gone from the server", com.garvivik.dealerlocator.httpUtil.HttpUtil.removeFavourite(favId));

		// closing the panel shows the driving directions
		assertEquals(View.GONE, detail.findViewById(R.id.ll_driving_directions).getVisibility());
		// The driving-directions row stays hidden until the panel handle is clicked.
		detail.findViewById(R.id.panelHandle).performClick();
		detail.findViewById(R.id.ll_driving_directions).performClick();
		Intent route = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route is a VIEW intent whose data holds the user's fixed position as saddr and the
		// dealer's position as daddr.
		assertTrue(route.getDataString(), route.getDataString().contains("saddr=59.3293,18.0686&daddr=59.346"));
	}

	@Test
	public void milesAndThePostToFacebook() throws Exception {
		// Miles and Facebook posting are both switched on before the screen is built, so 2.3 km
		// shows as 1.4 mi (2.3 × 0.621 ≈ 1.43).
		AppRun.app().getSharedPreferences("scaniakey", 0).edit().putBoolean("kmmiles", true).putBoolean("postfb", true).commit();
		Activity detail = detailNearby("SE01");
		assertEquals("1.4", text(detail, R.id.popup_distance_value));
		assertEquals("mi", text(detail, R.id.popup_distance_unit));

		// no Facebook session: saved, nothing posted
		detail.findViewById(R.id.ll_popup_save).performClick();
		// The first tap saves and this one removes while no session exists; the settle gives any
		// posting work time to run, and the feed must still be empty.
		detail.findViewById(R.id.ll_popup_save).performClick();
		AppRun.settle(300);
		assertTrue(Facebook.feedPosts.isEmpty());

		// A signed-in test session is set up, and authorize's onComplete stores it through
		// SessionStore, so the next save finds a session to post with.
		Facebook.signInForTest("fb-77", "Fia Driver", "fia@mail.example");
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook.authorize(detail, new String[0], 0, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SessionStore.save(facebook, AppRun.app());
			}
			public void onFacebookError(FacebookError e) {}
			public void onError(DialogError e) {}
			public void onCancel() {}
		});
		detail.findViewById(R.id.ll_popup_save).performClick();
		// The feed is polled in 20 ms settles for up to 3 s instead of one fixed wait; if nothing
		// arrives in time, get(0) below throws.
		long end = System.currentTimeMillis() + 3000;
		while (Facebook.feedPosts.isEmpty() && System.currentTimeMillis() < end) {
			AppRun.settle(20);
		}
		// The message uses the signed-in app user's username, not the name given to the Facebook
		// session.
		String user = ((ApplicationEx) AppRun.app()).getCurrentUser().getUsername();
		assertEquals(user + " has just added Norrtull Truck Centre as a favourite dealer in Dealer Locator.",
				Facebook.feedPosts.get(0).getString("message"));
	}

	@Test
	public void openingHoursAndServiceTags() throws Exception {
		// All-in-country is used because it lists every dealer of the country, including ones
		// beyond the radar range.
		AppRun.toRadar().findViewById(R.id.ll_radar_all_in_country).performClick();
		Activity all = AppRun.next(3000);
		// Each case gives the dealer id, the first days label, the first hours label and the
		// second days label; two spans in one day are joined by a newline, and a dealer without
		// hours shows only the placeholder with empty hours.
		String[][] cases = {
				// dealer, first days, first hours, second days
				{"SE02", "Mon - Fri", "06:30-16:00\n17:00-21:00", ""},
				{"SE03", "Mon - Sun", "00:00-24:00", ""},
				{"SE05", "No opening hours available", "", ""},
				{"SE07", "Mon - Thu", "07:00-17:00", "Fri"}};
		// The running-activities count is read before any detail screen is built, so the check
		// after the loop shows that each destroyed screen took itself off the list.
		int running = ((ApplicationEx) all.getApplication()).getSizeOfRunningActivitiesList();
		for (String[] c : cases) {
			tapRow(all, R.id.all_in_country_content_holder, c[0]);
			Intent intent = shadowOf(AppRun.app()).getNextStartedActivity();
			// Each detail screen is built from the started intent with Robolectric's controller
			// instead of AppRun.next, so the test can drive its pause, stop, restart and destroy.
			ActivityController<POIDetailAndMapActivity> screen = Robolectric.buildActivity(POIDetailAndMapActivity.class, intent).setup();
			Activity detail = screen.get();
			detail.findViewById(R.id.bt_open_hours).performClick();
			// The dealer id is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], text(detail, R.id.tv_days1));
			assertEquals(c[0], c[2], text(detail, R.id.tv_hours1));
			assertEquals(c[0], c[3], text(detail, R.id.tv_days2));
			// after a visit elsewhere the button still toggles back to the details
			screen.pause().stop().restart().start().resume();
			detail.findViewById(R.id.bt_open_hours).performClick();
			assertEquals(c[0], View.VISIBLE, detail.findViewById(R.id.popup_detail_view).getVisibility());
			// The screen is destroyed before the next case so that it does not stay on the
			// application's list.
			screen.pause().stop().destroy();
		}
		// the destroyed screens have left the application's list
		assertEquals(running, ((ApplicationEx) all.getApplication()).getSizeOfRunningActivitiesList());

		// sales only: the sales tags count (trucks and engines), not the service ones
		tapRow(all, R.id.all_in_country_content_holder, "SE04");
		// SE04 is opened through AppRun.next, since no lifecycle control is needed for it.
		Activity detail = AppRun.next(3000);
		assertEquals("SALES AVAILABLE", text(detail, R.id.serviceSalesTxt));
		// A tag's enabled state shows whether it applies: for this sales-only dealer, trucks and
		// engines are on and bus is off.
		assertTrue(detail.findViewById(R.id.serviceTagTruckImg).isEnabled());
		assertFalse(detail.findViewById(R.id.serviceTagBusImg).isEnabled());
		assertTrue(detail.findViewById(R.id.serviceTagEnginesTxt).isEnabled());
	}
}
