/*
 * Follows two call paths through the running app. One goes from the radar's all-in-country list,
 * through a dealer's detail, to its call screen. The other goes from the radar to the assistance
 * screen. Each path ends at dialled(), which taps the call button and reads the number from the
 * direct-call intent that was started.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvivik.dealerlocator.poi.AssistanceNumberModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 14 and 15: calling a dealer from its details, and roadside assistance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class CallTest {

	/**
	 * AssistanceNumberModel keeps the chosen number in a static field. It is cleared after each
	 * test so that one test's choice does not leak into the next.
	 */
	@After
	public void reset() {
		AssistanceNumberModel.assistancePhoneNumber = null;
	}

	/** Taps the screen's call button; returns the number dialled straight away. */
	private static String dialled(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent call = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The scheme-specific part of the call URI is the dialled number as the app formatted it.
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void callADealer() throws Exception {
		AppRun.toRadar().findViewById(R.id.ll_radar_all_in_country).performClick();
		Activity all = AppRun.next(3000);
		DealerDetailTest.tapRow(all, R.id.all_in_country_content_holder, "SE01");
		AppRun.next(3000).findViewById(R.id.ll_popup_call).performClick();
		Activity call = AppRun.next(3000);
		assertEquals("Norrtull Truck Centre", DealerDetailTest.text(call, R.id.tv_call_detail_name));
		assertEquals("Verkstadsgatan 12, Stockholm", DealerDetailTest.text(call, R.id.tv_call_detail_address));
		assertEquals("+46 (0)8 555 100 10", DealerDetailTest.text(call, R.id.tv_call_detail_phone));
		assertEquals("SERVICE AND SALES AVAILABLE", DealerDetailTest.text(call, R.id.serviceSalesTxt));
		// The dialled form drops the displayed "(0)": "+46 (0)8 555 100 10" becomes "+46 8 555 100
		// 10".
		assertEquals("+46 8 555 100 10", dialled(call, R.id.ll_call_detail_call));
		call.findViewById(R.id.bt_call_detail_cancel).performClick();
		assertTrue(call.isFinishing());

		// a dealer without a day number: its night number
		DealerDetailTest.tapRow(all, R.id.all_in_country_content_holder, "SE05");
		AppRun.next(3000).findViewById(R.id.ll_popup_call).performClick();
		call = AppRun.next(3000);
		assertEquals("+46 (0)18 555 100 51", DealerDetailTest.text(call, R.id.tv_call_detail_phone));
		assertEquals("+46 18 555 100 51", dialled(call, R.id.ll_call_detail_call));
	}

	@Test
	public void roadsideAssistanceFromTheEmergencyBar() throws Exception {
		AppRun.toRadar().findViewById(R.id.radar_emergency_bar).performClick();
		Activity assistance = AppRun.next(3000);
		// The screen shows the GPS fix that toRadar set.
		assertEquals("59.3293", DealerDetailTest.text(assistance, R.id.tv_call_assis_lat));
		assertEquals("18.0686", DealerDetailTest.text(assistance, R.id.tv_call_assis_lon));
		// Sweden's international number, "(0)" dropped
		assertEquals("+46 8 555 900 00", dialled(assistance, R.id.ll_call_assis_call));
	}

	@Test
	public void assistanceNumberByCountry() throws Exception {
		AppRun.storedUser();
		// A Norwegian position with NO as the geocoder country, so the Norway entry is chosen.
		AppRun.fix(59.9139, 10.7522, "NO");
		AppRun.launch();
		AppRun.next(8000);
		// The second next() brings up the radar, where the assistance icon sits.
		AppRun.next(8000).findViewById(R.id.assistanceIcon).performClick();
		Activity assistance = AppRun.next(3000);
		// Norway has no international number: the local one
		assertEquals("815 55 900", dialled(assistance, R.id.ll_call_assis_call));
		assertEquals("+49 40 5550 9000", AssistanceNumberModel.getAssitancePhoneNumberBasedOnCountryCode("de"));
		// Finland gets the same number as the default that is dialled below once no number is
		// chosen.
		assertEquals("+46 08 52 242424", AssistanceNumberModel.getAssitancePhoneNumberBasedOnCountryCode("fi"));
		// no number chosen: the default
		AssistanceNumberModel.assistancePhoneNumber = null;
		assertEquals("+46 08 52 242424", dialled(assistance, R.id.ll_call_assis_call));
	}
}
