/*
 * Shows the assistance screen. It displays the user's last known longitude and latitude from
 * POIModel, and its call row dials the assistance number at once. onCreate builds the view and
 * adds the activity to ApplicationEx's running list, and onDestroy takes it out again. onClick
 * sends the shared tab bar to home, search or settings. Each tap plays the click sound and logs a
 * Flurry event, and onStart and onStop bracket a Flurry session around one timed view event.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.poi.AssistanceNumberModel;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.tool.TMLFont;

import java.text.DecimalFormat;

public class CallAssistanceActivity extends Activity implements View.OnClickListener
{

	// define Buttons
	private Button bt_back;

	private Button bt_call_assis_cancel;
	private LinearLayout ll_call_assis_call;

	private Button iv_menu_service;
	private Button iv_menu_setting;
	private Button iv_menu_search;
	private Button iv_menu_assistance;

	private TextView tv_call_assis_lon;
	private TextView tv_call_assis_lat;
	private TextView tv_call_assis_lon_title;

	private ApplicationEx app;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		
		setContentView(R.layout.call_assistance);
		app = (ApplicationEx) getApplication(); // The grand daddy app
		
		// Paired with removeRunningActivity in onDestroy, so this screen stays in the
		// application's list of running activities for its whole lifetime.
		app.addRunningActivity(this);
		
		iv_menu_service = (Button) findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button) findViewById(R.id.settingsIcon);
		iv_menu_search = (Button) findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);

		iv_menu_service.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_search.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);

		tv_call_assis_lon = (TextView) findViewById(R.id.tv_call_assis_lon);
		tv_call_assis_lat = (TextView) findViewById(R.id.tv_call_assis_lat);
		
		TMLFont.setFont(this, tv_call_assis_lon, "fonts/HelveticaNeueBold.ttf" );
		String lngText;
		String latText;

		// A -1 in either coordinate is taken as no location fix yet, and then both fields show
		// N/A, never one number and one N/A.
		if (POIModel.lastKnownLatitude != -1 && POIModel.lastKnownLongitude != -1)
		{
			double lng = POIModel.lastKnownLongitude;
			double lat = POIModel.lastKnownLatitude;
			// Shows at most five decimals and drops trailing zeros: 59.123456 is shown as
			// "59.12346" and 18.5 as "18.5".
			DecimalFormat df = new DecimalFormat("#.#####");
			lngText = "" + df.format(lng);
			latText = "" + df.format(lat);
		}
		else
		{
			lngText = "N/A";
			latText = "N/A";
		}

		tv_call_assis_lon.setText(lngText);
		tv_call_assis_lat.setText(latText);

		ll_call_assis_call = (LinearLayout) findViewById(R.id.ll_call_assis_call);

		ll_call_assis_call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    app.playSound(ApplicationEx.sound_click);
				FlurryAgent.logEvent("ASSISTANCE_CALL_PRESSED");
				callNumber();
			}
		});
	}

	/**
	 * Prefers the number loaded into AssistanceNumberModel and falls back to the default number
	 * only while that one is null. ACTION_CALL places the call directly instead of opening the
	 * dialer, so the app needs the CALL_PHONE permission.
	 */
	private void callNumber()
	{
		if (AssistanceNumberModel.assistancePhoneNumber != null)
		{
			String phoneNr = AssistanceNumberModel.assistancePhoneNumber;

			// Every "(0)" is removed before dialling, so "+49 (0)30 1234" is dialled as "+49 30
			// 1234".
			if (phoneNr.contains("(0)"))
			{
				phoneNr = phoneNr.replace("(0)", "");
			}
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNr)));
		}
		else
		{
			String phoneNr = AssistanceNumberModel.assistancePhoneNumberDefault;

			if (phoneNr.contains("(0)"))
			{
				phoneNr = phoneNr.replace("(0)", "");
			}
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNr)));
		}
	}
	
	// Resets tabBar buttons and activate correct button
	@Override
	protected void onResume()
	{
		super.onResume();

		// Marks the assistance tab as pressed each time the screen comes back to the front,
		// because this screen belongs to that tab.
		iv_menu_assistance.setPressed(true);
	}
	
	public void showAssistance()
	{
		Intent intent = new Intent();
		intent.setClass(this, CallAssistanceActivity.class);
		startActivity(intent);
	}

	public void showSearch()
	{
		Intent intent = new Intent();
		intent.setClass(this, SearchCountriesActivity.class);
		startActivity(intent);
	}

	public void showSettings()
	{
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		// The assistance icon falls to default and does nothing, because this screen is already
		// showing.
		switch (v.getId())
		{
		case R.id.locatorIcon:
		    app.playSound(ApplicationEx.sound_click);
			app.goBackToHome();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_0");
			break;
		case R.id.searchIcon:
            app.playSound(ApplicationEx.sound_click);
			showSearch();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_1");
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
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Each session started here is closed in onStop. The logEvent call with true starts a
		// timed event that onStop ends by the same name.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		//log timed event
		FlurryAgent.logEvent("VIEW_SCANIA_ASSISTANCE_TIMED", true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		//timed event stopped
		FlurryAgent.endTimedEvent("VIEW_SCANIA_ASSISTANCE_TIMED");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Runs also when the screen is left with the back key or finished otherwise.
		app.removeRunningActivity(this);
		super.onDestroy();
	}
}
