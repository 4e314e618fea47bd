package com.garvivik.dealerlocator.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Delivers exactly one start-up result through LocationResult: the first live fix, or the last
 * known fix once checkingTime ms have passed.
 */
public class MyInitialLocationRetriever {
	
	boolean gps_enabled=false;
	boolean network_enabled=false;
	LocationResult locationResult;
	
	LocationManager lm;
	Timer timer1;
	GetLastLocation lastLocationTask;
	
	/**
	 * Returns false without ever calling back when neither provider is enabled. Otherwise the
	 * callback follows later. Either provider whose check throws counts as disabled.
	 */
	public boolean getInitLocation(Context context, LocationResult result, int checkingTime)
	{
		//I use LocationResult callback class to pass location value from MyInitialLocationRetriever to user code.
		locationResult = result;
		if(lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		
		//exceptions will be thrown if provider is not permitted.
		try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}
		
		if (!gps_enabled && !network_enabled) {
			return false;
		}
		
		if (gps_enabled) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}
		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}
		timer1 = new Timer();
		// GetLastLocation runs on the Timer's own thread, so gotLocation may be called off the
		// main thread.
		lastLocationTask = new GetLastLocation();
		timer1.schedule(lastLocationTask, checkingTime);		
		return true;
	}
	
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The fallback task is cancelled first. If it has already started, or a fix has already
			// been delivered, cancel returns false and this fix is dropped, so only one result goes
			// out. Both listeners are then removed.
			if (!lastLocationTask.cancel()) return;
			timer1.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
			Log.d("location", "New GPS location retrieved");
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (!lastLocationTask.cancel()) return;
			timer1.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
			Log.d("location", "New Network location retrieved");
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	/**
	 * Used only when no live fix arrived in time. Updates are removed first so a late fix does not
	 * also call back.
	 */
	class GetLastLocation extends TimerTask {
		 @Override
		 public void run() {			 
			 timer1.cancel();
			 lm.removeUpdates(locationListenerGps);
			 lm.removeUpdates(locationListenerNetwork);
			 
			 Location net_loc = null, gps_loc = null;
			 if(gps_enabled){
				 gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			 }
			 if(network_enabled) {
				 net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			 }
			 
			 //if there are both values use the latest one
			 if(gps_loc!=null && net_loc!=null){
				 // The newer fix wins. When the times are equal, the network fix is used.
				 if(gps_loc.getTime() > net_loc.getTime()){
					 locationResult.gotLocation(gps_loc);
				 }
				 else{
					 locationResult.gotLocation(net_loc);
				 }
				 Log.d("location", "LKL from both network and gps retrieved");
				 return;
			 }
			 
			 if(gps_loc!=null){
				 locationResult.gotLocation(gps_loc);
				 Log.d("location", "LKL from gps retrieved");
				 return;
			 }
			 if(net_loc!=null){
				 locationResult.gotLocation(net_loc);
				 Log.d("location", "LKL from network retrieved");
				 return;
			 }
			 // No location from network or GPS
			 locationResult.gotLocation(null);
		 }
	}
	
	/**
	 * Callback for MyInitialLocationRetriever. It can receive null when no fix is available.
	 */
	public static abstract class LocationResult{
	    public abstract void gotLocation(Location location);
	}
}
