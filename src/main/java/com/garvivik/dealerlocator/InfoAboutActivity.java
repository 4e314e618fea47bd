/*
 * Shows a static about text, a button that opens the manufacturer website in a browser, and the
 * back button and four-button tab bar shared with the other screens. onCreate registers the screen
 * with the application, binds every button to onClick and builds the website button's label from
 * two string resources. onClick dispatches on the view id: back finishes the screen, the locator
 * tab returns home, and the other tabs open their screens on top. The learn-more button picks a
 * site by the saved language.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.tool.TMLFont;

public class InfoAboutActivity extends Activity implements View.OnClickListener {
	private Button bt_back, bt_learn_more;
	private TextView info_about_text;
	private Button iv_menu_service, iv_menu_setting, iv_menu_assistance,iv_menu_search;
	private ApplicationEx app;
	
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		
		app = (ApplicationEx)getApplication();
		app.addRunningActivity(this);
		// The layout must be set before the findViewById calls below, which return null until
		// then.
		setContentView(R.layout.info_about);
		
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		
		iv_menu_service = (Button)findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button)findViewById(R.id.settingsIcon);
		iv_menu_search = (Button)findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button)findViewById(R.id.assistanceIcon);
		
		iv_menu_service.setOnClickListener(this);
		iv_menu_setting.setOnClickListener(this);
		iv_menu_search.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);
		
		String learnMoreAt = getString(R.string.v_017_learn_more_at);
		String scaniaDotCom = getString(R.string.v_017_scania_com);
		
		bt_learn_more = (Button)findViewById(R.id.bt_learn_more);
		// The two resource strings are joined with no separator, so any spacing has to come from
		// the resources themselves.
		bt_learn_more.setText(learnMoreAt+scaniaDotCom);
		bt_learn_more.setOnClickListener(this);
		
		info_about_text = (TextView)findViewById(R.id.info_about_text);
		TMLFont.setFont(this, info_about_text, "fonts/HelveticaNeue.ttf");
		

	}
	
	protected void onResume(){
		super.onResume();
	
		// Keeps the locator tab shown as pressed each time the screen comes to the front.
		iv_menu_service.setPressed(true);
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
	
	public void showSettings() {

		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		startActivity(intent);

	}
	
	/**
	 * Hands the URL to any app that handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException when no installed app can handle it.
	 */
	public void openWebURL( String inURL ) {
		
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
		startActivity( browse );
	}
			
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_back:
			app.playSound(ApplicationEx.sound_click);
			// Deregisters from the application before finishing, so the screen is dropped from the
			// running set at once.
			app.removeRunningActivity(this);
			finish();
			FlurryAgent.logEvent("ABOUT_BACK_PRESSED");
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
			
		case R.id.bt_learn_more:				        	
			app.playSound(ApplicationEx.sound_click);
		
			// Russian users get the local site
			if(ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase("ru")){
			
				openWebURL("http://www.truckmaker-ru.example");
			}
			else {
				openWebURL("http://www.truckmaker.example");
			}
				
	        	
			FlurryAgent.logEvent("ABOUT_SCANIA_PRESSED_LEARN_MORE");
			break;
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens here and closes in onStop, and the timed view event covers
		// the same span.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_ABOUT_TIMED", true);

	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("VIEW_ABOUT_TIMED");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Runs also when the screen is left with the back key or finished otherwise.
		app.removeRunningActivity(this);
		super.onDestroy();
	}
	
}
