/*
 * Shows a splash screen with a rotating sweeper image while a background thread waits up to
 * mSplashTime milliseconds for a location fix, then routes to the initialization screen or to
 * login. onCreate checks the network first; only if it is available does it start the location
 * request, the animation and the waiting thread. The location callback and the waiting thread
 * share lastKnownLoc, and onDestroy stops the thread through mActive. After the wait, the country
 * code for the fix is stored on the application object before the next screen is started.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.login.LoginActivity;
import com.garvivik.dealerlocator.services.MyInitialCountryCodeRetriever;
import com.garvivik.dealerlocator.services.MyInitialLocationRetriever;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;

/**
 * The Class SplashActivity.
 */
public class SplashActivity extends Activity {

	/**
	 * Written on the UI thread in onDestroy and read on the splash thread, hence volatile; once
	 * false, the wait loop ends and no next screen is started.
	 */
	protected volatile boolean mActive = true;
	/**
	 * Length of the splash wait in milliseconds; the loop counts it down in 100 ms steps, so 4000
	 * means at most 40 sleeps.
	 */
	protected int mSplashTime = 4000;
	private ApplicationEx app = null;
	// GPS and network
	public volatile Location lastKnownLoc = null;
	MyInitialLocationRetriever myLocation = new MyInitialLocationRetriever();
    /**
     * Called back by the location retriever; it only records the fix, which the splash thread
     * reads after its wait.
     */
    public MyInitialLocationRetriever.LocationResult locationResult = new MyInitialLocationRetriever.LocationResult(){
        @Override
        public void gotLocation(Location location){
        	lastKnownLoc = location;
        }
    };
	
    private void initLocationRetriever(){
    	// Passes mSplashTime - 500, i.e. 3500 with the default, so the retriever's limit ends half
    	// a second before the splash wait does; a true return is logged as a check in progress.
    	boolean isCheckingForLocation = myLocation.getInitLocation(this, locationResult, mSplashTime - 500);
    	if(isCheckingForLocation == true){
    		Log.d("location", "success checking for location");
    	}else{
    		Log.d("location", "no success checking for location -> gps & network turned off");
    	}
    }
    
	public Animation setUpAnimation(int width, int height){
		// Rotates endlessly around the centre of the given area
		RotateAnimation  rotate = new RotateAnimation(
	            0,
	            360,
	            width /2,
	            height /2);
		
	    rotate.setInterpolator(new LinearInterpolator());
	    rotate.setRepeatCount(Animation.INFINITE);
	    // The same 4000 ms as the default splash time, so one full turn takes as long as the whole
	    // wait.
	    rotate.setDuration(4000);
	    
	    return rotate;
    }
 
	/*
	 * 	Decides next step - either login or initialization  
	 * */
	private void decideNextStep(double lat, double lng){
    	
        MyInitialCountryCodeRetriever miccr = new MyInitialCountryCodeRetriever(SplashActivity.this);
       	// Without a fix this is called with -1, -1, and whatever country code comes back is stored
       	// and, for a valid user, forwarded as the "countryCode" extra.
       	String cc = miccr.getUsersCurrentCountry(lat, lng);
       	
       	app.setCurrentCountryCode(cc);

       	// A valid user skips login and goes straight to initialization with the resolved country
       	// code; otherwise the login screen is started without it.
       	if(app.isValideUser()){
        	
    		Intent intent = new Intent();
    		intent.setClass(SplashActivity.this, InitializationActivity.class);
    		intent.putExtra("countryCode", cc);
    		startActivity(intent);
    		
    	}else{
    		
    		Intent intent = new Intent();
    		intent.setClass(SplashActivity.this, LoginActivity.class);
    		startActivity(intent);
    	}
    } 	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = ((ApplicationEx)this.getApplication());
		
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.splash_screen);
		
		
		Log.d("location","Internet check starts");
		
		// Without a connection only the dialog is shown and the event logged; no location request,
		// animation or splash thread is started.
		if(!app.hasNetworkConnection()){
			
			String title = getResources().getString(R.string.error_title_no_internet);
			String message = getResources().getString(R.string.error_msg_no_internet);
			String okBtnText = getResources().getString(R.string.error_button_text_dismiss);
			new AlertMessageDialog(
					title, 
					message, 
					okBtnText, 
					true,
					SplashActivity.this);
			// --- FLURRY ---
			FlurryAgent.logEvent("STARTUP_COULD_NOT_CONNECT");
			
		}else{
		
			initLocationRetriever();
			
			final RelativeLayout rl = (RelativeLayout) findViewById(R.id.splash_animation_container);
			final ImageView sweep = (ImageView) findViewById(R.id.splash_sweeper);	
			
			ViewTreeObserver vto = rl.getViewTreeObserver(); 
			// The container's width and height are zero until layout has run, so the animation is
			// built in the first layout callback and the listener removes itself so it starts only
			// once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			        @Override
			        public void onGlobalLayout() { 
			        		int width =  rl.getWidth();
			        		int height = rl.getHeight();
			        		Animation anim = setUpAnimation(width, height);
			        		sweep.startAnimation(anim);		        		
			        	
			                ViewTreeObserver obs = rl.getViewTreeObserver();
			                obs.removeGlobalOnLayoutListener(this);
			        } 
			});
		
		Thread splashTread = new Thread() {
			
		@Override
		public void run() {
			
			Looper.prepare();
			
			try {
			int waited = 0;
			  // The counter only advances while mActive is true, so the loop ends either after
			  // 4000 ms of sleeping or on the first check after onDestroy clears the flag.
			  while(mActive && (waited < mSplashTime)) {
			     sleep(100);
			     if(mActive) {
			         waited += 100;
			     }
			}
			} catch(InterruptedException e) {
				// Java still runs the finally block after this return, so an interrupted wait goes
				// on to pick the next step just like one that timed out.
				return;
			} finally {					
			
	       		if(!mActive){
	       			// the user has left the splash (onDestroy): no next step
	       		}else if(lastKnownLoc != null){

				double lat = lastKnownLoc.getLatitude();
				double lng = lastKnownLoc.getLongitude();
				Log.d("location", "Lat: " + lat + "Long: " + lng);
				app.setLastKnownLatitude(lat);
				app.setLastKnownLongitude(lng);
							
 				decideNextStep(lat,lng);
						
	       		}else{Log.d("location", "lat+long = null");
	       			// -1, -1 marks the no-fix case; the last known latitude and longitude are left
	       			// as they were on the application object.
	       			decideNextStep(-1,-1);
				
	       		}	
				// finish() closes the splash so that it is not left on the back stack behind the
				// screen that was just started.
				interrupt();				
				finish();
			}
			
		}

		};
		splashTread.start();
		}
	}

	@Override
	public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    FlurryAgent.logEvent("VIEW_SPLASH_TIMED", true);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.endTimedEvent("VIEW_SPLASH_TIMED");
	    FlurryAgent.onEndSession(this);
	}	

	@Override
	protected void onDestroy() {
		// The user left the splash: the wait ends and no next screen is started.
		mActive = false;
		super.onDestroy();
	}
	
}
