/*
 * Lists places near the device's GPS position, taken from Foursquare or from a Facebook place
 * search, and lets the user check in, leave a Foursquare tip or post to their Facebook feed.
 * onCreate builds the screen and starts a worker thread that loads venues into the shared mVenues
 * list. The worker reports back through mHandler, and on the Facebook path the places arrive later
 * through UploadListener; either way VenueAdapter is rebuilt over mVenues. A tapped row sets
 * itemSelected and selectedVenueId, which the check-in button then reads. The VIA intent extra and
 * the static flags in HomeShareCheckIn pick the mode, and every share ends with updateServerInfo
 * reporting it on its own thread.
 */
package com.talnelix.mojo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.mur.ds.ShareInfo;
import android.mur.fb.BaseDialogListener;
import android.mur.fb.BaseRequestListener;
import android.mur.fs.FsqVenue;
import android.mur.utility.CONSTANTS;
import android.mur.utility.GpsLocation;
import android.mur.utility.SOAPManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class HomeCheckInNow extends Activity{
	ListView mMyCheckIns;
	ImageView mHome;
	ImageView mMenu;
	ImageView mMyDeals;
	ImageView mVIP;
	ImageView mMore;
	ImageButton mBack;
	TextView mShareAppText;
	EditText mComment;
	RelativeLayout mRelativeLayout;
	ImageButton mCheckIn;
	ImageButton mCancel;
	GpsLocation myGpsLocation;
	VenueAdapter mAdapter;
	SOAPManager mSoapManager = null;
	/**
	 * Id of the tapped venue, passed to shout; it stays empty until a row is tapped, so a tip-only
	 * Foursquare post goes out with an empty venue id.
	 */
	String selectedVenueId = "";
	RelativeLayout r1,r2,r3,r4,r5;
	CustomDialog mProgressDialog = new CustomDialog(); 
	/**
	 * Position of the tapped row, or -1 while nothing is chosen. The check-in branch refuses to
	 * post at -1, and VenueAdapter shows the tick only on the row whose position equals it.
	 */
	int itemSelected = -1;
	/** Handler for Response Action. */ 
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// mHandler is built while the activity is constructed on the UI thread, so this runs
			// there and may touch views; the worker threads only post the integer codes.
			super.handleMessage(msg);
			// The loader thread sends 0 when fetching failed and 1 when it returned; both paths
			// close the progress dialog first so it is never left on screen. The share report
			// sends 2 when it failed.
			switch(msg.what)
			{
			case 0:
				CustomDialog.removeDialog();
				// A position of exactly 0,0 means GpsLocation produced no fix, so the failure is
				// blamed on GPS rather than on the server.
				if(myGpsLocation.Lat == 0 && myGpsLocation.Longi == 0)
				{
				Toast.makeText(HomeCheckInNow.this, "Unable to get latitude and longitude. Make sure GPS is on. ",2000).show();
				finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case 1:
				try {
					CustomDialog.removeDialog();
					// On the Facebook path mVenues is usually still empty here, because getVenues
					// only queued the request; UploadListener fills the list and rebuilds the
					// adapter when the reply comes.
					mAdapter = new VenueAdapter(HomeCheckInNow.this);
					mMyCheckIns.setAdapter(mAdapter);
					// Even a successful load closes the screen when there is no fix. For example,
					// Lat 0 and Longi 0 skip the Facebook search and leave an empty list, so only
					// the GPS toast is left to show.
					if(myGpsLocation.Lat == 0 && myGpsLocation.Longi == 0)
					{
					Toast.makeText(HomeCheckInNow.this, "Unable to get latitude and longitude. Make sure GPS is on. ",2000).show();
					finish();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case 2:
				// The share was made, but reporting it to the store for its bonus failed.
				Toast.makeText(getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Written by the loader thread on the Foursquare path and by UploadListener on the UI thread,
	 * and read by VenueAdapter and the row click listener. The Foursquare result is only read
	 * after message 1 reaches the UI thread.
	 */
	ArrayList<FsqVenue> mVenues = new ArrayList<FsqVenue>();
	String[] mMORE = {"Alert & Messages","Follow us on Facebook & Twitter","Reservations",
			"Media Gallery","Email Us","About this App"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_check_in_now);
		// Cleared on every launch and set true only when the Facebook success dialog is confirmed,
		// so HomeShareCheckIn can tell whether this visit posted anything.
		HomeShareCheckIn.isFBCheckedIn = false;
		//Setup ui components backgrounds from configuration information
		backgroundIntialization();
		//Initialization ui components
		uiComponentInitialization();
		//Initial Setup for the ui components
		uiComponentInitialSetup();
		
		// The location is requested before the worker starts, because getNearbyVenues reads Lat
		// and Longi straight away.
		myGpsLocation = new GpsLocation(this);
		myGpsLocation.getlocation();
		myGpsLocation.getPresentLocation();
		// Shown before the worker starts so that message 0 or 1 always has a dialog to remove.
		CustomDialog.showProgressDialog(this, "Loading...please wait.", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception, including a missing intent extra, comes out of
					// getNearbyVenues as an IOException and becomes message 0.
					getNearbyVenues();
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
					}
			}
		}).start();
	}

	/**
	 * Fetches the nearby venues from Foursquare or Facebook, depending on the source.
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void getNearbyVenues() throws IOException,
	XmlPullParserException {
		try {
			// The launching intent must carry a VIA extra. FS picks Foursquare, and any other
			// value picks the Facebook place search.
			if(getIntent().getExtras().getString("VIA").equalsIgnoreCase("FS")){
				// Without Foursquare sync no search is made, and mVenues stays the empty list it
				// was created as.
				if(HomeShareCheckIn.isFSSync)
					mVenues =  Splash.mFoursquare.getNearby(myGpsLocation.Lat, myGpsLocation.Longi, false);
			}
			else
				getVenues(""+myGpsLocation.Lat, ""+myGpsLocation.Longi);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Passed on to the caller, which reports the failure once.
			throw new IOException(e1);
		}
	}
	/**
	 * Setup screen components background from the configured information
	 * To be invoked in activity launch..once the activity launched
	 */
	private void backgroundIntialization() {
		// Only the layout with id menu is painted. If it is missing, nothing here is applied.
		RelativeLayout mHomeLayout = (RelativeLayout)findViewById(R.id.menu);
		if(mHomeLayout != null){
			boolean isBGSet = false;
			// The background type picks the source: i for the configured bitmap and c for a hex
			// colour string.
			if(Splash.mIntialInformation.mBGType.equalsIgnoreCase("i")){
				if(Splash.mIntialInformation.mBGImage != null){
					Drawable imgBg = new BitmapDrawable(Splash.mIntialInformation.mBGImage);
					if(imgBg != null){
						mHomeLayout.setBackgroundDrawable(imgBg);
						isBGSet = true;
					}	
				}
			}
			else if(Splash.mIntialInformation.mBGType.equalsIgnoreCase("c")){
				// The colour is prefixed with # for Color.parseColor; for example "1A2B3C" becomes
				// "#1A2B3C". A value of three characters or fewer, such as "FFF", is skipped and
				// falls through to the home background.
				if(Splash.mIntialInformation.mBGColor.length()>3){
					mHomeLayout.setBackgroundColor(Color.parseColor("#"+Splash.mIntialInformation.mBGColor));
					isBGSet = true;
				}
			}
			// If neither the image nor the colour was applied, the default home bitmap is used
			// when one is configured.
			if(!isBGSet){
				if(Splash.mIntialInformation != null){
					if(Splash.mIntialInformation.mHomeBG != null){
						Drawable newBmp = new BitmapDrawable(Splash.mIntialInformation.mHomeBG);
						if(newBmp != null)
							mHomeLayout.setBackgroundDrawable(newBmp);	
					}
				}
			}
		}
	}
	/**
	 * To Initialize all ui components in home screen
	 */
	private void uiComponentInitialization() {

		// r1 to r5 are the tappable cells of the bottom bar; the click listeners are set on them,
		// not on the icons they hold.
		r1 = (RelativeLayout)findViewById(R.id.r1);
		r2 = (RelativeLayout)findViewById(R.id.r2);
		r3 = (RelativeLayout)findViewById(R.id.r3);
		r4 = (RelativeLayout)findViewById(R.id.r4);
		r5 = (RelativeLayout)findViewById(R.id.r5);
		
		mShareAppText = (TextView)findViewById(R.id.shareAppText);
		mComment = (EditText)findViewById(R.id.comment);
		// 1 gives white text and 0 black; any other value keeps the layout's colour.
		if(CONSTANTS.GLOBAL_FONT_COLOR == 1)
		{
			mShareAppText.setTextColor(Color.WHITE);
		}
		else if(CONSTANTS.GLOBAL_FONT_COLOR == 0)
		{
			mShareAppText.setTextColor(Color.BLACK);
		}
		mMyCheckIns = (ListView)findViewById(R.id.items);
		mMyCheckIns.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				/*
				 * To set the selected value based on the pos value
				 */ 
				itemSelected = pos;
				// The venue id is copied here because the check-in button reads selectedVenueId,
				// not the list.
				selectedVenueId = mVenues.get(itemSelected).id;
				// A new adapter is set instead of notifying the old one, so every row is redrawn
				// with the new tick. setSelection then scrolls back to the tapped row, which the
				// reset would otherwise lose.
				mAdapter = new VenueAdapter(HomeCheckInNow.this);
				mMyCheckIns.setAdapter(mAdapter);
				mMyCheckIns.setSelection(itemSelected);
			}
		});

		mRelativeLayout = (RelativeLayout)findViewById(R.id.commentBar);

		/*
		 * Buttons in Bottom View
		 */
		mHome = (ImageView)findViewById(R.id.bottom_home);
		
		// The home icon is always shown highlighted on this screen.
		mHome.setBackgroundResource(R.drawable.btm_bar_home_hr);
		
		r1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and
				// closes the screens above it, this one included.
				Intent mIntent = new Intent(getApplicationContext(),Home.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		
		mMenu = (ImageView)findViewById(R.id.bottom_menu);
		
		r2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),Menu.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		

		mMyDeals = (ImageView)findViewById(R.id.bottom_deals);
		r3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),Deals.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		
		mVIP = (ImageView)findViewById(R.id.bottom_vip);
		r4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A validated VIP user goes to the VIP home screen; anyone else goes to the VIP
				// sign-up screen.
				if(Splash.mIntialInformation.isVIPValidated){
					Intent mIntent = new Intent(getApplicationContext(),VIPHome.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}else{
					Intent mIntent = new Intent(getApplicationContext(),VIP.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}
			}
		});
		

		mMore = (ImageView)findViewById(R.id.bottom_more);
		r5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),More.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		
		mCheckIn = (ImageButton)findViewById(R.id.checkIn);
		mCheckIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tip-only mode: Foursquare tips are on but sync is off. No venue row is required
				// here, since uiComponentInitialSetup hides the list in this mode.
				if(HomeShareCheckIn.isFSTip && !HomeShareCheckIn.isFSSync)
				{
					// An empty comment shows the Oops dialog and posts nothing.
					if(mComment.getText().toString().length() > 0)
					{
						Splash.mFoursquare.shout(mComment.getText().toString(),myGpsLocation.Lat, myGpsLocation.Longi, selectedVenueId);
						// The report to the server runs on its own thread, so its result dialog
						// can open on top of the success dialog built below.
						updateServerInfo("c", "s", "-100", "-100", "-100", "Share Checkin","Foursquare");
						final Dialog dialog = new Dialog(HomeCheckInNow.this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.alert_dialog);
						dialog.setCancelable(false);
						TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
						TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
						Button mNo = (Button)dialog.findViewById(R.id.btnNo);
						mNo.setVisibility(View.GONE);
						Button mYes = (Button)dialog.findViewById(R.id.btnYes);
						mYes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								// Foursquare counts as checked in only once the user confirms the
								// dialog, which also closes the screen.
								HomeShareCheckIn.isFSCheckedIn = true;
								finish();
							}
						});
						title.setText("Success!");
						message.setText("Successfully left your tip on Foursquare.");
						dialog.show();
					}
					else
					{
						final Dialog dialog = new Dialog(HomeCheckInNow.this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.alert_dialog);
						dialog.setCancelable(false);
						TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
						TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
						Button mNo = (Button)dialog.findViewById(R.id.btnNo);
						mNo.setVisibility(View.GONE);
						Button mYes = (Button)dialog.findViewById(R.id.btnYes);
						mYes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						title.setText("Oops!");
						message.setText("Please leave any tip.");
						dialog.show();
					}				
				}
				else 
				{
					// Every check-in path below needs a chosen row.
					if(itemSelected != -1)
					{
						// On Facebook an invalid session first opens the login flow, and
						// AuthorizeListener posts the check-in once login completes.
						if(getIntent().getExtras().getString("VIA").equalsIgnoreCase("FB"))
						{
							if(!Splash.authenticatedFacebook.isSessionValid()){
								Splash.authenticatedFacebook.authorize(HomeCheckInNow.this
										, PERMISSIONS, new AuthorizeListener());				
							}else{
								postCheckinOnFacebook();
							}
						}
						else if(HomeShareCheckIn.isFSSync && HomeShareCheckIn.isFSTip)
						{
							// In sync modes the flag is set before posting, not on confirming the
							// dialog.
							HomeShareCheckIn.isFSCheckedIn = true;
							Splash.mFoursquare.shout(mComment.getText().toString(),myGpsLocation.Lat, myGpsLocation.Longi, selectedVenueId);
							updateServerInfo("c", "s", "-100", "-100", "-100", "Share Checkin","Foursquare");
							final Dialog dialog = new Dialog(HomeCheckInNow.this,
									android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.alert_dialog);
							dialog.setCancelable(false);
							TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
							TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
							Button mNo = (Button)dialog.findViewById(R.id.btnNo);
							mNo.setVisibility(View.GONE);
							Button mYes = (Button)dialog.findViewById(R.id.btnYes);
							mYes.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									finish();
								}
							});
							title.setText("Success!");
							message.setText("Successfully Checked-In and left your tip on Foursquare.");
							dialog.show();
						}
						else if(HomeShareCheckIn.isFSSync && !HomeShareCheckIn.isFSTip)
						{
							HomeShareCheckIn.isFSCheckedIn = true;
							// Sync without tips still passes the comment text to shout, even when
							// it is empty.
							Splash.mFoursquare.shout(mComment.getText().toString(),myGpsLocation.Lat, myGpsLocation.Longi, selectedVenueId);
							updateServerInfo("c", "s", "-100", "-100", "-100", "Share Checkin","Foursquare");
							final Dialog dialog = new Dialog(HomeCheckInNow.this,
									android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.alert_dialog);
							dialog.setCancelable(false);
							TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
							TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
							Button mNo = (Button)dialog.findViewById(R.id.btnNo);
							mNo.setVisibility(View.GONE);
							Button mYes = (Button)dialog.findViewById(R.id.btnYes);
							mYes.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									finish();
								}
							});
							title.setText("Success!");
							message.setText("Successfully Checked-In on Foursquare.");
							dialog.show();
						}
					}
					else
					{
						// Reached when no row has been tapped yet, whichever service was chosen.
						Toast.makeText(getApplicationContext(), "Please select a location to check-in", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// The change_location button closes this screen, which returns to the previous one.
		mCancel = (ImageButton)findViewById(R.id.change_location);
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Selectively adjust few components based on the configuration information
	 */
	private void uiComponentInitialSetup() {
		/*
		 * Hide the menu and VIP tabs when they are disabled in the configuration information
		 * and move the remaining tabs to the left
		 */
		if(Splash.mIntialInformation.isMenuEnabled){
			// The bottom bar shows the menu cell only when the configuration enables it.
			r2.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.VISIBLE);
		}
		else{
			r2.setVisibility(View.GONE);
			mMenu.setVisibility(View.GONE);
			// Each shifted cell is 100dip wide, converted to pixels for the screen density. At
			// density 1.5 this gives 150 pixels; fractions are cut off by the int cast.
			LayoutParams rlps = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			// With r2 gone, r3 is anchored to r1 and r4 and r5 follow it, so the bar keeps no gap.
			rlps.addRule(RelativeLayout.RIGHT_OF,r1.getId());

			r3.setLayoutParams(rlps);
			
			LayoutParams rlps1 = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			rlps1.addRule(RelativeLayout.RIGHT_OF,r3.getId());

			r4.setLayoutParams(rlps1);
			
			LayoutParams rlps2 = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF,r4.getId());

			r5.setLayoutParams(rlps2);
		}
		if(Splash.mIntialInformation.isVIPEnabled){

			// The VIP cell shows only when the configuration enables VIP.
			r4.setVisibility(View.VISIBLE);
		}
		else{
			r4.setVisibility(View.GONE);
			// The chain is rebuilt from r1 through r5, with r2 to r5 each placed right of the cell
			// before it.
			LayoutParams rlps = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF,r1.getId());
			r2.setLayoutParams(rlps);
			
			LayoutParams rlps1 = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			rlps1.addRule(RelativeLayout.RIGHT_OF,r2.getId());
			r3.setLayoutParams(rlps1);
			
			LayoutParams rlps2 = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF,r3.getId());
			
			r4.setLayoutParams(rlps2);
			
			LayoutParams rlps3 = new LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()), 
					LayoutParams.WRAP_CONTENT);
			rlps3.addRule(RelativeLayout.RIGHT_OF,r4.getId());

			r5.setLayoutParams(rlps3);
		}
		final TextView mMenuText = (TextView)findViewById(R.id.menu_text);
		// The heading shows the menu name from the configuration.
		mMenuText.setText(Splash.mIntialInformation.mOverallMenuName);
		
		// Only the Foursquare path changes the button and the comment bar; on Facebook the
		// layout's defaults stay.
		if(getIntent().getExtras().getString("VIA").equalsIgnoreCase("FS"))
		{
			if(!HomeShareCheckIn.isFSSync && HomeShareCheckIn.isFSTip)
			{
				// Tip only: the venue list is hidden and the comment bar shown, matching the
				// button branch that needs only text.
				mCheckIn.setBackgroundResource(R.drawable.leave_tip);
				mMyCheckIns.setVisibility(View.GONE);
				mRelativeLayout.setVisibility(View.VISIBLE);
			}
			else if(HomeShareCheckIn.isFSSync && !HomeShareCheckIn.isFSTip)
			{
				mCheckIn.setBackgroundResource(R.drawable.check_in);
			}
			else 
			{
				// Any other flag combination shows the check-in-and-tip button with the comment
				// bar.
				mCheckIn.setBackgroundResource(R.drawable.check_in_n_tip);
				mRelativeLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * To Get Vanues List Based On GPS Location
	 * @param lat
	 * @param lng
	 */
	private void getVenues(String lat,String lng){

		// A search is made only with a valid Facebook session and both coordinates non-zero.
		// Otherwise mVenues stays empty.
		if(Splash.authenticatedFacebook.isSessionValid() && (myGpsLocation.Lat != 0 && myGpsLocation.Longi != 0)){
			getIntent().getExtras().getString("IMAGE URL");
			Bundle params = new Bundle();
			params.putString("type", "place");
			// The centre is sent as "lat,lng", for example "12.97,77.59".
			params.putString("center", myGpsLocation.Lat+","+myGpsLocation.Longi);
			// Search radius in metres for the place search.
			params.putString("distance", "10000");
			// Queued on the async runner; UploadListener gets the JSON reply.
			Splash.mAsyncRunner.request("search", params, "GET", new UploadListener(), null);
		}
	}
	/**
	 * To Post the check in information to the user facebook account
	 */
	private void postCheckinOnFacebook(){
		// Runs on the UI thread, from the button or from AuthorizeListener after login.
		try {
			try {
				// The post is only queued, with no listener, so the success dialog below opens
				// without waiting for the request's outcome.
				postData(getIntent().getExtras().getString("SHARE TEXT"));
				final Dialog dialog = new Dialog(HomeCheckInNow.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.alert_dialog);
				dialog.setCancelable(false);
				TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
				TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
				Button mNo = (Button)dialog.findViewById(R.id.btnNo);
				mNo.setVisibility(View.GONE);
				Button mYes = (Button)dialog.findViewById(R.id.btnYes);
				mYes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						HomeShareCheckIn.isFBCheckedIn = true;
						finish();
					}
				});
				title.setText("Success!");
				// The wording says only Shared Check-In when Places is on and status updates are
				// off; every other combination reports a check-in with a status update.
				if(!HomeShareCheckIn.isFBStatus && HomeShareCheckIn.isFBPlaces)
				{
					message.setText("Successfully Shared Your Check-In on Facebook.");
				}
				else
				{
					message.setText("Successfully Check-In and Posted Status Update.");
				}
				dialog.show();
				// Save status in mojo for bonus points and deals
				updateServerInfo("c", "f", "-100", "-100", "-100", "Share Checkin","Facebook");
			} catch (Exception e) {
				e.printStackTrace();

			}
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			Log.d("TAG: ", e.toString());
		}
	}
	/**
	 * The SHARE TEXT extra becomes the feed message. The picture field is sent only when an IMAGE
	 * URL extra is present and not empty.
	 */
	public void postData(String comment){

		String imgUrl = getIntent().getExtras().getString("IMAGE URL");
		Bundle params = new Bundle();
		params.putString("message",comment);
		if(imgUrl != null && imgUrl.length()>0)
			params.putString("picture", imgUrl);
		// The me/feed target posts to the signed-in user's own wall.
		Splash.mAsyncRunner.request("me/feed", params, "POST", null,null);
	}
	/**
	 * Parses the Facebook place search results into the venue list
	 *
	 */
	class UploadListener extends BaseRequestListener{
		/**
		 * Parses the reply to the place search queued in getVenues.
		 */
		@Override
		public void onComplete(final String response, final Object state) {
			// The parsing moves to the UI thread because it replaces mVenues and resets the
			// adapter, which the list reads there.
			HomeCheckInNow.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<FsqVenue> venueList = new ArrayList<FsqVenue>();
					FsqVenue venue;
					try {
						// The reply is expected to be an object with a data array of places; each
						// place needs an id, a name and a location object.
						final JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
						final JSONArray groups = jsonObject.getJSONArray("data");
						int length = groups.length();
						// An empty data array leaves an empty list on screen; the screen stays
						// open.
						if(length > 0){
							for(int i=0;i<length;i++){
								final JSONObject item = (JSONObject)groups.get(i);	
								venue = new FsqVenue();
								venue.id = item.getString("id");
								venue.name = item.getString("name");
								// The Facebook location object is kept as is; the row shows only
								// the name.
								venue.mFBLocation = item.getJSONObject("location");
								venueList.add(venue);	
							}
						}
						// The whole list is replaced, not merged. itemSelected is not reset, so an
						// index chosen earlier now points into the new list.
						mVenues = venueList;
						CustomDialog.removeDialog();
						mAdapter = new VenueAdapter(HomeCheckInNow.this);
						mMyCheckIns.setAdapter(mAdapter);
					} catch (final JSONException e) {
						// Any place that lacks a required key fails the whole reply, and the
						// screen closes with the server toast.
						Toast.makeText(getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
						finish();
						e.printStackTrace();	
					}
				}
			});	     	
		}

		/**
		 * These failures are ignored, so the list stays as message 1 left it.
		 */
		@Override
		public void onIOException(IOException e, Object state) {
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}
		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}
		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
	}

	/**
	 * Facebook permissions requested when the login flow is opened from the check-in button.
	 */
	static final String[] PERMISSIONS =new String[] {"publish_stream","offline_access","user_checkins","friends_checkins" };


	/**
	 * Callbacks of the Facebook login dialog opened by the check-in button.
	 */
	public class AuthorizeListener extends BaseDialogListener {

		/**
		 * Inside this class the field hides the activity's mComment EditText of the same name.
		 */
		String mComment = "";
		@Override
		public void onComplete(Bundle values) {
			// After a successful login the same post runs as when the session was already valid.
			postCheckinOnFacebook();

		}

		@Override
		public void onError(DialogError e) {
			// Login errors are only logged; the user stays on this screen and can press the button
			// again.
			super.onError(e);
			Log.e("Facebook Error", "::"+e.toString());

		}

		@Override
		public void onFacebookError(FacebookError e) {
			super.onFacebookError(e);
		}
	}
	/*
	 * Adapter listing the nearby venues.
	 */
	class VenueAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The inflater is taken from the context given, the activity itself in every call here.
		 */
		public VenueAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows mVenues as it stands when the list asks.
			return mVenues.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the venue; rows read mVenues directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse those views, so every field below is set on each call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_my_check_in, null);
				holder = new ViewHolder();
				holder.name =(TextView)convertView.findViewById(R.id.title);
				holder.image =(ImageView)convertView.findViewById(R.id.image);
				holder.selected = (ImageView)convertView.findViewById(R.id.selected);
				holder.rImage = (RelativeLayout)convertView.findViewById(R.id.rImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mVenues.get(position).name);
			// The image area shows only for Foursquare venues; Facebook places carry no icon.
			if(getIntent().getExtras().getString("VIA").equalsIgnoreCase("FS"))
				holder.rImage.setVisibility(View.VISIBLE);
			else
				holder.rImage.setVisibility(View.GONE);
				
			// The placeholder is the background, so it shows behind the icon or in its place when
			// the venue has none.
			holder.image.setBackgroundResource(R.drawable.b_img_thumbnail_placeholder);
			if(mVenues.get(position).icon != null)
				holder.image.setImageBitmap(mVenues.get(position).icon);

			holder.image.setScaleType(ScaleType.FIT_XY);

			// Only the row at itemSelected shows the tick; with -1 no row shows one.
			if(itemSelected==position)
				holder.selected.setVisibility(View.VISIBLE);
			else
				holder.selected.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * Cached child views of a row, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView name;
			ImageView image;
			ImageView selected;
			RelativeLayout rImage;
		}
	}
	/**
	 * Reports the share to the SOAP service off the UI thread, and then shows exactly one dialog
	 * back on it. Results are checked in this order: bonus points, bonus deal, limit-reached
	 * message, plain success. A failed report shows the server toast.
	 */
	private void updateServerInfo(final String type,final String means,final String dealId,final String eventId,final String itemId,final String msg,final String on)
	{
		// The SOAP call runs off the UI thread, since Android does not allow network access on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new SOAPManager is made on each report.
				SOAPManager mSoapManager = new SOAPManager(HomeCheckInNow.this);
				try {
					// The login, password and store id come from CONSTANTS; the type, means and
					// the three ids are passed in unchanged. The callers here send -100 for all
					// three ids.
					final ShareInfo mShareInfo = mSoapManager.getSharedData(CONSTANTS.UID, CONSTANTS.PWD, CONSTANTS.STORE_ID,type, means, dealId, eventId, itemId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty field counts as not issued; the first non-empty one picks
							// the dialog.
							if(mShareInfo.mBonusPointsIssued.length()>0)
							{
								final Dialog dialog = new Dialog(HomeCheckInNow.this,
										android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.alert_dialog);
								dialog.setCancelable(false);
								TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
								TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
								Button mNo = (Button)dialog.findViewById(R.id.btnNo);
								mNo.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
								Button mYes = (Button)dialog.findViewById(R.id.btnYes);
								mYes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										// Yes opens the points screen only with VIP enabled;
										// otherwise it only closes the dialog.
										if(Splash.mIntialInformation.isVIPEnabled){
											Intent mIntent = new Intent(getApplicationContext(),VIPHome.class);
											mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(mIntent);
										}
									}
								});
								title.setText("Congratulations!");
								message.setText("You just earned " +mShareInfo.mBonusPointsIssued+" bonus points." +
										"Would you like to see your current point balance?");
								// Without VIP the question and the No button are dropped, leaving
								// a one-button notice.
								if(Splash.mIntialInformation.isVIPEnabled)
									dialog.show();
								else{
									mNo.setVisibility(View.GONE);
									message.setText("You just earned " +mShareInfo.mBonusPointsIssued+" bonus points.");
									dialog.show();
								}

							}else if(mShareInfo.mBonusDealIssued.length()>0){
								// Yes goes to the deals screen with CLEAR_TOP, and No only
								// dismisses.
								final Dialog dialog = new Dialog(HomeCheckInNow.this,
										android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.alert_dialog);
								dialog.setCancelable(false);
								TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
								TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
								Button mNo = (Button)dialog.findViewById(R.id.btnNo);
								mNo.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
								Button mYes = (Button)dialog.findViewById(R.id.btnYes);
								mYes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										Intent mIntent = new Intent(getApplicationContext(),Deals.class);
										mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(mIntent);
									}
								});
								title.setText("Congratulations!");
								message.setText("You just earned a bonus deal !\n" +mShareInfo.mBonusDealIssued+
										" for sharing " +msg+
										".Would you like to see your deal" +mShareInfo.mBonusDealIssued+"?");
								dialog.show();
							}else if(mShareInfo.mBonusLimitReachedMessage.length()>0){
								final Dialog dialog = new Dialog(HomeCheckInNow.this,
										android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.alert_dialog);
								dialog.setCancelable(false);
								TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
								TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
								Button mNo = (Button)dialog.findViewById(R.id.btnNo);
								mNo.setVisibility(View.GONE);
								Button mYes = (Button)dialog.findViewById(R.id.btnYes);
								mYes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
								title.setText("Sorry!");
								message.setText(mShareInfo.mBonusLimitReachedMessage);
								dialog.show();
							}else{
								final Dialog dialog = new Dialog(HomeCheckInNow.this,
										android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.alert_dialog);
								dialog.setCancelable(false);
								TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
								TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
								Button mNo = (Button)dialog.findViewById(R.id.btnNo);
								mNo.setVisibility(View.GONE);
								Button mYes = (Button)dialog.findViewById(R.id.btnYes);
								mYes.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
								title.setText("Success!");
								// on carries the service name given by the caller.
								message.setText("Successfully Posted On "+on);
								dialog.show();
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// Message 2 shows the server toast on the UI thread through mHandler, since
					// this thread cannot show a Toast.
					mHandler.sendEmptyMessage(2);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}
