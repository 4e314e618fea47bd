/*
 * Offers three ways to log in: the create-account and existing-account screens, or a Facebook
 * authorisation done here. Once Facebook authorises, a "me" request runs on AsyncFacebookRunner's
 * thread, and LoginRequestListener reads the id, name and email, saves the session with
 * SessionStore, and tries app.logInFacebook, then app.signUpFacebook. Outcomes cross back to the
 * main thread through myHandler: message 1 opens InitializationActivity and clears the tracked
 * activities, and message 2 shows the failure dialog. Every failure path, whether from the dialog,
 * the request or the parse, ends in message 2.
 */
package com.garvivik.dealerlocator.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.InitializationActivity;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.facebook.SessionStore;
import com.garvivik.dealerlocator.services.Flurry;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The choice of how to log in: a new account, an existing account or Facebook. It is kept in the
 * app's activity list, so a successful log-in on the following screens closes it.
 */
public class LoginActivity extends Activity{
	private Button bt_login_create, bt_login_exist, bt_login_facebook;
	private Resources res;
	private ApplicationEx app;

	private Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		app = (ApplicationEx)getApplication();
		app.addActivity(this);
		// nobody is logged in here (no stored user, a refused one, or a log-out), so the next
		// log-in stores its user
		app.setLoginType(0);

		res = getResources();
		TextView tv_login_title = (TextView)findViewById(R.id.tv_login_title);
		Shader textShader=new LinearGradient(0, 0, 0, 50,
				new int[]{res.getColor(R.color.text_top), res.getColor(R.color.text_bottom)},
				new float[]{0, 1}, TileMode.CLAMP);
		tv_login_title.getPaint().setShader(textShader);

		bt_login_create = (Button)findViewById(R.id.bt_login_create);
		bt_login_create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				startActivity(new Intent(LoginActivity.this, LoginCreateAccount.class));
				FlurryAgent.logEvent(Flurry.LOGIN_CREATE_ACCOUNT);
			}
		});

		bt_login_exist = (Button)findViewById(R.id.bt_login_exist);
		bt_login_exist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				startActivity(new Intent(LoginActivity.this, LoginExistingAccount.class));
				FlurryAgent.logEvent(Flurry.LOGIN_EXISTING_ACCOUNT_LOGIN);
			}
		});

		bt_login_facebook = (Button)findViewById(R.id.bt_login_facebook);
		bt_login_facebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.playSound(ApplicationEx.sound_click);
				facebookLogin();
				FlurryAgent.logEvent(Flurry.LOGIN_FACEBOOK_ACCOUNT_LOGIN);
			}
		});
	}

	private void facebookLogin(){
		// Each tap builds a new Facebook object, so every attempt starts with no earlier session
		// in memory.
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		// Asks for the email and publish_stream permissions; the negative activity code makes the
		// SDK use its own log-in dialog instead of single sign-on, so no onActivityResult
		// forwarding is needed.
		facebook.authorize(this, new String[] {"email","publish_stream" }, -1, new DialogListener() {
			public void onComplete(Bundle values) {
				// The answer comes to LoginRequestListener on the runner's background thread.
				mAsyncRunner.request("me", new LoginRequestListener());
			}

			public void onFacebookError(FacebookError error) {
				showLoginFailed();
			}

			public void onError(DialogError e) {
				showLoginFailed();
			}

			// A cancelled dialog shows nothing and leaves the user on this screen.
			public void onCancel() {
			}
		});
	}

	/**
	 * Created on the main thread, so the answer of the background "me" request reaches the views
	 * here: 1 is a successful log-in, 2 a failed one.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(LoginActivity.this, InitializationActivity.class);
				startActivity(intent);
				// The next screen is started before the tracked screens, this one included, are
				// cleared.
				app.clearPreviousActivities();
				break;
			case 2:
				String title = getResources().getString(R.string.error_title_login_failed);
				String message = getResources().getString(R.string.error_msg_login_failed);
				String btnText = getResources().getString(R.string.error_button_text_dismiss);
				new AlertMessageDialog(title, message, btnText, false, LoginActivity.this);
				FlurryAgent.logEvent(Flurry.LOGIN_FAILED);
				break;
			}
			// Any other message number is passed on unhandled.
			super.handleMessage(msg);
		}
	};

	private void showLoginFailed(){
		// Failures can come from the runner's thread, so they are posted to myHandler instead of
		// building the dialog here.
		myHandler.sendEmptyMessage(2);
	}

	/**
	 * Handles the "me" answer on the runner's thread: an existing account with this Facebook id
	 * logs in, otherwise one is signed up.
	 */
	public class LoginRequestListener implements RequestListener {

		public void onComplete(final String response, final Object state) {
			try {
				// Util.parseJson throws FacebookError when the answer is an error object, which is
				// caught below.
				JSONObject jsonResponse = Util.parseJson(response);

				String id = jsonResponse.getString("id");
				String name = jsonResponse.getString("name");
				// getString throws JSONException when a field is missing, for example an email
				// that was not shared, and that ends as a failed log-in.
				String email = jsonResponse.getString("email");

				// Saved before the account calls, so the session is kept even when both of them
				// fail.
				SessionStore.save(facebook, getBaseContext());

				// Short-circuit: sign-up runs only when the log-in returns false, and either
				// success sends message 1.
				if(app.logInFacebook(id, name, email) || app.signUpFacebook(id, name, email)){
					myHandler.sendEmptyMessage(1);
				}else{
					showLoginFailed();
				}
			}
			catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
				showLoginFailed();
			}
			catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
				showLoginFailed();
			}
		}

		/**
		 * Transport errors of the "me" request all end in the same failure dialog.
		 */
		public void onIOException(final IOException e, final Object state) {
			showLoginFailed();
		}

		public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
			showLoginFailed();
		}

		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			showLoginFailed();
		}

		public void onFacebookError(final FacebookError e, final Object state) {
			showLoginFailed();
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, Flurry.FLURRY_KEY);
		FlurryAgent.logEvent(Flurry.ACTIVITY_LOG_IN, true);
	}

	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.endTimedEvent(Flurry.ACTIVITY_LOG_IN);
		FlurryAgent.onEndSession(this);
	}
}
