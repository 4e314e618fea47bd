/*
 * Checks the close-to-you and all-in-country lists. open clicks a radar menu row and returns the
 * screen it leads to, and rows renders each adapter row as label, distance and unit, so a whole
 * list can be compared as one string. Range and unit settings are written to preferences between
 * openings, and every reopening must build its list from them. The static model and country code
 * are cleared before each test, so the dealers are loaded again instead of being carried over from
 * an earlier test.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivik.dealerlocator.poi.POIModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 10 and 11: the dealer lists that the radar's menu opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class DealerListsTest {

	@Before
	public void reset() {
		POIModel.model = null;
		POIModel.currentCountryCode = null;
	}

	/** The rows of the list in the screen's holder: "CITY distance unit", or the name with the distance. */
	private static List<String> rows(Activity screen, int holder, int label) {
		// Rows come from getView with no recycled view, so each one is fresh for its position; the
		// label id picks the city or the name column.
		ListView lv = (ListView) ((ViewGroup) screen.findViewById(holder)).getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(label)).getText() + " " + ((TextView) row.findViewById(R.id.txtRangeDist)).getText()
					+ " " + ((TextView) row.findViewById(R.id.txtRangeUnit)).getText());
		}
		return rows;
	}

	/**
	 * The edits take effect only when the caller commits them.
	 */
	private static SharedPreferences.Editor prefs() {
		return AppRun.app().getSharedPreferences("scaniakey", Context.MODE_PRIVATE).edit();
	}

	private static Activity open(RadarActivity radar, int row) throws Exception {
		radar.findViewById(row).performClick();
		return AppRun.next(2000);
	}

	@Test
	public void closeToYouListsTheDealersWithinTheRadarRangeByDistance() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		Activity screen = open(radar, R.id.ll_radar_close_to_you);
		assertEquals(CloseToYouActivity.class, screen.getClass());
		// With the radar's default 50 km range, the four dealers up to 34.3 km are listed nearest
		// first; Uppsala at 63.8 km is outside.
		assertEquals("[STOCKHOLM 2.3 km, STOCKHOLM 3.5 km, SÖDERTÄLJE 29.4 km, MÄRSTA 34.3 km]",
				rows(screen, R.id.close_to_you_content_holder, R.id.txtCity).toString());

		// the range set in settings (km); Malmö, 514 km away, is outside even the widest
		String near = "STOCKHOLM 2.3 km, STOCKHOLM 3.5 km", far = ", SÖDERTÄLJE 29.4 km, MÄRSTA 34.3 km, UPPSALA 63.8 km";
		// 10 km keeps only the two Stockholm dealers; 100 km adds Södertälje, Märsta and Uppsala;
		// 500 km gives the same five, because Malmö is 513.9 km away.
		int[] ranges = { 10, 100, 500 };
		String[] expected = { "[" + near + "]", "[" + near + far + "]", "[" + near + far + "]" };
		for (int i = 0; i < ranges.length; i++) {
			prefs().putInt("radarrange", ranges[i]).commit();
			// The same radar is reused and the list is reopened for each range, so the setting
			// must be read on every opening.
			assertEquals("range " + ranges[i], expected[i], rows(open(radar, R.id.ll_radar_close_to_you), R.id.close_to_you_content_holder, R.id.txtCity).toString());
		}

		prefs().putInt("radarrange", 10).putBoolean("kmmiles", true).commit();
		// At 10 km in miles, 2.3 km shows as 1.4 mi and 3.5 km as 2.2 mi (3.5 × 0.621 ≈ 2.17).
		assertEquals("[STOCKHOLM 1.4 mi, STOCKHOLM 2.2 mi]",
				rows(open(radar, R.id.ll_radar_close_to_you), R.id.close_to_you_content_holder, R.id.txtCity).toString());
	}

	@Test
	public void allInCountryShowsAllServiceAndSalesByName() throws Exception {
		RadarActivity radar = AppRun.toRadar();
		Activity screen = open(radar, R.id.ll_radar_all_in_country);
		assertEquals(AllInCountryActivity.class, screen.getClass());
		// The title names the country. The rows below show names upper-cased and cut to 20
		// characters plus "...": NORRTULL TRUCK CENTRE becomes NORRTULL TRUCK CENTR..., while
		// MALMÖ ENGINE WORKS, at 18 characters, stays whole.
		assertEquals("Sweden", ((TextView) screen.findViewById(R.id.titleTxt)).getText().toString());
		// by city, then street; the workshop without the toolkit flag (Göteborg) is left out
		assertEquals("[MALMÖ ENGINE WORKS 513.9 km, MÄRSTA TRUCK SALES 34.3 km, HAMMARBY BUS SERVICE 3.5 km, "
				+ "NORRTULL TRUCK CENTR... 2.3 km, SÖDERTÄLJE ROADSIDE ... 29.4 km, UPPSALA SERVICE AND ... 63.8 km]",
				rows(screen, R.id.all_in_country_content_holder, R.id.txtName).toString());

		// The second tab drops Märsta Truck Sales; the third tab, below, drops Hammarby and
		// Södertälje. Both keep the first tab's order.
		screen.findViewById(R.id.tv_tab2).performClick();
		assertEquals("[MALMÖ ENGINE WORKS 513.9 km, HAMMARBY BUS SERVICE 3.5 km, NORRTULL TRUCK CENTR... 2.3 km, "
				+ "SÖDERTÄLJE ROADSIDE ... 29.4 km, UPPSALA SERVICE AND ... 63.8 km]",
				rows(screen, R.id.all_in_country_content_holder, R.id.txtName).toString());

		screen.findViewById(R.id.tv_tab3).performClick();
		String sales = "[MALMÖ ENGINE WORKS 513.9 km, MÄRSTA TRUCK SALES 34.3 km, NORRTULL TRUCK CENTR... 2.3 km, UPPSALA SERVICE AND ... 63.8 km]";
		assertEquals(sales, rows(screen, R.id.all_in_country_content_holder, R.id.txtName).toString());
		// a new position rebuilds the lists and keeps showing the selected tab's
		screen.sendBroadcast(new Intent("com.package.NEW_LOCATION_RECEIVED").putExtra("distancesUpdated", true));
		// settle(0) comes before the read, so the broadcast's handling has run before the list is
		// compared.
		AppRun.settle(0);
		assertEquals(sales, rows(screen, R.id.all_in_country_content_holder, R.id.txtName).toString());

		// a dealer opens on the map
		ListView lv = (ListView) ((ViewGroup) screen.findViewById(R.id.all_in_country_content_holder)).getChildAt(0);
		// Position 1 of the third tab is Märsta Truck Sales, which the intent names as SE04 with
		// the country code in lower case.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(POIDetailAndMapActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("SE04", detail.getStringExtra("poiID"));
		assertEquals("se", detail.getStringExtra("countryCode"));
	}
}
