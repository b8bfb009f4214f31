/* Stand-in for the Facebook Android SDK's FacebookError: an error the Graph answered with. */
package com.facebook.android;

/**
 * Only a message; the SDK class also carries error type and code.
 */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
