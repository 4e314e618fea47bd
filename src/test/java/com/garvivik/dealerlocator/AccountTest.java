/*
 * Drives the settings screen of a running app under Robolectric. Helpers walk from the radar to
 * settings and on to the account editor, then fill and save its two fields. The tests check the
 * outcome through shared preferences, toasts and alert titles. The radar and settings fields are
 * set by the helpers and read later in the tests, so settings() or editAccount() must run first.
 */
package com.garvivik.dealerlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvivik.dealerlocator.login.LoginActivity;
import com.garvivik.dealerlocator.login.LoginExistingAccount;
import com.garvivik.dealerlocator.login.LogoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19, edit the account, and job 20, log out, both from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class AccountTest {

	private RadarActivity radar;
	private SettingsActivity settings;
	/**
	 * The intent that opened the editor, kept so that its result can be handed back to settings by
	 * hand.
	 */
	private Intent editIntent;

	/** The radar, then its settings tab. */
	private SettingsActivity settings() throws Exception {
		radar = AppRun.toRadar();
		radar.findViewById(R.id.settingsIcon).performClick();
		settings = (SettingsActivity) AppRun.next(2000);
		return settings;
	}

	/** The account panel of settings opens the edit screen. */
	private SettingsAccountActivity editAccount() throws Exception {
		settings().findViewById(R.id.ll_setting_account).performClick();
		AppRun.settle(100);
		// Peeking leaves the intent queued, so next() below can still open the editor from it.
		editIntent = shadowOf(AppRun.app()).peekNextStartedActivity();
		return (SettingsAccountActivity) AppRun.next(2000);
	}

	private static SharedPreferences prefs() {
		return AppRun.app().getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
	}

	private static void save(Activity edit, String username, String email) {
		((EditText) edit.findViewById(R.id.et_setting_username)).setText(username);
		((EditText) edit.findViewById(R.id.et_setting_email)).setText(email);
		edit.findViewById(R.id.bt_setting_account_save).performClick();
	}

	private static String dialogTitle() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void editedAccountIsSavedOnTheServerAndShownInSettings() throws Exception {
		SettingsAccountActivity edit = editAccount();
		ApplicationEx app = (ApplicationEx) AppRun.app();
		assertEquals(app.getCurrentUser().getEmail(), ((EditText) edit.findViewById(R.id.et_setting_email)).getText().toString());
		// nanoTime keeps the new name unique, so it never collides with users signed up by earlier
		// tests.
		String name = "renamed" + System.nanoTime();
		save(edit, name, name + "@mail.example");

		assertEquals(edit.getString(R.string.setting_edit_account_success), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(name + "@mail.example", prefs().getString("email", ""));
		// Robolectric does not return results on its own. After RESULT_OK is delivered here,
		// settings shows the new name.
		shadowOf(settings).receiveResult(editIntent, Activity.RESULT_OK, null);
		assertEquals(name, ((TextView) settings.findViewById(R.id.tv_settings_username)).getText().toString());
		// Logging in with the new e-mail and the old password shows that the change reached the
		// server, not only the phone.
		assertTrue(app.logInNormal(name + "@mail.example", "secret"));
	}

	@Test
	public void invalidFieldsAreFlaggedAndNamesInUseRefused() throws Exception {
		// This first user stops being the logged-in user when editAccount signs up another. Its
		// name and e-mail are therefore the ones already in use.
		String other = AppRun.storedUser();
		SettingsAccountActivity edit = editAccount();
		String email = ((ApplicationEx) AppRun.app()).getCurrentUser().getEmail();
		String username = ((ApplicationEx) AppRun.app()).getCurrentUser().getUsername();
		View usernameAlert = edit.findViewById(R.id.iv_setting_account_username);
		View emailAlert = edit.findViewById(R.id.iv_setting_account_email);

		// Both values are flagged by their alert icons, and neither a toast nor an alert follows.
		save(edit, " ", "driver@nowhere");
		assertEquals(View.VISIBLE, usernameAlert.getVisibility());
		assertEquals(View.VISIBLE, emailAlert.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		save(edit, other.substring(0, other.indexOf('@')), email);
		// The icon clears once the name passes the screen's own check, though the server still
		// refuses it.
		assertEquals(View.GONE, usernameAlert.getVisibility());
		assertEquals(edit.getString(R.string.error_title_username_already_in_use), dialogTitle());
		save(edit, username, other);
		assertEquals(edit.getString(R.string.error_title_email_already_in_use), dialogTitle());

		assertFalse(edit.isFinishing());
		// Neither refusal saved anything: the stored e-mail and the current username are
		// unchanged.
		assertEquals(email, prefs().getString("email", ""));
		assertEquals(username, ((ApplicationEx) AppRun.app()).getCurrentUser().getUsername());
	}

	@Test
	public void logoutClearsTheCredentialsButKeepsTheEmail() throws Exception {
		settings().findViewById(R.id.bt_settings_logout).performClick();
		Activity logout = AppRun.next(2000);
		assertTrue(logout instanceof LogoutActivity);
		String email = prefs().getString("email", "");
		logout.findViewById(R.id.bt_logout_remain).performClick();
		assertTrue(logout.isFinishing());
		// Choosing to remain changes nothing. logintype keeps 2, the same value that logging in
		// again sets at the end of this test.
		assertEquals(2, prefs().getInt("logintype", 0));

		settings.findViewById(R.id.bt_settings_logout).performClick();
		logout = AppRun.next(2000);
		logout.findViewById(R.id.bt_logout_logout).performClick();
		AppRun.settle(100);
		assertFalse(prefs().contains("password"));
		assertEquals(0, prefs().getInt("logintype", -1));
		assertEquals(email, prefs().getString("email", ""));
		assertTrue(radar.isFinishing() && settings.isFinishing() && logout.isFinishing());

		Intent intent = shadowOf(AppRun.app()).peekNextStartedActivity();
		// The login screen is started with CLEAR_TOP, while radar, settings and logout all finish.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity login = AppRun.next(2000);
		assertTrue(login instanceof LoginActivity);
		login.findViewById(R.id.bt_login_exist).performClick();
		Activity existing = AppRun.next(2000);
		assertTrue(existing instanceof LoginExistingAccount);
		// The kept e-mail is prefilled in the existing-account form.
		assertEquals(email, ((EditText) existing.findViewById(R.id.et_exist_email)).getText().toString());

		// logging in again is remembered for the next start
		((EditText) existing.findViewById(R.id.et_exist_password)).setText("secret");
		existing.findViewById(R.id.bt_exist_login).performClick();
		assertEquals(2, prefs().getInt("logintype", 0));
		assertEquals("secret", prefs().getString("password", ""));
	}
}
