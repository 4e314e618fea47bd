/*
 * Shows the dealer radar: a map centred on the last known position from POIModel, with an overlay
 * for every POI, the nearest one, each favourite and the user, and a menu below giving the nearest
 * distance, the dealer and favourite counts and the radar range. onCreate wires the views,
 * registers for the location service's broadcasts and starts that service. Each DISTANCES_UPDATED
 * or MODEL_UPDATED broadcast, and each onResume, rebuilds both overlays and menu through
 * updateMapAndMenu. While resumed, compass readings go to RadarMapView.setBearing, which turns the
 * map. onDestroy releases what onCreate set up: the sweep updates, both receivers and the service.
 */
package com.garvivik.dealerlocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.garvivik.dealerlocator.httpUtil.Utils;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.services.Flurry;
import com.garvivik.dealerlocator.services.LocationManagerService;
import com.garvivik.dealerlocator.tool.POIFavouriteOverlay;
import com.garvivik.dealerlocator.tool.POINearestOverlay;
import com.garvivik.dealerlocator.tool.POIOverlay;
import com.garvivik.dealerlocator.tool.POIUsersLocationOverlay;
import com.garvivik.dealerlocator.tool.RadarCirclesOverlay;
import com.garvivik.dealerlocator.tool.TMLFont;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;
import com.garvivik.dealerlocator.xmlUtil.Favourite;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * The home screen: the radar map around the user, turned by the compass, and the menu below it. It
 * runs LocationManagerService while it lives and redraws on its broadcasts. Other screens come back
 * here with app.goBackToHome(), so it is not in the app's running list itself.
 */
public class RadarActivity extends MapActivity implements View.OnClickListener, SensorEventListener {

	/**
	 * Read by the overlays in tool/ and by BackgroundPattern for the turn and the width.
	 */
	public static RadarMapView mapView;
	/**
	 * Static and set again in every onCreate; true only when the device reports a default
	 * orientation sensor. It chooses between the map turned by the compass and the turning sweep
	 * view.
	 */
	public static boolean isOrientationSensorSupported;

	/**
	 * One decimal place, so 1234 m shown in km becomes "1.2".
	 */
	private static final DecimalFormat oneDigit = new DecimalFormat("0.0");

	private ApplicationEx app;
	private MapController mapController;
	private RadarCirclesOverlay radarCirclesOverlay;
	private Bitmap userLocationBitmap;

	private SensorManager sensorManager;
	private Sensor orientationSensor;

	private LinearLayout ll_radar_close_to_you, ll_radar_all_in_country, ll_radar_favorites;
	private TextView tv_radar_nearest_distance, tv_radar_nearest_unit, tv_radar_dealers, tv_radar_favorites, tv_radar_range;
	private Button bt_radar_about;
	private Button iv_menu_service, iv_menu_setting, iv_menu_search, iv_menu_assistance;

	/**
	 * How many POIs lay within the radar range at the last drawMap; handed to CloseToYouActivity
	 * as the "poisOnRadar" extra.
	 */
	private int poisOnRadar;

	/**
	 * One intent may carry several extras, so both checks run on their own and a single broadcast
	 * can redraw and also alert.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(LocationManagerService.DISTANCES_UPDATED) || intent.hasExtra(LocationManagerService.MODEL_UPDATED)) {
				Log.d("location", "Radar, onReceive: Distances or Model Updated");
				updateMapAndMenu();
			}
			// Each such broadcast builds a new dialog, so repeated broadcasts give repeated
			// alerts.
			if (intent.hasExtra(LocationManagerService.NO_LOCATION_SERVICE)) {
				String title = getResources().getString(R.string.screens_no_location_title);
				String message = getResources().getString(R.string.error_msg_no_location_service);
				String buttonText = getResources().getString(R.string.error_button_text_dismiss);
				new AlertMessageDialog(title, message, buttonText, false, RadarActivity.this);
			}
		}
	};

	// Logout and a new language both finish this screen.
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		// Finishing leads to onDestroy, which unregisters both receivers and stops the location
		// service.
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		// Android only accepts requestWindowFeature before setContentView, so the order here
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radar);

		app = (ApplicationEx) getApplication();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no such sensor, which the next line
		// turns into the flag.
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		isOrientationSensorSupported = orientationSensor != null;

		// The overlays read the map view from their constructors on, so it is set first.
		mapView = (RadarMapView) findViewById(R.id.radar_mapview);
		// Kept for drawMap, which centres and zooms the map on every update.
		mapController = mapView.getController();

		// With the compass each turn redraws the map and RadarCirclesOverlay draws the sweep;
		// without it the map stays still and the sweep is the turning view over the radar.
		if (isOrientationSensorSupported) {
			findViewById(R.id.radar_sweep).setVisibility(View.GONE);
		}

		// Created once and re-added after every clear in drawMap; its sweep updates are stopped in
		// onDestroy.
		radarCirclesOverlay = new RadarCirclesOverlay(this);
		// Decoded once and shared by every user overlay that drawMap builds.
		userLocationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_user_location);

		// The home screen has nothing to go back to, so the shared title bar's back button is
		// hidden.
		findViewById(R.id.bt_back).setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setTextSize(24.0f);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf");
		titleTxt.setText(getResources().getString(R.string.screens_radar_title));

		bt_radar_about = (Button) findViewById(R.id.bt_radar_about);
		bt_radar_about.setOnClickListener(this);

		iv_menu_service = (Button) findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button) findViewById(R.id.settingsIcon);
		iv_menu_search = (Button) findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);
		iv_menu_service.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_search.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);

		ll_radar_close_to_you = (LinearLayout) findViewById(R.id.ll_radar_close_to_you);
		ll_radar_all_in_country = (LinearLayout) findViewById(R.id.ll_radar_all_in_country);
		ll_radar_favorites = (LinearLayout) findViewById(R.id.ll_radar_favorites);
		ll_radar_close_to_you.setOnClickListener(this);
		ll_radar_all_in_country.setOnClickListener(this);
		ll_radar_favorites.setOnClickListener(this);

		tv_radar_nearest_distance = (TextView) findViewById(R.id.tv_radar_nearest_distance);
		tv_radar_nearest_unit = (TextView) findViewById(R.id.tv_radar_nearest_unit);
		tv_radar_dealers = (TextView) findViewById(R.id.tv_radar_dealers);
		tv_radar_favorites = (TextView) findViewById(R.id.tv_radar_favorites);
		tv_radar_range = (TextView) findViewById(R.id.tv_radar_range);
		TMLFont.setFont(this, tv_radar_nearest_distance, "fonts/HelveticaNeueBold.ttf");
		TMLFont.setFont(this, tv_radar_dealers, "fonts/HelveticaNeue.ttf");
		TMLFont.setFont(this, tv_radar_favorites, "fonts/HelveticaNeue.ttf");

		// Registered before the service starts, so its "no location service" broadcast is heard.
		registerReceiver(locationReceiver, new IntentFilter("com.package.NEW_LOCATION_RECEIVED"));
		registerReceiver(logoutReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));

		startService(new Intent(this, LocationManagerService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the locator entry as the current menu item each time the screen comes back.
		iv_menu_service.setPressed(true);

		// The range, the unit and the favourites may have changed on the other screens.
		updateMapAndMenu();

		if (isOrientationSensorSupported) {
			// Compass readings arrive only between onResume and onPause, so no turns are computed
			// while the screen is hidden.
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
		}
		// Paired with pauseRadarSound in onPause.
		app.playSound(ApplicationEx.sound_noise);
	}

	@Override
	protected void onPause() {
		app.pauseRadarSound();
		if (isOrientationSensorSupported) {
			sensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The sweep updates are stopped first, then the receivers and the service that onCreate
		// started are released.
		radarCirclesOverlay.stopSweeperUpdates();
		unregisterReceiver(locationReceiver);
		unregisterReceiver(logoutReceiver);
		stopService(new Intent(this, LocationManagerService.class));
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the radar never shows a route.
		return false;
	}

	/**
	 * Each reading sets the bearing, and setBearing invalidates the view so it redraws turned by
	 * it.
	 */
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth: degrees from north, clockwise.
		mapView.setBearing(event.values[0]);
	}

	/**
	 * Accuracy changes are ignored; every reading is used as it comes.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Both steps read the same POIModel state, so map and menu show the same data.
	 */
	private void updateMapAndMenu() {
		drawMap();
		updateMenu();
	}

	/**
	 * Overlays are drawn in list order: the radar circles at the bottom, the user on top.
	 */
	private void drawMap() {
		double lat = POIModel.lastKnownLatitude;
		double lng = POIModel.lastKnownLongitude;

		// GeoPoint takes microdegrees: 59.3293 becomes 59329300, and the int cast drops any
		// remaining fraction.
		mapController.setCenter(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
		// The zoom level comes from app.getZoomLevel for the display width in pixels.
		mapController.setZoom(app.getZoomLevel(getWindowManager().getDefaultDisplay().getWidth()));

		List<Overlay> overlays = mapView.getOverlays();
		// All overlays are rebuilt on every call, so POIs from an older model do not linger.
		overlays.clear();
		overlays.add(radarCirclesOverlay);

		// Reset so the count reflects only this model and the current range.
		poisOnRadar = 0;
		// Before the first model arrives only the nearest marker, the favourites and the user are
		// drawn.
		if (POIModel.model != null) {
			Iterator<POI> it = POIModel.model.values().iterator();
			while (it.hasNext()) {
				POI poi = it.next();
				overlays.add(new POIOverlay(poi.getLatitude(), poi.getLongitude(), true, this));
				// Distance in metres, range in km, as CloseToYouActivity counts them.
				if (poi.getDistanceFromUser() / 1000.0 <= app.getRadarRange()) {
					// For example, 42 300 m is 42.3 km: counted at a 50 km range but not at 10 km.
					poisOnRadar++;
				}
			}
		}

		POI nearest = POIModel.getNearestPOI();
		if (nearest != null) {
			// Added after all POI overlays, so it is drawn over the ordinary marker at the same
			// spot.
			overlays.add(new POINearestOverlay(nearest.getLatitude(), nearest.getLongitude(), 0, this));
		}

		for (int i = 0; i < app.getNumberOfFavorites(); i++) {
			Favourite fav = app.getFavouritesList().get(i);
			overlays.add(new POIFavouriteOverlay(fav.getLatitude(), fav.getLongitude(), 0, this));
		}

		overlays.add(new POIUsersLocationOverlay(lat, lng, 0, userLocationBitmap));
		// Forces a redraw with the new overlay list.
		mapView.invalidate();
	}

	private void updateMenu() {
		SharedPreferences prefs = getSharedPreferences("scaniakey", MODE_PRIVATE);
		// false or missing means kilometres; true switches both the distance and the range label
		// to miles.
		boolean useMiles = prefs.getBoolean("kmmiles", false);

		POI nearest = POIModel.getNearestPOI();
		// -1 in either coordinate means no known position.
		if (nearest != null && POIModel.lastKnownLatitude != -1 && POIModel.lastKnownLongitude != -1) {
			double distance = nearest.getDistanceFromUser();
			if (useMiles) {
				// For example, 12 345 m gives 12.345 km, then times ApplicationEx.MILES_CONVERTER,
				// shown with one decimal.
				tv_radar_nearest_distance.setText(oneDigit.format((distance / 1000) * ApplicationEx.MILES_CONVERTER));
				tv_radar_nearest_unit.setText(getResources().getString(R.string.v_013_mi));
			} else {
				// For example, 12 345 m shows "12.3" with the km unit.
				tv_radar_nearest_distance.setText(oneDigit.format(distance / 1000));
				tv_radar_nearest_unit.setText(getResources().getString(R.string.v_013_km));
			}
		} else {
			// Shown when there is no nearest POI or no known position.
			tv_radar_nearest_distance.setText("N/A");
			tv_radar_nearest_unit.setText("");
		}

		// The format gets three numbers in order: all POIs, service POIs and sales POIs.
		tv_radar_dealers.setText(getResources().getString(R.string.screens_radar_dealers_count,
				POIModel.getNumberOfPOIs(), POIModel.getNumberOfServicePOIs(), POIModel.getNumberOfSalesPOIs()));
		tv_radar_favorites.setText(getResources().getString(R.string.screens_radar_favorites_count, app.getNumberOfFavorites()));

		// The same labels as the settings seekbar, whose snap points are 100 apart.
		int[] kmLabels = {R.string.v_006_10km, R.string.v_006_50km, R.string.v_006_100km, R.string.v_006_500km};
		int[] miLabels = {R.string.v_006_5mi, R.string.v_006_30mi, R.string.v_006_60mi, R.string.v_006_300mi};
		// getSeekbarProgress returns only 0, 100, 200 or 300, so the index is 0 to 3; a 100 km
		// range gives 200, index 2, and the 100km or 60mi label.
		int step = Utils.getSeekbarProgress(app.getRadarRange()) / 100;
		// The stored range is always in km; miles only change which label is picked.
		tv_radar_range.setText(getResources().getString(useMiles ? miLabels[step] : kmLabels[step]));
	}

	@Override
	public void onClick(View v) {
		// Each entry plays the click sound, opens its screen and logs an event; the locator icon
		// only logs, since this screen is the locator.
		switch (v.getId()) {
		case R.id.ll_radar_close_to_you:
			app.playSound(ApplicationEx.sound_click);
			Intent closeToYou = new Intent(this, CloseToYouActivity.class);
			// The count from the last drawMap, so it matches what the radar shows.
			closeToYou.putExtra("poisOnRadar", poisOnRadar);
			startActivity(closeToYou);
			FlurryAgent.logEvent(Flurry.RADAR_CLOSE_TO_YOU_CLICKED);
			break;
		case R.id.ll_radar_all_in_country:
			app.playSound(ApplicationEx.sound_click);
			startActivity(new Intent(this, AllInCountryActivity.class));
			FlurryAgent.logEvent(Flurry.RADAR_ALL_IN_COUNTRY_PRESSED);
			break;
		case R.id.ll_radar_favorites:
			app.playSound(ApplicationEx.sound_click);
			startActivity(new Intent(this, FavoritesActivity.class));
			FlurryAgent.logEvent(Flurry.RADAR_FAVORITES_PRESSED);
			break;
		case R.id.bt_radar_about:
			app.playSound(ApplicationEx.sound_click);
			startActivity(new Intent(this, InfoAboutActivity.class));
			FlurryAgent.logEvent(Flurry.RADAR_ABOUT_CLICKED);
			break;
		case R.id.locatorIcon:
			app.playSound(ApplicationEx.sound_click);
			FlurryAgent.logEvent(Flurry.CLICKED_LOCATOR_ALREADY_SELECTED);
			break;
		case R.id.searchIcon:
			app.playSound(ApplicationEx.sound_click);
			startActivity(new Intent(this, SearchCountriesActivity.class));
			FlurryAgent.logEvent(Flurry.CLICKED_SEARCH);
			break;
		case R.id.assistanceIcon:
			app.playSound(ApplicationEx.sound_click);
			startActivity(new Intent(this, CallAssistanceActivity.class));
			FlurryAgent.logEvent(Flurry.CLICKED_ASSISTANCE);
			break;
		case R.id.settingsIcon:
			app.playSound(ApplicationEx.sound_click);
			startActivity(new Intent(this, SettingsActivity.class));
			FlurryAgent.logEvent(Flurry.CLICKED_SETTINGS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start opens an analytics session and a timed event that onStop ends.
		FlurryAgent.onStartSession(this, Flurry.FLURRY_KEY);
		FlurryAgent.logEvent(Flurry.ACTIVITY_RADAR, true);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent(Flurry.ACTIVITY_RADAR);
		FlurryAgent.onEndSession(this);
	}
}
