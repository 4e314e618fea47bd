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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.adapter.CustomAdapter;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.tool.TMLFont;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AllInCountryActivity extends Activity implements View.OnClickListener {

	private ListView lv;
	private TextView titleTxt;
	private Button backBtn,iv_menu_service,iv_menu_setting,iv_menu_search,iv_menu_assistance;

	private TextView tv_tab1,tv_tab2,tv_tab3;
	private TextView selectedTab;
	private RelativeLayout rl_tabbar;

	private ApplicationEx app;
	private MyLocationIntentReceiver myLocationIntentReceiver;
	private IntentFilter intentFilterLocationUpdate;

	private ArrayList<ServiceSales> serviceSalesListAICountry;
	private ArrayList<ServiceSales> servicesListAICountry;
	private ArrayList<ServiceSales> salesListAICountry;
	
	//We need only one instance of each LV adapter. Depending on what tab is chosen the adapter is attached to the LV.
	private CustomAdapter lvAdapter1;
	private CustomAdapter lvAdapter2;
	private CustomAdapter lvAdapter3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		
		//Initialize the application object.
		app = (ApplicationEx) getApplication();
		app.addRunningActivity(this);
		
		//Here we have a BroadcastReceiver
		//initialization.
		myLocationIntentReceiver = new MyLocationIntentReceiver();
		intentFilterLocationUpdate = new IntentFilter();
		intentFilterLocationUpdate.addAction("com.package.NEW_LOCATION_RECEIVED");
		

		// Disable titlebar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set layout.
		setContentView(R.layout.all_in_country);
		backBtn = (Button) findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);

		iv_menu_service = (Button)findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button)findViewById(R.id.settingsIcon);

        iv_menu_search = (Button)findViewById(R.id.searchIcon);
        iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);
        
        iv_menu_service.setOnClickListener(this);
        iv_menu_setting.setOnClickListener(this);
        iv_menu_search.setOnClickListener(this);
        iv_menu_assistance.setOnClickListener(this);

		// The titleTxt view.
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf");

        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tv_tab3.setOnClickListener(this);
        rl_tabbar = (RelativeLayout) findViewById(R.id.rl_tabbar);

        rl_tabbar.bringChildToFront(tv_tab1);
        setTabBackground(tv_tab1, tv_tab2, tv_tab3);

		//Show init ListView.
		showListView("ALL IN SWEDEN", "(BY NAME)", true, true, false, false);

		//Generate title and list.
		generateCountryTitleTextAndLists();

	}

	protected void onResume() {
		super.onResume();
		
		//Make HOME selected.
		iv_menu_service.setPressed(true);
		
		//In order to receive the location updates lets register 
		//BroadcastReceiver in the onResume() and in the onPause() we should unregister it.
		registerReceiver(myLocationIntentReceiver, intentFilterLocationUpdate);
	}
	protected void onPause() {
		// The receiver is registered in onResume and unregistered here, so the two calls always
		// pair up. Unregistering a receiver that is not registered throws
		// IllegalArgumentException, so registration must not move out of onResume alone.
		if(myLocationIntentReceiver!=null) {
			unregisterReceiver(myLocationIntentReceiver);
		}
		
		super.onPause();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			//set background img and text color
			setTabBackground(tv_tab1, tv_tab2, tv_tab3);

			app.playSound(ApplicationEx.sound_click);
			
			// The adapters are built once per regeneration and only swapped here. Switching tabs
			// never rebuilds the lists.
			lv.setAdapter(null);
			lv.setAdapter(lvAdapter1);
			break;
		case R.id.tv_tab3:
			setTabBackground(tv_tab3, tv_tab2, tv_tab1);//set background img and text color

			app.playSound(ApplicationEx.sound_click);

			lv.setAdapter(null);
			lv.setAdapter(lvAdapter3);
			break;
		case R.id.tv_tab2:
			setTabBackground(tv_tab2, tv_tab1, tv_tab3);//set background img and text color

			app.playSound(ApplicationEx.sound_click);

			lv.setAdapter(null);
			lv.setAdapter(lvAdapter2);
			break;
		case R.id.bt_back:
			// Removes this activity from the application's list before it finishes, matching
			// addRunningActivity in onCreate.
			app.removeRunningActivity(this);
			
			app.playSound(ApplicationEx.sound_click);
			
			finish();
			break;

		case R.id.locatorIcon:

			app.playSound(ApplicationEx.sound_click);

			app.goBackToHome();
			break;
		case R.id.searchIcon:

			app.playSound(ApplicationEx.sound_click);

			showSearch();

			break;
			
		case R.id.assistanceIcon:

			app.playSound(ApplicationEx.sound_click);

			showAssistance();

			break;
		case R.id.settingsIcon:

			app.playSound(ApplicationEx.sound_click);

			showSettings();
			break;
		default:
			break;
		}
	}

	public void showSettings(){
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void showSearch(){
		Intent intent = new Intent();
		intent.setClass(this, SearchCountriesActivity.class);
		startActivity(intent);
	}

	public void showAssistance(){
		Intent intent = new Intent();
		intent.setClass(this, CallAssistanceActivity.class);
		startActivity(intent);
	}

	/**
	 * The first argument is the selected tab. It is brought to the front so its drawable overlaps
	 * its neighbours, and it gets the highlight colour; the other two are reset.
	 */
	public void setTabBackground(TextView t1, TextView t2, TextView t3){
		rl_tabbar.bringChildToFront(t1);
		selectedTab = t1;
		t1.setBackgroundResource(R.drawable.tab_selected);
		t2.setBackgroundResource(R.drawable.tab_nonselected);
		t3.setBackgroundResource(R.drawable.tab_nonselected);

		t1.setTextColor(getResources().getColor(
				R.color.text_glode));
		t2.setTextColor(getResources().getColor(
				R.color.text_white));
		t3.setTextColor(getResources().getColor(
				R.color.text_white));
	}

	/**
	 * Builds a new ListView on each call and replaces whatever the holder contained.
	 */
	private void showListView(String title1, String desc1, boolean addSpace, boolean all, boolean sortByService, boolean sortBySales){
		//ListView view.
		lv = new ListView(this);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setAdapter(null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				app.playSound(ApplicationEx.sound_click);

				// Each row view must carry its POI id as its tag. A row without a tag throws
				// NullPointerException here.
				String poiId = view.getTag().toString();

				showPOIonMap(poiId);
			}
		});

		//Get Object that contains this LV.
		LinearLayout sc = (LinearLayout)findViewById(R.id.all_in_country_content_holder);
		//Set view attributes.
		sc.setVisibility(View.VISIBLE);
		//Remove all views from the holder.
		sc.removeAllViews();
		//Add ListView.
		sc.addView(lv);
	}

	/**
	 * Sets the new adapter on lv, so showListView must have run first. It rebuilds all three lists
	 * and adapters on every call, including each broadcast.
	 */
	private void generateCountryTitleTextAndLists(){

		//Generate country name.
		int resID = getResources().getIdentifier("country_code_"+POIModel.currentCountryCode.toLowerCase(), "string", getPackageName());
		String cn = null;
		// getIdentifier returns 0 when no string exists for the country code. In that case the
		// title text is left as it was.
		if(resID > 0){
			cn = getResources().getString(resID);
		}

		if(cn != null){
			// Names longer than 14 characters are cut and drawn smaller. For example, a
			// 20-character name becomes its first 14 characters plus ".", 15 characters in all, at
			// 22sp.
			if(cn.length() > 14){
				titleTxt.setTextSize(22f);
				cn = cn.substring(0, 14) + ".";
			} else {
				titleTxt.setTextSize(24f);
			}
			titleTxt.setText(cn);
		}

		serviceSalesListAICountry = new ArrayList<ServiceSales>();
		servicesListAICountry = new ArrayList<ServiceSales>();
		salesListAICountry = new ArrayList<ServiceSales>();

        LinkedHashMap<?, ServiceSales> pois = POIModel.getPoisSortedByName();
        
        int i = 0;
        // LinkedHashMap keeps insertion order, so all three lists stay in name order. A POI that
        // is both service and sales goes into both filtered lists.
        for(ServiceSales ss : pois.values()){
            serviceSalesListAICountry.add(ss);
            if(ss.isService()){
                servicesListAICountry.add(ss);
            }
            if(ss.isSales()){
                salesListAICountry.add(ss);
            }
            
            // The cap is checked after the POI has been added and i counted up. The loop
            // stops once i reaches getNumberOfPOIs(), even if the map holds more values.
            if(POIModel.getNumberOfPOIs() <= ++i){
                break;
            }
        }
		
		if(serviceSalesListAICountry != null){
			lvAdapter1 = new CustomAdapter(this, serviceSalesListAICountry);
			lvAdapter2 = new CustomAdapter(this, servicesListAICountry);
			lvAdapter3 = new CustomAdapter(this, salesListAICountry);
			// the list of the selected tab
			lv.setAdapter(selectedTab == tv_tab2 ? lvAdapter2 : selectedTab == tv_tab3 ? lvAdapter3 : lvAdapter1);
		} else {
			lv.setAdapter(null);
		}
	}

	public void showPOIonMap(String poiID)
	{
		Intent intent = new Intent();
		intent.setClass(this, POIDetailAndMapActivity.class);

		//Add some extras such us sender and POI ID.
		intent.putExtra("sender", "allInCountry");
		//The POI ID.
		intent.putExtra("poiID", poiID);
		//The country where the POI belongs.
		intent.putExtra("countryCode", POIModel.currentCountryCode);

		startActivity(intent);
	}
	
	/**
	 * Receives the location and model update broadcasts and regenerates the lists.
	 */
	public class MyLocationIntentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The two extras are checked independently. A broadcast carrying both extras
			// regenerates the lists twice.
			if(intent.hasExtra("distancesUpdated")){
				Log.d("location", "All In Country, onReceive: Distances Updated");
				Log.d("location", "");
				//Generate the lists again.
				generateCountryTitleTextAndLists();
				
			}
			if(intent.hasExtra("modelUpdated")){
				Log.d("location", "All In Country, onReceive: Model Updated");
				Log.d("location", "");
				//Generate the lists again.
				generateCountryTitleTextAndLists();
				
			}
			
		}
	};//MyLocationIntentReceiver

	public void onStart()
	{
	    super.onStart();
	    // The timed event started here is ended in onStop. The event name must match in both
	    // places for the duration to be recorded.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_DEALERS_IN_COUNTRY_TIMED", true);//timed
	}
	public void onStop()
	{
		super.onStop();
		FlurryAgent.endTimedEvent("VIEW_DEALERS_IN_COUNTRY_TIMED");
	    FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Runs also when the screen is left with the back key or finished otherwise.
		app.removeRunningActivity(this);
		super.onDestroy();
	}
}
