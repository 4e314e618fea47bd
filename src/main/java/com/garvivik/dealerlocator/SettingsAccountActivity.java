package com.garvivik.dealerlocator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garvivik.dealerlocator.httpUtil.HttpUtil;
import com.garvivik.dealerlocator.httpUtil.Utils;
import com.garvivik.dealerlocator.login.User;
import com.garvivik.dealerlocator.widget.AlertMessageDialog;

/**
 * Lets the user edit the username and email of the account.
 *
 */

public class SettingsAccountActivity extends Activity
{
	private Resources res;
	private ApplicationEx app;
	private User user;
	private Button bt_back;
	private int userid;
	private EditText et_setting_email, et_setting_username;
	private ImageView iv_setting_account_username, iv_setting_account_email;
	private Button bt_setting_account_cancel, bt_setting_account_save;
	/**
	 * Once set, these flags are never reset while the activity lives. updateUser reads them to
	 * decide which fields to send.
	 */
	private boolean changeUsername = false;
	private boolean changeEmail = false;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_account);
		res = this.getResources();
        app = (ApplicationEx) this.getApplication();
        
        // A current user must exist; its username and email are compared with equals later, so
        // they must not be null.
        user = app.getCurrentUser();
        userid = user.getUserid();
        
        et_setting_email = (EditText) findViewById(R.id.et_setting_email);
        et_setting_username = (EditText) findViewById(R.id.et_setting_username);
        et_setting_email.setText(user.getEmail());
        et_setting_username.setText(user.getUsername());

        bt_setting_account_cancel = (Button) findViewById(R.id.bt_setting_account_cancel);
        bt_setting_account_save = (Button) findViewById(R.id.bt_setting_account_save);
        
        iv_setting_account_username = (ImageView) findViewById(R.id.iv_setting_account_username);
        iv_setting_account_email = (ImageView) findViewById(R.id.iv_setting_account_email);
        
        bt_setting_account_cancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
        
        bt_setting_account_save.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				determineParametersToUpdate();
			}
		});
		
		bt_back = (Button) findViewById(R.id.bt_back);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				FlurryAgent.logEvent("EDIT_PROFILE_CANCEL_PRESSED");
			}
		});
	}
		
	/**
	 * Compares the current username and email with those in the edittexts,
	 * marks the changed ones, validates them and sends the update to the server.
	 */
	private void determineParametersToUpdate() {
        
        String currentUsername = this.user.getUsername();
        String currentEmail = this.user.getEmail();
        
        String newUsername = et_setting_username.getText().toString();
        String newEmail = et_setting_email.getText().toString();
        
		// Any difference counts, including whitespace or letter case.
		if (!currentUsername.equals(newUsername)) {
			
			changeUsername = true;
		}
		
		if (!currentEmail.equals(newEmail)) {
			
			changeEmail = true;
		}
		
		/*
		 * We go forward with the parameters only if at least one of the new parameters (username/email)
		 * is different from the old...
		 */
		if (changeUsername || changeEmail) {
			
			/*
			 * If the validation checks out, remove the visibility of the _xxx images trough removeAlerts().
			 * Then just move on forward with the updating of the user (server call) in the updateUser function.
			 */
			if (validation(changeUsername, changeEmail, newUsername, newEmail)) {
				removeAlerts();
				updateUser(newUsername, newEmail);
			}
		}
	}
	
	/**
	 * Validates the changed fields. If the email or username is empty or invalid,
	 * the red exclamation point is shown next to it.
	 * 
	 * @return true if all changed fields are valid
	 */
	
	private boolean validation(boolean changeUsername, boolean changeEmail, String username, String email) {
		
		// Only changed fields are checked; an unchanged field is never validated. The alert icons
		// are only shown here, and hidden again only by removeAlerts, which runs first on every save.
		removeAlerts();
		boolean valid = true;
		
		if (changeUsername && !changeEmail) {
			if (Utils.isEmpty(username)) {	// If the username is empty...
				iv_setting_account_username.setVisibility(View.VISIBLE);
				FlurryAgent.logEvent("EDIT_PROFILE_SAVE_PRESSED_INVALID_USERNAME");
				valid = false;
			}
		}
		else if (!changeUsername && changeEmail) {
			if (Utils.isEmpty(email) || !Utils.emailValidation(email)) { // If the email is empty or invalid
				iv_setting_account_email.setVisibility(View.VISIBLE);
				FlurryAgent.logEvent("EDIT_PROFILE_SAVE_PRESSED_INVALID_EMAIL");
				valid = false;
			}
		}
		else if (changeUsername && changeEmail) {
			if (Utils.isEmpty(username)) {	// If the username is empty...
				iv_setting_account_username.setVisibility(View.VISIBLE);
				FlurryAgent.logEvent("EDIT_PROFILE_SAVE_PRESSED_INVALID_USERNAME");
				valid = false;
			}
			if (Utils.isEmpty(email) || !Utils.emailValidation(email)) { // If the email is empty or invalid
				iv_setting_account_email.setVisibility(View.VISIBLE);
				FlurryAgent.logEvent("EDIT_PROFILE_SAVE_PRESSED_INVALID_EMAIL");
				valid = false;
			}
		}		
		
		return valid;
	}
	
	private void updateUser(String changedUsername, String changedEmail) {
		
		Bundle params = new Bundle();
		String response= "";
		
		// The user id is always sent; username and email are sent only when flagged as changed.
		params.putString("userid", userid + "");
		
		if (changeUsername) {
			// Set the username in the server flow
			params.putString("username", changedUsername);
		}
		if (changeEmail) {
			
			// Set the email in the server flow
			params.putString("email", changedEmail);
		}
		
		// Any exception leaves response as "", which falls through to the failure toast.
		try {
			response = HttpUtil.getUrl("updateUser", params);
			Log.d("location", "Update user, response: " + response);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("location", "Update user, NO response!");

		}
		
		if (response != null && !response.equals("")) {

			// Succesful response
			if (response.contains("<userid>")) {
				
				// Save the updated user
				user.setUsername(changedUsername);
				// Both fields are taken from the inputs. An unchanged one equals the current
				// value, so it is rewritten unchanged.
				user.setEmail(changedEmail);
				app.setCurrentUser(user);
								
    			SharedPreferences prefs = this.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("email", changedEmail);				
				editor.putInt("logintype", 2);
				// commit writes synchronously, so the preferences are stored before the activity
				// finishes.
				editor.commit();

				Toast.makeText(this, res.getText(R.string.setting_edit_account_success), Toast.LENGTH_SHORT).show();
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK);
				finish();
				FlurryAgent.logEvent("EDIT_PROFILE_SAVE_PRESSED");
			} else if (response.contains("email used")) {
				
				// email in use
	            String title = getResources().getString(R.string.error_title_email_already_in_use);
	            String message = getResources().getString(R.string.error_msg_email_already_in_use);
	            String buttonText = getResources().getString(R.string.error_button_text_dismiss);
				
				// The activity stays open, so the user can change the email and save again.
				new AlertMessageDialog(
						title,
						message,
						buttonText,
						false,
						this);
				FlurryAgent.logEvent("EDIT_PROFILE_EMAIL_ALREADY_USED");

			} else if (response.contains("username used")) {
					
				// username in use
	            String title = getResources().getString(R.string.error_title_username_already_in_use);
	            String message = getResources().getString(R.string.error_msg_username_already_in_use);
	            String buttonText = getResources().getString(R.string.error_button_text_dismiss);
				
				new AlertMessageDialog(
						title,
						message,
						buttonText,
						false,
						this);
			} else {
				Toast.makeText(this, res.getText(R.string.setting_edit_account_fail), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, res.getText(R.string.setting_edit_account_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Remove the red exclamation points...
	 */
	private void removeAlerts() {
		
		iv_setting_account_username.setVisibility(View.GONE);
		iv_setting_account_email.setVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");	
		FlurryAgent.logEvent("VIEW_EDIT_PROFILE_TIMED", true);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("VIEW_EDIT_PROFILE_TIMED");
		FlurryAgent.onEndSession(this);
	}
}
