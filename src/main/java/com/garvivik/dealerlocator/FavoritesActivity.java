/*
 * Shows the user's saved favourite dealers in a list and loads them from the application object on
 * a background task while a progress spinner is shown. onCreate wires the back button and the four
 * tab-bar buttons to onClick, builds an empty ListView through showListView and then starts
 * LoadList. When LoadList finishes, populateList stores the result in the favourites field and
 * generateListView attaches a FavoritesAdapter built from it. The row click handler reads that
 * same field by position to pick the dealer id and country code it passes to the detail-and-map
 * screen.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.adapter.FavoritesAdapter;
import com.garvivik.dealerlocator.tool.TMLFont;
import com.garvivik.dealerlocator.widget.MyProgressDialog;
import com.garvivik.dealerlocator.xmlUtil.Favourite;

import java.util.ArrayList;

public class FavoritesActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Application object that supplies the favourites list, the running-activity registry, click
	 * sounds and navigation back to home.
	 */
	protected ApplicationEx app;
	private Button backBtn;
	/**
	 * Created in code by showListView, so it must exist before generateListView runs; onCreate
	 * therefore builds it before starting LoadList.
	 */
	private ListView lv1;
	private ImageView iv_topbar_icon;
	private MyProgressDialog mSpinner;
	
	/**
	 * Null until LoadList or onRestart assigns it; both the adapter and the row click handler read
	 * from this list.
	 */
	private ArrayList<Favourite> favourites;
	private FavoritesAdapter favAdapter;
	private Button iv_menu_service, iv_menu_setting, iv_menu_search, iv_menu_assistance;


	
	/**
	 * Runs on the UI thread from onPostExecute, so it can rebuild the adapter directly.
	 */
	private void populateList(ArrayList<Favourite> result) {
		favourites = result;
		generateListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		app = (ApplicationEx) getApplication();
		app.addRunningActivity(this);
		
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.close_to_you);
	
		backBtn = (Button)findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);

		iv_topbar_icon = (ImageView)findViewById(R.id.iv_topbar_icon);
		iv_topbar_icon.setImageDrawable(getResources().getDrawable(R.drawable.menu_favorites));
		
		iv_menu_service = (Button)findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button)findViewById(R.id.settingsIcon);
		iv_menu_search = (Button)findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button)findViewById(R.id.assistanceIcon);
		
		iv_menu_service.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_search.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);
		
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setTextSize(24);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf");
	
		titleTxt.setText(getResources().getString(R.string.v_012_favorites_title));
		
		// Puts an empty list into the content holder so generateListView has a ListView to attach
		// the adapter to once data arrives.
		showListView("ON RADAR",
				"(BY DISTANCE)", true, true,
				false, false);
		
		// Favourites are loaded in the background while the spinner is shown
		new LoadList().execute();
		// The spinner is assigned after execute, but onPostExecute is posted to the main thread
		// that is still running onCreate, so mSpinner is set before the task dismisses it.
		mSpinner = MyProgressDialog.show(this, null, null, false, true);
		mSpinner.show();
	}
	
	protected void onResume(){
		super.onResume();
	
		// Keeps the locator tab shown as pressed each time the screen comes to the front.
		iv_menu_service.setPressed(true);
	}

	protected void onRestart(){
		super.onRestart();
		// Reloads the list when the user comes back from another screen, also before the load
		// has finished. Row clicks read this field, not the adapter.
		favourites = app.getFavouritesList();
		generateListView();
			
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_back:
			// Deregisters from the application before finishing, so the screen is dropped from the
			// running set at once rather than only when it is destroyed.
			app.removeRunningActivity(this);
			app.playSound(ApplicationEx.sound_click);
			finish();
			FlurryAgent.logEvent("FAVORITES_BACK_PRESSED");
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
			showSettings();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_3");
			
			break;
		}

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

	private void showListView(String title1, String desc1,
			boolean addSpace, boolean all, boolean sortByService,
			boolean sortBySales) {

		// Each call makes a new ListView with no adapter and replaces whatever the content holder
		// showed before.
		lv1 = new ListView(this);

		lv1.setVerticalFadingEdgeEnabled(false);
		// A transparent cache colour hint keeps the rows from being drawn over a solid colour
		// while scrolling.
		lv1.setCacheColorHint(Color.TRANSPARENT);
		lv1.setAdapter(null);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				app.playSound(ApplicationEx.sound_click);
				
				// The position indexes straight into favourites because the adapter was built from
				// that list; tapping the third row (position 2) opens the dealer in
				// favourites.get(2).
				String poiId = favourites.get(position).getDealerid();
				String countryCode = favourites.get(position).getCountrycode();
				
					showPOIonMap(poiId, countryCode);

				FlurryAgent.logEvent("FAVORITES_DID_SELECT_DEALER_IN_LIST");
			}
		});

		RelativeLayout sc = (RelativeLayout) findViewById(R.id.close_to_you_content_holder);
		sc.setVisibility(View.VISIBLE);
		sc.removeAllViews();
		sc.addView(lv1);

	}

	private void generateListView() {
		// A null list leaves the ListView without an adapter, so it shows no rows and no click can
		// index into it.
		if (favourites != null) {
		
			favAdapter = new FavoritesAdapter(this, favourites);
			lv1.setAdapter(favAdapter);

		} else {
			lv1.setAdapter(null);
		}
		
	}

	


	public void showPOIonMap(String poiID, String countryCode) {

		Intent intent = new Intent();
		intent.setClass(this, POIDetailAndMapActivity.class);
		// The "sender" extra tells the detail screen that the request came from the favourites
		// list.
		intent.putExtra("sender", "favourites");
		intent.putExtra("poiID", poiID);
		intent.putExtra("countryCode", countryCode);
		
		startActivity(intent);
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens here and closes in onStop, and the timed view event covers
		// the same span.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_FAVORITES_TIMED", true);

	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("VIEW_FAVORITES_TIMED");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Runs also when the screen is left with the back key or finished otherwise.
		app.removeRunningActivity(this);
		super.onDestroy();
	}
	
	private class LoadList extends AsyncTask<Void, Void, ArrayList<Favourite>> {

		@Override
		protected ArrayList<Favourite> doInBackground(Void... params) {
			// Runs off the main thread and only fetches the list; all view work waits for
			// onPostExecute.
			return app.getFavouritesList();
			
		}

		@Override
		protected void onPostExecute(ArrayList<Favourite> result) {
			populateList(result);
			mSpinner.dismiss();
		}
	}

}
