/*
 * Runs the sign-up screen, which collects a username, email and password and creates an account
 * through the application object. A press on the register button clears old alert icons and copies
 * the three fields into members. It then checks for a network connection, runs validation() and
 * calls app.signUpNormal. The int it returns picks the outcome: on success the app moves to
 * InitializationActivity, and on a failure it shows a dialog. Field focus changes and button
 * presses are logged to Flurry, inside a session opened in onStart and closed in onStop.
 */
package com.garvivik.dealerlocator.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.InitializationActivity;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.httpUtil.Utils;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;

public class LoginCreateAccount extends Activity{
	private EditText et_register_username , et_register_email, et_register_password;
	private ImageView iv_register_alert_username , iv_register_alert_email , iv_register_alert_password;
	private Button bt_register,bt_back;
	private ApplicationEx app;
	/**
	 * Copied from the text fields at the start of each register() call and then read by
	 * validation(), so they hold the last attempt's input rather than the live text.
	 */
	private String username, email, password;
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// Global Variable
		app = (ApplicationEx)getApplication();
		// Registers this activity with the application object, which acts on it later through the
		// clearPreviousActivities() call after a successful sign-up.
		app.addActivity(this);

		// Keeps the soft keyboard hidden when the screen opens, rather than raising it for the
		// first field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		res = getResources();

		TextView tv_register_title = (TextView)findViewById(R.id.tv_register_title);
		// The gradient runs from y=0 to y=50, as on the other login screens (the title has no
		// height before layout), text_top at the top and text_bottom at the bottom; CLAMP
		// repeats the edge colour outside that range.
		Shader textShader=new LinearGradient(0, 0, 0, 50,
				new int[]{res.getColor(R.color.text_top), res.getColor(R.color.text_bottom)},
				new float[]{0, 1}, TileMode.CLAMP);
		tv_register_title.getPaint().setShader(textShader);

		et_register_username = (EditText)findViewById(R.id.et_register_username);

		// All three field listeners log the same event whenever their field loses focus, whether
		// the cause is the done key or a tap elsewhere.
		et_register_username.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( !hasFocus ){
					FlurryAgent.logEvent("SIGN_UP_END_TEXT_EDIT_BY_DONE_PRESSED");
				} 
			}
		});

		et_register_email = (EditText)findViewById(R.id.et_register_email);

		et_register_email.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					FlurryAgent.logEvent("SIGN_UP_END_TEXT_EDIT_BY_DONE_PRESSED");
				}
			}
		});

		et_register_password = (EditText)findViewById(R.id.et_register_password);
		et_register_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					FlurryAgent.logEvent("SIGN_UP_END_TEXT_EDIT_BY_DONE_PRESSED");
				}
			}
		});

		bt_register = (Button)findViewById(R.id.bt_register);
		bt_register.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// register() runs to completion before the event is logged, so the press is
				// recorded after the attempt, whatever its outcome.
				register();
				FlurryAgent.logEvent("SIGN_UP_SIGN_UP_PRESSED");
			}
		});

		bt_back = (Button)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				FlurryAgent.logEvent("SIGN_UP_BACK_PRESSED");
			}
		});

		// for validation, must to add in the alert signal
		iv_register_alert_password = (ImageView) findViewById(R.id.iv_register_alert_password);
		// Nothing reads these icons until a button click, so looking them up last in onCreate is
		// enough.
		iv_register_alert_email = (ImageView) findViewById(R.id.iv_register_alert_email);
		iv_register_alert_username = (ImageView) findViewById(R.id.iv_register_alert_username);
	}

	/**
	 * Gets its result by clearing the alerts, reading the fields, checking the network, validating
	 * and then branching on the code from signUpNormal.
	 */
	private void register(){
		// Hides icons left from an earlier attempt, so that only the current failures are shown.
		removeAlerts();

		email = et_register_email.getText().toString();
		password = et_register_password.getText().toString();
		username = et_register_username.getText().toString();

		// The network check comes before validation, so when offline only the toast appears and no
		// alert icons show, even if the fields are empty.
		if(app.hasNetworkConnection()){
			if(validation()){
				// The call is made on the calling thread, and the returned int is compared against
				// the ApplicationEx constants below.
				int result = app.signUpNormal(email, password, username);

				if(result == ApplicationEx.ACCOUNT_CREATED_SUCCESSFULLY){
					Intent intent = new Intent(LoginCreateAccount.this, InitializationActivity.class);
					startActivity(intent);
					Toast.makeText(LoginCreateAccount.this, getResources().getText(R.string.v_002_creating_account), Toast.LENGTH_LONG).show();
					// Runs after the next screen has been started, so InitializationActivity is
					// already launched when the earlier activities are cleared.
					app.clearPreviousActivities();
				}else if( result == ApplicationEx.EMAIL_ALREADY_IN_USE){
					String title = getResources().getString(R.string.error_title_email_already_in_use);
					String msg = getResources().getString(R.string.error_msg_email_already_in_use);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
					FlurryAgent.logEvent("SIGN_UP_EMAIL_ALREADY_USED");
					// Only the email is cleared and focused for retyping; the username and
					// password are kept.
					et_register_email.setText("");
					et_register_email.requestFocus();
				}else if( result == ApplicationEx.CANNOT_CONNECT_TO_SERVER ){
					String title = getResources().getString(R.string.error_title_could_not_connect_to_server);
					String msg = getResources().getString(R.string.error_msg_could_not_connect_to_server);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
				}else {
					String title = getResources().getString(R.string.error_title_registration_failed);
					String msg = getResources().getString(R.string.error_msg_registration_failed);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
					FlurryAgent.logEvent("SIGN_UP_REGISTRATION_FAILED");
				} 
			}
		} else {
			Toast.makeText(LoginCreateAccount.this, getResources().getText(R.string.error_msg_no_internet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs every check without stopping at the first failure, so each bad field gets its icon. For
	 * example, an empty username with the email "abc" (if emailValidation rejects it) shows two
	 * icons, logs two events and returns false.
	 */
	private boolean validation(){
		boolean result = true;

		if( Utils.isEmpty(username) ){
			iv_register_alert_username.setVisibility(View.VISIBLE);

			result = false;
			FlurryAgent.logEvent("SIGN_UP_SIGN_UP_PRESSED_MISSING_USERNAME");
		} 

		// Because of short-circuit evaluation, emailValidation only runs on non-empty input.
		if(Utils.isEmpty(email) || !Utils.emailValidation(email)){ // check validation, empty or wrong type
			iv_register_alert_email.setVisibility(View.VISIBLE);

			result = false;
			FlurryAgent.logEvent("SIGN_UP_SIGN_UP_PRESSED_INVALID_EMAIL");
		} 

		// A missing password shows its icon but logs no analytics event, unlike the other two
		// checks.
		if( Utils.isEmpty(password) ){ 
			iv_register_alert_password.setVisibility(View.VISIBLE);
			result = false;
		}

		return result;
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the icons' layout space.
	 */
	private void removeAlerts(){
		iv_register_alert_username.setVisibility(View.GONE);
		iv_register_alert_email.setVisibility(View.GONE);
		iv_register_alert_password.setVisibility(View.GONE);
	}

	@Override
	public void onStart(){
		super.onStart();

		// The session opened here is paired with onEndSession in onStop, and the timed event
		// measures how long the screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_SIGN_UP_TIMED", true);
	}

	@Override
	public void onStop(){
		super.onStop();
		// The timed event ends before the session closes, so its duration falls within that
		// session.
		FlurryAgent.endTimedEvent("VIEW_SIGN_UP_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
