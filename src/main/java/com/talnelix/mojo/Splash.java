package com.talnelix.mojo;

import android.app.Activity;
import android.content.Intent;
import android.mur.ds.InitialInformation;
import android.mur.fb.BaseDialogListener;
import android.mur.fs.FoursquareApp;
import android.mur.utility.CONSTANTS;
import android.mur.utility.SOAPManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * The launcher: loads the store configuration the screens read, creates the Foursquare client and
 * the Facebook session and runner, signs that session in (the check-in's place search needs it),
 * then opens Home.
 */
public class Splash extends Activity {
	/**
	 * Static so the other screens can read it after Splash has finished; null until a load
	 * succeeds.
	 */
	public static InitialInformation mIntialInformation;
	public static FoursquareApp mFoursquare;
	public static Facebook authenticatedFacebook;
	public static AsyncFacebookRunner mAsyncRunner;

	/** Message 0: loading failed and the app closes; 1: loaded, Home opens. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				startActivity(new Intent(getApplicationContext(), Home.class));
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFoursquare = new FoursquareApp();
		authenticatedFacebook = new Facebook(CONSTANTS.FACEBOOK_APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(authenticatedFacebook);
		if(!authenticatedFacebook.isSessionValid()){
			// Sign-in starts before the load and its result is ignored, so Home opens whether or
			// not it completed.
			authenticatedFacebook.authorize(this, HomeCheckInNow.PERMISSIONS, new BaseDialogListener() {
				@Override
				public void onComplete(Bundle values) {
				}
			});
		}
		// The SOAP call and the image fetches run off the UI thread, and the result comes back
		// through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mIntialInformation = new SOAPManager(Splash.this).getInitialInformation(CONSTANTS.UID,
							CONSTANTS.PWD, CONSTANTS.STORE_ID);
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
