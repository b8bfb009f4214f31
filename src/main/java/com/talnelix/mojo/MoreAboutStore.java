/*
 * Shows a store's about text, fetched from a SOAP service for the store ID in the launching
 * intent, on a screen with the app's bottom tab bar. onCreate sets the layout, applies the
 * background chosen in Splash.mIntialInformation, wires the tab cells and header buttons, and
 * collapses the disabled tabs. Only then does it start the fetch. Static state is read throughout:
 * Splash.mIntialInformation drives the background, tab visibility, VIP routing and menu label, and
 * CONSTANTS supplies the credentials and font colour flag. A nested adapter maps the fixed mMORE
 * label array onto recycled row views.
 */
package com.talnelix.mojo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.mur.utility.CONSTANTS;
import android.mur.utility.SOAPManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class MoreAboutStore extends Activity {

	/**
	 * Tappable bar cells in the order home, menu, deals, VIP, more; uiComponentInitialSetup
	 * replaces their layout params when a tab is hidden.
	 */
	RelativeLayout r1, r2, r3, r4, r5;
	ImageView mHome, mMenu, mMyDeals, mVIP, mMore;
	ImageButton mBack, mSettings;

	SOAPManager mSoapManager = null;
	/**
	 * Row labels for MoreAdapter, whose row count is this array's length (six).
	 */
	String[] mMORE = new String[] { "Alert & Messages",
			"Follow us on Facebook & Twitter", "Reservations",
			"Media Gallery", "Email Us", "About this App" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the helper methods, since each of them looks up views in this layout
		// with findViewById.
		setContentView(R.layout.about_store);

		backgroundIntialization();
		uiComponentInitialization();
		uiComponentInitialSetup();
		// Runs last so the bottom bar and background are already set up even if the SOAP call
		// fails.
		getAboutAppInformation();
	}

	private void getAboutAppInformation() {
		final TextView mAboutApp = (TextView) findViewById(R.id.about_app);
		
		// Flag 1 gives white and 0 gives black; any other value keeps the colour from the layout.
		if(CONSTANTS.GLOBAL_FONT_COLOR == 1){
			mAboutApp.setTextColor(Color.WHITE);
		} else if(CONSTANTS.GLOBAL_FONT_COLOR == 0){
			mAboutApp.setTextColor(Color.BLACK);
		}
		
		// The text is fetched off the UI thread and set back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mSoapManager = new SOAPManager(MoreAboutStore.this);
					// The store ID comes from the "STORE ID" extra. If the intent has no extras,
					// getExtras returns null and the exception goes to the catch below.
					final String about = mSoapManager.getAboutApp(CONSTANTS.UID,
							CONSTANTS.PWD, getIntent().getExtras().getString(
									"STORE ID"));
					// Android views may only be changed on the thread that created them, so
					// setText is posted back to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAboutApp.setText(about);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Picks the root background by mBGType, case-insensitively: "i" uses mBGImage and "c" uses
	 * mBGColor as hex. Example: "C" with "FF0000" becomes "#FF0000", which is red. If neither
	 * applies, mHomeBG is the fallback.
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
				// Colour strings of three characters or fewer are skipped and fall through to the
				// mHomeBG fallback. Longer ones get a "#" prefix and go to Color.parseColor, which
				// accepts #RRGGBB or #AARRGGBB.
				if (Splash.mIntialInformation.mBGColor.length() > 3) {
					mHomeLayout.setBackgroundColor(Color
							.parseColor("#"
									+ Splash.mIntialInformation.mBGColor));
					isBGSet = true;
				}
			}

			// Still false when the image is null, the colour is too short, or the type is neither
			// "i" nor "c".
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

	/**
	 * Click handlers go on the r1–r5 cells rather than the icons, so the whole cell is the touch
	 * target.
	 */
	private void uiComponentInitialization() {
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r2 = (RelativeLayout) findViewById(R.id.r2);
		r3 = (RelativeLayout) findViewById(R.id.r3);
		r4 = (RelativeLayout) findViewById(R.id.r4);
		r5 = (RelativeLayout) findViewById(R.id.r5);

		// HOME
		mHome = (ImageView) findViewById(R.id.bottom_home);
		// Only the home icon's drawable is swapped; the other icons keep the layout's drawables.
		mHome.setBackgroundResource(R.drawable.btm_bar_home_hr);
		r1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent mIntent = new Intent(getApplicationContext(), Home.class);
				// CLEAR_TOP finishes any activities above an existing Home in the task and brings
				// it forward, instead of stacking another copy.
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
				// Users whose VIP status is validated go to VIPHome, and all others go to VIP.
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
				// Settings is started without CLEAR_TOP, so it stacks on this screen and Back
				// returns here. This screen passes VIA 0.
				mIntent.putExtra("VIA", 0);
				startActivity(mIntent);
			}
		});

		// BACK
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Finishes only this activity, revealing whatever is below it in the task.
				finish();
			}
		});
	}

	/**
	 * A disabled tab's cell is set GONE, and the following cells get new params that are 100 dp
	 * wide and placed RIGHT_OF the previous cell.
	 */
	private void uiComponentInitialSetup() {
		if (Splash.mIntialInformation.isMenuEnabled) {
			r2.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.VISIBLE);
		} else {
			r2.setVisibility(View.GONE);
			mMenu.setVisibility(View.GONE);

			// The 100 dp width is converted to pixels for the device density; at density 2.0 it
			// becomes 200 px.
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

		// With VIP off, every cell after r1 is re-chained in order: r2 right of r1, r3 right of
		// r2, r4 right of r3 and r5 right of r4.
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

	/**
	 * getItem and getItemId both return the position itself, so callers index mMORE directly.
	 */
	class MoreAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MoreAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mMORE.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view. Its holder is stored in the
			// tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_more, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The list only asks for positions below getCount, so indexes here stay within 0–5.
			holder.name.setText(mMORE[position]);
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

}
