/*
 * Runs the login screen for an existing account. It prefills the email from saved preferences,
 * validates the input and, if the device is online, calls app.logInNormal. On a false result it
 * reads the failure reason from the shared app.errorMessage field and resets it to -1 before
 * showing the matching dialog. The forgot button opens ForgotPassword on top of this screen.
 * Analytics follow the same Flurry session pattern as the other login screens.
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

public class LoginExistingAccount extends Activity{
	private EditText et_exist_email, et_exist_password;
	private ImageView iv_exist_alert_email , iv_exist_alert_password;
	private Button bt_back , bt_exist_login, bt_exist_forgot;

	private Resources res;
	private ApplicationEx app; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_exist);

		//Global Variable
		app= (ApplicationEx)getApplication();
		// Registers this screen with the application object, which acts on it through the
		// clearPreviousActivities() call after a successful login.
		app.addActivity(this);

		// Reads the "email" key, which LogoutActivity does not remove; when it is absent the
		// default is "" and the field starts empty.
		SharedPreferences settings = getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
		String savedEmail = settings.getString("email","");

		res = getResources();

		TextView tv_login_welcome = (TextView)findViewById(R.id.tv_exist_text1);
		// The gradient spans a fixed 50 pixels from the top, as on the sign-up title; text
		// below that takes the text_bottom colour through CLAMP.
		Shader textShader=new LinearGradient(0, 0, 0, 50,
				new int[]{res.getColor(R.color.text_top), res.getColor(R.color.text_bottom)},
				new float[]{0, 1}, TileMode.CLAMP);
		tv_login_welcome.getPaint().setShader(textShader);

		// Keeps the keyboard hidden on entry, even though the email field may already hold text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		et_exist_email = (EditText)findViewById(R.id.et_exist_email);
		// A prefilled email still goes through validation when login is pressed.
		et_exist_email.setText(savedEmail);

		// Both field listeners log the same event on any loss of focus, not only on the done key.
		et_exist_email.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					FlurryAgent.logEvent("LOGIN_END_TEXT_EDIT_BY_DONE_PRESS");
				}
			}
		});

		et_exist_password = (EditText)findViewById(R.id.et_exist_password);

		et_exist_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					FlurryAgent.logEvent("LOGIN_END_TEXT_EDIT_BY_DONE_PRESS");
				}
			}
		});

		bt_back = (Button)findViewById(R.id.bt_back);
		bt_exist_login = (Button)findViewById(R.id.bt_exist_login);
		bt_exist_forgot = (Button)findViewById(R.id.bt_exist_forgot);


		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes this screen, returning to whatever lies beneath it in the back stack.
				finish();
				FlurryAgent.logEvent("LOGIN_BACK_PRESSED");
			}
		});

		bt_exist_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
				FlurryAgent.logEvent("LOGIN_LOGIN_PRESSED");
			}
		});

		// ForgotPassword is started without finishing this screen, so pressing back there returns
		// here with the fields intact.
		bt_exist_forgot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginExistingAccount.this, ForgotPassword.class);
				startActivity(intent);
				FlurryAgent.logEvent("LOGIN_FORGOT_PASSWORD_PRESSED");
			}
		});

		// for validation, must to add in the alert signal
		iv_exist_alert_email = (ImageView) findViewById(R.id.iv_exist_alert_email);
		iv_exist_alert_password = (ImageView) findViewById(R.id.iv_exist_alert_password);
	}

	/**
	 * Gets its result by clearing the alerts, validating the local copies of the fields, checking
	 * the network and then branching on logInNormal and errorMessage.
	 */
	private void login(){
		removeAlerts();

		String email = et_exist_email.getText().toString();
		String password = et_exist_password.getText().toString();

		if(validation(email, password)){ // validation shows the alert icons for invalid input
			// Validation runs before the network check: offline with bad input shows only the
			// icons, while offline with valid input shows only the toast.
			if(app.hasNetworkConnection()){
				// Only a boolean comes back; the reason for a failure has to be read from
				// app.errorMessage, which lives on the shared application object.
				boolean result = app.logInNormal(email, password);

				if(result){
					Intent intent = new Intent(LoginExistingAccount.this, InitializationActivity.class);
					startActivity(intent); 
					app.clearPreviousActivities();
				} else if(app.errorMessage == ApplicationEx.CANNOT_CONNECT_TO_SERVER){
					app.errorMessage = -1;
					String title = getResources().getString(R.string.error_title_could_not_connect_to_server);
					String msg = getResources().getString(R.string.error_msg_could_not_connect_to_server);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
					FlurryAgent.logEvent("LOGIN_COULD_NOT_CONNECT");
				} else if(app.errorMessage == ApplicationEx.LOGIN_FAILED_USER_NAME_PASSWORD){
					app.errorMessage = -1;
					String title = getResources().getString(R.string.error_title_login_failed);
					String msg = getResources().getString(R.string.error_msg_login_failed_username_or_password);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
					FlurryAgent.logEvent("LOGIN_LOGIN_PRESSED_INVALID_EMAIL");
				} else if(app.errorMessage == ApplicationEx.LOGIN_FAILED){
					app.errorMessage = -1;
					String title = getResources().getString(R.string.error_title_login_failed);
					String msg = getResources().getString(R.string.error_msg_login_failed);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
					FlurryAgent.logEvent("LOGIN_LOGIN_FAILED");
				} else {
					app.errorMessage = -1;
					String title = getResources().getString(R.string.error_title_could_not_connect_to_server);
					String msg = getResources().getString(R.string.error_msg_could_not_connect_to_server);
					String btnText = getResources().getString(R.string.error_button_text_dismiss);
					new AlertMessageDialog(title, msg, btnText, false, this);
					FlurryAgent.logEvent("LOGIN_COULD_NOT_CONNECT");
				}
			} else {
				Toast.makeText(LoginExistingAccount.this, getResources().getText(R.string.error_msg_no_internet), Toast.LENGTH_LONG).show();
			}
		} 
	}

	/**
	 * Takes the values as parameters, unlike the sign-up screen, and runs both checks so that both
	 * icons can show at once.
	 */
	private boolean validation(String email, String password){
		boolean result = true;

		if(Utils.isEmpty(email) || !Utils.emailValidation(email)){ // check validation, empty or wrong type
			iv_exist_alert_email.setVisibility(View.VISIBLE);

			result = false;
		} 

		if( Utils.isEmpty(password) ){ 
			iv_exist_alert_password.setVisibility(View.VISIBLE);
			result = false;
		}

		return result;
	}

	/**
	 * GONE removes the icons from the layout until validation sets them visible again.
	 */
	private void removeAlerts(){
		iv_exist_alert_email.setVisibility(View.GONE);
		iv_exist_alert_password.setVisibility(View.GONE);
	}

	@Override
	public void onStart(){
		super.onStart();

		// Opens the analytics session, paired with onEndSession in onStop; the timed event spans
		// the visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("VIEW_SELECT_LOGIN_TIMED", true);
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.endTimedEvent("VIEW_SELECT_LOGIN_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
