/*
 * Shows one point of interest on a map with a collapsible detail panel, and lets the user save or
 * remove it as a favourite, call it, get driving directions and view its opening hours. onCreate
 * reads the intent extras and takes the POI from the shared POIModel, from the search screen's
 * list, or from a country list fetched in LoadList. populateMapAndPanel then centres the map,
 * fills the panel through setup and adds the overlays. Favourite changes are sent to the server by
 * HttpUtil on background tasks, and the application's favourites list changes only after the
 * server call succeeds. The static currentPOI and the POIModel statics carry state shared with
 * other screens.
 */
package com.garvivik.dealerlocator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.garvivik.dealerlocator.facebook.SessionStore;
import com.garvivik.dealerlocator.httpUtil.HttpUtil;
import com.garvivik.dealerlocator.login.User;
import com.garvivik.dealerlocator.panel.Panel;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.tool.POIOverlay;
import com.garvivik.dealerlocator.tool.TMLFont;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;
import com.garvivik.dealerlocator.widget.MyProgressDialog;
import com.garvivik.dealerlocator.xmlUtil.Favourite;
import com.garvivik.dealerlocator.xmlUtil.XmlSaxParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Panel.OnPanelListener so the driving directions button shows only while the top panel
 * is collapsed, and View.OnClickListener so a single onClick switch handles the back, tab bar,
 * directions and opening hours buttons.
 */
public class POIDetailAndMapActivity extends MapActivity implements Panel.OnPanelListener, View.OnClickListener  {

	private MapView mapView;
	private MapController mapController;
	private Paint paint = new Paint();
	private Panel panel;
	/**
	 * Live overlay list of the map view, so adding to it changes what the map draws.
	 */
	private List<Overlay> myOverlays;
	private LinearLayout ll_popup_save, ll_popup_call, ll_driving_directions, popup_detail_view, popup_opening_hours;
	private TextView popup_text_save;
	private View delimiter1, delimiter2, delimiter3, delimiter4;
	private TextView serviceTagTruckTxt, serviceTagBusTxt, serviceTagEnginesTxt, tv_open_hours;
	private ImageView serviceTagTruckImg, serviceTagBusImg, serviceTagEnginesImg;
	/**
	 * Decides whether the save button adds or removes; set from favID in populateMapAndPanel and
	 * flipped by addToFavorite and removeFromFavorite before the server answers.
	 */
	private boolean isFavorite = false;
	private MyProgressDialog mSpinner;
	/**
	 * Static, so it is visible to other classes and outlives this instance; each successful branch
	 * of onCreate or populateFavouritesList overwrites it before populateMapAndPanel reads it.
	 */
	public static POI currentPOI;
	private Button backBtn, bt_open_hours, iv_menu_setting, iv_menu_service, iv_menu_search, iv_menu_assistance;
	private TableLayout tl;
	private TableRow tr1, tr2, tr3, tr4;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Static and reassigned for every POI drawn, so it ends up holding only the last overlay
	 * created.
	 */
	private static POIOverlay poiOverlay;
	/**
	 * Formats kilometre or mile values with exactly one decimal, e.g. 12.345 gives "12.3".
	 */
	private static final DecimalFormat oneDigit = new DecimalFormat("0.0");
	/**
	 * Both points are in microdegrees, as GeoPoint expects.
	 */
	private GeoPoint pointUser, pointChosenPOI;
	private String poiID, receivedFrom, countryCode;
	/**
	 * Server id of this POI's favourite entry, or -1 when none is known; RemoveFavourite sends
	 * whatever value it holds when the task runs.
	 */
	private int favID = -1;
	/**
	 * POIs that did not come from POIModel: either the search screen's list or the list LoadList
	 * downloaded; drawFromURL draws all of them.
	 */
	private ArrayList<POI> poiModelFromURL = null;
	/**
	 * Either "model" or "url" and read by drawOverlays; it stays null on the closeToYou and
	 * allInCountry paths, where drawOverlays never reads it.
	 */
	private String clickSource = null;
	/**
	 * True while the detail view is shown and false while the opening hours view is shown; each
	 * tap on the opening hours button flips it.
	 */
	private boolean detailViewShown = true;
	private final String[] keys = {
			"openDaysFrom1", "openDaysFrom2", "openDaysFrom3", "openDaysFrom4",
			"openHoursFrom1", "openHoursFrom2", "openHoursFrom3", "openHoursFrom4",
			"openDaysTo1", "openDaysTo2", "openDaysTo3", "openDaysTo4",
			"openHoursTo1", "openHoursTo2", "openHoursTo3", "openHoursTo4"};
	/**
	 * Localised short day names, with index 0 as Monday through index 6 as Sunday, matching the
	 * order shortenDayString checks.
	 */
	private String[] weekdays;
	
	// Flurry API key
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	private ApplicationEx app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window animation on start.
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		
		// Kept so that the favourites list, the sound player, the current user and the running
		// activity registry can be reached from every method.
		app = (ApplicationEx) getApplication();
		// The activity registers itself with the application. The back button unregisters it
		// before finishing, and onDestroy in any case.
		app.addRunningActivity(this);
		
		// Weekdays
		weekdays = new String[] {
				getResources().getString(R.string.v_016_mon), getResources().getString(R.string.v_016_tue),
				getResources().getString(R.string.v_016_wed), getResources().getString(R.string.v_016_thu),
				getResources().getString(R.string.v_016_fri), getResources().getString(R.string.v_016_sat),
				getResources().getString(R.string.v_016_sun)
		};
		
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above has to run before this call, because Android rejects window
		// features requested after the content view is set.
		setContentView(R.layout.poi_map);
		
		// Detail and opening hours views in the top panel
		popup_detail_view = (LinearLayout) findViewById(R.id.popup_detail_view);
		popup_opening_hours = (LinearLayout) findViewById(R.id.popup_opening_hours);
		popup_detail_view.setVisibility(View.VISIBLE);
		// The panel opens on the details; the opening hours view appears only when bt_open_hours
		// toggles it.
		popup_opening_hours.setVisibility(View.GONE);
		
		// back button
		backBtn = (Button) findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);
		
		//Open hours button
		bt_open_hours = (Button) findViewById(R.id.bt_open_hours);
		bt_open_hours.setPressed(false);
		bt_open_hours.setOnClickListener(this);
		
		// main title
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setTextSize(24);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf");
		titleTxt.setText(getResources().getString(R.string.v_016_location_title));
		
		// menu
		iv_menu_service = (Button) findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button) findViewById(R.id.settingsIcon);
		iv_menu_search = (Button) findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);
		
		// Driving directions button
		ll_driving_directions = (LinearLayout) findViewById(R.id.ll_driving_directions);
		ll_driving_directions.setOnClickListener(this);
		// Hidden at start and shown only by onPanelClosed, so directions are offered only while
		// the panel is collapsed.
		ll_driving_directions.setVisibility(View.GONE);
		
		paint.setAntiAlias(false);
		paint.setFilterBitmap(true);
		
		mapView = (MapView) findViewById(R.id.poi_mapview);
		mapView.setBuiltInZoomControls(true);
		myOverlays = mapView.getOverlays();
		
		mapController = mapView.getController();
		// Initial zoom level; populateMapAndPanel recentres the map but does not change the zoom.
		mapController.setZoom(12);
		
		panel = (Panel) findViewById(R.id.topPanel);
		panel.setOnPanelListener(this);
		
		Intent intent = getIntent();
		// Both this extra and "sender" must be present, because toLowerCase and equals are called
		// on them without a null check.
		countryCode = intent.getStringExtra("countryCode").toLowerCase();
		poiID = intent.getStringExtra("poiID");
		
		// A result of -1 marks the POI as not a favourite; populateMapAndPanel turns any other
		// value into isFavorite.
		favID = app.isFavourite(poiID);
		
		receivedFrom = intent.getStringExtra("sender");
		
		// The sender decides where the POI comes from: the shared POIModel, the search screen's
		// list, or, for favourites in another country, a fresh download.
		if (receivedFrom.equals("closeToYou") || receivedFrom.equals("allInCountry")) {
			currentPOI = POIModel.getPOI(poiID); // Gets the POI that was clicked.
			populateMapAndPanel();
		} else if (receivedFrom.equals("searchSingleCountry")) {
			// POIModel holds only one country at a time, so its data is used only when the
			// requested country matches POIModel.currentCountryCode, compared in lower case.
			if (countryCode.equals(POIModel.currentCountryCode.toLowerCase())) {
				currentPOI = POIModel.getPOI(poiID);
				clickSource = "model";
				populateMapAndPanel();
			} else {			
				poiModelFromURL = SearchSingleCountryActivity.singleCountryServiceSalesList;
				int size = poiModelFromURL.size();
				// The loop does not stop at a match, so if ids repeat the last match wins; if none
				// matches, currentPOI keeps its earlier static value.
				for (int j=0; j<size; j++) {
					if (poiModelFromURL.get(j).getId().equals(poiID)) {
						currentPOI = poiModelFromURL.get(j);
					}
				}
				clickSource = "url";
				populateMapAndPanel();
			}
		} else if (receivedFrom.equals("favourites")) {
			if (countryCode.equals(POIModel.currentCountryCode.toLowerCase())) {
				// The favourite's country is loaded, yet the POI is missing from it, so the
				// favourite is treated as no longer active: it is removed on the server and
				// locally, an alert is shown, and the map is never populated.
				if (POIModel.model.containsKey(poiID)) {
					currentPOI = POIModel.getPOI(poiID);
					clickSource = "model";
					populateMapAndPanel();
				} else {
					Favourite favToGetRemoved = app.getFavouriteFromList(poiID);

					String favName = favToGetRemoved.getName();

					// Uses the favID that app.isFavourite returned above as the server id to
					// delete.
					new RemoveFavourite(poiID).execute();
							
					String title = getResources().getString(R.string.error_title_favorite_no_longer_active);
					String message = favName + getResources().getString(R.string.error_msg_favorite_no_longer_active);
					String buttonText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, message, buttonText, true, this);
					
					FlurryAgent.logEvent("FAVORITES_DID_SELECT_DEALER_IN_LIST_NOT_DOWNLOADED");
					FlurryAgent.logEvent("DEALER_FAVORITE_NOT_VALID");
				}
			} else {
				// The favourite belongs to another country, so that country's POIs are fetched off
				// the UI thread; LoadList.onPostExecute dismisses the spinner and continues in
				// populateFavouritesList.
				new LoadList().execute(countryCode);
				mSpinner = MyProgressDialog.show(this, null, null, false, true);
				mSpinner.show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Highlights the tab matching the sender; the search tab gets a click listener only when
		// this screen was not opened from search, so there tapping it does nothing.
		if (receivedFrom.equals("closeToYou") || receivedFrom.equals("allInCountry") || receivedFrom.equals("favourites")) {
			iv_menu_service.setPressed(true);
			iv_menu_search.setOnClickListener(this);
		} else if (receivedFrom.equals("searchSingleCountry")) {
			iv_menu_search.setPressed(true);
		}
		
		iv_menu_service.setOnClickListener(this);
	}
	
	/**
	 * Must run after currentPOI is set, because it reads the POI's coordinates for the centre and
	 * fills the panel through setup before the overlays are drawn.
	 */
	private void populateMapAndPanel() {
		if (favID != -1) {
			isFavorite = true;
		}
		
		initUserLocation();
		// Degrees are scaled to microdegrees and truncated toward zero, e.g. a latitude of 59.3293
		// becomes 59329300.
		pointChosenPOI = new GeoPoint((int)(currentPOI.getLatitude() * 1e6), (int)(currentPOI.getLongitude() * 1e6));
		mapController.setCenter(pointChosenPOI);
		
		// Scroll the map by an offset that depends on the screen height.
		int moveDown = 0;
	
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		
		// Only four exact heights get an offset (320 gives -85, 480 gives -128, 800 gives -170,
		// 960 gives -200 pixels); any other height leaves moveDown at 0, so the POI stays centred.
		if (screenHeight == 320) {
			moveDown = -85;
		} else if (screenHeight == 480) {
			moveDown = -128;
		} else if (screenHeight == 800) {
			moveDown = -170;
		} else if (screenHeight == 960) {
			moveDown = -200;
		}
		
		mapController.scrollBy(0, moveDown);
		
		setup(currentPOI);
		
		// The POI overlays are added first and the user location overlay last, so the user marker
		// draws on top of them.
		runOnUiThread(new Runnable() {	    	
			@Override
			public void run() {
				drawOverlays(receivedFrom);
				MyLocationOverlay myLocationOverlay = new MyLocationOverlay();
				myOverlays.add(myLocationOverlay);
			}
		});
	}
	
	/**
	 * The same sender values as in onCreate choose the data source; for searchSingleCountry and
	 * favourites, clickSource picks between POIModel and poiModelFromURL.
	 */
	private void drawOverlays(String receivedFrom) {
		if(receivedFrom.equals("closeToYou") || receivedFrom.equals("allInCountry")) {
			drawFromModel();
		} else if (receivedFrom.equals("searchSingleCountry")) {
			if (clickSource.equals("model")) {
				drawFromModel();
			} else if (clickSource.equals("url")) {
				drawFromURL();
			}
		} else if (receivedFrom.equals("favourites")) {
			if (clickSource.equals("model")) {
				drawFromModel();
			} else if (clickSource.equals("url")) {
				drawFromURL();
			}
		}
	}
	
	/**
	 * Draws every POI of the loaded country, not just the selected one.
	 */
	private void drawFromModel() {
		Collection<POI> c = POIModel.model.values();
		Iterator<POI> itr = c.iterator();
		while (itr.hasNext()) {
			POI poi = itr.next();
			createAndDrawPOI(poi);
		}
	}
	
	private void drawFromURL() {
		int size = poiModelFromURL.size();
		for (int j=0; j<size; j++) {
			POI poi = poiModelFromURL.get(j);
			createAndDrawPOI(poi);
		}
	}
	
	/**
	 * Adds one overlay per POI; repeated calls keep adding to the list, since nothing here clears
	 * it.
	 */
	private void createAndDrawPOI(POI poi) {
		double lat = poi.getLatitude();
		double lng = poi.getLongitude();
		poiOverlay = new POIOverlay(lat, lng, false, this);
		myOverlays.add(poiOverlay);	
	}
	
	/**
	 * POIModel uses -1 for an unknown latitude or longitude; in that case pointUser falls back to
	 * 0,0, so the user marker is drawn at that coordinate.
	 */
	private void initUserLocation() {
		double lastKnowLatFromModel = POIModel.lastKnownLatitude;
		double lastKnowLongFromModel = POIModel.lastKnownLongitude;
		
		if (lastKnowLatFromModel != -1 && lastKnowLongFromModel != -1) {
			pointUser = new GeoPoint((int)(lastKnowLatFromModel * 1e6), (int)(lastKnowLongFromModel * 1e6));
		} else {
			pointUser = new GeoPoint(0, 0);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onPanelClosed(Panel panel) {
		// Collapsing the panel frees space for the directions button; onPanelOpened hides it
		// again.
		ll_driving_directions.setVisibility(View.VISIBLE);
		FlurryAgent.logEvent("DEALER_COLLAPSE_DETAILS");
	}
				
	@Override
	public void onPanelOpened(Panel panel) {
		ll_driving_directions.setVisibility(View.GONE);
		FlurryAgent.logEvent("DEALER_EXPAND_DETAILS");
	}
	
	@Override
	public void onClick(View v) {
		
		// Every branch plays the click sound first and logs its analytics event after acting.
		switch (v.getId()) {
			// Back button
			case R.id.bt_back: {
				app.playSound(ApplicationEx.sound_click);
				// Unregisters before finish; onDestroy also unregisters, so the registry sees
				// removal on both paths.
				app.removeRunningActivity(this);
				finish();
				FlurryAgent.logEvent("DEALER_BACK_PRESSED");
				break;
			}
			// Service button
			case R.id.locatorIcon: {
				app.playSound(ApplicationEx.sound_click);
				app.goBackToHome();
				FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_0");
				break;
			}
			// Search button
			case R.id.searchIcon: {
				app.playSound(ApplicationEx.sound_click);
				showSearch();
				FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_1");
				break;
			}
			// Roadside assistance button
			case R.id.assistanceIcon: {
				app.playSound(ApplicationEx.sound_click);
				showAssistance();
				FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_2");
				break;
			}
			// Settings button
			case R.id.settingsIcon: {
				app.playSound(ApplicationEx.sound_click);
				showSettings();
				FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_3");
				break;
			}
			// Driving directions button
			case R.id.ll_driving_directions: {
				app.playSound(ApplicationEx.sound_click);
				showDrivingDirections();
				FlurryAgent.logEvent("DEALER_DIRECTIONS_PRESSED");
				break;
			}
			// Open hours button
			case R.id.bt_open_hours: {
				app.playSound(ApplicationEx.sound_click);
				// Opening hours rows are refilled on every switch to that view, from whatever
				// currentPOI holds at that moment.
				if(detailViewShown) {
					detailViewShown = false;
					handleOpenHours(currentPOI);
					bt_open_hours.setBackgroundResource(R.drawable.opening_hours_topbar_icon_tapped_bigger);
					popup_detail_view.setVisibility(View.GONE);
					popup_opening_hours.setVisibility(View.VISIBLE);
					FlurryAgent.logEvent("DEALER_SHOW_OPEN_HOURS_PRESSED");
				} else {
					detailViewShown = true;
					bt_open_hours.setBackgroundResource(R.drawable.opening_hours_topbar_icon_default_bigger);
					popup_detail_view.setVisibility(View.VISIBLE);
					popup_opening_hours.setVisibility(View.GONE);
					FlurryAgent.logEvent("DEALER_SHOW_DEALER_DETAILS_PRESSED");
				}
				break;
			}

			default: {
				break;
			}
		}		
	}
	
	// Starts Google maps and creates a route directions from current location and POIs location.
	public void showDrivingDirections() {
		// Source is the last known user position from POIModel and destination is the POI; if the
		// position is unknown the source is sent as -1,-1.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
						+ POIModel.lastKnownLatitude + "," + POIModel.lastKnownLongitude 
						+ "&daddr=" + currentPOI.getLatitude() + "," + currentPOI.getLongitude()));
		// Pins the intent to the Maps app's activity by class name, so startActivity only resolves
		// when that app is installed.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
	}
	
	public void showSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);	
	}
	
	public void showSearch() {
		Intent intent = new Intent();
		intent.setClass(this, SearchCountriesActivity.class);
		startActivity(intent);	
	}
	
	public void showAssistance() {
		Intent intent = new Intent();
		intent.setClass(this, CallAssistanceActivity.class);
		startActivity(intent);	
	}
	
	/**
	 * Builds a one-line address from adress1 and either the city or the adress5 and adress6
	 * fields, e.g. adress1 "A" with adress5 "B" and adress6 "B" gives "A, B", while different
	 * values give "A, B, C".
	 */
	private String populateAdress(POI poi) {
		String adress = "";
		String adress1 = poi.getAdress1();
		String adress5 = poi.getAdress5();
		String adress6 = poi.getAdress6();
		
		// Without a first line nothing else is shown, even if the city or other fields are set.
		if (adress1 == null || adress1.equals("")) {
			adress = getResources().getString(R.string.v_016_no_adress_available);
		} else {
			// Null and the empty string are treated alike throughout; the city is used only when
			// adress5 and adress6 are both empty.
			if ((adress5 == null || adress5.equals("")) && (adress6 == null || adress6.equals(""))) {
				adress = adress1 + ", " + poi.getCity();
			} else if ((adress5 != null && !adress5.equals("")) && (adress6 == null || adress6.equals(""))) {
				adress = adress1 + ", " + adress5;
			} else if ((adress5 == null || adress5.equals("")) && (adress6 != null && !adress6.equals(""))) {
				adress = adress1 + ", " + adress6;
			} else if ((adress5 != null && !adress5.equals("")) && (adress6 != null && !adress6.equals(""))) {
				if (!adress5.equals(adress6)) {
					adress = adress1 + ", " + adress5 + ", " + adress6;
				} else {
					adress = adress1 + ", " + adress5;
				}
			}
		}
		return adress;
	}
	
	/**
	 * Fills the header, the distance, the save and call buttons, the opening hours views and the
	 * service tags for the given POI; it also caches the views later read by handleOpenHours and
	 * determineTags, so those calls depend on it having run.
	 */
	private void setup(POI poi) {
		// Header top panel
		
		// POI name in the top panel
		TextView popup_name = (TextView) findViewById(R.id.popup_name);
		popup_name.setTextSize(18);
		TMLFont.setFont(this, popup_name, "fonts/HelveticaNeueBold.ttf");
		popup_name.setText(poi.getName());
		
		Log.v("POIDetails", "name = " + poi.getName());
		
		// POI address in the top panel
		TextView popup_address = (TextView) findViewById(R.id.popup_address);
		popup_address.setTextSize(14);
		TMLFont.setFont(this, popup_address, "fonts/HelveticaNeue.ttf");

		popup_address.setText(populateAdress(poi));
		
		// The distance to the POI
		TextView popup_distance_value = (TextView) findViewById(R.id.popup_distance_value);
		popup_distance_value.setTextSize(32);
		TMLFont.setFont(this, popup_distance_value, "fonts/HelveticaNeueBold.ttf");
		
		TextView popup_distance_unit = (TextView) findViewById(R.id.popup_distance_unit);
		popup_distance_unit.setTextSize(32);
		TMLFont.setFont(this, popup_distance_unit, "fonts/HelveticaNeue.ttf");
		
		String distanceText = "";
		double lastKnownLat = POIModel.lastKnownLatitude;
		double lastKnownLong = POIModel.lastKnownLongitude;
		
		// A distance is shown only when the user position is known; otherwise "N/A" is shown and
		// the unit view keeps its layout text.
		if (lastKnownLat != -1 && lastKnownLong != -1) {
			double distanceFromUser = poi.getDistanceFromUser();
			
			// The "kmmiles" flag in the app's private preferences selects miles; it defaults to
			// false, meaning kilometres.
			SharedPreferences preferences = getSharedPreferences("scaniakey", MODE_PRIVATE);
			boolean useMiles = preferences.getBoolean("kmmiles",false);
			
			if (useMiles) {
				// The distance from the POI is divided by 1000 and then scaled by
				// ApplicationEx.MILES_CONVERTER, so the converter turns kilometres into miles.
				distanceText = "" + oneDigit.format((distanceFromUser / 1000) * ApplicationEx.MILES_CONVERTER);
				popup_distance_unit.setText(getResources().getString(R.string.v_016_mi));
			} else {
				// Metres to kilometres, e.g. 12345 gives "12.3".
				distanceText = "" + oneDigit.format(distanceFromUser / 1000);
				popup_distance_unit.setText(getResources().getString(R.string.v_016_km));
			}
		} else {
			distanceText = "N/A";
		}
		popup_distance_value.setText(distanceText);
		
		// Mid panel "Save" button
		ll_popup_save = (LinearLayout) findViewById(R.id.ll_popup_save);
		popup_text_save = (TextView) findViewById(R.id.tv_save);
		TMLFont.setFont(this, popup_text_save, "fonts/HelveticaNeueBold.ttf");
		popup_text_save.setTextSize(14);
		ll_popup_save.setBackgroundResource(R.drawable.popup_fav_selector);
		if (isFavorite) {
			popup_text_save.setText(getResources().getString(R.string.v_016_remove));
		} else {
			popup_text_save.setText(getResources().getString(R.string.v_016_save));
		}
		// The listener reads isFavorite at click time, so one button alternates between add and
		// remove as the flag changes.
		ll_popup_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFavorite) {
					app.playSound(ApplicationEx.sound_click);
					removeFromFavorite();
					FlurryAgent.logEvent("DEALER_REMOVE_FAVORITE_PRESSED");
				} else {
					app.playSound(ApplicationEx.sound_click);
					addToFavorite();
					FlurryAgent.logEvent("DEALER_ADD_FAVORITE_PRESSED");
				}
			}
		});
		
		// Mid panel "Call" button
		ll_popup_call = (LinearLayout) findViewById(R.id.ll_popup_call);
		TextView popup_text_call = (TextView) findViewById(R.id.tv_call);
		popup_text_call.setTextSize(14);
		TMLFont.setFont(this, popup_text_call, "fonts/HelveticaNeueBold.ttf");
		ll_popup_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				showCallDialogue();
				FlurryAgent.logEvent("DEALER_CALL_PRESSED");
			}
		});
		
		// Opening hours
		tv_open_hours = (TextView) findViewById(R.id.tv_open_hours);
		tv_open_hours.setTextSize(16);
		TMLFont.setFont(this, tv_open_hours, "fonts/HelveticaNeueBold.ttf");
		
		// TableRow layout containing opening hours
		tl = (TableLayout) findViewById(R.id.tl_dayhours);
		
		// TableRows containing hours and days
		tr1 = (TableRow) findViewById(R.id.tr_dayshours1);
		tr2 = (TableRow) findViewById(R.id.tr_dayshours2);
		tr3 = (TableRow) findViewById(R.id.tr_dayshours3);
		tr4 = (TableRow) findViewById(R.id.tr_dayshours4);
		
		// Delimiters
		delimiter1 = findViewById(R.id.delimiter1);
		delimiter2 = findViewById(R.id.delimiter2);
		delimiter3 = findViewById(R.id.delimiter3);
		delimiter4 = findViewById(R.id.delimiter4);
		
		// Get the services/sales text
		TextView serviceSalesTxt = (TextView) findViewById(R.id.serviceSalesTxt);
		TMLFont.setFont(this, serviceSalesTxt, "fonts/HelveticaNeueBold.ttf");
		serviceSalesTxt.setTextSize(14);
		serviceSalesTxt.setTextColor(Color.WHITE);
		
		// Container for the service tags
		RelativeLayout rl_detail_view_service_tags = (RelativeLayout) findViewById(R.id.rl_detail_view_service_tags);
		
		// Service tag images
		serviceTagTruckImg  = (ImageView) findViewById(R.id.serviceTagTruckImg);
		serviceTagBusImg = (ImageView) findViewById(R.id.serviceTagBusImg);
		serviceTagEnginesImg = (ImageView) findViewById(R.id.serviceTagEnginesImg);
		
		serviceTagTruckTxt = (TextView) findViewById(R.id.serviceTagTruckTxt);
		serviceTagBusTxt = (TextView) findViewById(R.id.serviceTagBusTxt);
		serviceTagEnginesTxt = (TextView) findViewById(R.id.serviceTagEnginesTxt);
		
		TMLFont.setFont(this, serviceTagTruckTxt, "fonts/HelveticaNeueBold.ttf");
		TMLFont.setFont(this, serviceTagBusTxt, "fonts/HelveticaNeueBold.ttf");
		TMLFont.setFont(this, serviceTagEnginesTxt, "fonts/HelveticaNeueBold.ttf");
		
		// Used to check which state the functionality depending on tags should return.
		int caseServiceSales;
		// The four service and sales combinations map to codes 1, 2, 3 and -1, which determineTags
		// uses to choose whose tags count.
		if (poi.isSales() && poi.isService()) {
			serviceSalesTxt.setText(getString(R.string.v_016_service_and_sales_available).toUpperCase());
			caseServiceSales = 1;
			determineTags(caseServiceSales, poi);
		} else if (poi.isService() && !poi.isSales()) {
			serviceSalesTxt.setText(getString(R.string.v_016_service_available).toUpperCase());
			caseServiceSales = 2;
			determineTags(caseServiceSales, poi);
		} else if (!poi.isService() && poi.isSales()) {
			serviceSalesTxt.setText(getString(R.string.v_016_sales_available).toUpperCase());
			caseServiceSales = 3;
			determineTags(caseServiceSales, poi);
		} else {
			serviceSalesTxt.setText(getString(R.string.v_015_neither_service_nor_sales_available).toUpperCase());
			caseServiceSales = -1;
			determineTags(caseServiceSales, poi);
		}
			
		// The tag container is made visible only after every tag has been enabled or disabled.
		rl_detail_view_service_tags.setVisibility(View.VISIBLE);
	}
	
	public void showCallDialogue() {
		Intent intent = new Intent();
		intent.setClass(this, CallDealerActivity.class);
		startActivity(intent);	
	}
	
	// caseServiceSales: 1 = service and sales, 2 = service only, 3 = sales only,
	// anything else disables all tags.
	private void determineTags(int caseServiceSales, POI poi) {

		// All three start false, so any tag the chosen case does not check stays disabled.
		boolean truckTag = false, busTag = false, enginesTag = false;
		
		// With both service and sales, a tag is on if either kind has it, e.g. a POI with only a
		// sales truck tag shows the truck here but would not under code 2.
		if (caseServiceSales == 1) { // service and sales: tags of both kinds count
			if (poi.hasServiceTruckTag() || poi.hasSalesTruckTag()) {
				truckTag = true;
			}
			if (poi.hasServiceBusTag() || poi.hasSalesBusTag()) {
				busTag = true;
			}
			if (poi.hasServiceEnginesTag() || poi.hasSalesEnginesTag()) {
				enginesTag = true;
			}
			setTags(truckTag, busTag, enginesTag);
		} else if (caseServiceSales == 2) { // service tags only
			if (poi.hasServiceTruckTag()) {
				truckTag = true;
			}
			if (poi.hasServiceBusTag()) {
				busTag = true;
			}
			if (poi.hasServiceEnginesTag()) {
				enginesTag = true;
			}
			setTags(truckTag, busTag, enginesTag);
		} else if (caseServiceSales == 3) { // sales tags only
			if (poi.hasSalesTruckTag()) {
				truckTag = true;
			}
			if (poi.hasSalesBusTag()) {
				busTag = true;
			}
			if (poi.hasSalesEnginesTag()) {
				enginesTag = true;
			}
			setTags(truckTag, busTag, enginesTag);
		} else { // neither service nor sales
			// Any code other than 1, 2 or 3 disables all six views without calling setTags.
			serviceTagTruckImg.setEnabled(false);
			serviceTagTruckTxt.setEnabled(false);
			serviceTagBusImg.setEnabled(false);
			serviceTagBusTxt.setEnabled(false);
			serviceTagEnginesImg.setEnabled(false);
			serviceTagEnginesTxt.setEnabled(false);
		}
	}
	
	/**
	 * Each flag drives its image and its label together, so the pair is always in the same enabled
	 * state.
	 */
	private void setTags(boolean setTruckTag, boolean setBusTag, boolean setEnginesTag) {
		// Check truck service
		if (setTruckTag) {
			serviceTagTruckImg.setEnabled(true);
			serviceTagTruckTxt.setEnabled(true);
		} else {
			serviceTagTruckImg.setEnabled(false);
			serviceTagTruckTxt.setEnabled(false);
		}

		// Check bus service
		if (setBusTag) {
			serviceTagBusImg.setEnabled(true);
			serviceTagBusTxt.setEnabled(true);
		} else {
			serviceTagBusImg.setEnabled(false);
			serviceTagBusTxt.setEnabled(false);
		}

		// Check engines service
		if (setEnginesTag) {
			serviceTagEnginesImg.setEnabled(true);
			serviceTagEnginesTxt.setEnabled(true);
		} else {
			serviceTagEnginesImg.setEnabled(false);
			serviceTagEnginesTxt.setEnabled(false);
		}
	}
	
	/**
	 * The label switches to "remove" at once, before the server answers; onPostExecute confirms or
	 * reverts it.
	 */
	public void addToFavorite() {		
		isFavorite = true;
		
		popup_text_save.setText(getResources().getString(R.string.v_016_remove));
		
		// Build the favourite and register it on the server.
		final Favourite favorite = new Favourite();
		// Reads the current user without a check, so a user must be logged in before this is
		// called.
		favorite.setUserid(app.getCurrentUser().getUserid());
		favorite.setDealerid(currentPOI.getId());
		favorite.setCountrycode(currentPOI.getCountry());
		favorite.setName(currentPOI.getName());
		favorite.setCity(currentPOI.getCity());
		favorite.setLatitude(currentPOI.getLatitude());
		favorite.setLongitude(currentPOI.getLongitude());
		// addFavourite runs off the UI thread and returns -1 when the favourite was not saved. In
		// that case it is neither added to the local list nor posted to Facebook, and the label
		// reads "save" again.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// set here, so that a removal queued behind this task sends this id
				favID = HttpUtil.addFavourite(favorite);
				return favID;
			}

			@Override
			protected void onPostExecute(Integer id) {
				// Only a real id from the server adds the favourite to the local list and, if the
				// "postfb" setting is on, posts it to Facebook.
				if (id != -1) {
					favorite.setFavouriteid(id);
					app.addFavouriteToList(favorite);
					SharedPreferences settings = getSharedPreferences("scaniakey", MODE_PRIVATE);
					boolean isPostOn = settings.getBoolean("postfb", false);
					if (isPostOn) {
						postFBWall(currentPOI.getName());
					}
				} else if (isFavorite) {
					isFavorite = false;
					popup_text_save.setText(getResources().getString(R.string.v_016_save));
				}
			}
		}.execute();
	}
	
	/**
	 * Flips the label to "save" at once; the local list is updated only if the server confirms the
	 * removal.
	 */
	public void removeFromFavorite() {
		isFavorite = false;
		popup_text_save.setText(getResources().getString(R.string.v_016_save));
		ll_popup_save.setBackgroundResource(R.drawable.popup_fav_selector);
		
		// The dealer id is fixed now, but favID is read only when the task runs, which lets it
		// pick up an id set by an earlier add task.
		new RemoveFavourite(currentPOI.getId()).execute();
	}

	/** Removes favID on the server off the UI thread, then the dealer's favourite from the local list. */
	private class RemoveFavourite extends AsyncTask<Void, Void, Boolean> {
		private final String dealerId;

		/**
		 * The dealer id is kept so the local list entry can be removed by dealer, while the server
		 * call uses favID.
		 */
		RemoveFavourite(String dealerId) {
			this.dealerId = dealerId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return HttpUtil.removeFavourite(favID);
		}

		@Override
		protected void onPostExecute(Boolean isRemoved) {
			// On failure the local list keeps the entry, even though the label already reads
			// "save".
			if (isRemoved) {
				app.removeFavouriteFromList(dealerId);
			}
		}
	}
	
	/**
	 * Posts to the user's Facebook feed only when a saved session restores as valid; otherwise
	 * nothing happens.
	 */
	private void postFBWall(String poiName) {
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	    // Loads any stored Facebook session into the new Facebook object so isSessionValid can
	    // check it.
	    SessionStore.restore(facebook, getBaseContext());
	
	    if (facebook.isSessionValid()) {
	    	mAsyncRunner = new AsyncFacebookRunner(facebook);
	    	
	    	String postName = getString(R.string.v_000_facebook_post_title);
	    	String postLink = getString(R.string.v_000_facebook_post_link);
	    	
	    	String justAdded = getString(R.string.v_000_facebook_post_message_just_added);
	    	String asAFavorite = getString(R.string.v_000_facebook_post_message_as_a_favorite);
	    	
	    	String msg = "";
	    	
	    	User user = app.getCurrentUser();
	    	String username;
	    	// The Facebook name is preferred for Facebook users; other users are named by their
	    	// app username.
	    	if (user != null && user.isFacebookUser()) {
	    		username = user.getFacebookname();
	    	} else {
	    		username = user.getUsername();
	    	}
	    	
	    	// With an empty username the message is left empty, but the post still goes out with
	    	// the title and link.
	    	if (username != null && !username.equals("")) {
	    		msg = username + justAdded + poiName + asAFavorite;
	    	}
	    	
	    	Bundle params = new Bundle();
	    	params.putString("name", postName);
	    	params.putString("link", postLink);
	    	params.putString("message", msg);
	    	// A POST to "me/feed" writes to the user's wall through the Graph API; the result
	    	// arrives on the listener, off the UI thread.
	    	mAsyncRunner.request("me/feed", params, "POST", new postWallRequestListener(), null);
	    	
	    }
	}
	
	/**
	 * Only a completed request is logged; every error callback has an empty body, so failed posts
	 * are not reported.
	 */
	public class postWallRequestListener implements AsyncFacebookRunner.RequestListener {
		 	public void onComplete(String response, Object state) {
		 		Log.d("Facebook Post", "got response: " + response);
			}

			@Override
			public void onIOException(IOException e, Object state) {
				
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				
			}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session and starts a timed event that onStop ends, so the event
		// measures how long this screen stays visible.
		FlurryAgent.onStartSession(this, FLURRY_API_KEY);
		FlurryAgent.logEvent("VIEW_DEALER_TIMED", true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ends the timed event before closing the session that owns it.
		FlurryAgent.endTimedEvent("VIEW_DEALER_TIMED");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Runs also when the screen is left with the back key or finished otherwise.
		app.removeRunningActivity(this);
		super.onDestroy();
	}
		
	/**
	 * Draws the user marker centred on pointUser each time the map redraws.
	 */
	protected class MyLocationOverlay extends Overlay {
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);					 
			Point myScreenCoords = new Point();
			// Turns the user's microdegree position into screen pixels for the current pan and
			// zoom.
			mapView.getProjection().toPixels(pointUser, myScreenCoords);				 
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_user_location);
			// Subtracting half the bitmap size centres it, e.g. a 40 by 40 bitmap at pixel 100,200
			// is drawn from 80,180.
			float x = myScreenCoords.x - (bmp.getWidth()/2);
			float y = myScreenCoords.y - (bmp.getHeight()/2);			 
			canvas.drawBitmap(bmp, x, y, paint);
		}
	}
	
	/**
	 * Called with LoadList's result; it looks for poiID there and either shows the POI from that
	 * list or handles the favourite as no longer active.
	 */
	private void populateFavouritesList(ArrayList<POI> result) {
		poiModelFromURL = result;
		int size = poiModelFromURL.size();
		
		boolean poiExists = false;
		// Stops at the first matching id.
		for (int j=0; j<size; j++) {
			if (poiModelFromURL.get(j).getId().equals(poiID)) {
				currentPOI = poiModelFromURL.get(j);
				poiExists = true;
				break;
			}
		}
		
		// An empty list also ends up in the else branch, so a country with no POIs marks the
		// favourite inactive.
		if (poiExists) {
			clickSource = "url";
			populateMapAndPanel();
		} else {
			Log.d("location", "POI_ID: " + poiID);
			Log.d("location", "LOOP FAVORITES");
			Log.d("location", "&&&&&&");
			
			// Relies on the favourite still being in the application's list, since its name is
			// read without a check.
			Favourite favToGetRemoved = app.getFavouriteFromList(poiID);
			
			String favName = favToGetRemoved.getName();

			new RemoveFavourite(poiID).execute();
			
			String title = getResources().getString(R.string.error_title_favorite_no_longer_active);
			String message = favName + getResources().getString(R.string.error_msg_favorite_no_longer_active);
			String buttonText = getResources().getString(R.string.error_button_text_dismiss);
			new AlertMessageDialog(title, message, buttonText, true, this);
			
			FlurryAgent.logEvent("FAVORITES_DID_SELECT_DEALER_IN_LIST_NOT_DOWNLOADED");
			FlurryAgent.logEvent("DEALER_FAVORITE_NOT_VALID");
		}
	}
	
	/**
	 * Downloads a country's POI list off the UI thread for the favourites path; the country code
	 * comes in as the first argument of execute.
	 */
	private class LoadList extends AsyncTask<String, Void, ArrayList<POI>> {
		
		@Override
		protected ArrayList<POI> doInBackground(String...messages) {
			String cc = messages[0];
			ArrayList<POI> array = new ArrayList<POI>();
			// A null country code yields an empty list instead of a download.
			if(cc != null){
				XmlSaxParser parser = new XmlSaxParser();
				array = parser.getPOIsFromCountry(cc);
			}
			return array;
		}
		
		@Override
	    protected void onPostExecute(ArrayList<POI> result) {
			// A null result is treated as a connection failure; a non-null list, even an empty
			// one, goes on to populateFavouritesList.
			if (result != null) {
				populateFavouritesList(result);
				// Dismissed only after populateFavouritesList returns, so the spinner stays up
				// while the map and panel are filled.
				mSpinner.dismiss();
			} else {
				mSpinner.dismiss();
				String title = getResources().getString(R.string.error_title_could_not_connect_to_server);
				String message = getResources().getString(R.string.error_msg_could_not_connect_to_server);
				String buttonText = getResources().getString(R.string.error_button_text_dismiss);
				new AlertMessageDialog(title, message, buttonText, true, POIDetailAndMapActivity.this);
			}
	    }
	}
	
	/**
	 * Up to four day and hour slots fill table rows 0 to 3 by slot number, so an empty slot leaves
	 * its row untouched rather than moving later slots up.
	 */
	private void handleOpenHours(POI cPoi) {
		
		// The fallback message appears only when the POI is null or all four day fields are null;
		// empty strings still count as present here.
		if(cPoi != null && (cPoi.getOpenDays1() != null
				|| cPoi.getOpenDays2() != null 
				|| cPoi.getOpenDays3() != null
				|| cPoi.getOpenDays4() != null)) {
			String days;
			String hours;
			
			// A slot is shown only when both its days and its hours are non-empty.
			if(cPoi.getOpenDays1() != null && !cPoi.getOpenDays1().equals("") && cPoi.getOpenHours1() != null && !cPoi.getOpenHours1().equals("")) {
				days = dayChecker(cPoi.getOpenDays1(), cPoi.getOpenDaysTo1());
				hours = hourChecker(cPoi.getOpenHours1(), cPoi.getOpenHoursNew1());
				populateOpenHoursView(days, hours, 0);
			}
			
			if(cPoi.getOpenDays2() != null && !cPoi.getOpenDays2().equals("") && cPoi.getOpenHours2() != null && !cPoi.getOpenHours2().equals("")) {
				days = dayChecker(cPoi.getOpenDays2(), cPoi.getOpenDaysTo2());
				hours = hourChecker(cPoi.getOpenHours2(), cPoi.getOpenHoursNew2());
				populateOpenHoursView(days, hours, 1);
			}
			
			if(cPoi.getOpenDays3() != null && !cPoi.getOpenDays3().equals("") && cPoi.getOpenHours3() != null && !cPoi.getOpenHours3().equals("")) {
				days = dayChecker(cPoi.getOpenDays3(), cPoi.getOpenDaysTo3());
				hours = hourChecker(cPoi.getOpenHours3(), cPoi.getOpenHoursNew3());
				populateOpenHoursView(days, hours, 2);
			}
			
			if(cPoi.getOpenDays4() != null && !cPoi.getOpenDays4().equals("") && cPoi.getOpenHours4() != null && !cPoi.getOpenHours4().equals("")) {
				days = dayChecker(cPoi.getOpenDays4(), cPoi.getOpenDaysTo4());
				hours = hourChecker(cPoi.getOpenHours4(), cPoi.getOpenHoursNew4());
				populateOpenHoursView(days, hours, 3);
			}
		} else {
			// The "no open hours" text goes into the first row's days view; its hours view is left
			// as it is.
			tr1.setVisibility(TableRow.VISIBLE);
			TextView openDays1 = (TextView) findViewById(R.id.tv_days1);
			TMLFont.setFont(this, openDays1, "fonts/HelveticaNeue.ttf");
			openDays1.setText(getResources().getString(R.string.v_016_no_open_hours_available));
		}
	}
	
	/**
	 * Gives a range such as Mon - Fri when a closing day exists, otherwise only the single day.
	 */
	private String dayChecker(String fromDay, String toDay) {
		String toPopulate;
		if(toDay != null && !toDay.equals("")) {
			toPopulate = shortenDayString(fromDay) + " - " + shortenDayString(toDay);
		} else {
			toPopulate = shortenDayString(fromDay);
		}
		return toPopulate;
	}
	
	/**
	 * Matches English day names in any case and returns the localised short form; any other string
	 * is returned unchanged.
	 */
	private String shortenDayString(String longStr) {
		String shortStr = longStr;
		if(longStr.equalsIgnoreCase("Monday")) {
			shortStr = weekdays[0];
		} else if (longStr.equalsIgnoreCase("Tuesday")) {
			shortStr = weekdays[1];
		} else if (longStr.equalsIgnoreCase("Wednesday")) {
			shortStr = weekdays[2];
		} else if (longStr.equalsIgnoreCase("Thursday")) {
			shortStr = weekdays[3];
		} else if (longStr.equalsIgnoreCase("Friday")) {
			shortStr = weekdays[4];
		} else if (longStr.equalsIgnoreCase("Saturday")) {
			shortStr = weekdays[5];
		} else if (longStr.equalsIgnoreCase("Sunday")) {
			shortStr = weekdays[6];
		}
		return shortStr;
	}
	
	/**
	 * With a second value the hours span two lines, e.g. "08:00-12:00" and "13:00-17:00" show one
	 * above the other; otherwise only the first value is used.
	 */
	private String hourChecker(String fromHour, String toHour) {
		String toPopulate;
		if(toHour != null && !toHour.equals("")) {
			toPopulate = fromHour + "\n" + toHour;
		} else {
			toPopulate = fromHour;
		}
		return toPopulate;
	}
	
	/**
	 * Index 0 to 3 selects the row, its text views and its delimiter; any other index changes
	 * nothing.
	 */
	private void populateOpenHoursView(String days, String hours, int index) {
		
		if(index == 0) {
			tr1.setVisibility(TableRow.VISIBLE);
			TextView openDays1 = (TextView) findViewById(R.id.tv_days1);
			TextView openHours1 = (TextView) findViewById(R.id.tv_hours1);
			TMLFont.setFont(this, openDays1, "fonts/HelveticaNeue.ttf");
			TMLFont.setFont(this, openHours1, "fonts/HelveticaNeueBold.ttf");
			openDays1.setText(days);
			openHours1.setText(hours);
			delimiter1.setVisibility(View.VISIBLE);
		}
				
		if(index == 1) {
			tr2.setVisibility(TableRow.VISIBLE);
			TextView openDays2 = (TextView) findViewById(R.id.tv_days2);
			TextView openHours2 = (TextView) findViewById(R.id.tv_hours2);
			TMLFont.setFont(this, openDays2, "fonts/HelveticaNeue.ttf");
			TMLFont.setFont(this, openHours2, "fonts/HelveticaNeueBold.ttf");
			openDays2.setText(days);
			openHours2.setText(hours);
			delimiter2.setVisibility(View.VISIBLE);
		} 
		
		if(index == 2){
			tr3.setVisibility(TableRow.VISIBLE);
			TextView openDays3 = (TextView) findViewById(R.id.tv_days3);
			TextView openHours3 = (TextView) findViewById(R.id.tv_hours3);
			TMLFont.setFont(this, openDays3, "fonts/HelveticaNeue.ttf");
			TMLFont.setFont(this, openHours3, "fonts/HelveticaNeueBold.ttf");
			openDays3.setText(days);
			openHours3.setText(hours);
			delimiter3.setVisibility(View.VISIBLE);
		} 
		
		if(index == 3) {
			tr4.setVisibility(TableRow.VISIBLE);
			TextView openDays4 = (TextView) findViewById(R.id.tv_days4);
			TextView openHours4 = (TextView) findViewById(R.id.tv_hours4);
			TMLFont.setFont(this, openDays4, "fonts/HelveticaNeue.ttf");
			TMLFont.setFont(this, openHours4, "fonts/HelveticaNeueBold.ttf");
			openDays4.setText(days);
			openHours4.setText(hours);
			delimiter4.setVisibility(View.VISIBLE);
		}

	}
}
