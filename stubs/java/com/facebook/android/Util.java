// Stand-in for the old Facebook SDK's Util: only parseJson, which reads an answer of the service.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * An answer with an "error" key becomes a FacebookError carrying the error's message.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}
}
