/*
 * Shows the dealers of one country, whose code arrives as the "countryCode" intent extra, in a
 * list with three tabs: all dealers, service dealers and sales dealers. onCreate builds the title,
 * tabs and list, then either reuses the POIs already held by POIModel for the same country or
 * parses them in the LoadList background task, which hands its result to populateList on the UI
 * thread. generateLists splits the combined list into service and sales lists and builds one
 * adapter per tab. Text typed in the search field filters all three adapters, and adapterChosen
 * decides which one the list shows. Tapping a row opens the detail and map screen for that dealer.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.adapter.SingleCountryServiceSalesAdapter;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.tool.TMLFont;
import com.garvivik.dealerlocator.widget.MyProgressDialog;
import com.garvivik.dealerlocator.xmlUtil.XmlSaxParser;

import java.util.ArrayList;

public class SearchSingleCountryActivity extends Activity implements View.OnClickListener {
	
	private String countryCode; 
	
	private ListView lv = null;
	private SingleCountryServiceSalesAdapter lvAdapterServiceAndSales;
	private SingleCountryServiceSalesAdapter lvAdapterService;
	private SingleCountryServiceSalesAdapter lvAdapterSales;
	/**
	 * Selected tab: 1 is the combined list, 2 service only, 3 sales only; onCreate sets it to 1.
	 */
	private int adapterChosen = -1;
	private Button backBtn;
	private Button iv_menu_service;
    private Button iv_menu_setting;
    private Button iv_menu_assistance;
    private Button iv_menu_search;
    private MyProgressDialog mSpinner;
    private LoadList loadList;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_tab3;
    private RelativeLayout rl_tabbar;
    /**
     * Static, so these lists outlive the activity and are shared by every instance; when either
     * country code is null, onCreate rebuilds the adapters from whatever the previous load left
     * here.
     */
    public static ArrayList<POI> singleCountryServiceSalesList;
    public static ArrayList<POI> singleCountryServiceList;
    public static ArrayList<POI> singleCountrySalesList;
    private ApplicationEx app;
    private EditText et_search;
   
    
	private void populateList(ArrayList<POI> result) {
		
		singleCountryServiceSalesList = result;
		generateLists();
	}
	
	/**
	 * Must run after showListView, because it writes to lv.
	 */
	private void generateLists() {
		
		if (singleCountryServiceSalesList != null) {
			
			singleCountryServiceList = new ArrayList<POI>();
			singleCountrySalesList = new ArrayList<POI>();
			
			// A POI that is both service and sales goes into both sub-lists, so the two sub-lists
			// together can hold more entries than the combined list.
			for (POI poi : singleCountryServiceSalesList) {
				// Every loaded POI must be a ServiceSales, or this cast throws ClassCastException.
				ServiceSales ss = (ServiceSales) poi;
				if (ss.isService()) {
					singleCountryServiceList.add(ss);
				}
				if (ss.isSales()) {
					singleCountrySalesList.add(ss);
				}
			}
	
			lvAdapterServiceAndSales = new SingleCountryServiceSalesAdapter(this, -1, singleCountryServiceSalesList);
			// Only the combined adapter is attached here; the other two wait until a tab click or
			// a search attaches them.
			lv.setAdapter(lvAdapterServiceAndSales);
			
			lvAdapterService = new SingleCountryServiceSalesAdapter(this, -1, singleCountryServiceList);
			
			lvAdapterSales = new SingleCountryServiceSalesAdapter(this, -1, singleCountrySalesList);
		}
		else {
			
			// A null result clears the list rather than leaving an older country's dealers on
			// screen.
			lv.setAdapter(null);	
		}
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		
		/*
		 * Keep the soft keyboard hidden when the screen is opened
		 */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Registers with the application's list of running activities; onDestroy and the back
		// button remove it again.
		app = (ApplicationEx)getApplication();
	    app.addRunningActivity(this);
	    
	    Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
	    countryCode = bundle.getString("countryCode");
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_single_country);

		backBtn = (Button) findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);
		
		iv_menu_service = (Button) findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button) findViewById(R.id.settingsIcon);
		iv_menu_search = (Button) findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);

		iv_menu_service.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);

		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf");
		
		// Looks up a string resource whose name is built from the code, e.g. "SE" becomes
		// country_code_se.
		int id = getResources().getIdentifier("country_code_" + countryCode.toLowerCase(), "string", getPackageName());
		
		String title = getResources().getString(R.string.v_014_search_title) + getResources().getString(id);
		if (title != null) {
			
			// Titles of 21 characters or fewer use size 22, and those of 22 or 23 use size 20.
			// Longer titles use size 18 and are cut to 23 characters plus a period, so a
			// 30-character title is shown as 24 characters.
			if (title.length() > 21) {
				if (title.length() > 23) {
					titleTxt.setTextSize(18);
					title = title.substring(0, 23) + ".";
				}
				else {
					
					titleTxt.setTextSize(20);
				}
				
			}
			else {

				titleTxt.setTextSize(22);
			}
			titleTxt.setText(title);
		}
		
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);
		tv_tab3.setOnClickListener(this);
		rl_tabbar = (RelativeLayout) findViewById(R.id.rl_tabbar);
		rl_tabbar.bringChildToFront(tv_tab1);
		// Set before any list is built so that early search text filters and shows the combined
		// tab.
		adapterChosen = 1;
		setTabBackground(tv_tab1, tv_tab2, tv_tab3);
		
		// Called before the POIs load because it assigns lv, which generateLists and the task's
		// result both use.
		this.showListView("ON RADAR", "(BY DISTANCE)", true, true, false, false);
		
		/*
		 * Reuse the already loaded POIs when this is the current country, otherwise load the country's POIs in the background
		 */
		if (countryCode != null && POIModel.currentCountryCode != null) {		
		
			if (countryCode.toLowerCase().equals(POIModel.currentCountryCode.toLowerCase())) {
				
				singleCountryServiceSalesList = POIModel.getPoisInArrayList(false);
				generateLists();
			}
			else {				
				loadList = new LoadList();
				loadList.execute(countryCode);
				// The spinner stays up until onPostExecute dismisses it.
				mSpinner = MyProgressDialog.show(this, null, null, false, true);
				mSpinner.show();
			}
		}
		else {
			generateLists();
		}
		
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setFocusable(true);
		
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      		
      		@Override
      		public void onFocusChange(View v, boolean hasFocus) {
      			
      			if (hasFocus) {
      				
      				FlurryAgent.logEvent("DEALERS_IN_COUNTRY_DID_BEGIN_TEXT_EDIT");
      			}
      			else {
      				FlurryAgent.logEvent("DEALERS_IN_COUNTRY_END_TEXT_EDIT_BY_DONE_PRESS");
      			}
      		}
      	});
		
		// Attached before a background load ends too; adapters not yet made are skipped.
		et_search.addTextChangedListener(textChangedListener);
	}
	
	private TextWatcher textChangedListener = new TextWatcher() {
	    
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {

	    }

	    // Each edit refilters all three adapters, so switching tabs later shows the same filtered
	    // results.
	    public void afterTextChanged(Editable s) {
	        
	        // user has entered some text
	    	updateAdaptersOnSearchOrClick(adapterChosen, s.toString());
	    }
	};
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		iv_menu_search.setPressed(true);
	}
	
	@Override
	protected void onDestroy () {
	
		super.onDestroy();
		app.removeRunningActivity(this);
		// a list still loading is not shown on the left screen
		if (loadList != null) {
			// A cancelled AsyncTask skips onPostExecute, so populateList and the spinner dismissal
			// never run against this destroyed activity.
			loadList.cancel(true);
		}
		et_search.removeTextChangedListener(textChangedListener);
	}
	
	private class LoadList extends AsyncTask<String, Void, ArrayList<POI>> {
		
		@Override
		protected ArrayList<POI> doInBackground(String... messages) {
			
			// The single argument passed to execute, the country code.
			String cc = messages[0];
			ArrayList<POI> array = new ArrayList<POI>();
			if (cc != null) {
				XmlSaxParser parser = new XmlSaxParser();
				array = parser.getPOIsFromCountry(cc);
			}
			
			// A null code yields an empty list rather than null.
			return array;
		}
		
		@Override
		protected void onPostExecute(ArrayList<POI> result) {
			
			populateList(result);
			mSpinner.dismiss();
		}
	}
	
	/**
	 * Adapters that are still null are skipped. An index other than 1, 2 or 3 filters but leaves
	 * the current adapter on the list.
	 */
	private void updateAdaptersOnSearchOrClick(int adapterToBeShown, String text) {
		
		if (lvAdapterServiceAndSales != null) {
			lvAdapterServiceAndSales.getFilter().filter(text);
		}
		
		if (lvAdapterService != null) {
			lvAdapterService.getFilter().filter(text);
		}
		
		if (lvAdapterSales != null) {
			lvAdapterSales.getFilter().filter(text);
		}
		
		if (adapterToBeShown == 1) {
			lv.setAdapter(lvAdapterServiceAndSales);
		}
		else if (adapterToBeShown == 2) {
			lv.setAdapter(lvAdapterService);
		}
		else if (adapterToBeShown == 3) {
			lv.setAdapter(lvAdapterSales);
		}
	}
	
	public void setTabBackground(TextView t1, TextView t2, TextView t3){
    	// Brings the selected tab to the front so it draws over its neighbours in the tab bar. The
    	// second and third arguments get the same unselected style, so their order does not
    	// matter.
    	rl_tabbar.bringChildToFront(t1);
        t1.setBackgroundResource(R.drawable.tab_selected);
        t2.setBackgroundResource(R.drawable.tab_nonselected);
        t3.setBackgroundResource(R.drawable.tab_nonselected);
        t1.setTextColor(getResources().getColor(R.color.text_glode));
        t2.setTextColor(getResources().getColor(R.color.text_white));
        t3.setTextColor(getResources().getColor(R.color.text_white));

    }

	public void onClick(View v) 
	{		
		switch(v.getId()) 
		{
			case R.id.tv_tab1:
				setTabBackground(tv_tab1, tv_tab2, tv_tab3);
				app.playSound(ApplicationEx.sound_click);
				// Stored before filtering so that later keystrokes keep filtering this same tab.
				adapterChosen = 1;
				updateAdaptersOnSearchOrClick(1, et_search.getText().toString());
				FlurryAgent.logEvent("DEALERS_IN_COUNTRY_TAB_1_PRESSED");
			break;
			
			case R.id.tv_tab3:
				setTabBackground(tv_tab3, tv_tab2, tv_tab1);
				app.playSound(ApplicationEx.sound_click);
				adapterChosen = 3;
				updateAdaptersOnSearchOrClick(3, et_search.getText().toString());
				FlurryAgent.logEvent("DEALERS_IN_COUNTRY_TAB_3_PRESSED");
			break;
			
			case R.id.tv_tab2:
				setTabBackground(tv_tab2, tv_tab1, tv_tab3);
				app.playSound(ApplicationEx.sound_click);
				adapterChosen = 2;
				updateAdaptersOnSearchOrClick(2, et_search.getText().toString());
				FlurryAgent.logEvent("DEALERS_IN_COUNTRY_TAB_2_PRESSED");
			break;
			
			case R.id.bt_back:
				
				app.playSound(ApplicationEx.sound_click);
				// Deregisters before finish; onDestroy deregisters again as well.
				app.removeRunningActivity(this);
				finish();
				FlurryAgent.logEvent("DEALERS_IN_COUNTRY_BACK_PRESSED");
				break;
				
			case R.id.locatorIcon:
				
				app.playSound(ApplicationEx.sound_click);
				app.goBackToHome();
				FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_0");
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
				
			default:
				break;
		}
	}
	
	public void showSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void showAssistance() {
		Intent intent = new Intent();
		intent.setClass(this, CallAssistanceActivity.class);
		startActivity(intent);
	}

	private void showListView(String title1, String desc1, boolean addHeader,
			boolean singleCountry, boolean service, boolean sales) {

			lv = (ListView) findViewById(R.id.lv_list);
			lv.setScrollbarFadingEnabled(true);
			lv.setVerticalFadingEdgeEnabled(false);
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setAdapter(null);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					app.playSound(ApplicationEx.sound_click);
					
					// The POI id comes from the row view's tag, so the adapter must tag each row
					// it creates.
					String poiId = view.getTag().toString();
					// The country is read by position from the combined static list, not from the
					// adapter the list currently shows.
					String countryCode = singleCountryServiceSalesList.get(position).getCountry();
							
					showPOIonMap(poiId, countryCode);
					// Logs one event per tab, keyed on the tab selected when the row is tapped.
					if (adapterChosen == 1){
						FlurryAgent.logEvent("DEALERS_IN_COUNTRY_DID_SELECT_COUNTRY_IN_TAB_1");
					}
					if (adapterChosen == 2){
						FlurryAgent.logEvent("DEALERS_IN_COUNTRY_DID_SELECT_COUNTRY_IN_TAB_2");
					}
					if (adapterChosen == 3){
						FlurryAgent.logEvent("DEALERS_IN_COUNTRY_DID_SELECT_COUNTRY_IN_TAB_3");
					}

				}
			});
	}

	public void showPOIonMap(String poiID, String countryCode) {

			Intent intent = new Intent();
			intent.setClass(this, POIDetailAndMapActivity.class);
			// Tells the detail screen which screen opened it.
			intent.putExtra("sender", "searchSingleCountry");
			intent.putExtra("poiID", poiID);
			intent.putExtra("countryCode", countryCode);
			startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");	
		// Starts a timed event that onStop ends, so it measures how long this screen stays
		// visible.
		FlurryAgent.logEvent("VIEW_DEALERS_IN_COUNTRY_WITH_SEARCH_TIMED", true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ends the timed event before closing the session opened in onStart.
		FlurryAgent.endTimedEvent("VIEW_DEALERS_IN_COUNTRY_WITH_SEARCH_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
