/*
 * Tests of the InitializationActivity load. It fetches the country's dealers from the dealer
 * service and parses them into POIModel.model. It also sets the assistance number and keeps the
 * answer in a per-country file on external storage, used instead of the server while it is under a
 * day old. Each test clears the static models first. load() rebuilds the loading screen and
 * returns the screen it goes to, so a test can load again after changing the cached file. Tests
 * that redirect the dealer service put the property back in finally.
 */
package com.garvivik.dealerlocator.logics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.garvivik.dealerlocator.AppRun;
import com.garvivik.dealerlocator.InitializationActivity;
import com.garvivik.dealerlocator.RadarActivity;
import com.garvivik.dealerlocator.poi.AssistanceNumberModel;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Job 7: loading the country's dealers and assistance numbers, the cached <cc>.xml, and failure. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class ModelCacheTest {

	@Before
	public void reset() {
		// These statics outlive activities; nulling them makes each test load from scratch, and
		// lets the failure test see that nothing was loaded.
		POIModel.model = null;
		POIModel.currentCountryCode = null;
		AssistanceNumberModel.assitancePhoneMap = null;
		AssistanceNumberModel.assistancePhoneNumber = null;
	}

	/** The loading screen again, as the splash opens it; the screen it goes on to. */
	private static Activity load() throws Exception {
		Robolectric.buildActivity(InitializationActivity.class, new Intent(AppRun.app(), InitializationActivity.class)).setup();
		// Up to 8000 ms for the download and the parse before the next screen starts.
		return AppRun.next(8000);
	}

	private static File cached() {
		return new File(Environment.getExternalStorageDirectory(), "dealerlocator/se.xml");
	}

	@Test
	public void loadsTheCountryAndItsAssistanceNumberThenOpensTheRadar() throws Exception {
		AppRun.toRadar();
		assertEquals("se", POIModel.currentCountryCode);
		assertEquals("+46 (0)8 555 900 00", AssistanceNumberModel.assistancePhoneNumber);
		// toolkit stations only: SE06 has the flag 0
		assertEquals("[SE01, SE02, SE03, SE04, SE05, SE07]", new java.util.TreeSet<String>(POIModel.model.keySet()).toString());
		POI se01 = POIModel.getPOI("SE01");
		// 59° 20' 45.60" N, 18° 2' 42.00" E
		assertEquals(59.346, se01.getLatitude(), 1e-6);
		assertEquals(18.045, se01.getLongitude(), 1e-6);
		assertEquals("Norrtulls Lastbilscenter", se01.getNameLocalLanguage());
		// The five opening-time fields are joined with spaces, so a single string shows their
		// order and values.
		assertEquals("Monday Friday 07:00-18:00 Saturday 09:00-13:00", se01.getOpenDays1() + " " + se01.getOpenDaysTo1() + " "
				+ se01.getOpenHours1() + " " + se01.getOpenDays2() + " " + se01.getOpenHours2());
		assertEquals("06:30-16:00 17:00-21:00", POIModel.getPOI("SE02").getOpenHours1() + " " + POIModel.getPOI("SE02").getOpenHoursNew1());
		// A dealer with no opening days gives null, not an empty string.
		assertNull(POIModel.getPOI("SE05").getOpenDays1());
		// service: repairs something; sales: sells something
		assertEquals("true true, true false, false true", se01.isService() + " " + se01.isSales() + ", " + POIModel.getPOI("SE02").isService()
				+ " " + POIModel.getPOI("SE02").isSales() + ", " + POIModel.getPOI("SE04").isService() + " " + POIModel.getPOI("SE04").isSales());
		// no storage mounted: nothing cached
		assertFalse(cached().exists());
	}

	@Test
	public void aFreshCachedFileIsReadInsteadOfTheServerAStaleOneIsReplaced() throws Exception {
		// Mounted storage lets the first load write the cache file read below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.toRadar();
		String answer = new String(Files.readAllBytes(cached().toPath()), StandardCharsets.UTF_8);
		assertTrue(answer.contains("<CompanyName>Norrtull Truck Centre</CompanyName>"));

		// SE08: a second dealer at SE01's place and address; the name has an escaped character
		String se01 = answer.substring(answer.indexOf("<Stations><StationID>SE01"), answer.indexOf("</Stations>") + 11);
		Files.write(cached().toPath(), answer.replace(se01, se01 + se01.replace("SE01", "SE08"))
				.replace("Norrtull Truck Centre", "Cached &amp; Truck Centre").getBytes(StandardCharsets.UTF_8));
		// The fresh file is used: the escaped &amp; is decoded, and both lists hold seven dealers,
		// the six plus SE08.
		assertEquals(RadarActivity.class, load().getClass());
		assertEquals("Cached & Truck Centre", POIModel.getPOI("SE01").getName());
		assertEquals("7 7", POIModel.getPoisInArrayList(true).size() + " " + POIModel.getPoisInArrayList(false).size());

		// older than a day: the server's answer is used and saved again
		cached().setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		assertEquals(RadarActivity.class, load().getClass());
		assertEquals("Norrtull Truck Centre", POIModel.getPOI("SE01").getName());
		// The stale file is rewritten with the server's exact answer, and the new modification
		// time is within a minute.
		assertEquals(answer, new String(Files.readAllBytes(cached().toPath()), StandardCharsets.UTF_8));
		assertTrue(System.currentTimeMillis() - cached().lastModified() < 60 * 1000L);
	}

	@Test
	public void aDealerServiceGoneBeforeCachingLeavesTheLoadedModel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer.start();
		String service = System.getProperty("dealerlocator.dealerService");
		// The server's answer is fetched once here, so the second server can replay it.
		byte[] answer = new XmlToModelSaxParser().callWebServiceViaSOAP("se").readAllBytes();
		// answers the load's call for the dealers, then fails the one that caches them
		HttpServer once = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicInteger posts = new AtomicInteger();
		// GET requests pass through to the real service. The first POST gets the saved answer, and
		// later POSTs get an empty body, sent as status 500.
		once.createContext("/", exchange -> {
			byte[] body = exchange.getRequestMethod().equals("GET") ? new URL(service + exchange.getRequestURI()).openStream().readAllBytes()
					: posts.getAndIncrement() == 0 ? answer : new byte[0];
			// A length of -1 sends headers that announce no body.
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		once.start();
		// Port 0 at creation let the system choose a free port, which is read back here.
		System.setProperty("dealerlocator.dealerService", "http://127.0.0.1:" + once.getAddress().getPort());
		try {
			assertNotNull(AppRun.toRadar());
			assertEquals("Norrtull Truck Centre", POIModel.getPOI("SE01").getName());
			// The model comes from the first answer; the failed second call leaves no cache file.
			assertFalse(cached().exists());
		} finally {
			System.setProperty("dealerlocator.dealerService", service);
			once.stop(0);
		}
	}

	@Test
	public void anUnreachableDealerServiceClosesTheScreenWithAToast() throws Exception {
		StubServer.start();
		String service = System.getProperty("dealerlocator.dealerService");
		// Binding port 0 and closing the socket leaves a local port where nothing listens.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("dealerlocator.dealerService", "http://127.0.0.1:" + closed.getLocalPort());
		try {
			AppRun.storedUser();
			AppRun.fix(AppRun.STOCKHOLM_LAT, AppRun.STOCKHOLM_LNG, "SE");
			AppRun.launch();
			Activity loading = AppRun.next(8000);
			assertEquals(InitializationActivity.class, loading.getClass());
			// Polls for up to 8 s, since the failure finishes the screen from another thread.
			long end = System.currentTimeMillis() + 8000;
			while (!loading.isFinishing() && System.currentTimeMillis() < end) {
				AppRun.settle(50);
			}
			assertTrue(loading.isFinishing());
			assertEquals("A problem occured downloading the data needed. Please try again!", ShadowToast.getTextOfLatestToast());
			// No next screen is started and no model is kept.
			assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
			assertNull(POIModel.model);
		} finally {
			System.setProperty("dealerlocator.dealerService", service);
		}
	}
}
