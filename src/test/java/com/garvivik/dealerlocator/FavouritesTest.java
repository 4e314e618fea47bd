/*
 * Checks the favourites screen reached from the radar. favourites stores a user, saves the given
 * dealers on the server through HttpUtil, starts the app at the Stockholm position and opens the
 * list, keeping its ListView in the list field that row and tap then read, so they only work after
 * favourites has run. A tapped favourite opens the dealer's details even when it belongs to
 * another country. A favourite that is no longer among the dealers is removed with an alert, both
 * from the list and on the server.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivik.dealerlocator.httpUtil.HttpUtil;
import com.garvivik.dealerlocator.xmlUtil.Favourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Job 12: the favourites list from the radar's menu, and what a tap on a favourite does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class FavouritesTest {

	/**
	 * Kept so that the last test can log in again as the same user and count the favourites on the
	 * server.
	 */
	private String email;
	private ListView list;

	/**
	 * A user whose favourites are saved on the server ({dealer id, country, name, city, lat, lng})
	 * starts the app in Stockholm and opens the favourites from the radar's menu.
	 */
	private Activity favourites(String[]... saved) throws Exception {
		email = AppRun.storedUser();
		for (String[] s : saved) {
			Favourite f = new Favourite();
			f.setUserid(((ApplicationEx) AppRun.app()).getCurrentUser().getUserid());
			f.setDealerid(s[0]);
			f.setCountrycode(s[1]);
			f.setName(s[2]);
			f.setCity(s[3]);
			f.setLatitude(Double.parseDouble(s[4]));
			f.setLongitude(Double.parseDouble(s[5]));
			// A non-positive id from the server means the favourite was not saved, so the setup
			// fails here.
			assertTrue(HttpUtil.addFavourite(f) > 0);
		}
		AppRun.fix(AppRun.STOCKHOLM_LAT, AppRun.STOCKHOLM_LNG, "SE");
		AppRun.launch();
		// The first screen after launch is passed over; the second one is the radar.
		AppRun.next(8000);
		Activity radar = AppRun.next(8000);
		// The radar's menu must already count the saved favourites, as in "2 saved".
		assertEquals(saved.length + " saved", DealerDetailTest.text(radar, R.id.tv_radar_favorites));
		radar.findViewById(R.id.ll_radar_favorites).performClick();
		Activity screen = AppRun.next(3000);
		// The short settle lets the list finish loading before its ListView is read.
		AppRun.settle(300);
		list = (ListView) ((ViewGroup) screen.findViewById(R.id.close_to_you_content_holder)).getChildAt(0);
		return screen;
	}

	private String row(int i) {
		View row = list.getAdapter().getView(i, null, list);
		// Each row reads city, name, distance and unit, for example "OSLO FJORD CITY TRUCKS 417.8
		// km" for the Oslo favourite.
		return ((TextView) row.findViewById(R.id.txtCity)).getText() + " " + ((TextView) row.findViewById(R.id.txtName)).getText()
				+ " " + ((TextView) row.findViewById(R.id.txtRangeDist)).getText() + " " + ((TextView) row.findViewById(R.id.txtRangeUnit)).getText();
	}

	private Activity tap(int i) throws Exception {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Activity detail = AppRun.next(3000);
		// The settle gives the detail screen time to finish its work after opening before a test
		// reads it.
		AppRun.settle(1000);
		return detail;
	}

	@Test
	public void favouritesOfThisAndAnotherCountryOpen() throws Exception {
		favourites(new String[] {"SE01", "SE", "Norrtull Truck Centre", "Stockholm", "59.346", "18.045"},
				new String[] {"NO01", "NO", "Fjord City Trucks", "Oslo", "59.9139", "10.7522"});
		// Both rows show the distance from Stockholm; a favourite abroad is listed the same way as
		// one at home.
		assertEquals("STOCKHOLM NORRTULL TRUCK CENTR... 2.3 km", row(0));
		assertEquals("OSLO FJORD CITY TRUCKS 417.8 km", row(1));

		Activity detail = tap(0);
		assertEquals("Norrtull Truck Centre", DealerDetailTest.text(detail, R.id.popup_name));
		// Remove is shown because the dealer is already among the user's favourites.
		assertEquals("Remove", DealerDetailTest.text(detail, R.id.tv_save));
		// Back closes the detail screen, so the favourites list is in front for the next tap.
		detail.findViewById(R.id.bt_back).performClick();

		// Norway's dealers are downloaded for it
		detail = tap(1);
		assertEquals("Fjord City Trucks", DealerDetailTest.text(detail, R.id.popup_name));
		assertEquals("Havnegata 3, 0150, Oslo", DealerDetailTest.text(detail, R.id.popup_address));
		assertEquals("417.8", DealerDetailTest.text(detail, R.id.popup_distance_value));
		assertEquals("Remove", DealerDetailTest.text(detail, R.id.tv_save));

		// the user leaves a new favourites screen and comes back before its list has loaded
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		Activity again = Robolectric.buildActivity(FavoritesActivity.class).setup().pause().stop().restart().start().resume().get();
		list = (ListView) ((ViewGroup) again.findViewById(R.id.close_to_you_content_holder)).getChildAt(0);
		// Even so, after the restart the list must still show the Oslo row.
		assertEquals("OSLO FJORD CITY TRUCKS 417.8 km", row(1));
	}

	@Test
	public void vanishedFavouritesAreRemovedWithAnAlert() throws Exception {
		// Miles are set before the app starts, so the list shows Bergen as 449.2 mi.
		AppRun.app().getSharedPreferences("scaniakey", 0).edit().putBoolean("kmmiles", true).commit();
		Activity screen = favourites(new String[] {"SE99", "SE", "Closed Workshop", "Stockholm", "59.33", "18.07"},
				new String[] {"NO99", "NO", "Gone Garage", "Bergen", "60.39", "5.32"});
		assertEquals("BERGEN GONE GARAGE 449.2 mi", row(1));
		// one of this country (not in the model), one of another (not in its download)
		for (String name : new String[] {"Closed Workshop", "Gone Garage"}) {
			// Row 0 is tapped both times: once the first favourite is removed, the second one
			// moves up to position 0.
			Activity detail = tap(0);
			AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(name, alert);
			assertEquals("Favourite removed", shadowOf(alert).getTitle());
			assertEquals(name + " is no longer in the dealer list and has been removed from your favourites.", shadowOf(alert).getMessage());
			// Confirming the alert closes the detail screen, which isFinishing then shows.
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.settle(100);
			assertTrue(detail.isFinishing());
		}
		assertEquals(0, list.getAdapter().getCount());
		// and on the server
		assertTrue(((ApplicationEx) screen.getApplication()).logInNormal(email, "secret"));
		assertEquals(0, ((ApplicationEx) screen.getApplication()).getNumberOfFavorites());
	}
}
