/*
 * Turns a start-up position into a lowercase country code. It falls back to the code saved from
 * the last run, or to "se" when that value is "first_time" or the lookup gives nothing.
 */
package com.garvivik.dealerlocator.services;

import android.content.Context;
import android.util.Log;

import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.logics.CountryChecker;

public class MyInitialCountryCodeRetriever {
	
	Context context;
	ApplicationEx app;
	
	public MyInitialCountryCodeRetriever(Context context) {
		this.context = context;
		app = (ApplicationEx)context.getApplicationContext();
	}
	
	public String getUsersCurrentCountry(double latitude, double longitude) {
		String usersCurrentCC = null;
							
		// A value of -1 in either coordinate means there is no position, so (59.3, -1) goes
		// straight to the fallback without a lookup.
		if (latitude != -1 && longitude != -1) {
			usersCurrentCC = CountryChecker.getCountryCodeFromLocation(latitude, longitude, context);
			if (usersCurrentCC != null) {
					usersCurrentCC = usersCurrentCC.toLowerCase();
					Log.d("location", "Current country from location: " + usersCurrentCC);
					return usersCurrentCC;
			} else {
				usersCurrentCC = planBIfLocationIsNull();
				return usersCurrentCC;
			}
		} else {
			usersCurrentCC = planBIfLocationIsNull();
			return usersCurrentCC;
		}
				
	}
	
	private String planBIfLocationIsNull(){
		// The stored code is used unless it equals "first_time", which sends the method to the
		// default "se".
		String currentCC = app.getCountryCodeFromLastRun().toLowerCase();
		if (currentCC != null && !currentCC.equals("first_time")) {
			Log.d("location", "Current country from last run: " + currentCC);
		}
		else{
			Log.d("location", "Current country from DEFAULT: se");
			currentCC = "se";			
		}
		return currentCC;
	}
}
