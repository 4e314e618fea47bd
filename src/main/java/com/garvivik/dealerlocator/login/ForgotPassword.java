/*
 * A screen where a user enters an e-mail address to have a new password sent. send() hides the
 * alert icon, checks the address and the network, calls HttpUtil.getUrl("forgotPassword") with the
 * address under "email", and chooses a dialog by the answer: none, success or an unknown address.
 * The back button only closes the screen. Each start and stop opens and ends an analytics session
 * with a timed event for this screen.
 */
package com.garvivik.dealerlocator.login;

import android.app.Activity;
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
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.httpUtil.HttpUtil;
import com.garvivik.dealerlocator.httpUtil.Utils;
import com.garvivik.dealerlocator.services.Flurry;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;

/**
 * Asks the account server to send a new password to the given address. The server answers "true"
 * for a known address and "false" for an unknown one.
 */
public class ForgotPassword extends Activity{
	private EditText et_forgot_email;
	private ImageView iv_forgot_alert_email;
	private Button bt_back, bt_forgot_send;

	private Resources res;
	private ApplicationEx app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		app = (ApplicationEx)getApplication();
		res = getResources();

		TextView tv_forgot_title = (TextView)findViewById(R.id.tv_forgot_title);
		// The title text gets a vertical gradient from text_top at y 0 to text_bottom at y 50,
		// clamped beyond.
		Shader textShader=new LinearGradient(0, 0, 0, 50,
				new int[]{res.getColor(R.color.text_top), res.getColor(R.color.text_bottom)},
				new float[]{0, 1}, TileMode.CLAMP);
		tv_forgot_title.getPaint().setShader(textShader);

		// The keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		et_forgot_email = (EditText)findViewById(R.id.et_forgot_email);
		et_forgot_email.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Logged whenever the field loses focus.
				if(!hasFocus){
					FlurryAgent.logEvent(Flurry.FORGOT_PASSWORD_END_EDIT_TEXT_BY_DONE);
				}
			}
		});

		iv_forgot_alert_email = (ImageView)findViewById(R.id.iv_forgot_alert_email);

		bt_back = (Button)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_forgot_send = (Button)findViewById(R.id.bt_forgot_send);
		bt_forgot_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				send();
				FlurryAgent.logEvent(Flurry.FORGOT_PASSWORD_SEND_CLICKED);
			}
		});
	}

	private void send(){
		// Hidden at the start of every attempt, so the icon only shows this attempt's failure.
		iv_forgot_alert_email.setVisibility(View.GONE);

		String email = et_forgot_email.getText().toString();

		// A blank or space-only entry, or one the pattern rejects such as "name@host", shows the
		// icon and sends nothing.
		if(Utils.isEmpty(email) || !Utils.emailValidation(email)){
			iv_forgot_alert_email.setVisibility(View.VISIBLE);
			FlurryAgent.logEvent(Flurry.FORGOT_PASSWORD_SEND_INVALID_EMAIL);
			return;
		}

		// Without a network only a toast is shown and no request is made.
		if(!app.hasNetworkConnection()){
			Toast.makeText(ForgotPassword.this, getResources().getText(R.string.error_msg_no_internet), Toast.LENGTH_LONG).show();
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("email", email);

		// Starts empty, so an exception from the call is handled like an empty answer, as a failed
		// connection.
		String response = "";
		try {
			response = HttpUtil.getUrl("forgotPassword", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String btnText = getResources().getString(R.string.error_button_text_dismiss);
		// Null or empty means no answer; otherwise the trimmed body is compared, so "true"
		// followed by a newline still counts as success and any other text means an unknown
		// address.
		if(response == null || response.equals("")){
			String title = getResources().getString(R.string.error_title_could_not_connect_to_server);
			String msg = getResources().getString(R.string.error_msg_could_not_connect_to_server);
			new AlertMessageDialog(title, msg, btnText, false, this);
		} else if(response.trim().equals("true")){
			// The password is on its way, so dismissing the alert goes back to the login.
			String title = getResources().getString(R.string.error_title_forgot_email);
			String msg = getResources().getString(R.string.error_msg_forgot_email_success);
			new AlertMessageDialog(title, msg, btnText, true, this);
		} else {
			String title = getResources().getString(R.string.error_title_forgot_email);
			String msg = getResources().getString(R.string.error_msg_forgot_email_fail);
			new AlertMessageDialog(title, msg, btnText, false, this);
			// Only the unknown-address case logs an event.
			FlurryAgent.logEvent(Flurry.FORGOT_PASSWORD_EMAIL_NOT_FOUND);
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, Flurry.FLURRY_KEY);
		FlurryAgent.logEvent(Flurry.ACTIVITY_FORGOT_PASSWORD, true);
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.endTimedEvent(Flurry.ACTIVITY_FORGOT_PASSWORD);
		FlurryAgent.onEndSession(this);
	}
}
