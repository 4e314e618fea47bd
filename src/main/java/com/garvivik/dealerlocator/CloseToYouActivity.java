/*
 * Lists the dealers within radar range of the user, nearest first, and opens a dealer on the map
 * when the user taps a row. onCreate builds an empty ListView in the content holder, and
 * generateList then fills it from POIModel's distance-sorted map. A broadcast receiver, listening
 * only between onResume and onPause, rebuilds the list when distances or the model change. The tab
 * bar and back button go through onClick. Like the other screens, it registers with ApplicationEx
 * and wraps its visible time in a Flurry session with one timed event.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.adapter.CustomAdapter;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.tool.TMLFont;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CloseToYouActivity extends Activity implements View.OnClickListener
{

	private CustomAdapter lvAdapter1;
	private ListView lv1;

	private ArrayList<ServiceSales> serviceSalesListCloseToYou;

	private MyLocationIntentReceiver myLocationIntentReceiver;
	private IntentFilter intentFilterLocationUpdate;

	private int nrOfPOIsOnMap;
	private ApplicationEx app;

	private Button backBtn;
	private ImageView iv_topbar_icon;
	
	private Button iv_menu_service;
    private Button iv_menu_setting;
    private Button iv_menu_search;
    private Button iv_menu_assistance;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		app = (ApplicationEx) getApplication(); // The grand daddy app

		app.addRunningActivity(this);

		// Created here but registered only in onResume, so list updates arrive only while the
		// screen is in front.
		myLocationIntentReceiver = new MyLocationIntentReceiver();
		intentFilterLocationUpdate = new IntentFilter();
		// This action must match the one broadcast by the location updater, or no refresh ever
		// arrives.
		intentFilterLocationUpdate.addAction("com.package.NEW_LOCATION_RECEIVED");
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The extra count is reduced by one: "poisOnRadar" of 5 stores 4, and a missing extra
		// gives the default 1, which stores 0.
		nrOfPOIsOnMap = getIntent().getIntExtra("poisOnRadar", 1) - 1;
		setContentView(R.layout.close_to_you);

		backBtn = (Button) findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);

		iv_topbar_icon = (ImageView) findViewById(R.id.iv_topbar_icon);
		
		iv_menu_service  = (Button) findViewById(R.id.locatorIcon);
		iv_menu_setting  = (Button) findViewById(R.id.settingsIcon);
		iv_menu_search   = (Button) findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);

		iv_menu_service.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_search.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);
		
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setTextSize(24.0f);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf" );
		titleTxt.setText(  getResources().getString(R.string.v_013_close_to_you_title)  );

		// Must run before generateList, which sets its adapter on the lv1 this call creates.
		showListView("ON RADAR", "(BY DISTANCE)", true, true, false, false);
		generateList();
	}

	// Resets tabBar buttons and activate correct button
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The locator tab is marked as pressed because this list belongs to it.
		iv_menu_service.setPressed(true);
		
		// Unregistered in onPause, so every resume registers the receiver exactly once.
		registerReceiver(myLocationIntentReceiver, intentFilterLocationUpdate);
	}

	@Override
    protected void onPause()
    {
        if (myLocationIntentReceiver != null)
        {
            unregisterReceiver(myLocationIntentReceiver);
        }
        super.onPause();
    }

    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_back:
			app.playSound(ApplicationEx.sound_click);
			// remove myself from running list of activity
			app.removeRunningActivity(this);
			finish();
			FlurryAgent.logEvent("CLOSE_TO_YOU_BACK_PRESSED");
			break;
		case R.id.locatorIcon:
			app.playSound(ApplicationEx.sound_click);
			app.goBackToHome();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_0_ALREADY_SELECTED");
			break;
		case R.id.searchIcon:
			app.playSound(ApplicationEx.sound_click);
			showSearch();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_1");
			break;
		case R.id.assistanceIcon:
			app.playSound(ApplicationEx.sound_click);
			showAssistance();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_2");
			break;
		case R.id.settingsIcon:
			app.playSound(ApplicationEx.sound_click);
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_3");
			showSettings();
			break;
		default:
			break;
		}

	}

	public void showSettings()
	{
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void showSearch()
	{
		Intent intent = new Intent();
		intent.setClass(this, SearchCountriesActivity.class);
		startActivity(intent);
	}

	public void showAssistance()
	{
		Intent intent = new Intent();
		intent.setClass(this, CallAssistanceActivity.class);
		startActivity(intent);
	}

	/**
	 * Replaces whatever the content holder showed with a fresh ListView that has no adapter.
	 * generateList supplies the rows afterwards.
	 */
	private void showListView(String title1, String desc1, boolean addSpace, boolean all, boolean sortByService, boolean sortBySales)
	{
		lv1 = new ListView(this);

		lv1.setVerticalFadingEdgeEnabled(false);
		lv1.setCacheColorHint(Color.TRANSPARENT);
		lv1.setAdapter(null);
		lv1.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				app.playSound(ApplicationEx.sound_click);
				// Relies on each row view carrying a tag whose string form is the dealer's POI id,
				// which showPOIonMap passes on.
				String poiId = view.getTag().toString();
				showPOIonMap(poiId);
				FlurryAgent.logEvent("CLOSE_TO_YOU_DID_SELECT_DEALER_IN_LIST");
			}
		});

		RelativeLayout sc = (RelativeLayout) findViewById(R.id.close_to_you_content_holder);
		sc.setVisibility(View.VISIBLE);
		sc.removeAllViews();
		sc.addView(lv1);
	}

	/**
	 * Rebuilds the list from scratch on each call. With no location fix, the list is left empty.
	 */
	private void generateList()
	{
		serviceSalesListCloseToYou = new ArrayList<ServiceSales>();

		if (POIModel.lastKnownLatitude != -1 && POIModel.lastKnownLongitude != -1)
		{
			// Keep only POIs within the radar range (distance in metres, range in km)
			LinkedHashMap map = POIModel.getPoisSortedByDistance();
			Iterator it = map.values().iterator();
			while (it.hasNext())
			{
				// The LinkedHashMap keeps the sort order by distance, so the list that is kept is
				// also nearest first.
				ServiceSales ss = (ServiceSales) it.next();

				// For example, a dealer 2,500 m away is 2.5 km and is kept with a radar range of
				// 5, but left out with a range of 2.
				if (ss.getDistanceFromUser() / 1000.0 <= app.getRadarRange())
				{
					serviceSalesListCloseToYou.add(ss);
				}
			}

			if (serviceSalesListCloseToYou != null)
			{
				// A new adapter is made on each rebuild instead of updating the old one, so the
				// rows always match the latest filtered list.
				lvAdapter1 = new CustomAdapter(this, serviceSalesListCloseToYou);
				lv1.setAdapter(lvAdapter1);
			}
			else
			{
				lv1.setAdapter(null);
			}
		}
		else
		{
			lv1.setAdapter(null);
		}
	}

	// Send dealerID to map to focus on correct pin
	public void showPOIonMap(String poiID)
	{
		Intent intent = new Intent();
		intent.setClass(this, POIDetailAndMapActivity.class);
		// The detail screen gets the sender tag, the tapped dealer's id and the current country
		// code, so it can find and focus the right pin.
		intent.putExtra("sender", "closeToYou");
		intent.putExtra("poiID", poiID);
		intent.putExtra("countryCode", POIModel.currentCountryCode);
		startActivity(intent);
	}

	// Receive new event.
	public class MyLocationIntentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The two extras are checked separately. An intent that carries both rebuilds the list
			// twice.
			boolean distancesUpdated = intent.hasExtra("distancesUpdated");

			if (distancesUpdated)
			{
				Log.d("location", "All In Country, onReceive: Distances Updated");
				Log.d("location", "");
				generateList();
			}

			boolean modelUpdated = intent.hasExtra("modelUpdated");

			if (modelUpdated)
			{
				Log.d("location", "All In Country, onReceive: Model Updated");
				Log.d("location", "");
				generateList();
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The session opened here is closed in onStop, and the timed event started with true is
		// ended there by the same name.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		//log timed event
		FlurryAgent.logEvent("VIEW_CLOSE_TO_YOU_TIMED", true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		//timed event stopped
		FlurryAgent.endTimedEvent("VIEW_CLOSE_TO_YOU_TIMED");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Runs also when the screen is left with the back key or finished otherwise.
		app.removeRunningActivity(this);
		super.onDestroy();
	}
}
