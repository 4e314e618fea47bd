/*
 * Runs a logout confirmation screen, where the remain and back buttons just close it. logout()
 * clears the saved password and sets the login type to 0, and for login type 1 it also logs out of
 * Facebook and removes the stored Facebook keys. It then clears in-memory favourites and the
 * Facebook image and broadcasts a logout action. Finally it returns to LoginActivity with
 * CLEAR_TOP.
 */
package com.garvivik.dealerlocator.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.facebook.SessionStore;

public class LogoutActivity extends Activity{
	private Button bt_back, bt_logout_remain, bt_logout_logout;
	private Resources res;
	private ApplicationEx app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);

		// Global variable
		app = (ApplicationEx)getApplication();

		res = getResources();
		TextView tv_logout_title = (TextView) findViewById(R.id.tv_logout_title);
		Shader textShader=new LinearGradient(0, 0, 0, 50,
				new int[]{res.getColor(R.color.text_top), res.getColor(R.color.text_bottom)},
				new float[]{0, 1}, TileMode.CLAMP);
		tv_logout_title.getPaint().setShader(textShader);

		bt_logout_remain = (Button)findViewById(R.id.bt_logout_remain);
		bt_logout_remain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click sound plays before finish(), on both the remain and logout buttons.
				app.playSound(ApplicationEx.sound_click);
				finish();
				FlurryAgent.logEvent("LOG_OUT_CANCEL_PRESSED");
			}
		});

		bt_logout_logout = (Button)findViewById(R.id.bt_logout_logout);
		bt_logout_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);

				logout();
				FlurryAgent.logEvent("LOG_OUT_LOG_OUT_PRESSED");
			}
		});

		bt_back = (Button)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				FlurryAgent.logEvent("LOG_OUT_BACK_PRESSED");
			}
		});
	}

	/**
	 * All preference edits below are gathered on a single editor and written by the one commit
	 * call.
	 */
	public void logout(){
		SharedPreferences settings = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if( app.getLoginType() == 1){ // log in by facebook, must to log out facebook also
		
			// A new Facebook object is built only to call logout; any exception is printed and
			// ignored, so the local clean-up still runs.
			Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			try { 
				Log.d("log out","*********** log out***********");
				facebook.logout(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			editor.remove("facebookid");
			editor.remove("facebookemail");
			editor.remove("facebookname");

			SessionStore.clear(getBaseContext()); 

		} 

		// These run for every login type, while the "email" key is kept, and LoginExistingAccount
		// reads it back to prefill its field.
		editor.remove("password");
		editor.putInt("logintype", 0);

		// commit writes the removals and the new login type together, in one synchronous step.
		editor.commit();

		app.clearFavouritesList();
		app.resetFacebookImage();

		// broadcast the logout to the other activities
		Intent intentAction = new Intent(); 
		// Only receivers registered for this exact action string get it; it is sent before
		// LoginActivity starts.
		intentAction.setAction("com.package.ACTION_LOGOUT");              
		sendBroadcast(intentAction);

		Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
		// With CLEAR_TOP, an existing LoginActivity in the task has the activities above it
		// finished and is brought forward; otherwise a new one is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onStart(){
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_LOG_OUT_TIMED", true);
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.endTimedEvent("VIEW_LOG_OUT_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
