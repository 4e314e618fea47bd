// Stand-in for the old Facebook SDK's FacebookError: an error the sign-in service reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
