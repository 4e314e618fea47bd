// Stand-in for the old Facebook SDK's AsyncFacebookRunner: answers graph requests on a thread of
// its own, as the real one does. With a valid session and a signed-in identity (see Facebook),
// "me" answers {"id","name","email"} and a "me/feed" POST is kept in Facebook.feedPosts and answers
// {"id"}; anything else reports a FacebookError.
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				String[] who = Facebook.identity;
				if (who == null || !facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("No valid session"), state);
					return;
				}
				JSONObject answer = new JSONObject();
				try {
					if (graphPath.equals("me")) {
						answer.put("id", who[0]);
						answer.put("name", who[1]);
						answer.put("email", who[2]);
					} else if (graphPath.equals("me/feed") && "POST".equals(httpMethod)) {
						Facebook.feedPosts.add(params);
						answer.put("id", who[0] + "_" + Facebook.feedPosts.size());
					} else {
						listener.onFacebookError(new FacebookError("Unknown request " + graphPath), state);
						return;
					}
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
					return;
				}
				listener.onComplete(answer.toString(), state);
			}
		}.start();
	}
}
