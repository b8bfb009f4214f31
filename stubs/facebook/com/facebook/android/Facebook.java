/*
 * Stand-in for the Facebook Android SDK's Facebook session (com.facebook.android), with only the
 * members this app calls. Sign-in is not rebuilt: authorize() signs in at once.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {
	private final String mAppId;
	private String mAccessToken = null;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	/** Signs in at once with the permissions asked for, then tells the listener. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// The token is made up locally rather than issued by Facebook.
		mAccessToken = mAppId + "|" + String.join(",", permissions);
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	String getAccessToken() {
		return mAccessToken;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);
	}
}
