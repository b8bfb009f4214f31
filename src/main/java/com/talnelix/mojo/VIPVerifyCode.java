/*
 * Lets a user confirm VIP membership with a code. One button asks the server to send a code, using
 * the phone and card numbers from the starting intent, and the other sends the typed code to be
 * checked. Each request runs on its own thread with a new SOAPManager. Results come back through
 * runOnUiThread, while IO and XML parse errors go to mHandler for a generic toast. A successful
 * check sets Splash.mIntialInformation.isVIPValidated and opens VIPHome.
 */
package com.talnelix.mojo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.mur.utility.CONSTANTS;
import android.mur.utility.SOAPManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class VIPVerifyCode extends Activity {

	private EditText mValidateCode;
	private Button mConfirm, mGetValidateCode;
	/** Shows the server toast when a request thread could not get an answer. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_verify_code);
		
		mValidateCode = (EditText) findViewById(R.id.validatecode);
	
		mConfirm = (Button) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Empty input is rejected here with a toast, and no request is made.
				if (mValidateCode.getText().toString().length() > 0) {
					
					final SOAPManager mSoapManager = new SOAPManager(VIPVerifyCode.this);
					// The text is read on the UI thread, so the worker only uses this captured
					// string.
					final String code = mValidateCode.getText().toString();
					// The server is asked off the UI thread, and its answer is shown back on it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final boolean status = mSoapManager.validateVIPVerifyCode(CONSTANTS.UID, CONSTANTS.PWD, CONSTANTS.STORE_ID,
										code);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(status) {
											// Setting this flag makes the bottom-bar VIP tab on
											// other screens open VIPHome instead of VIP.
											Splash.mIntialInformation.isVIPValidated = true;
											Toast.makeText(VIPVerifyCode.this, "Code verification successful !", Toast.LENGTH_LONG).show();
											Intent mIntent = new Intent(getApplicationContext(), VIPHome.class);
											mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(mIntent);
										} else {
											Toast.makeText(VIPVerifyCode.this, "Validatation failed...please try again", Toast.LENGTH_LONG).show();
										}
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
								// The message code is not checked: IOException and
								// XmlPullParserException both lead to the same toast, and other
								// exceptions are not caught here.
								mHandler.sendEmptyMessage(0);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(0);
							}
						}
					}).start();
					
				} else
					Toast.makeText(getApplicationContext(), "Enter validate code", Toast.LENGTH_LONG).show();
			}
		});

		mGetValidateCode = (Button) findViewById(R.id.getvalidatecode);
		mGetValidateCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final SOAPManager mSoapManager = new SOAPManager(VIPVerifyCode.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Needs the starting intent to carry the extras "PhoneNumber" and
							// "CardNumber"; the outcome is only toasted, and the code itself is
							// sent by email.
							final boolean status = mSoapManager.validateVIP(CONSTANTS.UID, CONSTANTS.PWD, CONSTANTS.STORE_ID,
									getIntent().getExtras().getString("PhoneNumber"), getIntent().getExtras().getString("CardNumber"));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(status) {
										Toast.makeText(VIPVerifyCode.this, "Please check your email for verification code.", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(VIPVerifyCode.this, "Unable to send the verification code at the moment.", Toast.LENGTH_LONG).show();
									}
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(0);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(0);
						}
					}
				}).start();
			}
		});

		// Runs after the buttons are wired and only restyles the verifyBg layout.
		backgroundIntialization();
	}

	/**
	 * Same rule as the history screen: type "i" uses the image, type "c" uses a hex color longer
	 * than three characters, and anything else falls back to mHomeBG.
	 */
	private void backgroundIntialization() {
		LinearLayout mHomeLayout = (LinearLayout) findViewById(R.id.verifyBg);
		if (mHomeLayout != null) {
			boolean isBGSet = false;
			if (Splash.mIntialInformation.mBGType.equalsIgnoreCase("i")) {
				if (Splash.mIntialInformation.mBGImage != null) {
					Drawable imgBg = new BitmapDrawable(
							Splash.mIntialInformation.mBGImage);
					if (imgBg != null) {
						mHomeLayout.setBackgroundDrawable(imgBg);
						isBGSet = true;
					}
				}
			} else if (Splash.mIntialInformation.mBGType
					.equalsIgnoreCase("c")) {
				if (Splash.mIntialInformation.mBGColor.length() > 3) {
					mHomeLayout.setBackgroundColor(Color
							.parseColor("#"
									+ Splash.mIntialInformation.mBGColor));
					isBGSet = true;
				}
			}
			if (!isBGSet && Splash.mIntialInformation != null) {
				if (Splash.mIntialInformation.mHomeBG != null) {
					Drawable newBmp = new BitmapDrawable(
							Splash.mIntialInformation.mHomeBG);
					if (newBmp != null)
						mHomeLayout.setBackgroundDrawable(newBmp);
				}
			}
		}
	}
}
