/*
 * Shows and edits the app's settings: four on/off switches, a four-step radar range bar, country
 * and language pickers, and an account area with an optional Facebook connect. getUserPreference
 * reads the stored values from a private preferences file into the boolean and range fields. Those
 * fields then set the switch positions and range labels. Each later switch change writes its field
 * back through updatePreference, and the range is written in onPause. A changed language is saved
 * through the application object, a logout action is broadcast that this screen answers by
 * finishing, and the radar screen is opened. The Facebook login result arrives on a background
 * callback, so it reaches the views only by posting a message to myHandler.
 */
package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.facebook.SessionStore;
import com.garvivik.dealerlocator.httpUtil.Utils;
import com.garvivik.dealerlocator.login.LogoutActivity;
import com.garvivik.dealerlocator.login.User;
import com.garvivik.dealerlocator.poi.AssistanceNumberModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the bottom tab bar; the switches, spinners and account
 * buttons each have their own listeners.
 */
public class SettingsActivity extends Activity implements OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the account editor and matched again in
	 * onActivityResult.
	 */
	public static final int ACTIVITY_SETTINGACCOUNT = 0;
	private SharedPreferences preferences;
	/**
	 * Single editor created in getUserPreference and reused by every updatePreference call, so
	 * getUserPreference must run before any switch can be toggled or onPause saves the range.
	 */
	private Editor editor;
	
	private ApplicationEx app;
	
	private User user;
	private String email;
	private String username;
	private Button backBtn;
	private ImageView sound_on_off_sw;
	private ImageView sound_on_off_bg;
	private ImageView contact_me_on_off_sw;
	private ImageView contact_me_on_off_bg;
	private ImageView post_on_fb_on_off_sw;
	private ImageView post_on_fb_on_off_bg;
	private ImageView km_miles_on_off_sw;
	private ImageView km_miles_on_off_bg;
	
	private Animation sound_sw_anim_on;
	private Animation sound_sw_anim_off;
	private Animation contact_me_sw_anim_on;
	private Animation contact_me_sw_anim_off;
	private Animation post_on_fb_sw_anim_on;
	private Animation post_on_fb_sw_anim_off;
	private Animation km_miles_sw_anim_on;
	private Animation km_miles_sw_anim_off;
	
	private SeekBar sb_radarrange;
	 
	/**
	 * These flags mirror the stored booleans and decide the knob images. Each toggle flips its
	 * flag, the animation-end callback reads it, and updatePreference persists it.
	 */
	private boolean isSoundsOn = false;
	private boolean isContactmeOn = false;
	private boolean isPostFB = false;
	private boolean useMiles = false;
	/**
	 * Stored radar range, 50 when nothing is saved. It only sets the bar's starting position; the
	 * value saved in onPause is recomputed from the bar, not read from this field.
	 */
	private int radarRange = 50;

	/**
	 * Labels under the four snap positions of the range bar; updateSeekbarText fills them for the
	 * current unit.
	 */
	private TextView mSeekbarTextViewOne;
	private TextView mSeekbarTextViewTwo;
	private TextView mSeekbarTextViewThree;
	private TextView mSeekbarTextViewFour;
	
	/**
	 * One listener is shared by all four switch backgrounds, which it tells apart by view id. Each
	 * branch starts the animation and then flips the flag, persists it and logs an analytics
	 * event. The animation-end callback runs later, so it already sees the new flag and picks the
	 * matching knob image.
	 */
	private OnClickListener switchListener = new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.opt_switch_bg:
				// Unlike the other branches, the sound is played before the flag goes off and
				// after it goes on, so in both directions the click is requested while sound is
				// enabled in the application.
				if (isSoundsOn){
					setSoundSwitchAnimation(sound_sw_anim_off);
					app.playSound(ApplicationEx.sound_switch);
					isSoundsOn = false;
					app.setSoundon(isSoundsOn);
					updatePreference("sounds", isSoundsOn);
					FlurryAgent.logEvent("SETTINGS_SOUND_SWITCH_TURNED_OFF");
				}else{
					setSoundSwitchAnimation(sound_sw_anim_on);
					isSoundsOn = true;
					app.setSoundon(isSoundsOn);
					app.playSound(ApplicationEx.sound_switch);
					updatePreference("sounds", isSoundsOn);
					FlurryAgent.logEvent("SETTINGS_SOUND_SWITCH_TURNED_ON");
				}
				break;
			case R.id.opt_switch_bg2:
				app.playSound(ApplicationEx.sound_switch);
				if (isPostFB){
					setPostToFBSwitchAnimation(post_on_fb_sw_anim_off);
					isPostFB = false;
					updatePreference("postfb", isPostFB);
					FlurryAgent.logEvent("SETTINGS_POST_TO_FACEBOOK_SWITCH_TURNED_OFF");
				}else{
					setPostToFBSwitchAnimation(post_on_fb_sw_anim_on);
					isPostFB = true;
					updatePreference("postfb", isPostFB);
					FlurryAgent.logEvent("SETTINGS_POST_TO_FACEBOOK_SWITCH_TURNED_ON");
				}
				break;
			case R.id.opt_switch_bg3:
				app.playSound(ApplicationEx.sound_switch);
				if (isContactmeOn){
					setContactMeSwitchAnimation(contact_me_sw_anim_off);
					isContactmeOn = false;
					updatePreference("contactme", isContactmeOn);
					FlurryAgent.logEvent("SETTINGS_CAN_CONTACT_ME_SWITCH_TURNED_OFF");
				}else{
					setContactMeSwitchAnimation(contact_me_sw_anim_on);
					isContactmeOn = true;
					updatePreference("contactme", isContactmeOn);
					FlurryAgent.logEvent("SETTINGS_CAN_CONTACT_ME_SWITCH_TURNED_ON");
				}
				break;
			case R.id.opt_switch_bg4:
				app.playSound(ApplicationEx.sound_switch);
				if (useMiles){
					setKmMilesSwitchAnimation(km_miles_sw_anim_off);
					useMiles = false;
					updatePreference("kmmiles", useMiles);
					FlurryAgent.logEvent("SETTINGS_KM_MILES_SWITCH_TURNED_OFF");
				}else{
					setKmMilesSwitchAnimation(km_miles_sw_anim_on);
					useMiles = true;
					updatePreference("kmmiles", useMiles);
					FlurryAgent.logEvent("SETTINGS_KM_MILES_SWITCH_TURNED_ON");
				}
				// The unit changed, so the four labels are rewritten. The thumb does not move, so
				// the same position now shows the label for the other unit.
				updateSeekbarText();
				break;
			default:
				break;
			}
		}			
	};
	
	/**
	 * Created anew on every connect press. SessionStore.save in the request listener reads this
	 * field later, so it must stay set while a request is in flight.
	 */
	private Facebook facebook;
	private Button bt_setting_facebook;
	private AsyncFacebookRunner mAsyncRunner;
	
	private TextView tv_fb_username;
    private TextView tv_fb_email;
    private ImageView iv_fb_img;
    private TextView tv_settings_username;
    private TextView tv_settings_email;
    
	private Button bt_settings_logout;
	private LinearLayout ll_setting_account;
	private LinearLayout ll_fb_account;
	private LinearLayout ll_normal_account;
	
	private Button iv_menu_service;
	private Button iv_menu_setting;
	private Button iv_menu_search;
	private Button iv_menu_assistance;
	/**
	 * Read from the preferences file during onCreate. lastKnownChosenLanguage decides whether a
	 * language selection restarts the app.
	 */
	private String lastKnownChosenCountry;
	private String lastKnownChosenLanguage;
	
	/**
	 * Answers the logout action by closing this screen; this screen sends that action itself after
	 * a language change. It is registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		 public void onReceive(Context context, Intent intent) {         
			 finish();
		 }
	};
	
	/**
	 * Setup order matters. The range labels are looked up before initializeKmMilesSettings writes
	 * them. The application object is fetched before getUserPreference asks it for the user. The
	 * stored flags are loaded before any initialize call positions a switch.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.settings);
		findSeekbarTextviews();
		// SET VOLUME CONTROLS
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		app = (ApplicationEx)getApplication();
		app.addRunningActivity(this);
		
		iv_menu_service = (Button) findViewById(R.id.locatorIcon);
		iv_menu_setting = (Button) findViewById(R.id.settingsIcon);
		// The settings tab is this screen, so it is drawn pressed and gets no click listener, and
		// onClick never sees its id.
		iv_menu_setting.setPressed(true);
		iv_menu_search = (Button) findViewById(R.id.searchIcon);
		iv_menu_assistance = (Button) findViewById(R.id.assistanceIcon);
		
		iv_menu_service.setOnClickListener(this);
		iv_menu_search.setOnClickListener(this);
		iv_menu_assistance.setOnClickListener(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Creates the editor and loads the flags, range, user name and email that everything below
		// relies on.
		getUserPreference();
	
		//Animation
		sound_sw_anim_on = AnimationUtils.loadAnimation(this,R.anim.switch_on);
		sound_sw_anim_off = AnimationUtils.loadAnimation(this,R.anim.switch_off);
		contact_me_sw_anim_on = AnimationUtils.loadAnimation(this,R.anim.switch_on);
		contact_me_sw_anim_off = AnimationUtils.loadAnimation(this,R.anim.switch_off);
		post_on_fb_sw_anim_on = AnimationUtils.loadAnimation(this,R.anim.switch_on);
		post_on_fb_sw_anim_off = AnimationUtils.loadAnimation(this,R.anim.switch_off);
		km_miles_sw_anim_on = AnimationUtils.loadAnimation(this,R.anim.switch_on);
		km_miles_sw_anim_off = AnimationUtils.loadAnimation(this,R.anim.switch_off);
		
		//Background
		sound_on_off_bg = (ImageView) findViewById(R.id.opt_switch_bg);
		km_miles_on_off_bg = (ImageView) findViewById(R.id.opt_switch_bg4);
		// Only Russian and the code tw get localized switch background images; for any other
		// language the layout's default images stay. The km/miles background is looked up early,
		// before its own section, so that it can be replaced here.
		if(ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase("ru"))
		{
			sound_on_off_bg.setImageResource(R.drawable.switch_bg_text_ru);
		}
		else if(ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase("tw"))	
		{
			sound_on_off_bg.setImageResource(R.drawable.switch_bg_text_zh);
			km_miles_on_off_bg.setImageResource(R.drawable.switch_bg_text_mikm_zh);
		}
		//on off switches
		sound_on_off_sw = (ImageView) findViewById(R.id.opt_on_off_sw);
		sound_on_off_bg.setOnClickListener(switchListener);
		// Moves the knob to the stored position and also pushes the stored sound flag into the
		// application.
		initializeSoundSettings();
		
		//on off switches
		post_on_fb_on_off_bg = (ImageView) findViewById(R.id.opt_switch_bg2);
		post_on_fb_on_off_sw = (ImageView) findViewById(R.id.opt_on_off_sw2);
		post_on_fb_on_off_bg.setOnClickListener(switchListener);
		initializePostToFBSettings();
		
		//on off switches
		contact_me_on_off_bg = (ImageView) findViewById(R.id.opt_switch_bg3);
		contact_me_on_off_sw = (ImageView) findViewById(R.id.opt_on_off_sw3);
		contact_me_on_off_bg.setOnClickListener(switchListener);
		initializeContactMeSettings();
		
		//on off switches
		km_miles_on_off_sw = (ImageView) findViewById(R.id.opt_on_off_sw4);
		km_miles_on_off_bg.setOnClickListener(switchListener);
		initializeKmMilesSettings();
		
		
		
		sb_radarrange = (SeekBar)findViewById(R.id.sb_radarrange);
		
		// Converts the stored range into a thumb position with Utils; onPause does the reverse
		// conversion.
		sb_radarrange.setProgress(Utils.getSeekbarProgress(radarRange));
		sb_radarrange.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// snap the thumb to the nearest lower of the four range steps
				int max = seekBar.getMax();
				// Example with a max of 300: step is 100, so a release at 170 falls in the second
				// band and snaps to 100. Integer division can leave three steps short of max: a
				// max of 10 gives step 3 and a top band starting at 9. That is why the last band
				// snaps to max itself rather than to step * 3.
				int step = max / 3;

				int progress = seekBar.getProgress();

				// The event names carry the kilometre values whichever unit the labels show.
				if (progress < step * 1) {
					sb_radarrange.setProgress(step * 0);
					FlurryAgent.logEvent("SETTINGS_RADAR_RANGE_CHANGED_TO_10");
				}else if (progress >= step * 1 && progress < step * 2) {
					sb_radarrange.setProgress(step * 1);
					FlurryAgent.logEvent("SETTINGS_RADAR_RANGE_CHANGED_TO_50");
				}else if (progress >= step * 2 && progress < step * 3) {
					sb_radarrange.setProgress(step * 2);
					FlurryAgent.logEvent("SETTINGS_RADAR_RANGE_CHANGED_TO_100");
				}else if (progress >= step * 3){
					sb_radarrange.setProgress(max);
					FlurryAgent.logEvent("SETTINGS_RADAR_RANGE_CHANGED_TO_500");
				}
			}
			
		});

		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		
		// The same country names fill the spinner and are later used to look up the assistance
		// number.
		String[] countries = AssistanceNumberModel.getAssistancePhoneCountriesArray();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, countries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		preferences = getSharedPreferences("scaniakey",MODE_PRIVATE);
		lastKnownChosenCountry = preferences.getString("COUNTRY", "");
		Log.d("location", "Settings_lastKnownChosenCountry:" + lastKnownChosenCountry);
		// Country choice falls back in order: the saved country, then the country
		// AssistanceNumberModel derives from the locale, then the device locale's display name.
		// When none applies, the spinner stays on its first entry.
		if(!lastKnownChosenCountry.equals("")){
			int spinnerPosition = adapter.getPosition(lastKnownChosenCountry);
			spinner.setSelection(spinnerPosition);
		}else if(AssistanceNumberModel.getLocaleCountry()!=null){
			int spinnerPosition = adapter.getPosition(AssistanceNumberModel.getLocaleCountry());
			spinner.setSelection(spinnerPosition);
		}else{	
			Locale loc = Locale.getDefault();			
			Log.d("location", "Settings_defaultCountry:" + loc.getDisplayCountry());
			if(!loc.getDisplayCountry().equals("")){
				int spinnerPosition = adapter.getPosition(loc.getDisplayCountry());
				spinner.setSelection(spinnerPosition);
			}
		}

		// Also fires once when the spinner first lays out. The country shown at start is therefore
		// written back through updateCountry and becomes the active assistance number even if the
		// user changes nothing.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				String countryName = parent.getItemAtPosition(pos).toString();
				app.updateCountry(getApplicationContext(), countryName);
				// Stored in a static field, so the chosen number is visible to any code that reads
				// AssistanceNumberModel.
				AssistanceNumberModel.assistancePhoneNumber = AssistanceNumberModel.getAssistancePhoneNumberBasedOnCountryName(countryName);
				
				iv_menu_setting.setPressed(true);
				FlurryAgent.logEvent("SETTINGS_COUNTRY_LIST_DID_SELECT_COUNTRY");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
						
		});	

		Spinner spinner_language = (Spinner) findViewById(R.id.spinner_language);
		
		// Display names; the chain below maps saved codes onto them, with se for Svenska and zh
		// for the Chinese entry.
		String[] languages = {"English", "Deutsch", "Español", "Français", "Dutch", "Português","Svenska", "繁體中文", "Русский"};
		ArrayAdapter<String> adapter_languages = new ArrayAdapter<String>(this,R.layout.spinner_item, languages);
		adapter_languages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_language.setAdapter(adapter_languages);
		preferences = getSharedPreferences("scaniakey",MODE_PRIVATE);
		lastKnownChosenLanguage = preferences.getString("language", "");		
		Log.d("location", "Settings_lastKnownChosenLanguage:" + lastKnownChosenLanguage);
		
		// Translates the saved code into the display name to select. An empty or unknown code
		// leaves the spinner on its first entry, English.
		if(lastKnownChosenLanguage.equalsIgnoreCase("pt")){
			int spinnerPosition = adapter_languages.getPosition("Português");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("de")){
			int spinnerPosition = adapter_languages.getPosition("Deutsch");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("es")){
			int spinnerPosition = adapter_languages.getPosition("Español");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("fr")){
			int spinnerPosition = adapter_languages.getPosition("Français");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("nl")){
			int spinnerPosition = adapter_languages.getPosition("Dutch");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("se")){
			int spinnerPosition = adapter_languages.getPosition("Svenska");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("zh")){
			int spinnerPosition = adapter_languages.getPosition("繁體中文");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("ru")){
			int spinnerPosition = adapter_languages.getPosition("Русский");
			spinner_language.setSelection(spinnerPosition);
		}else if(lastKnownChosenLanguage.equalsIgnoreCase("en")){
			int spinnerPosition = adapter_languages.getPosition("English");
			spinner_language.setSelection(spinnerPosition);
		}else{
			// English is shown, so its first callback restarts nothing
			lastKnownChosenLanguage = "en";
		}

		// Each branch maps the display name to a code and acts only when it differs from the saved
		// language, which keeps the first layout callback from restarting the app. On a change it
		// saves the code through the application and broadcasts the logout action, which also
		// finishes this screen through its own receiver. It then opens the radar screen with
		// CLEAR_TOP, so any screens above an existing radar screen in the task are removed.
		spinner_language.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				String languageName = parent.getItemAtPosition(pos).toString();
				String localePrefix;
				Log.d("location", "languageName: " + languageName);
				
				
				if(languageName.equalsIgnoreCase("English")){
					localePrefix = "en";
					Log.d("location", "Locale chosen: " + localePrefix);
					// The field is not updated here: the broadcast closes this screen, and a new
					// instance reads the saved language again.
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("Deutsch")){
					localePrefix = "de";
					Log.d("location", "Locale chosen: " + localePrefix);
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("Español")){
					localePrefix = "es";
					Log.d("location", "Locale chosen: " + localePrefix);
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("Français")){
					localePrefix = "fr";
					Log.d("location", "Locale chosen: " + localePrefix);
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("Dutch")){
					localePrefix = "nl";
					Log.d("location", "Locale chosen: " + localePrefix);
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("Português")){
					localePrefix = "pt";
					Log.d("location", "Locale chosen: " + localePrefix);
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("Svenska")){
					localePrefix = "se";
					Log.d("location", "Locale chosen: " + localePrefix);
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else if(languageName.equalsIgnoreCase("繁體中文")){
					localePrefix = "zh";
					Log.d("location", "Locale chosen: " + "cn");
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}	
				}else if(languageName.equalsIgnoreCase("Русский")){
					localePrefix = "ru";
					Log.d("location", "Locale chosen: ru" );
					if(!lastKnownChosenLanguage.equals(localePrefix)){
						app.updateLanguage(getApplicationContext(), localePrefix);	
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.package.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent intent = new Intent(SettingsActivity.this, RadarActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}	
				}
				// Keeps the settings tab drawn pressed after a selection.
				iv_menu_setting.setPressed(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
						
		});	
		
		// username and email stay null when getUserPreference found no current user.
		tv_settings_username = (TextView)this.findViewById(R.id.tv_settings_username);
		tv_settings_username.setText(username);
		tv_settings_email = (TextView)this.findViewById(R.id.tv_settings_email);
		tv_settings_email.setText(email);
		
		ll_setting_account = (LinearLayout)findViewById(R.id.ll_setting_account);

		
		// Opens the account editor for a result; onActivityResult refreshes the labels when it
		// returns RESULT_OK.
		ll_setting_account.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, SettingsAccountActivity.class);
				startActivityForResult(intent, ACTIVITY_SETTINGACCOUNT);
				FlurryAgent.logEvent("SETTINGS_EDIT_NAME_PRESSED");
				FlurryAgent.logEvent("SETTINGS_EDIT_EMAIL_PRESSED");
			}
		});
		
		bt_setting_facebook = (Button)findViewById(R.id.bt_setting_facebook);
		bt_setting_facebook.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				facebookConnect();
				FlurryAgent.logEvent("SETTINGS_CONNECT_TO_FACEBOOK_PRESSED");
			}
		});
		
		// Logout is handled by LogoutActivity; this screen only launches it.
		bt_settings_logout = (Button)findViewById(R.id.bt_settings_logout);
		bt_settings_logout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, LogoutActivity.class);
				startActivity(intent);
				FlurryAgent.logEvent("SETTINGS_LOG_OUT_PRESSED");
			}
		});
		

    	
		// Both account panels get the same name and email. Which panel shows depends on whether
		// the current user came from Facebook.
		tv_fb_username = (TextView) findViewById(R.id.tv_setting_fb_username);
		tv_fb_email = (TextView) findViewById(R.id.tv_setting_fb_email);
		tv_fb_username.setText(username);
		tv_fb_email.setText(email);
		iv_fb_img = (ImageView) findViewById(R.id.iv_fb_img);
		ll_fb_account = (LinearLayout)findViewById(R.id.ll_fb_account);
		ll_normal_account = (LinearLayout)findViewById(R.id.ll_normal_account);
		if(user != null && user.isFacebookUser()){
			ll_fb_account.setVisibility(View.VISIBLE);
			ll_normal_account.setVisibility(View.GONE);
			loadFBImage();
		}else{
			ll_normal_account.setVisibility(View.VISIBLE);
			ll_fb_account.setVisibility(View.GONE);
		}
		
		// Registered last, after all views exist. onDestroy unregisters it, so the two calls must
		// stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(broadcastReceiver, intentFilter);
		
	}
	/**
	 * Must run before initializeKmMilesSettings, which writes into these labels.
	 */
	private void findSeekbarTextviews() {

		mSeekbarTextViewOne = (TextView) findViewById(R.id.seekbar_textview_1);
		mSeekbarTextViewTwo = (TextView) findViewById(R.id.seekbar_textview_2);
		mSeekbarTextViewThree = (TextView) findViewById(R.id.seekbar_textview_3);
		mSeekbarTextViewFour = (TextView) findViewById(R.id.seekbar_textview_4);
	}

	/**
	 * Marks the settings tab as pressed again each time the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		iv_menu_setting.setPressed(true);
		super.onResume();
	}
	
	/**
	 * Restarts the screen by finishing it and launching a fresh instance, which rereads every
	 * stored setting.
	 */
	private void refresh(){
		finish();
		Intent myIntent = new Intent(this, SettingsActivity.class);
		startActivity(myIntent);
	}
	
	/**
	 * Besides placing the knob, it pushes the stored flag into the application so that sound
	 * playback matches the preference from the start.
	 */
	private void initializeSoundSettings () {
		if (isSoundsOn){
			app.setSoundon(true);
			setSoundSwitchAnimation(sound_sw_anim_on);
		}else{
			app.setSoundon(false);
			setSoundSwitchAnimation(sound_sw_anim_off);
		}			
	}
	
	private void initializePostToFBSettings () {
		if (isPostFB){
			setPostToFBSwitchAnimation(post_on_fb_sw_anim_on);
		}else{
			setPostToFBSwitchAnimation(post_on_fb_sw_anim_off);
		}			
	}
	
	
	private void initializeContactMeSettings () {
		if (isContactmeOn){
			setContactMeSwitchAnimation(contact_me_sw_anim_on);
		}else{
			setContactMeSwitchAnimation(contact_me_sw_anim_off);
		}			
	}
	
	/**
	 * Also sets the range labels to the stored unit.
	 */
	private void initializeKmMilesSettings () {
		if (useMiles){
			setKmMilesSwitchAnimation(km_miles_sw_anim_on);
		}else{
			setKmMilesSwitchAnimation(km_miles_sw_anim_off);
		}
		updateSeekbarText();
	}
	
	/**
	 * The four labels line up left to right with the four snap positions of the range bar.
	 */
	private void updateSeekbarText()
	{
		if (useMiles){
			mSeekbarTextViewOne.setText(getResources().getString(R.string.v_006_5mi));
			mSeekbarTextViewTwo.setText(getResources().getString(R.string.v_006_30mi));
			mSeekbarTextViewThree.setText(getResources().getString(R.string.v_006_60mi));
			mSeekbarTextViewFour.setText(getResources().getString(R.string.v_006_300mi));
		}else{
			mSeekbarTextViewOne.setText(getResources().getString(R.string.v_006_10km));
			mSeekbarTextViewTwo.setText(getResources().getString(R.string.v_006_50km));
			mSeekbarTextViewThree.setText(getResources().getString(R.string.v_006_100km));
			mSeekbarTextViewFour.setText(getResources().getString(R.string.v_006_500km));
		}
		
	}
	
	/**
	 * Restarts the knob animation from scratch. Fill-after keeps the knob at its end position. The
	 * end callback sets the knob image to gold for on and silver for off, based on the flag at
	 * that moment. Each call replaces the listener on the Animation object passed in.
	 */
	private void setSoundSwitchAnimation (Animation sw_anim) {
		sound_on_off_sw.clearAnimation();					
		sound_on_off_sw.startAnimation(sw_anim);
		sw_anim.setFillAfter(true);
		sw_anim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isSoundsOn){
					sound_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_gold));
				}else {
					sound_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_silver));
				}				
			}
		});
	}
	
	/**
	 * Same pattern as setSoundSwitchAnimation, keyed on isPostFB.
	 */
	private void setPostToFBSwitchAnimation (Animation sw_anim) {
		post_on_fb_on_off_sw.clearAnimation();					
		post_on_fb_on_off_sw.startAnimation(sw_anim);
		sw_anim.setFillAfter(true);
		sw_anim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isPostFB){
					post_on_fb_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_gold));
				}else {
					post_on_fb_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_silver));
				}				
			}
		});
	}
	
	/**
	 * Same pattern as setSoundSwitchAnimation, keyed on isContactmeOn.
	 */
	private void setContactMeSwitchAnimation (Animation sw_anim) {
		contact_me_on_off_sw.clearAnimation();					
		contact_me_on_off_sw.startAnimation(sw_anim);
		sw_anim.setFillAfter(true);
		sw_anim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isContactmeOn){
					contact_me_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_gold));
				}else {
					contact_me_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_silver));
				}				
			}
		});
	}
	
	/**
	 * Same pattern as setSoundSwitchAnimation, keyed on useMiles.
	 */
	private void setKmMilesSwitchAnimation (Animation sw_anim) {
		km_miles_on_off_sw.clearAnimation();					
		km_miles_on_off_sw.startAnimation(sw_anim);
		sw_anim.setFillAfter(true);
		sw_anim.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (useMiles){
					km_miles_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_gold));
				}else {
					km_miles_on_off_sw.setImageDrawable(getResources().getDrawable(R.drawable.switch_btn_silver));
				}				
			}
		});
	}
	
	/**
	 * Uses the image cached in the application. If there is none, it asks the application to load
	 * it and reads the cache once more. If the image is still null, the view keeps its current
	 * image.
	 */
	private void loadFBImage(){
		Bitmap fbImage = app.getFacebookImage();
		if(fbImage != null){
			iv_fb_img.setImageBitmap(fbImage);
		}else{
			app.loadFacebookImage();
			fbImage = app.getFacebookImage();
			if(fbImage != null){
				iv_fb_img.setImageBitmap(fbImage);
			}
		}
	}
	
	/**
	 * Removes this screen from the application's running list and drops the receiver registered in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeRunningActivity(this);
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Saves the range on every pause, so the stored value follows the bar. The bar position, max
	 * and step go to Utils.getRadarRange, which converts them back into a range. step is derived
	 * exactly as in the snap logic.
	 */
	@Override
	protected void onPause() {	
		super.onPause();
		int max = sb_radarrange.getMax();
		int step = max / 3;

		int progress = sb_radarrange.getProgress();
		updatePreference("radarrange", Utils.getRadarRange(progress, max, step));
	}
	
	/**
	 * Tab bar: home, search and assistance each play a click, navigate and log the tab index; any
	 * other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.assistanceIcon:
			app.playSound(ApplicationEx.sound_click);
			showAssistance();
			FlurryAgent.logEvent("TABBAR_DID_SELECT_TAB_2");
			break;
		default:
			break;
		}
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
	
	/**
	 * Only a RESULT_OK from the account editor refreshes the plain account labels by rereading the
	 * user from the application; the Facebook panel is left as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ACTIVITY_SETTINGACCOUNT && resultCode == Activity.RESULT_OK){
			user = app.getCurrentUser();
    		tv_settings_username.setText(user.getUsername());
    		tv_settings_email.setText(user.getEmail());
		}
	}

	/**
	 * Reads the current user and every stored setting. Facebook users show their Facebook name and
	 * email, others their account name and email. Missing keys fall back to off for every switch,
	 * kilometres, and a range of 50.
	 */
	private void getUserPreference(){
		preferences = getSharedPreferences("scaniakey", MODE_PRIVATE);
		editor = preferences.edit();
		user = app.getCurrentUser();
		if(user != null){
			if(user.isFacebookUser()){
				email = user.getFacebookemail();
				username = user.getFacebookname();
			}else{
				email = user.getEmail();
				username = user.getUsername();
			}
		}
		
		isSoundsOn = preferences.getBoolean("sounds", false);
		isContactmeOn = preferences.getBoolean("contactme", false);
		isPostFB = preferences.getBoolean("postfb", false);
		radarRange = preferences.getInt("radarrange", 50);
		useMiles = preferences.getBoolean("kmmiles", false);
	}
	
	/**
	 * The value must match the key's type, Boolean for the switches and Integer for radarrange, or
	 * the cast throws. Each call commits synchronously, and a key outside these five writes
	 * nothing but still commits.
	 */
	private void updatePreference(String key, Object value){
		if(key ==  "sounds"){
			editor.putBoolean("sounds", (Boolean)value);
		}else if(key == "contactme"){
			editor.putBoolean("contactme", (Boolean)value);
		}else if(key == "postfb"){
			editor.putBoolean("postfb", (Boolean)value);
		}else if(key == "radarrange"){
			editor.putInt("radarrange", (Integer)value);
		}else if(key == "kmmiles"){
			editor.putBoolean("kmmiles", (Boolean)value);
		}
		editor.commit();
	}
	
	/**
	 * Requests email and publish permissions. On success it asks for the me object asynchronously,
	 * and SampleRequestListener takes over. Both failure callbacks log an analytics event; a
	 * cancel does nothing.
	 */
	private void facebookConnect(){
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		facebook.authorize(this, new String[] {"email","publish_stream" }, -1, new DialogListener() {
	            public void onComplete(Bundle values) {
	            	mAsyncRunner.request("me", new SampleRequestListener());
	            }
         
	            public void onFacebookError(FacebookError error) {
	            	FlurryAgent.logEvent("SETTINGS_LOGIN_FAILED");
	            }
         
	            public void onError(DialogError e) {
	            	FlurryAgent.logEvent("SETTINGS_LOGIN_FAILED");
	            }
         
	            public void onCancel() {
	            }
	    });	
	}
	
	/**
	 * Built on the main thread with the activity, so it is how the background Facebook callback
	 * reaches the views. Message 1 rereads the current user, switches to the Facebook panel and
	 * fills in its name, email and picture.
	 */
	Handler myHandler = new Handler() {  
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {
	         case 1:
	        	 user = app.getCurrentUser();
	        	 email = user.getFacebookemail();
	        	 username = user.getFacebookname();
	    		 
	    		 ll_fb_account.setVisibility(View.VISIBLE);
	    		 ll_normal_account.setVisibility(View.GONE);
	    			
	    		 tv_fb_username.setText(username);
	    		 tv_fb_email.setText(email);
	    		 loadFBImage();
	        	 break;
	        	
	         }
	         super.handleMessage(msg);    
	    }   

	};
	
	/**
	 * Called from the request listener's background thread; it only posts message 1 to myHandler.
	 */
	public void showFacebookAccount(){
       Message message = new Message();   
       message.what = 1;   
       myHandler.sendMessage(message);
    }
	
	/**
	 * Receives the me response on a background thread and needs id, name and email in the JSON. A
	 * missing field throws JSONException, which is only logged. Login is tried first and sign-up
	 * second; either success shows the Facebook account, and if both fail the screen stays
	 * unchanged.
	 */
	public class SampleRequestListener implements RequestListener {

		public void onComplete(final String response, final Object state) {
            JSONObject jsonResponse;
            try {
                    jsonResponse = Util.parseJson(response);

                    final String id = jsonResponse.getString("id");
                    String name = jsonResponse.getString("name");
                    String email = jsonResponse.getString("email");
                    
                    // Saved before the app login, so the Facebook session is stored even if both
                    // login and sign-up fail.
                    SessionStore.save(facebook, getBaseContext());
                    
            		if(app.logInFacebook(id, name, email)){
            			showFacebookAccount();
            		}else{
            			if( app.signUpFacebook(id, name, email) ){
            				showFacebookAccount();
            			}    			
            		}
            }
            catch (JSONException e) {
                    Log.w("Facebook-Example", "JSON Error in response");
            }
            catch (FacebookError e) {
                    Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
		}
		
		/**
		 * These request failures end with no visible change and no log.
		 */
		public void onIOException(final IOException e, final Object state) {
		}
	
		public void onFileNotFoundException(final FileNotFoundException e,
		                final Object state) {
		}
		
		public void onMalformedURLException(final MalformedURLException e,
		                final Object state) {
		}
	
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	}
	
	/**
	 * Starts the analytics session and a timed view event; onStop ends both, so the two methods
	 * must stay paired.
	 */
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");	
		FlurryAgent.logEvent("VIEW_SETTINGS_TIMED", true);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("VIEW_SETTINGS_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
