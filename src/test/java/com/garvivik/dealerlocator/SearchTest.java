/*
 * Tests that walk from the radar's search tab to the country list, and from one country row to
 * that country's dealer list. Each list is read back through its adapter's row views. The helpers
 * open a screen, let background work settle, and flatten the rows into one comma-joined string, so
 * one assertEquals checks a whole list. Before each test the static SearchSingleCountryActivity
 * list is cleared. A test that points the country server elsewhere records the old property first,
 * so the after-hook can put it back.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/**
 * Jobs 16 and 17: the country list from the tab bar, and the dealers of one country from a row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class SearchTest {

	/**
	 * The country server property as it was before a test changed it. It stays null in tests that
	 * never change it, so the after-hook leaves the property alone.
	 */
	private String countryServer;

	@Before
	public void noListYet() {
		// The static list outlives any one activity in the JVM, so clearing it keeps dealers
		// downloaded in one test out of the next.
		SearchSingleCountryActivity.singleCountryServiceSalesList = null;
	}

	@After
	public void restoreServer() {
		// Only the test that overrode the property saved it; System.setProperty throws on a null
		// value, so the other tests must skip the restore.
		if (countryServer != null) {
			System.setProperty("dealerlocator.countryServer", countryServer);
		}
	}

	/** From the radar's search tab to the country list, loaded from the server stand-in. */
	private ListView countryList() throws Exception {
		// The click starts the countries screen; next waits up to 2000 ms for it, and settle gives
		// the list a second to load before it is read.
		AppRun.toRadar().findViewById(R.id.searchIcon).performClick();
		Activity countries = AppRun.next(2000);
		AppRun.settle(1000);
		return (ListView) countries.findViewById(R.id.lv_countrylist);
	}

	/** Taps a row and opens the screen that the app starts. */
	private static Activity tap(ListView list, int position) throws Exception {
		// performItemClick needs a row view; a fresh one from the adapter is enough, because the
		// listener is also given the row index as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Activity next = AppRun.next(2000);
		AppRun.settle(1000);
		return next;
	}

	/** Each row as the screen shows it: "name service/sales" for countries, the dealer id for dealers. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// The adapter is checked on every pass, so a list with no adapter yields "" instead of
		// throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A dealer row carries its dealer id as a String tag. A country row has no such tag
			// and is read from its three text views, so "Germany 3/2" is name, service count and
			// sales count.
			if (row.getTag() instanceof String) {
				s.append(row.getTag());
			} else {
				s.append(text(row, R.id.tv_countryname)).append(' ').append(text(row, R.id.tv_country_service_value))
						.append('/').append(text(row, R.id.tv_country_sales_value));
			}
			// Every row ends with a comma: one Norway row reads "Norway 2/2," and an empty list
			// reads "".
			s.append(',');
		}
		return s.toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) throws InterruptedException {
		((EditText) screen.findViewById(id)).setText(text);
		// The list filters after the text change; 300 ms lets that finish before the rows are
		// read.
		AppRun.settle(300);
	}

	@Test
	public void countryListWithCountsFiltersByPrefixAndGoesBack() throws Exception {
		ListView list = countryList();
		Activity screen = (Activity) list.getContext();
		assertEquals("Germany 3/2,Norway 2/2,Sweden 6/5,", rows(list));

		// The country filter matches the start of the name regardless of case: "NO" keeps Norway,
		// while "way" sits inside Norway but not at its start, so it keeps nothing.
		type(screen, R.id.et_country_search, "NO");
		assertEquals("Norway 2/2,", rows(list));
		type(screen, R.id.et_country_search, "way");
		assertEquals("", rows(list));
		// Clearing the field brings all three countries back.
		type(screen, R.id.et_country_search, "");
		assertEquals(3, list.getAdapter().getCount());

		screen.findViewById(R.id.bt_back).performClick();
		// The back button only finishes the screen, and isFinishing shows that without driving the
		// lifecycle further.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anotherCountryIsDownloadedAndFilteredInEachTab() throws Exception {
		// Row 0 of the unfiltered list is Germany.
		Activity germany = tap(countryList(), 0);
		assertEquals("Dealers in Germany", text(germany.getWindow().getDecorView(), R.id.titleTxt));
		ListView list = (ListView) germany.findViewById(R.id.lv_list);
		// by city: Berlin, Hamburg, Kassel, Munich
		assertEquals("DE03,DE01,DE04,DE02,", rows(list));
		// Each tab shows a subset of the same city-ordered list and keeps its order: tab 2 drops
		// DE03, and tab 3 keeps only DE03 and DE01.
		germany.findViewById(R.id.tv_tab2).performClick();
		assertEquals("DE01,DE04,DE02,", rows(list));
		germany.findViewById(R.id.tv_tab3).performClick();
		assertEquals("DE03,DE01,", rows(list));

		// typing filters the shown tab: city matches first, then name matches
		germany.findViewById(R.id.tv_tab1).performClick();
		// With "m" on tab 1, DE02 comes before DE04. The typed text stays when the tab changes,
		// and neither of tab 3's dealers matches it.
		type(germany, R.id.et_search, "m");
		assertEquals("DE02,DE04,", rows(list));
		germany.findViewById(R.id.tv_tab3).performClick();
		// Changing tabs filters again after a delay, so the rows are read only after a settle.
		AppRun.settle(300);
		assertEquals("", rows(list));

		germany.findViewById(R.id.tv_tab2).performClick();
		AppRun.settle(300);
		// Row 1 is DE04 either way: tab 2 unfiltered reads DE01,DE04,DE02, and filtered by "m" it
		// reads DE02,DE04.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The detail screen is only recorded, not launched; its intent carries the dealer id and
		// the country code in upper case.
		Intent detail = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(POIDetailAndMapActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("DE04", detail.getStringExtra("poiID"));
		assertEquals("DE", detail.getStringExtra("countryCode"));
	}

	@Test
	public void theCurrentCountryComesFromTheModel() throws Exception {
		// Row 2 is Sweden, the country the radar was started in.
		Activity sweden = tap(countryList(), 2);
		ListView list = (ListView) sweden.findViewById(R.id.lv_list);
		// the model's toolkit dealers by city and street; the download would also hold SE06
		assertEquals("SE07,SE04,SE02,SE01,SE03,SE05,", rows(list));
		sweden.findViewById(R.id.tv_tab2).performClick();
		assertEquals("SE07,SE02,SE01,SE03,SE05,", rows(list));
		// "s" keeps three of tab 2's five dealers; after the switch to tab 3, the same text leaves
		// only SE01.
		type(sweden, R.id.et_search, "s");
		assertEquals("SE02,SE01,SE03,", rows(list));
		sweden.findViewById(R.id.tv_tab3).performClick();
		AppRun.settle(300);
		assertEquals("SE01,", rows(list));
	}

	@Test
	public void countryServerOutOfReachGivesTheConnectDialog() throws Exception {
		StubServer.start();
		// Saved here so that restoreServer puts the value back after this test.
		countryServer = System.getProperty("dealerlocator.countryServer");
		// Nothing listens on port 1 of the loopback address, so the country download fails to
		// connect.
		System.setProperty("dealerlocator.countryServer", "http://127.0.0.1:1");
		Activity screen = Robolectric.buildActivity(SearchCountriesActivity.class, new Intent()).setup().get();
		AppRun.settle(1000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.error_title_could_not_connect_to_server), shadowOf(dialog).getTitle().toString());
		// The failed load leaves the list with no adapter at all.
		assertEquals(null, ((ListView) screen.findViewById(R.id.lv_countrylist)).getAdapter());

		// a screen left before the answer shows no dialog on its gone window
		PausedExecutorService background = new PausedExecutorService();
		// Background tasks now wait in a paused executor, so the screen can be destroyed before
		// its load runs; runAll then runs the load against the gone activity.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.buildActivity(SearchCountriesActivity.class, new Intent()).setup().pause().stop().destroy();
		background.runAll();
		AppRun.settle(100);
		// The latest dialog is still the one from the first screen, so the destroyed screen added
		// none.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
