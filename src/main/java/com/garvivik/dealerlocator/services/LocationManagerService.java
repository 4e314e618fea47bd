/*
 * Background service that follows the device position and keeps the dealer model in step with it.
 * onStart registers GPS and network listeners whose callbacks run on the "location" HandlerThread,
 * and every fix goes through onLocationUpdate. That method throttles fixes, ignores moves of 1000
 * m or less and resolves a country code. For the same country it refreshes distances; for a new
 * one it loads that country's dealers. Other components learn of changes from broadcasts on
 * "com.package.NEW_LOCATION_RECEIVED", whose extra key names what changed, while toasts go through
 * the main-thread handler.
 */
package com.garvivik.dealerlocator.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.logics.CountryChecker;
import com.garvivik.dealerlocator.logics.XmlToModelSaxParser;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;

public class LocationManagerService extends Service {
	
/**
 * Extra keys put on the NEW_LOCATION_RECEIVED broadcast; each is sent with an empty value, so
 * receivers can only test which key is present.
 */
public static final String NO_LOCATION_SERVICE = "noLocationService";
public static final String MODEL_UPDATED = "modelUpdated";
public static final String DISTANCES_UPDATED = "distancesUpdated";

//CLASS OBJECTS 
private LocationManager lm;
private ApplicationEx app;
public Location gps_loc;
public Location lastKnownLoc;
public Location net_loc;
public Location newLoc;

//CLASS VARAIABLES
private Timer timer;
private boolean mActive = true;
private int mCheckingTime = 5000;
/**
 * Minimum gap in milliseconds between two handled fixes, checked in onLocationUpdate.
 */
private final long deltaTimeForLocationCheck = 1000;

/**
 * Time of the last fix that passed the throttle; it starts at 0, so the first fix always passes.
 */
private long timeStampForLocationUpdate;
private boolean doesCountryCodeFromLastRunExist;
private File root = Environment.getExternalStorageDirectory();
// The fixes are handled on this thread, as a new country's dealers are downloaded there.
private HandlerThread locationThread;

//Main handler - send message back to ui thread
private Handler mMainHandler = new Handler() {
	// The handler is created together with the service, so these toasts and logs run on the main
	// thread even when a message is sent from the location thread; msg.what 1 to 4 picks the
	// action.
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.error_msg_no_location_service), Toast.LENGTH_LONG).show();
		} else if (msg.what == 2) {
			Log.d("location", "LocationManagerService: Problems parsing location to country code");
		} else if (msg.what == 3) {
			Toast.makeText(getApplicationContext(),"New location from Network", Toast.LENGTH_SHORT).show();
		} else if (msg.what == 4) {
			Toast.makeText(getApplicationContext(),"New location from GPS", Toast.LENGTH_SHORT).show();
		}	
	}
};

@Override
public void onCreate() {
	Log.d("location", "Create LM Manager Service");
	app = (ApplicationEx) getApplication();
	// The thread is started here because startListeningForLocationUpdates needs its looper, and
	// onCreate runs before onStart.
	locationThread = new HandlerThread("location");
	locationThread.start();
	initializeLocationManager();
}

@Override
public void onStart(Intent intent, int startid) {
	Log.d("location", "Start LM Manager Service");
	startListeningForLocationUpdates();
}

@Override
public void onDestroy() 
{	
	Log.d("location", "Destroy LM Manager Service");
	// Listeners are removed before the thread quits, so no further fixes are queued to a stopped
	// looper.
	stopListeningForLocationUpdates();
	locationThread.quit();
}

public IBinder onBind(Intent intent) {
	return null;
}

//VARIABLES FOR MOCK LOCATION 
int iterator = 0;

/**
 * Gets the LocationManager once and, when the app reports both providers off, broadcasts
 * NO_LOCATION_SERVICE; startListeningForLocationUpdates then registers nothing, since it checks
 * the same flags.
 */
public void initializeLocationManager() {
	//Retrieve tha managing service for location
	if (lm == null) {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
	
	//If there is no provider, tell the listeners
	if (!app.isGpsProviderEnabled() && !app.isNetworkProviderEnabled()) {
		Intent i = new Intent("com.package.NEW_LOCATION_RECEIVED");
		i.putExtra(NO_LOCATION_SERVICE, "");
		sendBroadcast(i);
	}
			
}

private void startListeningForLocationUpdates() {
		if (app.isGpsProviderEnabled()) {
			// A minimum time and distance of 0 deliver every fix, leaving the one-second and 1000
			// m limits to onLocationUpdate; passing the thread's looper makes the callbacks run
			// there instead of on the main thread.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps, locationThread.getLooper());
		}
		if (app.isNetworkProviderEnabled()) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork, locationThread.getLooper());
		}
}

private void stopListeningForLocationUpdates() {
	// Both listeners are removed even if only one provider was registered.
	lm.removeUpdates(locationListenerGps);
	lm.removeUpdates(locationListenerNetwork);
}


private double generateMockInSwedenLocations(boolean wantLatitude, int iterator) {

	double latitude = -1;
	double longitude = -1;

	if (wantLatitude && iterator == 1)
		latitude = 59.349356;
	else if (!wantLatitude && iterator == 1)
		longitude = 18.063669;
	if (wantLatitude && iterator == 2)
		latitude = 59.324493;
	else if (!wantLatitude && iterator == 2)
		longitude = 18.075299;
	if (wantLatitude && iterator == 3)
		latitude = 59.296350;
	if (!wantLatitude && iterator == 3)
		longitude = 18.003502;
	if (wantLatitude && iterator == 4)
		latitude = 59.244597;
	if (!wantLatitude && iterator == 4)
		longitude = 17.837334;

	return (wantLatitude ? latitude : longitude);
}

private double generateMockAbroadLocations(boolean wantLatitude, int iterator) {

	double latitude = -1;
	double longitude = -1;

	if (wantLatitude && iterator == 1)
		latitude = 59.863942;
	else if (!wantLatitude && iterator == 1)
		longitude = 30.9375;
	if (wantLatitude && iterator == 2)
		latitude = 18.926380;
	else if (!wantLatitude && iterator == 2)
		longitude = 73.037109;
	if (wantLatitude && iterator == 3)
		latitude = 44.721239;
	if (!wantLatitude && iterator == 3)
		longitude = -63.566895;
	if (wantLatitude && iterator == 4)
		latitude = 31.558567;
	if (!wantLatitude && iterator == 4)
		longitude = 120.849609;

	return (wantLatitude ? latitude : longitude);
}

private void onLocationUpdate(Location location) {
	// A fix is handled only if more than deltaTimeForLocationCheck has passed since the last
	// handled one: with the last at 10000 ms, a fix at 10800 is dropped (10000 < 9800 fails) and
	// one at 11500 passes (10000 < 10500).
	long currentTimeStamp = System.currentTimeMillis();
	//At most once per second
	if (timeStampForLocationUpdate < currentTimeStamp - deltaTimeForLocationCheck) {
		timeStampForLocationUpdate = currentTimeStamp;
		if (location != null) {
			 // The distance is measured against the position kept in POIModel, so only moves of
			 // more than 1000 m lead to a country lookup.
			 double newPositionsDistanceFromOld = calculateGeoDistance(location.getLatitude(), location.getLongitude(), POIModel.lastKnownLatitude, POIModel.lastKnownLongitude);
			//only if new location is more than 1000 m from the old location
			 if (newPositionsDistanceFromOld > 1000.0) {
						double newLatitude = location.getLatitude();
						double newLongitude = location.getLongitude();
						// A null code means the lookup failed; the fix is then dropped and the
						// stored latitude and longitude are left unchanged.
						String newCountryCode = CountryChecker.getCountryCodeFromLocation(newLatitude, newLongitude, LocationManagerService.this);
						if (newCountryCode != null) {
							newCountryCode = newCountryCode.toLowerCase();
							app.setLastKnownLatitude(newLatitude);
							app.setLastKnownLongitude(newLongitude);
							
							//1. Same country code
							if (newCountryCode.equals(POIModel.currentCountryCode)) {
								// A broadcast goes out only when updateDistances reports that it
								// produced new distances.
								boolean gotNewDistances = POIModel.updateDistances();
								if (gotNewDistances) {
									Log.d("location", "LocationManagerService: distanceUpdated()");
									Intent i = new Intent("com.package.NEW_LOCATION_RECEIVED");
									i.putExtra(DISTANCES_UPDATED, "");
									sendBroadcast(i);
								}
							//2. New country code
							} else {
								// Updating the model
								boolean successfullyUpdatedModel = updateModel(newCountryCode);
								// When parsing fails nothing is broadcast, and updateModel has
								// already shown a toast.
								if (successfullyUpdatedModel) {
									Log.d("location", "LocationManagerService: modelUpdated()");
									Intent i = new Intent("com.package.NEW_LOCATION_RECEIVED");
									i.putExtra(MODEL_UPDATED, "");
									sendBroadcast(i);
								}
							}
						}
			 }
		}
	}
}


//Returns the distance in meters, or 0 on failure
private double calculateGeoDistance(double dealerLatitude, double dealerLongitude, double usersCurrentLatitude, double usersCurrentLongitude) {
		double distance = 0;
		try {
			float distanceArray[] = new float[3];
			// distanceBetween puts the distance in meters into the first slot of the array; the
			// other slots get bearings, which are not used here.
			Location.distanceBetween(dealerLatitude, dealerLongitude, usersCurrentLatitude, usersCurrentLongitude, distanceArray);
			distance = distanceArray[0]; //In unit meter 
		} catch (Exception e) {
		}
		return distance;
}

private String getUsersCountryCode(Location usersCurrentLoc) {
	String usersCurrentCountryCode = null;
	if (usersCurrentLoc != null) {
		usersCurrentCountryCode = CountryChecker.getCountryCodeFromLocation(usersCurrentLoc.getLatitude(), usersCurrentLoc.getLongitude(), this);
		if (usersCurrentCountryCode != null) {
				usersCurrentCountryCode = usersCurrentCountryCode.toLowerCase();
				Log.d("location", "LocationManagerService: C.C. from location: " + usersCurrentCountryCode);
		}
		else{
			Message msg = new Message();
			msg.what = 3;
			mMainHandler.sendMessage(msg);
		}
	}
	else {
		Message msg = new Message();
		msg.what = 3;
		mMainHandler.sendMessage(msg);
	}
	return usersCurrentCountryCode;
}

/**
 * Parses the dealer XML for the given country and, when that gives a model, installs it, stores
 * the country code and saves it to preferences. Returns true only in that case, so a null code or
 * a failed parse leaves the old model in place.
 */
private boolean updateModel(String currentCCFromParam) {
	boolean returnValue = false;
	if (currentCCFromParam != null) {
		//Get the model
		XmlToModelSaxParser xtmsp = new XmlToModelSaxParser();
		InputStream is = xtmsp.getInputStreamForCountry(currentCCFromParam);
		HashMap<String, POI> fetchedModel = xtmsp.getModel(is);
		if (fetchedModel != null) {
			app.setPOIModel(fetchedModel);
			app.setCurrentCountryCode(currentCCFromParam);
			app.saveUsersCurrentCountryCodeInPreferences();
			// When storage is writable and no up-to-date file exists, the country's XML is fetched
			// by SOAP and written as "<code>.xml", for example "se.xml".
			if (app.isExternalStorageReadAndWritable() && !xtmsp.doesUpToDateCountryXMLExist()) {
				String fileName = currentCCFromParam + ".xml";
				InputStream is2 = xtmsp.callWebServiceViaSOAP(currentCCFromParam);
				xtmsp.saveXMLOnSDCard(is2, fileName);
				Log.d("location", "Save file: " + fileName + " on SD-card");
			}
			Log.d("location", " ");
			Log.d("location", "Model succesfully updated");
			returnValue = true;
		} else {
			Toast.makeText(getApplicationContext(), "No data avaibale for your current position!",Toast.LENGTH_SHORT).show();
		}
	}
	return returnValue;
}
	 
	/**
	 * Both listeners hand every fix to onLocationUpdate and ignore provider and status changes.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
	public void onLocationChanged(Location location) {
		onLocationUpdate(location);
	}
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	LocationListener locationListenerGps = new LocationListener() {
	public void onLocationChanged(Location location) {
		onLocationUpdate(location);
	}
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras){}
	};

	public LocationManagerService() {
	}
}
