/*
 * Keeps process-wide state for the app: stored country, language and radar range, the logged-in
 * user, favourites, tracked activities and UI sounds. Logins and sign-ups go through HttpUtil, and
 * the user id, username and favourites are cut out of the raw response text; successful logins are
 * saved in preferences so isValideUser can replay them on a later start. Location and the POI map
 * live in static fields of POIModel, which the setters here write. onCreate must run first: it
 * creates the audio manager, loads the sounds and sets the language before the rest is used.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garvivik.dealerlocator.httpUtil.HttpUtil;
import com.garvivik.dealerlocator.httpUtil.Utils;
import com.garvivik.dealerlocator.login.User;
import com.garvivik.dealerlocator.poi.AssistanceNumberModel;
import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIModel;
import com.garvivik.dealerlocator.xmlUtil.Favourite;
import com.garvivik.dealerlocator.xmlUtil.XmlSaxParser;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;

public class ApplicationEx extends Application {

	/**
	 * Multiplying kilometres by this gives miles; for example, 50 km becomes about 31.07 miles.
	 */
	public static final double MILES_CONVERTER = .621371192;
	/**
	 * Returned by getCountryCodeFromLastRun when no country has been stored yet.
	 */
	public static final String defaultCountryCode = "se";
	/**
	 * Preference key for the saved country; the same string is also stored as the value when no
	 * current country exists.
	 */
	private static final String firstTimeCountryCode = "first_time";
	/**
	 * Used when no "radarrange" preference exists; getZoomLevel turns it into zoom 9 on wide and
	 * medium screens and 8 on narrow ones.
	 */
	private static final int defaultRadarRange = 50;

	/**
	 * Several methods reassign this just before reading it, so no method depends on an earlier
	 * value.
	 */
	private SharedPreferences preferences;

	/**
	 * Static so getLastKnownChosenLanguage can read it without an instance; updateLanguage sets
	 * it, and onCreate calls updateLanguage at startup.
	 */
	private static String lastKnownChosenLanguage;
	
	/**
	 * Sound ids returned by SoundPool.load in loadSounds; they stay 0 until loadSounds runs.
	 */
	public static int sound_click;
	public static int sound_noise;
	/**
	 * Stream id of the looping noise started in playRadarSound, used later to pause and resume
	 * that loop.
	 */
	public static int sound_noise_stream_id;
	public static int sound_sonar;
	public static int sound_swipe;
	public static int sound_switch;

	/**
	 * shutdownHttpClient closes this client's connection manager only when the client is set.
	 */
	private DefaultHttpClient httpClient = null;
	private User user;
	private Bitmap fbImage = null;

	

	/**
	 * 0 means no login, 1 a Facebook login and 2 an email login, matching the stored "logintype"
	 * that isValideUser reads.
	 */
	private int loginType;
	
	private boolean isSoundsOn = false;

	// error msgs
	public static final int ACCOUNT_CREATED_SUCCESSFULLY = 0;
	public static final int EMAIL_ALREADY_IN_USE = 1;
	public static final int SIGN_UP_FAILED = 2;
	public static final int CANNOT_CONNECT_TO_SERVER = 3;
	public static final int LOGGED_IN_SUCCESSFULLY = 4;
	public static final int LOGIN_FAILED = 5;
	public static final int LOGIN_FAILED_USER_NAME_PASSWORD = 6;
	/**
	 * logInNormal sets this to one of the codes above on failure and leaves it unchanged on
	 * success; it is -1 until the first failure.
	 */
	public int errorMessage = -1;

	/**
	 * Activities that clearPreviousActivities finishes together.
	 */
	private LinkedList<Activity> activityList = new LinkedList<Activity>();
	/**
	 * A separate list that goBackToHome finishes; it is kept apart from activityList.
	 */
	private LinkedList<Activity> runningActivitiesList = new LinkedList<Activity>();
	
	private AudioManager mAudioManager;

	/**
	 * updateExternalStorageState refreshes both flags on every isExternalStorageReadAndWritable
	 * call.
	 */
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;

	/**
	 * Replaced as a whole by setFavouritesList on each successful login, so entries from an
	 * earlier account do not remain.
	 */
	private ArrayList<Favourite> favouritesList = new ArrayList<Favourite>();
	
	/**
	 * playSound overwrites this with the music stream's volume before each play; the radar loop
	 * keeps whatever value was stored when it started.
	 */
	float currentVol = 0.5f;

	/**
	 * These setters write static fields of POIModel, so every part of the app sees the values at
	 * once.
	 */
	public void setLastKnownLatitude(double latitude) {
		POIModel.lastKnownLatitude = latitude;
	}
	
	public void setLastKnownLongitude(double longitude) {
		POIModel.lastKnownLongitude = longitude;
	}
	
	public void setCurrentCountryCode(String code){
		POIModel.currentCountryCode = code;
	}
	
	public void setPOIModel(HashMap<String, POI> map) {
		POIModel.model = map;
	}
	
	/**
	 * Reads the country saved by saveUsersCurrentCountryCodeInPreferences, or "se" on first run.
	 */
	public String getCountryCodeFromLastRun() {
		preferences = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		String countryCode = preferences.getString(firstTimeCountryCode, defaultCountryCode);
		if (countryCode != null) {
			return countryCode;
		}
		else
			return null;
	}
	
	/**
	 * Saves the current country, or the literal "first_time" when none is known, so the next run
	 * reads that marker instead of the default "se"; commit writes synchronously.
	 */
	public void saveUsersCurrentCountryCodeInPreferences() {
		preferences = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (POIModel.currentCountryCode != null) {
			editor.putString(firstTimeCountryCode, POIModel.currentCountryCode);
			Log.d("location", "AppEx. LKL saved in Preferences: "+ POIModel.currentCountryCode);
		}
		else {
			editor.putString(firstTimeCountryCode, firstTimeCountryCode);
			Log.d("location", "AppEx. LKL saved in Preferences: first_time");
		}
		editor.commit();
	}
	
	/**
	 * Read fresh on every call so a changed setting takes effect immediately; getZoomLevel
	 * recognises only 10, 50, 100 and 500.
	 */
	public int getRadarRange()
	{
		SharedPreferences prefs = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		int radarrange = prefs.getInt("radarrange", defaultRadarRange);
		return radarrange;
	}
	
	
	/**
	 * Picks a map zoom from a screen-width bucket and the radar range; a larger range gives a
	 * smaller zoom so more area fits. For example, width 720 with range 100 gives 8, and width 320
	 * with range 10 gives 11; any other range keeps 9.
	 */
	public int getZoomLevel(int pixelScreenWidth)
	{
		int radarRange = getRadarRange();
		int zoomLevel = 9;
		// A width of exactly 480 falls in the middle bucket, and 240 or less falls to the last
		// one.
		if(pixelScreenWidth > 480)//HDPI
		{
			if(radarRange == 10)
				zoomLevel = 12;
			else if(radarRange == 50)
				zoomLevel = 9;
			else if(radarRange == 100)
				zoomLevel = 8;
			else if(radarRange == 500)
				zoomLevel = 6;
		}
		else if(240< pixelScreenWidth && pixelScreenWidth <= 480) //MDPI
		{
			if(radarRange == 10)
				zoomLevel = 11;
			else if(radarRange == 50)
				zoomLevel = 9;
			else if(radarRange == 100)
				zoomLevel = 8;
			else if(radarRange == 500)
				zoomLevel = 7;
		}
		else //LDPI
		{
			if(radarRange == 10)
				zoomLevel = 10;
			else if(radarRange == 50)
				zoomLevel = 8;
			else if(radarRange == 100)
				zoomLevel = 7;
			else if(radarRange == 500)
				zoomLevel = 6;
		}
		
		return zoomLevel;
		
		
		
	}


	@Override
	public void onCreate() {
		// The audio manager must exist before playSound reads the stream volume; SoundPool loading
		// starts here and finishes in the background.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		loadSounds();
		isSoundsOn = getSharedPreferences("scaniakey", Context.MODE_PRIVATE).getBoolean("sounds", false);
		// The stored language is applied before super.onCreate and the crash-reporting setup.
		updateLanguage(this);
		super.onCreate();
		Fabric.with(this, new Crashlytics());
	}
	
	/**
	 * Re-saves the stored "COUNTRY" value; when it is empty, the two-argument overload writes
	 * nothing.
	 */
	public void updateCountry(Context ctx) {
		preferences = ctx.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		String country = preferences.getString("COUNTRY", "");
		updateCountry(ctx, country);
	}
	
	/**
	 * Empty or null input is ignored, so a saved country is never wiped.
	 */
	public void updateCountry(Context ctx, String country) {
		if (!TextUtils.isEmpty(country)) {
			SharedPreferences.Editor editor = ctx.getSharedPreferences("scaniakey",
			        Context.MODE_PRIVATE).edit();
			editor.putString("COUNTRY", country);
			editor.commit();
			Log.d("location", "new country saved: " + country);
		}
	}
	
	/**
	 * Reports "zh" as "tw" and returns other codes unchanged; this depends on updateLanguage
	 * having set the field first.
	 */
	public static String getLastKnownChosenLanguage() {
    	if (lastKnownChosenLanguage.equalsIgnoreCase("zh")) {
    		return "tw";
    	}
    	else {
    		return lastKnownChosenLanguage;
    	}
	}
	

	/**
	 * On first run the stored language is empty, and the two-argument overload then swaps in the
	 * device default.
	 */
	public void updateLanguage(Context ctx) {
		preferences = ctx.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		lastKnownChosenLanguage = preferences.getString("language", "");
		updateLanguage(ctx, lastKnownChosenLanguage);
	}

	/**
	 * The field keeps the argument as given, so it stays empty on first run even though the device
	 * language is what gets saved; later runs read that saved code.
	 */
	public void updateLanguage(Context ctx, String lang) {
		Configuration cfg = new Configuration();
		lastKnownChosenLanguage = lang;
		if (!TextUtils.isEmpty(lang)) {
			cfg.locale = new Locale(lang);
			SharedPreferences.Editor editor = ctx.getSharedPreferences("scaniakey",
			        Context.MODE_PRIVATE).edit();
			editor.putString("language", lang);
			editor.commit();
			Log.d("location", "new locale saved: " + lang);
		} else {
			cfg.locale = Locale.getDefault();
			
			SharedPreferences.Editor editor = ctx.getSharedPreferences("scaniakey",
					Context.MODE_PRIVATE).edit();
			editor.putString("language", cfg.locale.getLanguage());
			
			editor.commit();
			Log.d("location", "init locale saved : " + Locale.getDefault().getLanguage());
			
		}
		// Applies the chosen locale to ctx's resources; this Configuration sets nothing except the
		// locale.
		ctx.getResources().updateConfiguration(cfg, null);
	}

	/**
	 * Low memory releases the HTTP connections.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		shutdownHttpClient();
	}

	/**
	 * Termination releases the HTTP connections as well.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		shutdownHttpClient();
	}

	public void shutdownHttpClient() {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Wi-Fi is checked before mobile, and each must be both available and connected to count.
	 */
	public boolean hasNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
			Log.d("location", "HAS WIFI CONNECTION");
			return true;
		} else if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
			Log.d("location", "HAS MOBILE NETWORK CONNECTION");
			return true;
		} else {
			Log.d("location", "HAS NO INTERNET CONNECTION");
			return false;
		}
	}
	
	
	/**
	 * Only null counts as missing; empty maps still count as instantiated.
	 */
	public boolean areModelsInstantiated() {
		if (POIModel.model == null || AssistanceNumberModel.assitancePhoneMap == null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Reports only whether the GPS provider is switched on, not whether a fix exists.
	 */
	public boolean isGpsProviderEnabled() {

		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports only whether the network location provider is switched on.
	 */
	public boolean isNetworkProviderEnabled() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isExternalStorageReadAndWritable() {
		updateExternalStorageState();
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	/**
	 * A mounted card is readable and writable, a read-only mount is readable only, and every other
	 * state clears both flags.
	 */
	private void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	/*
	 * sends a signup request. If the email is already registered on the server,
	 * returns an error code; otherwise saves the user information.
	 */

	public int signUpNormal(String email, String password, String username) {
		// The current user is replaced before the request, so a failed attempt leaves an empty
		// User as current.
		user = new User();

		Bundle bundle = new Bundle();
		bundle.putString("passworduser", password);
		bundle.putString("username", username);
		bundle.putString("email", email);

		String response = "";
		try {

			// Exceptions are swallowed; the response then stays "" and the method returns
			// CANNOT_CONNECT_TO_SERVER.
			response = HttpUtil.getUrl("signUpScania", bundle);
			Log.d("location", "Response at sign up: " + response);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("location", "NO response at sign up! ");
		}

		// "email used" is checked before the tags, so that message wins even if tags are also
		// present.
		if (response != null && !response.equals("")) {
			// email already registrated
			if (response.contains("email used")) {
				return EMAIL_ALREADY_IN_USE;
			} else if (response.contains("<userid>")) {
				// Signup success! It works!

				String userid = response.substring(response.indexOf("<userid>") + 8, response.indexOf("</userid>"));
				// The offsets 8 and 10 skip the lengths of "<userid>" and "<username>"; for
				// example, "<userid>42</userid>" yields "42".
				String username1 = response.substring(response.indexOf("<username>") + 10,
				        response.indexOf("</username>"));

				user.setUserid(Integer.parseInt(userid));
				user.setEmail(email);
				user.setUsername(username1);
				user.setFacebookUser(false);

				// save user-info in sharedPreferences
				SharedPreferences prefs = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = prefs.edit();

				// Saved so isValideUser can log in again on a later start; logintype 2 marks an
				// email login.
				editor.putString("email", email);
				editor.putString("password", password);
				editor.putInt("logintype", 2);
				editor.commit();

				return ACCOUNT_CREATED_SUCCESSFULLY;
			} else {
				return SIGN_UP_FAILED;
			}
		} else {
			return CANNOT_CONNECT_TO_SERVER;
		}
	}

	/**
	 * Returns only true or false; the reason for a failure is left in errorMessage.
	 */
	public boolean logInNormal(String email, String password) {
		user = new User();
		Bundle bundle = new Bundle();
		bundle.putString("email", email);
		bundle.putString("passworduser", password);

		String response = "";
		try {
			response = HttpUtil.getUrl("loginScania", bundle);
			Log.d("location", "Response at login: " + response);
		} catch (Exception e) {
			Log.d("location", "NO response at login! ");
			e.printStackTrace();
		}

		if (response != null && !response.equals("")) {

			// The failure text is checked before the success tag.
			if (response.contains("login failed")) {
				errorMessage = LOGIN_FAILED_USER_NAME_PASSWORD;
				return false;

			} else if (response.contains("<userid>")) {
				// Login success! It works!

				setFavouritesList(response);

				// Favourites were already parsed from this same response just above, before the
				// user fields are filled.
				String userid = response.substring(response.indexOf("<userid>") + 8, response.indexOf("</userid>"));
				String username = response.substring(response.indexOf("<username>") + 10,
				        response.indexOf("</username>"));
				user.setUserid(Integer.parseInt(userid));
				user.setEmail(email);
				user.setUsername(username);
				user.setFacebookUser(false);

				// save user-info in sharedPreferences
				if (loginType != 2) {
					// Written only when loginType is not already 2, so a replay from isValideUser,
					// which loads loginType from preferences first, does not rewrite the same
					// credentials.
					SharedPreferences prefs = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("email", email);
					editor.putString("password", password);
					editor.putInt("logintype", 2);
					loginType = 2;
					editor.commit();
				}

				return true;

			} else {
				errorMessage = LOGIN_FAILED;
				return false;
			}

		}
		errorMessage = CANNOT_CONNECT_TO_SERVER;
		return false;
	}


	/**
	 * Unlike signUpNormal, this reports only true or false and never sets errorMessage.
	 */
	public boolean signUpFacebook(String facebookid, String facebookname, String facebookemail) {
		user = new User();
		Bundle bundle = new Bundle();
		bundle.putString("facebookid", facebookid);
		bundle.putString("username", facebookname);
		bundle.putString("facebookemail", facebookemail);

		String response = "";
		try {
			response = HttpUtil.getUrl("signUpFacebook", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any response without "<userid>", including the "" left by a failed request, gives false.
		if (response.contains("<userid>")) {
			// Signup success with facebook! It works!
			String userid = response.substring(response.indexOf("<userid>") + 8, response.indexOf("</userid>"));

			user.setUserid(Integer.parseInt(userid));
			user.setFacebookid(facebookid);
			user.setFacebookemail(facebookemail);
			user.setFacebookname(facebookname);
			user.setFacebookUser(true);

			// save user-info in sharedPreferences
			SharedPreferences prefs = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("facebookid", facebookid);
			editor.putString("facebookname", facebookname);
			editor.putString("facebookemail", facebookemail);
			// logintype 1 marks a Facebook login for isValideUser.
			editor.putInt("logintype", 1);
			loginType = 1;
			editor.commit();

			return true;
		} else
			return false;
	}
	
	/**
	 * Only the Facebook id is sent; the name and email come from the caller and are stored
	 * locally.
	 */
	public boolean logInFacebook(String facebookid, String facebookname, String facebookemail) {
		user = new User();
		Bundle bundle = new Bundle();
		bundle.putString("facebookid", facebookid);
		String response = "";
		try {
			response = HttpUtil.getUrl("loginFacebook", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (response.contains("<userid>")) {
			// Login success with facebook! It works!
			setFavouritesList(response);
			String userid = response.substring(response.indexOf("<userid>") + 8, response.indexOf("</userid>"));
			user.setUserid(Integer.parseInt(userid));
			user.setFacebookid(facebookid);
			user.setFacebookemail(facebookemail);
			user.setFacebookname(facebookname);
			user.setFacebookUser(true);
			
			// save user-info in sharedPreferences
			if (loginType != 1) {
				// Skipped when loginType is already 1, so replaying a stored Facebook login does
				// not rewrite the same preferences.
				SharedPreferences prefs = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("facebookid", facebookid);
				editor.putString("facebookname", facebookname);
				editor.putString("facebookemail", facebookemail);
				editor.putInt("logintype", 1);
				loginType = 1;
				editor.commit();
			}
			
			return true;
		} else
			return false;
	}

	
	/**
	 * Restores a session by replaying the stored login over the network; as a side effect it
	 * replaces the current user and favourites. Logintype 0 or any unknown value returns false
	 * without a request.
	 */
	public boolean isValideUser() {
		preferences = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		loginType = preferences.getInt("logintype", 0);
		
		if (loginType == 0) {
			return false;
		} else if (loginType == 1) {
			String facebookid = preferences.getString("facebookid", "");
			String facebookname = preferences.getString("facebookname", "");
			String facebookemail = preferences.getString("facebookemail", "");
			// All three values must be non-empty; short-circuiting means the request is sent only
			// when they are.
			if (facebookid.length() > 0 && facebookname.length() > 0 && facebookemail.length() > 0
			        && logInFacebook(facebookid, facebookname, facebookemail)) {
				return true;
			} else
				return false;
		} else if (loginType == 2) {
			String email = preferences.getString("email", ""); 
			String password = preferences.getString("password", "");
			
			// The request is sent only when both stored credentials are non-empty.
			if (email.length() > 0 && password.length() > 0 && logInNormal(email,password))
				return true;
			else
				return false;
		}else
			return false;
		
	}


	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setCurrentUser(User user) {
		this.user = user;
	}


	/*
	 * remove/add activities to list to be able to finish previous activities
	 */
	public void addActivity(Activity mActivity) {
		// Duplicates are allowed, so an activity added twice is finished twice.
		activityList.add(mActivity);
	}

	public void removeActivity(Activity mActivity) {
		activityList.remove(mActivity);
	}

	/**
	 * Finishes every tracked activity and then empties the list.
	 */
	public void clearPreviousActivities() {
		for (Activity act: activityList) {
			act.finish();
		}
		activityList.clear();
	}
	
	
	/**
	 * Logged at error level together with the new list size.
	 */
	public void addRunningActivity(Activity mActivity) {
		runningActivitiesList.add(mActivity);
		Log.e("ACTIVITY ADDED: ", mActivity.getLocalClassName());
		Log.e("LIST SIZE: ", "" + runningActivitiesList.size());
	}

	public void removeRunningActivity(Activity mActivity) {
		runningActivitiesList.remove(mActivity);
		Log.e("ACTIVITY REMOVED", mActivity.getLocalClassName());
		Log.e("LIST SIZE: ", "" + runningActivitiesList.size());
	}

	public int getSizeOfRunningActivitiesList() {
		return runningActivitiesList.size();
	}

	/**
	 * Leaves activityList untouched; only the running list is finished and cleared.
	 */
	public void goBackToHome() {
		for (Activity act: runningActivitiesList) {
			act.finish();
		}
		runningActivitiesList.clear();

		Log.e("WENT HOME", "");
		Log.e("LIST SIZE: ", "" + runningActivitiesList.size());
	}


	/**
	 * The parser's result replaces the list; the other favourite methods allow for a null list.
	 */
	public void setFavouritesList(String xmlString) {
		XmlSaxParser parser = new XmlSaxParser();
		favouritesList = parser.getFavourites(xmlString);
	}

	public ArrayList<Favourite> getFavouritesList() {
		return favouritesList;
	}
	
	/**
	 * Returns the favourite id of the first exact dealer-id match, or -1; unlike
	 * getFavouriteFromList, it does not trim.
	 */
	public int isFavourite(String dealerID) {
		int favId = -1;
		for (int i = 0; i < getNumberOfFavorites(); i++) {
			Favourite fav = favouritesList.get(i);
			if (fav.getDealerid().equals(dealerID)) {
				favId = fav.getFavouriteid();
				break;
			}
		}
		return favId;
	}
	 
	/**
	 * A null list counts as zero favourites, so the loops that use this skip it safely.
	 */
	public int getNumberOfFavorites() {
		if (favouritesList != null) {
			return favouritesList.size();
		}
		else
			return 0;
	}
	
	/*
	 * clear favourites list
	 */
	public void clearFavouritesList() {
		if (favouritesList != null) {
			favouritesList.clear();
		}
	}
	
	/*
	 * add a new favorite to existing list
	 */
	public void addFavouriteToList(Favourite fav) {
		// Nothing is added while the list is null.
		if (favouritesList != null) {
			favouritesList.add(fav);
		}
	}
	
	/*
	 * get a favourite object, based on the dealerid of a POI 
	 */
	public Favourite getFavouriteFromList(String poiID) {
		// Compares trimmed ids and returns the first match, or null when none matches.
		Favourite fav = null;
		
		for (int i = 0; i < getNumberOfFavorites(); i++) {
			Log.d("location","FAV_ID: " + getFavouritesList().get(i).getFavouriteid());
			Log.d("location","DEALER_ID: " + getFavouritesList().get(i).getDealerid());
			Log.d("location", "------");
			if (getFavouritesList().get(i).getDealerid().trim().equals(poiID.trim()) ) {
				fav = favouritesList.get(i);
				break;
			}
		}
		return fav;
	}
	
	/*
	 * remove a favourite, based on the dealerid of a POI
	 */
	public void removeFavouriteFromList(String poiID) {
		// Only the first match is removed; the break also avoids reading shifted indexes after the
		// removal.
		for (int i = 0; i < getNumberOfFavorites(); i++) {
			if (getFavouritesList().get(i).getDealerid().trim().equals(poiID.trim()) ) {
				favouritesList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Up to 10 streams on the music stream; load returns ids right away while decoding continues
	 * in the background.
	 */
	public void loadSounds() {
    	
    	sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		sound_click = sounds.load(getApplicationContext(), R.raw.click, 1);
		sound_noise = sounds.load(getApplicationContext(), R.raw.noise, 1);
		sound_sonar = sounds.load(getApplicationContext(), R.raw.sonar, 1);
		sound_swipe = sounds.load(getApplicationContext(), R.raw.swipe, 1);
		sound_switch = sounds.load(getApplicationContext(), R.raw.togglebutton, 1);
		
    }
	
    public boolean isSoundsOn(){
    	return isSoundsOn;
    }
    
    public void setSoundon(boolean soundon){
    	this.isSoundsOn = soundon;
    }
    
   /**
    * Created by loadSounds, which onCreate calls before any sound can be played.
    */
   SoundPool sounds;
   /**
    * Once the looping noise has started, later requests for it resume the paused stream instead of
    * starting another loop.
    */
   private boolean  hasRadarSoundBeenPlayed = false;

    /**
     * Does nothing while sounds are off; every sound except the noise plays once at normal rate.
     */
    public void playSound(int id) {
    	if(isSoundsOn){
	        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        // the radar sound loops, so after its first play it is resumed instead
	        if (id == sound_noise) {
	        	if (hasRadarSoundBeenPlayed)
	        		resumeRadarSound();
	        	else
	        		playRadarSound();
	        	hasRadarSoundBeenPlayed = true;
	        }
	        else
	        	sounds.play(id, currentVol, currentVol, 1, 0, 1f);
    	}
        
    }
    
    /**
     * A loop count of -1 repeats until pauseRadarSound is called.
     */
    public void playRadarSound() {
    	sound_noise_stream_id = sounds.play(sound_noise, currentVol, currentVol, 1, -1, 1f);
    }

    public void pauseRadarSound() {
    	sounds.pause(sound_noise_stream_id);
    }
    
    public void resumeRadarSound() {
    	sounds.resume(sound_noise_stream_id);
    }
    
	public void loadFacebookImage() {
		try{
			// A system property can override the base address; this needs a current user with a
			// Facebook id, and it blocks the calling thread while downloading.
			URL fb_url = new URL(System.getProperty("dealerlocator.facebookGraph", "http://graph.facebook.com") + "/" + user.getFacebookid() + "/picture?type=square");
			InputStream in = fb_url.openConnection().getInputStream();
			fbImage = BitmapFactory.decodeStream(in);
			in.close();
			// Corners are rounded only when decoding produced a bitmap; an exception before that
			// leaves the previous image in place.
			if(fbImage != null)
				fbImage = Utils.roundCorner(fbImage);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Clears the cached picture so getFacebookImage returns null until it is loaded again.
     */
    public void resetFacebookImage() {
    	fbImage = null;
    }
    
    public Bitmap getFacebookImage() {
    	return fbImage;
    }
    
}
