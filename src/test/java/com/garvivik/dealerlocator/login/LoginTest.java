/*
 * Tests of the login screens: the choice, a new account, an existing account, a forgotten
 * password, Facebook, and logout. Each screen is opened directly with AppRun.open. A click that
 * starts a screen on the main thread is followed by AppRun.next; one started from another thread
 * is polled for with started(). Setup starts the stub server and keeps its address. tearDown
 * writes that address back to the account server property, which tests point at NO_SERVER, and
 * signs Facebook out.
 */
package com.garvivik.dealerlocator.login;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.garvivik.dealerlocator.AppRun;
import com.garvivik.dealerlocator.ApplicationEx;
import com.garvivik.dealerlocator.InitializationActivity;
import com.garvivik.dealerlocator.R;
import com.garvivik.dealerlocator.httpUtil.HttpUtil;
import com.garvivik.dealerlocator.xmlUtil.Favourite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * Jobs 2-6: the login choice, a new account, an existing account, a forgotten password and
 * Facebook. The splash's way to the login choice is StartTest's; here each screen is opened with the
 * intent the app sends and clicked through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.GeocoderShadow.class)
public class LoginTest {

	/**
	 * Port 1 on the loopback address refuses connections, which gives the could-not-connect path.
	 */
	private static final String NO_SERVER = "http://127.0.0.1:1";

	private ApplicationEx app;
	private String server;

	@Before
	public void setUp() {
		// The address StubServer.start returns is the one tearDown writes back.
		server = StubServer.start();
		app = (ApplicationEx) AppRun.app();
	}

	@After
	public void tearDown() {
		System.setProperty("dealerlocator.accountServer", server);
		Facebook.signOutForTest();
	}

	private Activity open(Class<? extends Activity> screen) throws Exception {
		return AppRun.open(new Intent(app, screen));
	}

	private Activity click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// A 200 ms wait suits screens started straight from the click.
		return AppRun.next(200);
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The message of the alert shown since the last call, or null. */
	private String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the shadow's dialogs makes the next call see only alerts shown after this one.
		ShadowAlertDialog.reset();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The screen the app starts next, waiting up to the time for answers from other threads. */
	private Intent started(long millis) throws Exception {
		// Settles 10 ms at a time until an intent is recorded or the time runs out; null on
		// timeout.
		long end = System.currentTimeMillis() + millis;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < end) {
			AppRun.settle(10);
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}

	private void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set to disconnected, so the app sees no network.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("scaniakey", Context.MODE_PRIVATE);
	}

	private String newEmail() {
		// nanoTime makes each address unique, so sign-ups don't meet accounts made earlier against
		// the same server.
		return "driver" + System.nanoTime() + "@mail.example";
	}

	@Test
	public void loginScreenOffersTheThreeWays() throws Exception {
		Activity login = open(LoginActivity.class);
		Activity create = click(login, R.id.bt_login_create);
		assertTrue(create instanceof LoginCreateAccount);
		click(create, R.id.bt_back);
		assertTrue(create.isFinishing());
		assertTrue(click(login, R.id.bt_login_exist) instanceof LoginExistingAccount);
		login.findViewById(R.id.bt_login_facebook).performClick();
		// With nobody signed in to Facebook, the button ends in the login-failed alert.
		AppRun.settle(50);
		assertEquals(app.getString(R.string.error_msg_login_failed), alert());
	}

	@Test
	public void newAccountIsStoredAndOpensTheCountry() throws Exception {
		Activity login = open(LoginActivity.class);
		Activity create = click(login, R.id.bt_login_create);
		String email = newEmail();
		type(create, R.id.et_register_username, "Trucker");
		type(create, R.id.et_register_email, email);
		type(create, R.id.et_register_password, "secret");
		create.findViewById(R.id.bt_register).performClick();
		// Within 100 ms the initialization screen is started, the creating toast shows, both
		// screens finish, and the e-mail is stored with login type 2.
		assertEquals(InitializationActivity.class.getName(), started(100).getComponent().getClassName());
		assertEquals(app.getString(R.string.v_002_creating_account), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing() && create.isFinishing());
		assertEquals(email, prefs().getString("email", null));
		assertEquals(2, prefs().getInt("logintype", 0));
		assertEquals("Trucker", app.getCurrentUser().getUsername());
	}

	@Test
	public void newAccountFieldAlertsAndServerAnswers() throws Exception {
		String used = newEmail();
		// Created beforehand, so this address is already taken when the form uses it.
		app.signUpNormal(used, "secret", "Taken");
		Activity create = open(LoginCreateAccount.class);
		// With every field empty, all three alert icons show.
		create.findViewById(R.id.bt_register).performClick();
		assertTrue(shown(create, R.id.iv_register_alert_username) && shown(create, R.id.iv_register_alert_email)
				&& shown(create, R.id.iv_register_alert_password));

		type(create, R.id.et_register_username, "Trucker");
		// The form rejects "trucker@mail", so only the e-mail icon shows.
		type(create, R.id.et_register_email, "trucker@mail");
		type(create, R.id.et_register_password, "secret");
		create.findViewById(R.id.bt_register).performClick();
		assertTrue(shown(create, R.id.iv_register_alert_email));
		assertFalse(shown(create, R.id.iv_register_alert_username) || shown(create, R.id.iv_register_alert_password));

		type(create, R.id.et_register_email, used);
		create.findViewById(R.id.bt_register).performClick();
		// A taken address gives the in-use alert and empties the e-mail field.
		assertEquals(app.getString(R.string.error_msg_email_already_in_use), alert());
		assertEquals("", ((EditText) create.findViewById(R.id.et_register_email)).getText().toString());

		type(create, R.id.et_register_email, newEmail());
		System.setProperty("dealerlocator.accountServer", NO_SERVER);
		create.findViewById(R.id.bt_register).performClick();
		assertEquals(app.getString(R.string.error_msg_could_not_connect_to_server), alert());

		// Without a network, only a toast shows: the empty user name raises no icon and nothing
		// starts, so the network check comes before the field checks.
		noNetwork();
		type(create, R.id.et_register_username, "");
		create.findViewById(R.id.bt_register).performClick();
		assertEquals(app.getString(R.string.error_msg_no_internet), ShadowToast.getTextOfLatestToast());
		assertFalse(shown(create, R.id.iv_register_alert_username));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** An account with a favourite, after its stored user was refused at the start (old password). */
	@Test
	public void existingAccountLogsInWithItsFavourites() throws Exception {
		String email = newEmail();
		app.signUpNormal(email, "secret", "Trucker");
		Favourite fav = new Favourite();
		fav.setUserid(app.getCurrentUser().getUserid());
		fav.setDealerid("NO02");
		fav.setCountrycode("no");
		fav.setCity("Bergen");
		fav.setName("Bergen Night Service");
		assertTrue(HttpUtil.addFavourite(fav) > 0);
		// A changed stored password makes the start refuse the stored user, as in StartTest.
		prefs().edit().putString("password", "old").commit();
		assertFalse(app.isValideUser());

		Activity login = open(LoginActivity.class);
		Activity exist = click(login, R.id.bt_login_exist);
		// The existing-account screen fills in the stored e-mail.
		assertEquals(email, ((EditText) exist.findViewById(R.id.et_exist_email)).getText().toString());
		type(exist, R.id.et_exist_password, "secret");
		exist.findViewById(R.id.bt_exist_login).performClick();
		assertEquals(InitializationActivity.class.getName(), started(100).getComponent().getClassName());
		assertTrue(login.isFinishing() && exist.isFinishing());
		// Logging in loads the account's favourites and stores the password that worked.
		assertEquals("NO02", app.getFavouritesList().get(0).getDealerid());
		assertEquals("secret", prefs().getString("password", null));
	}

	@Test
	public void existingAccountFieldAlertsAndFailures() throws Exception {
		String email = newEmail();
		app.signUpNormal(email, "secret", "Trucker");
		Activity exist = open(LoginExistingAccount.class);
		// An e-mail the form rejects and an empty password show both icons.
		type(exist, R.id.et_exist_email, "trucker.mail.example");
		exist.findViewById(R.id.bt_exist_login).performClick();
		assertTrue(shown(exist, R.id.iv_exist_alert_email) && shown(exist, R.id.iv_exist_alert_password));

		type(exist, R.id.et_exist_email, email);
		type(exist, R.id.et_exist_password, "wrong");
		// Valid fields with a wrong password clear the icons, and the server's refusal shows as an
		// alert.
		exist.findViewById(R.id.bt_exist_login).performClick();
		assertFalse(shown(exist, R.id.iv_exist_alert_email) || shown(exist, R.id.iv_exist_alert_password));
		assertEquals(app.getString(R.string.error_msg_login_failed_username_or_password), alert());

		System.setProperty("dealerlocator.accountServer", NO_SERVER);
		exist.findViewById(R.id.bt_exist_login).performClick();
		assertEquals(app.getString(R.string.error_msg_could_not_connect_to_server), alert());

		noNetwork();
		exist.findViewById(R.id.bt_exist_login).performClick();
		assertEquals(app.getString(R.string.error_msg_no_internet), ShadowToast.getTextOfLatestToast());
		// The no-network case shows only a toast, never an alert.
		assertNull(alert());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsSentAndTheScreenCloses() throws Exception {
		String email = newEmail();
		app.signUpNormal(email, "secret", "Trucker");
		Activity exist = open(LoginExistingAccount.class);
		Activity forgot = click(exist, R.id.bt_exist_forgot);
		type(forgot, R.id.et_forgot_email, email);
		forgot.findViewById(R.id.bt_forgot_send).performClick();
		// Kept here because alert() resets the shadow's dialogs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.error_msg_forgot_email_success), alert());
		// The alert's OK closes only the forgot screen; the existing-account screen stays open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(50);
		assertTrue(forgot.isFinishing());
		assertFalse(exist.isFinishing());
	}

	@Test
	public void forgottenPasswordChecksTheAddress() throws Exception {
		Activity forgot = open(ForgotPassword.class);
		type(forgot, R.id.et_forgot_email, "nobody@mail");
		// An invalid address shows the icon and makes no server call, so no alert follows.
		forgot.findViewById(R.id.bt_forgot_send).performClick();
		assertTrue(shown(forgot, R.id.iv_forgot_alert_email));
		assertNull(alert());

		type(forgot, R.id.et_forgot_email, newEmail());
		// A valid but unknown address reaches the server and gets the fail alert.
		forgot.findViewById(R.id.bt_forgot_send).performClick();
		assertFalse(shown(forgot, R.id.iv_forgot_alert_email));
		assertEquals(app.getString(R.string.error_msg_forgot_email_fail), alert());

		System.setProperty("dealerlocator.accountServer", NO_SERVER);
		forgot.findViewById(R.id.bt_forgot_send).performClick();
		assertEquals(app.getString(R.string.error_msg_could_not_connect_to_server), alert());

		noNetwork();
		forgot.findViewById(R.id.bt_forgot_send).performClick();
		assertEquals(app.getString(R.string.error_msg_no_internet), ShadowToast.getTextOfLatestToast());
		// A failed send never closes the screen.
		assertFalse(forgot.isFinishing());
	}

	/** A sign-up with the Facebook identity, a log-out, then a log-in; each log-out ends the session. */
	@Test
	public void facebookSignsUpThenLogsIn() throws Exception {
		String id = "fb" + System.nanoTime();
		Facebook.signInForTest(id, "Road Runner", "runner@mail.example");
		Activity login = open(LoginActivity.class);
		// The first pass signs up with the Facebook identity, and the second logs in to the
		// account it made.
		for (int time = 0; time < 2; time++) {
			login.findViewById(R.id.bt_login_facebook).performClick();
			assertEquals(InitializationActivity.class.getName(), started(5000).getComponent().getClassName());
			assertTrue(login.isFinishing());
			assertEquals(id, prefs().getString("facebookid", null));
			assertEquals(1, prefs().getInt("logintype", 0));
			assertTrue(app.getCurrentUser().isFacebookUser());

			// The logout button returns to a new login screen, which the next pass clicks.
			login = click(open(LogoutActivity.class), R.id.bt_logout_logout);
			assertTrue(login instanceof LoginActivity);
			assertNull(prefs().getString("facebookid", null));
			assertNull(app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("access_token", null));
		}
	}

	@Test
	public void facebookLoginFailsWithoutServer() throws Exception {
		Facebook.signInForTest("fb" + System.nanoTime(), "Road Runner", "runner@mail.example");
		System.setProperty("dealerlocator.accountServer", NO_SERVER);
		Activity login = open(LoginActivity.class);
		login.findViewById(R.id.bt_login_facebook).performClick();
		// Nothing starts within 2000 ms, and the stored login type stays at its default of 0.
		assertNull(started(2000));
		assertEquals(app.getString(R.string.error_msg_login_failed), alert());
		assertEquals(0, prefs().getInt("logintype", 0));
	}
}
