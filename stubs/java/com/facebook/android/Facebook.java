// Stand-in for the old Facebook SDK's Facebook class, a sign-in service. By default nobody is
// signed in: authorize reports a FacebookError at once. Only a test's own call, signInForTest, gives
// it an identity; then authorize sets a made-up access token valid for an hour and completes.
// AsyncFacebookRunner answers "me" with that identity and keeps "me/feed" posts in feedPosts.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Every "me/feed" post (its params), in order. Tests read and clear it.
	 */
	public static final List<Bundle> feedPosts = Collections.synchronizedList(new ArrayList<Bundle>());

	/**
	 * id, name and email of the signed-in identity, or null when nobody is signed in.
	 */
	static volatile String[] identity;

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public static void signInForTest(String id, String name, String email) {
		identity = new String[] {id, name, email};
	}

	public static void signOutForTest() {
		identity = null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		String[] who = identity;
		if (who == null) {
			listener.onFacebookError(new FacebookError("No account is signed in"));
			return;
		}
		accessToken = "token-" + who[0];
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		listener.onComplete(new Bundle());
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
