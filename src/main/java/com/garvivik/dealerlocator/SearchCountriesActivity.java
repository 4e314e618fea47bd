/*
 * Shows a searchable list of countries loaded from a server, each row with its service and sales
 * counts, and opens a per-country screen when a row is tapped. onCreate builds the views, starts
 * LoadList with the request URL and shows a spinner. LoadList parses the XML off the main thread.
 * Its onPostExecute either fills the list through populateList and generateListView, or shows an
 * error dialog. Text typed in the search box goes through filterTextWatcher to MyAdapter's
 * PTypeFilter, which narrows the shown rows by name prefix. The activity registers with the
 * application's running-activity record and runs a Flurry session between onStart and onStop.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.tool.TMLFont;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;
import com.garvivik.dealerlocator.widget.MyProgressDialog;
import com.garvivik.dealerlocator.xmlUtil.Country;
import com.garvivik.dealerlocator.xmlUtil.XmlSaxParser;

import java.util.ArrayList;

public class SearchCountriesActivity extends Activity implements View.OnClickListener {
	private ListView m_lv = null; // whole list within the view
	private ArrayList<Country> countryList;
	private MyProgressDialog mSpinner;
	private LoadList loadList;
	private Button backBtn;
	private Button iv_menu_service;
	private Button iv_menu_setting;
	private Button iv_menu_search;
	private Button iv_menu_assistance;
	private EditText et_search;
	
	private MyAdapter myAdapter;
	private ApplicationEx app;
	public static Context context;
	
	/**
	 * Called only from LoadList.onPostExecute on the main thread; keeps the parsed list and
	 * rebuilds the adapter from it.
	 */
	private void populateList(ArrayList<Country> result) {
		this.countryList = result;
		generateListView();
		

	}

	/**
	 * Every branch plays the click sound first, then navigates, then logs its Flurry event; the
	 * search tab registers no listener, so it never arrives here.
	 */
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.bt_back:
			app.playSound(ApplicationEx.sound_click);
			// Removing itself from the running-activity record before finishing mirrors
			// addRunningActivity in onCreate.
			app.removeRunningActivity(this);
			finish();
			FlurryAgent.logEvent("SEARCH_COUNTRIES_BACK_PRESSED");
			break;

		case R.id.locatorIcon:
			app.playSound(ApplicationEx.sound_click);
			app.goBackToHome();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_0_ALREADY_SELECTED");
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
		Intent i = new Intent();
		i.setClass(this, SettingsActivity.class);
		startActivity(i);
	}

	public void showAssistance() {
		Intent i = new Intent();
		i.setClass(this, CallAssistanceActivity.class);
		startActivity(i);
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		// Keeps the keyboard closed on entry so the list stays visible until the search field is
		// tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Static handle to the current instance; onDestroy sets it back to null.
		SearchCountriesActivity.context = this;
		setContentView(R.layout.countrylist);
		app = (ApplicationEx)getApplication();
		app.addRunningActivity(this);
		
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
		titleTxt.setTextSize(22);
		TMLFont.setFont(this, titleTxt, "fonts/HelveticaNeueBold.ttf");
		m_lv = (ListView) this.findViewById(R.id.lv_countrylist);
		m_lv.setScrollbarFadingEnabled(true);
		m_lv.setVerticalFadingEdgeEnabled(false);
		m_lv.setCacheColorHint(Color.TRANSPARENT);
		// A system property can replace the server base; the same path and query are always
		// appended to it.
		String url = System.getProperty("dealerlocator.countryServer", "http://203.0.113.41:8080") + "/scania/countryServiceSales?password=YOUR_PASSWORD";
		loadList = new LoadList();
		loadList.execute(url);
		// The spinner is created after execute, but onPostExecute runs on the main thread only
		// after onCreate returns, so mSpinner is set by the time it is dismissed.
		mSpinner = MyProgressDialog.show(this, null, null, false, true);
		mSpinner.show();

		m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				app.playSound(ApplicationEx.sound_click);
				// Reads through the adapter, not countryList, so a position in a filtered list
				// maps to the shown country: after typing "sw", position 0 is the first name
				// starting with "sw".
				String cc = myAdapter.getItem(position).getCountryCode();
				showSingleCountryList(cc);
				FlurryAgent.logEvent("SEARCH_COUNTRIES_DID_SELECT_COUNTRY_IN_LIST");
			}
		});
		
		et_search = (EditText)findViewById(R.id.et_country_search);
		et_search.setFocusable(true);
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {// focused
					FlurryAgent.logEvent("SEARCH_COUNTRIES_DID_BEGIN_TEXT_EDIT");
				} else {// check may be end edit
					FlurryAgent.logEvent("SEARCH_COUNTRIES_END_TEXT_EDIT_BY_DONE_PRESS");
				}
				
			}
		});
		// The same watcher instance is removed in onDestroy.
		et_search.addTextChangedListener(filterTextWatcher);
	}

	@Override
	protected void onResume() {
		 super.onResume();
		 // Runs each time the screen comes to the front, keeping the search tab drawn as pressed.
		 iv_menu_search.setPressed(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a list still loading is not shown on the left screen
		loadList.cancel(true);
		context = null;
		app.removeRunningActivity(this);
		et_search.removeTextChangedListener(filterTextWatcher);
	}

	private void generateListView() {
		// A null list leaves the ListView without an adapter; an empty list gives an adapter with
		// no rows.
		if (countryList != null) {
			MyAdapter adapter = new MyAdapter(this, R.layout.countrylist_item,
					countryList);
			this.myAdapter = adapter;
			m_lv.setAdapter(adapter);
		} else {
			m_lv.setAdapter(null);
		}
	}

	private class LoadList extends AsyncTask<String, Void, ArrayList<Country>> {

		@Override
		protected ArrayList<Country> doInBackground(String... messages) {
			String url = messages[0];
			ArrayList<Country> array = new ArrayList<Country>();
			// With a null URL the empty list is returned; otherwise the parser's result is
			// returned as is.
			if (url != null) {
				XmlSaxParser parser = new XmlSaxParser(url);
				array = parser.getCountries();

			}
			return array;
		}

		protected void onPostExecute(ArrayList<Country> result) {

			mSpinner.dismiss();
			// Only a null result counts as a failed connection; an empty list still builds an
			// empty adapter.
			if (result != null) {
				populateList(result);
			} else {
				String title = getResources().getString(R.string.error_title_could_not_connect_to_server);
				String message = getResources().getString(R.string.error_msg_could_not_connect_to_server);
				String buttonText = getResources().getString(R.string.error_button_text_dismiss);
				new AlertMessageDialog(title, message, buttonText, false, SearchCountriesActivity.this);
			}

		}

	}

	/**
	 * Holds two lists: allItems is always the full list given at construction, while subItems is
	 * what is shown, starting as the same object and replaced by each filter result. Count, items
	 * and row views all read subItems.
	 */
	public class MyAdapter extends ArrayAdapter<Country> implements Filterable{

		private LayoutInflater mInflater;
		public ArrayList<Country> subItems;
		private Country country;
		private PTypeFilter filter;
		public ArrayList<Country> allItems;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<Country> items) {

			// The list also goes to the superclass, but the overridden getCount and getItem read
			// subItems instead.
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			this.subItems = items;
			allItems = subItems;

		}

		@Override
		public int getCount() {
			Log.d("location", "subItem, size: " + subItems.size());
			return subItems.size();

		}

		@Override
		public Country getItem(int position) {
			return subItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions in the shown list, so the same country gets a different id after
			// filtering.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Fonts are set only when a row is first inflated; recycled rows reuse the TextViews
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.countrylist_item, null);
				holder = new ViewHolder();

				TextView tv_countryName = (TextView) convertView
						.findViewById(R.id.tv_countryname);
				TMLFont.setFont(SearchCountriesActivity.this, tv_countryName,
						"fonts/HelveticaNeueBold.ttf");
				TextView tv_country_service_title = (TextView) convertView
						.findViewById(R.id.tv_country_service_title);
				TMLFont.setFont(SearchCountriesActivity.this,
						tv_country_service_title, "fonts/HelveticaNeue.ttf");
				TextView tv_serviceValue = (TextView) convertView
						.findViewById(R.id.tv_country_service_value);
				TMLFont.setFont(SearchCountriesActivity.this,
						tv_serviceValue, "fonts/HelveticaNeue.ttf");

				TextView tv_country_sales_title = (TextView) convertView
						.findViewById(R.id.tv_country_sales_title);
				TMLFont.setFont(SearchCountriesActivity.this,
						tv_country_sales_title, "fonts/HelveticaNeue.ttf");
				TextView tv_salesValue = (TextView) convertView
						.findViewById(R.id.tv_country_sales_value);
				TMLFont.setFont(SearchCountriesActivity.this,
						tv_salesValue, "fonts/HelveticaNeue.ttf");

				holder.rl_countrylist = (RelativeLayout) convertView
						.findViewById(R.id.rl_countrylist);

				holder.tv_countryName = tv_countryName;
				holder.tv_serviceValue = tv_serviceValue;
				holder.tv_salesValue = tv_salesValue;
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			country = subItems.get(position);
			holder.tv_countryName.setText(country.getCountryName());
			holder.tv_serviceValue.setText("" + country.getNumberOfService());
			holder.tv_salesValue.setText("" + country.getNumberOfSales());

			// Stripes follow the position in the shown list: position 3 gets the odd selector,
			// position 4 the even one, and filtering restripes the rows.
			if (position % 2 == 1) {
				holder.rl_countrylist
						.setBackgroundResource(R.drawable.listselector_odd);
			} else
				holder.rl_countrylist
						.setBackgroundResource(R.drawable.listselector_even);
			return convertView;

		}
		
		@Override
		public Filter getFilter() {
			// Created once and reused, so every edit of the search text goes through the same
			// filter.
			if (filter == null)
				filter = new PTypeFilter();
			return filter;
		}

		/**
		 * Always matches against allItems, so text can narrow or widen the list. The match is a
		 * case-insensitive prefix of the country name: "Ger" and "ger" both keep "Germany", and
		 * clearing the text brings every country back.
		 */
		private class PTypeFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {

				FilterResults results = new FilterResults();

				// No prefix is sent to filter by so we're going to send back
				// the original array

				ArrayList<Country> filterStores = new ArrayList<Country>();

				// For null or empty text, allItems itself is returned, not a copy.
				if (prefix != null && prefix.toString().length() > 0) {
					for (int i = 0; i < allItems.size(); i++) {
						Country cou = allItems.get(i);
						if (cou.getCountryName().toLowerCase()
								.startsWith(prefix.toString().toLowerCase()))
							filterStores.add(cou);
					}
					results.values = filterStores;
					results.count = filterStores.size();

				} else {
					synchronized (allItems) {
						results.values = allItems;
						results.count = allItems.size();
					}

				}
				return results;

			}

			@Override
			protected void publishResults(CharSequence prefix,
					FilterResults results) {

				// Runs on the main thread; only subItems is replaced, and the refresh redraws the
				// rows from it.
				subItems = (ArrayList<Country>) results.values;
				notifyDataSetChanged();

			}

		}

		class ViewHolder {
			RelativeLayout rl_countrylist;
			TextView tv_countryName;

			TextView tv_serviceValue;
			TextView tv_salesValue;
		}

	}

	/**
	 * The country code travels in the Intent under the key "countryCode".
	 */
	public void showSingleCountryList(String countryCode) {
		Intent i = new Intent();
		i.setClass(this, SearchSingleCountryActivity.class);
		i.putExtra("countryCode", countryCode);
		startActivity(i);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The timed event opened here with true is closed by endTimedEvent in onStop, measuring
		// how long the screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_SEARCH_COUNTRIES_TIMED",true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.endTimedEvent("VIEW_SEARCH_COUNTRIES_TIMED");
		FlurryAgent.onEndSession(this);

	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Filters after every edit. While the list is still loading myAdapter is null, so typed
		// text is not applied, and the adapter built later shows every country.
		public void afterTextChanged(Editable s) {
			if (myAdapter != null)
				myAdapter.getFilter().filter(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};


}
