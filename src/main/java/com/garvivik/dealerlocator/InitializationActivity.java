/*
 * Runs at startup: using the country code already held in POIModel, it fetches and parses dealer
 * data and assistance phone numbers on a background task, then opens the radar screen. onCreate
 * starts InitModels with the country code and the assistance service URL. Its background step
 * calls populateModel and, only if that succeeds, populateAssistanceNumberModel, which in turn
 * chooses the current assistance number. Results go into the application object and into static
 * fields of AssistanceNumberModel. Failures show a toast through mMainHandler and end the
 * activity.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.logics.XmlToModelSaxParser;
import com.garvivik.dealerlocator.poi.AssistanceNumberModel;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.widget.MyProgressDialog;
import com.garvivik.dealerlocator.xmlUtil.AssistancePhone;
import com.garvivik.dealerlocator.xmlUtil.XmlSaxParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class InitializationActivity extends Activity {
	
	private ApplicationEx app;
	private MyProgressDialog mSpinner;
	
	// what == 1: country unknown, what == 2: data download failed
	private Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				Toast.makeText(
						getApplicationContext(),
						"Unable to retrieve your current country. Please try again!",
						Toast.LENGTH_SHORT).show();
			}else if (msg.what == 2) {
				Toast.makeText(
						getApplicationContext(),
						"A problem occured downloading the data needed. Please try again!",
						Toast.LENGTH_LONG).show();
			}
			
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		app = (ApplicationEx) getApplication();
		
		// Called only for its effect on AssistanceNumberModel; the returned array is not kept
		// here.
		AssistanceNumberModel.getAssistancePhoneCountriesArray();

		String countryCode = POIModel.currentCountryCode;
		Log.d("location", "CC: " +countryCode);
	
		
		// With no country code the screen shows a toast and finishes without starting the task or
		// the spinner.
		if(countryCode !=null){
			app.setCurrentCountryCode(countryCode);
			// The dealerlocator.dealerService system property replaces the base address when set;
			// the service path is always appended to whichever base is used.
			String url = System.getProperty("dealerlocator.dealerService", "http://sis.truckmaker.example") + "/oldws/SISService.asmx/GetAssistancePhonenumbers?";
			// Argument order matters: doInBackground reads the country code from index 0 and the
			// URL from index 1.
			new InitModels().execute(countryCode, url);
			mSpinner = MyProgressDialog
					.show(this, null,	null, false, true);
			mSpinner.show();
		
		}else{
			Toast.makeText(
					getApplicationContext(),
					"Unable to retrieve your current country. Please try again!",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		
	
		
	}
	
	protected void onResume(){
		super.onResume();
		
	}
	/**
	 * Returns true only when the parser returns a map; the map is stored before
	 * populateEmergencyNumber reads from it, and that method's result does not affect the return
	 * value.
	 */
	private boolean populateAssistanceNumberModel(String url, String countryCode){
		boolean populated = false;
		if(url!=null){
			XmlSaxParser parser = new XmlSaxParser(url);
			HashMap<String,AssistancePhone> result  = parser.getAssistancePhoneNumbers();
			if(result != null){
				AssistanceNumberModel.assitancePhoneMap = result;
				populateEmergencyNumber(countryCode);
				populated = true;
			}else{
				Log.d("location", "AssistanceNumberMODEL == null");
			}
		}else{
			Log.d("location", "url == null ");
		}
		return populated;
		
	}

	// Picks the assistance number from the saved country, else the given country code, else the device locale
	private boolean populateEmergencyNumber(String countryCode){
		// Starts true and is cleared only when no default locale is available.
		boolean found = true;
		
		SharedPreferences prefs = getSharedPreferences("scaniakey", MODE_PRIVATE);
		// An empty default means no saved country; for example, a saved "Sweden" is looked up by
		// name, otherwise a code such as "SE" is lower-cased to "se" before the lookup.
		String Settings_lastKnownChosenCountry = prefs.getString("COUNTRY", "");
		Log.d("location", "Settings_lastKnownChosenCountry:"+Settings_lastKnownChosenCountry);
		if(!Settings_lastKnownChosenCountry.equals("")){
			AssistanceNumberModel.assistancePhoneNumber = AssistanceNumberModel.getAssistancePhoneNumberBasedOnCountryName(Settings_lastKnownChosenCountry);
		
			Log.d("location", "AssistanceNumer: " +AssistanceNumberModel.assistancePhoneNumber);
			
		}
		else if(countryCode!=null){
			AssistanceNumberModel.assistancePhoneNumber = AssistanceNumberModel.getAssitancePhoneNumberBasedOnCountryCode(countryCode.toLowerCase());
		
			Log.d("location", "AssistanceNumer: " +AssistanceNumberModel.assistancePhoneNumber);
		}else{
			if(Locale.getDefault()!=null){
				AssistanceNumberModel.assistancePhoneNumber = AssistanceNumberModel.getAssitancePhoneNumberBasedOnCountryCode(Locale.getDefault().getCountry().toLowerCase());
		
				Log.d("location", "AssistanceNumer: " +AssistanceNumberModel.assistancePhoneNumber);
			}else{
				Log.d("location", "Problems with creating current AssistanceNumber");
				found = false;
			}
		}
		
		return found;
		
	}
	/**
	 * Returns true only when a model was parsed. A null stream returns false silently and is
	 * reported by onPostExecute. A null model posts message 2 and finishes from here, and
	 * onPostExecute, seeing the screen finishing, posts no second one.
	 */
	private boolean populateModel(String currentCountryCode) {
		
		boolean populated = false;
		
		// A null country code skips all work and returns false.
		if (currentCountryCode != null) {
			XmlToModelSaxParser xtmsp = new XmlToModelSaxParser();
			InputStream is = xtmsp.getInputStreamForCountry(currentCountryCode);
			if (is != null) {
				HashMap<String, POI> fetchedModel = xtmsp.getModel(is);
				if (fetchedModel != null) {
				
					// The model, the country code and the saved preference are all updated only
					// after parsing succeeds, so a failed parse leaves the previous state in
					// place.
					app.setPOIModel(fetchedModel);
					app.setCurrentCountryCode(currentCountryCode);
					app.saveUsersCurrentCountryCodeInPreferences();
					// Cache the country XML on the SD card when no up-to-date copy exists
					if (app.isExternalStorageReadAndWritable()) {
						// The caching step runs only when external storage is writable and no
						// up-to-date copy exists, and it never changes the returned result.
						if(!xtmsp.doesUpToDateCountryXMLExist()) {
							String fileName = currentCountryCode+".xml";
							// A service that can't be reached now leaves no file, and the model
							// that was already set stays.
							InputStream webServiceStream = xtmsp.callWebServiceViaSOAP(currentCountryCode);
							xtmsp.saveXMLOnSDCard(webServiceStream, fileName);
							Log.d("location", "Save file: "+fileName+" on SD-card");
						}	
					}
					populated = true;
				}else{
					Message msg = new Message();
					msg.what = 2;
					mMainHandler.sendMessage(msg);
					finish();
					Log.d("location", "POIModel for current country == null");
				}	
			}else{
				Log.d("location", "InputStream == null");
			}
		}
		
		return populated;
		
	}
	
	private class InitModels extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String ... messages) {
			String currentCountry = messages[0];
			String url = messages[1];
			
			boolean success = false;
			try {
				// Assistance numbers are fetched only after the dealer model is built; an
				// exception from either step leaves success false.
				if (populateModel(currentCountry)) {
					Log.d("location","INIT_ACT: Model succesfully created");
					if (populateAssistanceNumberModel(url, currentCountry)) {
						Log.d("location","INIT_ACT: AssistanceNumbers model successfully created");
						success = true;
					}
				} else {
					success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The spinner is dismissed first, so it closes on every outcome.
			mSpinner.dismiss();
			if (success) {
				Log.d("location","AsyncTask: success");
				// Even after both steps succeed, the application is asked again whether its models
				// are ready before the radar screen opens.
				if (app.areModelsInstantiated()) {
					startRadarActivity();
				}else{
					Message msg = new Message();
					msg.what = 2;
					mMainHandler.sendMessage(msg);
					finish();
				}
			} else if (!isFinishing()) {
				Message msg = new Message();
				msg.what = 2;
				mMainHandler.sendMessage(msg);
				finish();
			}
		}
	}
	
	private void startRadarActivity(){
		Intent intent = new Intent();
		intent.setClass(this, RadarActivity.class);
		startActivity(intent);
		// Finishing here removes the startup screen, so going back from the radar screen does not
		// return to it.
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens here and closes in onStop, and the timed startup event
		// covers the same span.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_STARTUP_TIMED", true);

	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("VIEW_STARTUP_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
