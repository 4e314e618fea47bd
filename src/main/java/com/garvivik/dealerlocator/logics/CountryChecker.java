/*
 * Reverse-geocodes a position with the platform Geocoder and returns the country code of the first
 * address found.
 */
package com.garvivik.dealerlocator.logics;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class CountryChecker {

	/*
	 * The ISO country code of the place as the geocoder gives it (upper case, callers lower it),
	 * or null when the geocoder finds no address, the address has no code, or the lookup fails.
	 */
	public static String getCountryCodeFromLocation(double latitude, double longitude, Context context) {
		Geocoder geocoder = new Geocoder(context);
		try {
			// At most one result is asked for.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0).getCountryCode();
			}
		} catch (IOException e) {
			// Failure is logged and falls through to the null return.
			Log.d("location", "CountryChecker: geocoder failed: " + e.getMessage());
		}
		return null;
	}
}
