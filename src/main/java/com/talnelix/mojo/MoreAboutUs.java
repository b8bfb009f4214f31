/*
 * Shows either the app's "about" text or its support text, both already loaded into
 * Splash.mIntialInformation. The choice follows the "TITLE" intent extra, which also becomes the
 * header title. The text is set synchronously, and Linkify then makes any detected links
 * clickable. Background and tab-bar setup follow the same rules as the store screen, with the More
 * icon's drawable swapped. An extra info button opens Locations or Info based on
 * CONSTANTS.APP_VERSION and passes the current store ID.
 */
package com.talnelix.mojo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.mur.utility.CONSTANTS;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class MoreAboutUs extends Activity {

	RelativeLayout r1, r2, r3, r4, r5;
	ImageView mHome, mMenu, mMyDeals, mVIP, mMore;
	ImageButton mBack, mSettings, mInfo;
	TextView mTitle;

	String[] mMORE = new String[] { "Alert & Messages",
			"Follow us on Facebook & Twitter", "Reservations",
			"Media Gallery", "Email Us", "About this App" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any helper runs, because each one looks up views in this layout.
		setContentView(R.layout.about_us);

		backgroundIntialization();
		uiComponentInitialization();
		uiComponentInitialSetup();
		// No thread is needed here because the text comes from data already in memory, unlike the
		// SOAP fetch on the store screen.
		getAboutAppInformation();
	}

	private void getAboutAppInformation() {
		TextView mAboutApp = (TextView) findViewById(R.id.about_app);
		
		if(CONSTANTS.GLOBAL_FONT_COLOR == 1){
			mAboutApp.setTextColor(Color.WHITE);
		} else if(CONSTANTS.GLOBAL_FONT_COLOR == 0){
			mAboutApp.setTextColor(Color.BLACK);
		}
		
		try {
			// Matching ignores case, so "about this app" also selects the about text. Any other
			// title leaves the text unchanged, and Linkify still runs.
			if (getIntent().getExtras().getString("TITLE")
					.equalsIgnoreCase("About This App")) {
				mAboutApp.setText(Splash.mIntialInformation.mAboutThisApp);
			} else if (getIntent().getExtras().getString("TITLE")
					.equalsIgnoreCase("Help/Support")) {
				mAboutApp.setText(Splash.mIntialInformation.mSupport);
			}
			// Scans the text set above and turns every kind of link Linkify detects (web, email,
			// phone, map) into a clickable span.
			Linkify.addLinks(mAboutApp, Linkify.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same choice as the store screen: "i" uses an image, "c" uses a hex colour longer than three
	 * characters, and otherwise mHomeBG is the fallback.
	 */
	private void backgroundIntialization() {
		RelativeLayout mHomeLayout = (RelativeLayout) findViewById(R.id.menu);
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
			} else if (Splash.mIntialInformation.mBGType.equalsIgnoreCase("c")) {
				if (Splash.mIntialInformation.mBGColor.length() > 3) {
					mHomeLayout.setBackgroundColor(Color
							.parseColor("#"
									+ Splash.mIntialInformation.mBGColor));
					isBGSet = true;
				}
			}

			if (!isBGSet) {
				if (Splash.mIntialInformation != null)
					if (Splash.mIntialInformation.mHomeBG != null) {
						Drawable newBmp = new BitmapDrawable(
								Splash.mIntialInformation.mHomeBG);
						if (newBmp != null) {
							mHomeLayout.setBackgroundDrawable(newBmp);
						}
					}
			}
		}
	}

	private void uiComponentInitialization() {
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r2 = (RelativeLayout) findViewById(R.id.r2);
		r3 = (RelativeLayout) findViewById(R.id.r3);
		r4 = (RelativeLayout) findViewById(R.id.r4);
		r5 = (RelativeLayout) findViewById(R.id.r5);

		mTitle = (TextView) findViewById(R.id.product_detail);
		// Shows the "TITLE" extra exactly as given. The same value selects the body text in
		// getAboutAppInformation.
		mTitle.setText(getIntent().getExtras().getString("TITLE"));

		// HOME
		mHome = (ImageView) findViewById(R.id.bottom_home);
		r1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent mIntent = new Intent(getApplicationContext(), Home.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);

			}
		});
		// MENU
		mMenu = (ImageView) findViewById(R.id.bottom_menu);
		r2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent mIntent = new Intent(getApplicationContext(), Menu.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);

			}
		});
		// DEALS
		mMyDeals = (ImageView) findViewById(R.id.bottom_deals);
		r3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent mIntent = new Intent(getApplicationContext(), Deals.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);

			}
		});
		// VIP
		mVIP = (ImageView) findViewById(R.id.bottom_vip);
		r4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (Splash.mIntialInformation.isVIPValidated) {
					Intent mIntent = new Intent(getApplicationContext(),
							VIPHome.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}
				else {
					Intent mIntent = new Intent(getApplicationContext(),
							VIP.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}
			}
		});
		// MORE
		mMore = (ImageView) findViewById(R.id.bottom_more);
		// Only the More icon's drawable is swapped; the other icons keep the layout's drawables.
		mMore.setBackgroundResource(R.drawable.btm_bar_more_hr);
		r5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent mIntent = new Intent(getApplicationContext(), More.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		// SETTINGS
		mSettings = (ImageButton) findViewById(R.id.settings);
		mSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent mIntent = new Intent(getApplicationContext(),
						Settings.class);
				// Settings and the info target both receive VIA 105 from this screen.
				mIntent.putExtra("VIA", 105);
				startActivity(mIntent);
			}
		});

		// INFO
		mInfo = (ImageButton) findViewById(R.id.change_location);
		// The icon test checks for version 1, while the click handler below checks for version 2.
		// A value of 1 shows the info icon and opens Info, 2 shows the location icon and opens
		// Locations, and any other value shows the location icon but opens Info.
		if (CONSTANTS.APP_VERSION == 1) {
			mInfo.setImageResource(R.drawable.btn_info);
		} else {
			mInfo.setImageResource(R.drawable.btn_location);
		}
		mInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent mIntent = null;
				if (CONSTANTS.APP_VERSION == 2) {
					mIntent = new Intent(getApplicationContext(),
							Locations.class);
				} else {
					mIntent = new Intent(getApplicationContext(), Info.class);
				}
				// Every field the target screen receives is set here: VIA 105, a fixed title,
				// SHOWINFO "Store" and the global store ID.
				mIntent.putExtra("VIA", 105);
				mIntent.putExtra("TITLE", "Store Info");
				mIntent.putExtra("SHOWINFO", "Store");
				mIntent.putExtra("STORE ID", CONSTANTS.STORE_ID);
				startActivity(mIntent);
			}
		});

		// BACK
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});

	}

	/**
	 * Hides the disabled menu or VIP cells and re-chains the visible ones 100 dp apart, as on the
	 * store screen.
	 */
	private void uiComponentInitialSetup() {
		if (Splash.mIntialInformation.isMenuEnabled) {
			r2.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.VISIBLE);
		} else {
			r2.setVisibility(View.GONE);
			mMenu.setVisibility(View.GONE);

			// 100 dp is converted to pixels for the current screen density, giving 150 px at
			// density 1.5.
			LayoutParams rlps = new LayoutParams((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
							getResources().getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			// With the menu off, the chain is r1 → r3 → r4 → r5.
			rlps.addRule(RelativeLayout.RIGHT_OF, r1.getId());
			r3.setLayoutParams(rlps);

			rlps = new LayoutParams((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, r3.getId());
			r4.setLayoutParams(rlps);

			rlps = new LayoutParams((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, r4.getId());
			r5.setLayoutParams(rlps);
		}

		// With VIP off, r2 through r5 are each chained right of the cell before them.
		if (Splash.mIntialInformation.isVIPEnabled) {
			r4.setVisibility(View.VISIBLE);
		} else {
			r4.setVisibility(View.GONE);

			LayoutParams rlps = new LayoutParams((int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
							getResources().getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, r1.getId());
			r2.setLayoutParams(rlps);

			rlps = new LayoutParams((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, r2.getId());
			r3.setLayoutParams(rlps);

			rlps = new LayoutParams((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, r3.getId());
			r4.setLayoutParams(rlps);

			rlps = new LayoutParams((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, r4.getId());
			r5.setLayoutParams(rlps);
		}

		TextView mMenuText = (TextView) findViewById(R.id.menu_text);
		// The header label is the menu name loaded at splash.
		mMenuText.setText(Splash.mIntialInformation.mOverallMenuName);
	}

}
