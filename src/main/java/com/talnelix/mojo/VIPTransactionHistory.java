/*
 * Shows the VIP transaction list for the current store. onCreate paints the background, wires the
 * bottom bar and header buttons, shows a progress dialog and starts a worker thread that fetches
 * the history through SOAPManager. The worker only posts message 1 or 0 to mHandler, which runs on
 * the UI thread and either binds TransactionAdapter (or the not-found text for an empty list) and
 * then lays out the bottom bar, or closes the screen with a toast. The worker replaces
 * mVIPTransactionHistory and the adapter reads it for each row. Settings come from CONSTANTS and
 * Splash.mIntialInformation.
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
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class VIPTransactionHistory extends Activity
{
	ImageButton mBack;
	ImageView mHome, mMenu, mMyDeals, mMore, mVIP;
	ImageButton mInfo, mSettings;
	ImageButton mSubmit;

	/**
	 * Tappable containers of the bottom bar; uiComponentInitialSetup re-anchors them when the menu
	 * or VIP tab is hidden, so they must be looked up before it runs.
	 */
	RelativeLayout homeButtonLayout, menuButtonLayout, dealsButtonLayout, vipButtonLayout, moreButtonLayout;
	
	SOAPManager mSoapManager = null;
	/**
	 * Created only when the load succeeds; it stays null if the fetch fails.
	 */
	TransactionAdapter mTransactionAdapter = null;
	ListView mItems = null;
	CustomDialog mProgressDialog = new CustomDialog();
	TextView mNotFound;
	/**
	 * Built during construction on the UI thread, so handleMessage runs there and can touch views,
	 * which the worker thread never does itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Any fetch failure dismisses the dialog, shows a toast and closes the screen, so a
			// network error never shows up as an empty list.
			case 0: // error
				mProgressDialog.removeDialog();
				Toast.makeText(VIPTransactionHistory.this.getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
				VIPTransactionHistory.this.finish();
				break;
			case 1: // success
				try {
					mProgressDialog.removeDialog();
					// The adapter reads mVIPTransactionHistory directly, so it has to be built
					// after the worker has replaced the list.
					mTransactionAdapter = new TransactionAdapter(VIPTransactionHistory.this);
					mItems.setAdapter(mTransactionAdapter);
					mItems.setSelected(false);
					// An empty result swaps the list for the not-found text: 0 rows hides the
					// ListView, 3 rows shows it and hides the text.
					if (mVIPTransactionHistory.size() == 0) {
						mItems.setVisibility(View.GONE);
						mNotFound.setVisibility(View.VISIBLE);
					}
					else {
						mItems.setVisibility(View.VISIBLE);
						mNotFound.setVisibility(View.GONE);
					}
					// The bottom bar is adjusted only here, so it keeps its inflated layout until
					// a load succeeds.
					uiComponentInitialSetup();
				} catch (Exception e) {
					Toast.makeText(VIPTransactionHistory.this.getApplicationContext(), "Sorry! Unable to connect to server...Try again", Toast.LENGTH_SHORT).show();
					VIPTransactionHistory.this.finish();
				}
				break;
			}
		}
	};
	/**
	 * Replaced wholesale by getTransactionHistory on the worker thread and read by
	 * TransactionAdapter; it starts empty, so getCount is 0 before any load.
	 */
	private ArrayList<android.mur.ds.VIPTransactionHistory> mVIPTransactionHistory = new ArrayList<android.mur.ds.VIPTransactionHistory>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_transaction_history);
		// uiComponentInitialization must run before the handler's uiComponentInitialSetup, because
		// it assigns the layout and image fields that method uses.
		backgroundIntialization();
		uiComponentInitialization();

		mProgressDialog.showProgressDialog(this, "Loading...please wait.", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both outcomes go through mHandler rather than touching views from this
					// thread.
					getTransactionHistory();
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
		
		// Assigned after the thread starts but before it can be bound: message 1 is handled on
		// this UI thread only once onCreate has returned.
		mItems = (ListView) findViewById(R.id.items);
		// Font color 1 (white text) gets the w_divider and 0 gets the b_divider; any other value
		// keeps the layout's divider.
		if (CONSTANTS.GLOBAL_FONT_COLOR == 1) 
			mItems.setDivider(this.getResources().getDrawable(R.drawable.w_divider));
		else if (CONSTANTS.GLOBAL_FONT_COLOR == 0)
			mItems.setDivider(this.getResources().getDrawable(R.drawable.b_divider));
	}

	/**
	 * Replaces mVIPTransactionHistory with the server result. A service error is thrown on, so the
	 * loader reports it and the screen closes.
	 */
	private void getTransactionHistory() throws IOException, XmlPullParserException
	{
			SOAPManager mSoapManager = new SOAPManager(this);
			mVIPTransactionHistory = mSoapManager.getVIPTransactionHistroy(CONSTANTS.UID, CONSTANTS.PWD,	
					CONSTANTS.STORE_ID);
	}

	/**
	 * Picks the screen background from Splash settings: type "i" uses mBGImage, type "c" uses
	 * mBGColor as a hex color, and if neither was applied it falls back to mHomeBG.
	 */
	private void backgroundIntialization() {
		RelativeLayout mHomeLayout = (RelativeLayout) findViewById(R.id.menu);
		if (mHomeLayout != null) {
			boolean isBGSet = false;
			if (Splash.mIntialInformation.mBGType.equalsIgnoreCase("i")) {
				if (Splash.mIntialInformation.mBGImage != null) {
					Drawable imgBg = new BitmapDrawable(Splash.mIntialInformation.mBGImage);
					if (imgBg != null) {
						mHomeLayout.setBackgroundDrawable(imgBg);
						isBGSet = true;
					}
				}
			} else if (Splash.mIntialInformation.mBGType.equalsIgnoreCase("c")) {
				// Colors of three characters or fewer are skipped, so "FFF" falls through to the
				// home background while "FF0000" becomes "#FF0000".
				if (Splash.mIntialInformation.mBGColor.length() > 3) {
					mHomeLayout.setBackgroundColor(Color.parseColor("#"+ Splash.mIntialInformation.mBGColor));
					isBGSet = true;
				}
			}
			if (!isBGSet && Splash.mIntialInformation != null) {
				if (Splash.mIntialInformation.mHomeBG != null) {
					Drawable newBmp = new BitmapDrawable(Splash.mIntialInformation.mHomeBG);
					if (newBmp != null)
						mHomeLayout.setBackgroundDrawable(newBmp);
				}
			}
		}
	}

	/**
	 * Looks up the views and attaches their click handlers; nothing here depends on the loaded
	 * data.
	 */
	private void uiComponentInitialization() {
		homeButtonLayout = (RelativeLayout) findViewById(R.id.r1);
		menuButtonLayout = (RelativeLayout) findViewById(R.id.r2);
		dealsButtonLayout = (RelativeLayout) findViewById(R.id.r3);
		vipButtonLayout = (RelativeLayout) findViewById(R.id.r4);
		moreButtonLayout = (RelativeLayout) findViewById(R.id.r5);
		
		mNotFound = (TextView) findViewById(R.id.not_found);
		if (CONSTANTS.GLOBAL_FONT_COLOR == 1)
			mNotFound.setTextColor(Color.WHITE);
		else if (CONSTANTS.GLOBAL_FONT_COLOR == 0)
			mNotFound.setTextColor(Color.BLACK);
		
		mHome = (ImageView) findViewById(R.id.bottom_home);
		// Each bottom-bar tab starts its activity with FLAG_ACTIVITY_CLEAR_TOP, so an instance
		// already in the task is brought back and the activities above it are finished.
		homeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getApplicationContext(), Home.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});

		mMenu = (ImageView) findViewById(R.id.bottom_menu);
		menuButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getApplicationContext(), Menu.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});

		mMyDeals = (ImageView) findViewById(R.id.bottom_deals);
		dealsButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getApplicationContext(), Deals.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		
		mVIP = (ImageView) findViewById(R.id.bottom_vip);
		// Only the VIP tab gets the btm_bar_vip_hr background, which sets it apart from the other
		// tabs on this screen.
		mVIP.setBackgroundResource(R.drawable.btm_bar_vip_hr);
		vipButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validated members go to VIPHome and others go to VIP; VIPVerifyCode sets this
				// flag when a code check succeeds.
				if (Splash.mIntialInformation.isVIPValidated) {
					Intent mIntent = new Intent(getApplicationContext(), VIPHome.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(getApplicationContext(), VIP.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}
			}
		});
		
		mMore = (ImageView) findViewById(R.id.bottom_more);
		moreButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getApplicationContext(), More.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});

		mInfo = (ImageButton) findViewById(R.id.change_location);
		// APP_VERSION 1 shows the info icon; any other value shows the location icon.
		if (CONSTANTS.APP_VERSION == 1) 
			mInfo.setImageResource(R.drawable.btn_info);
		else
			mInfo.setImageResource(R.drawable.btn_location);
		
		mInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent;
				// Only version 2 opens Locations; every other value opens Info.
				if (CONSTANTS.APP_VERSION == 2)
					mIntent = new Intent(getApplicationContext(), Locations.class);
				else
					mIntent = new Intent(getApplicationContext(), Info.class);
				// The same extras go to either target screen, including the current store ID.
				mIntent.putExtra("VIA", 104);
				mIntent.putExtra("TITLE", "Store Info");
				mIntent.putExtra("SHOWINFO", "Store");
				mIntent.putExtra("STORE ID", CONSTANTS.STORE_ID);
				VIPTransactionHistory.this.startActivity(mIntent);
			}
		});

		mSettings = (ImageButton) findViewById(R.id.settings);
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getApplicationContext(), Settings.class);
				mIntent.putExtra("VIA", 104);
				startActivity(mIntent);
			}
		});

		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Rearranges the bottom bar from Splash flags: a disabled tab is set to GONE and the tabs
	 * after it are re-anchored RIGHT_OF the previous tab, each 100dp wide.
	 */
	private void uiComponentInitialSetup() {
		if (Splash.mIntialInformation.isMenuEnabled) {
			menuButtonLayout.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.VISIBLE);
		} else {
			menuButtonLayout.setVisibility(View.GONE);
			mMenu.setVisibility(View.GONE);
			
			// 100 dip is converted to pixels for this display; at density 2.0 that is 200 px.
			RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, homeButtonLayout.getId());
			dealsButtonLayout.setLayoutParams(rlps);
			
			RelativeLayout.LayoutParams rlps1 = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps1.addRule(RelativeLayout.RIGHT_OF, dealsButtonLayout.getId());
			vipButtonLayout.setLayoutParams(rlps1);
			
			RelativeLayout.LayoutParams rlps2 = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF, vipButtonLayout.getId());
			moreButtonLayout.setLayoutParams(rlps2);
		}
		// This block runs after the menu block, so when both tabs are disabled its chain (menu
		// after home) replaces the deals, VIP and more params set above.
		if (Splash.mIntialInformation.isVIPEnabled) {
			vipButtonLayout.setVisibility(View.VISIBLE);
		} else {
			vipButtonLayout.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, homeButtonLayout.getId());
			menuButtonLayout.setLayoutParams(rlps);
			
			RelativeLayout.LayoutParams rlps1 = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps1.addRule(RelativeLayout.RIGHT_OF, menuButtonLayout.getId());
			dealsButtonLayout.setLayoutParams(rlps1);
			
			RelativeLayout.LayoutParams rlps2 = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF, dealsButtonLayout.getId());
			vipButtonLayout.setLayoutParams(rlps2);
			
			RelativeLayout.LayoutParams rlps3 = new RelativeLayout.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, 
							this.getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps3.addRule(RelativeLayout.RIGHT_OF, vipButtonLayout.getId());
			moreButtonLayout.setLayoutParams(rlps3);
		}
	}

	/**
	 * Binds one row per entry of the shared list; the position serves as both the item and the id.
	 */
	class TransactionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TransactionAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mVIPTransactionHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// New rows inflate row_account and cache their ten TextViews in a ViewHolder tag,
				// so recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.row_account, null);
				holder = new ViewHolder();
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.amount = (TextView)convertView.findViewById(R.id.amount);
				holder.type = (TextView)convertView.findViewById(R.id.type);
				
				holder.epoint = (TextView)convertView.findViewById(R.id.epoint);
				holder.bpoint = (TextView)convertView.findViewById(R.id.bpoint);
				
				holder.ttime = (TextView)convertView.findViewById(R.id.ttime);
				holder.tamount = (TextView)convertView.findViewById(R.id.tamount);
				holder.ttype = (TextView)convertView.findViewById(R.id.ttype);
				holder.tepoint = (TextView)convertView.findViewById(R.id.tepoint);
				holder.tbpoint = (TextView)convertView.findViewById(R.id.tbpoint);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.time.setText(mVIPTransactionHistory.get(position).mTime);
			// Amounts are trimmed and only exactly "0.0000" is shown as "0.00"; "12.5000" or
			// "0.00000" pass through unchanged.
			String amount = mVIPTransactionHistory.get(position).mAmount.trim();
			if (amount.equals("0.0000"))
				amount = "0.00";
			holder.amount.setText(amount);
			holder.type.setText(mVIPTransactionHistory.get(position).mType);
			holder.epoint.setText(mVIPTransactionHistory.get(position).mPointsEarned);
			holder.bpoint.setText(mVIPTransactionHistory.get(position).mPointBalance);
			
			// Colors are set on every bind because a recycled row keeps its previous colors; font
			// color values other than 0 and 1 leave them as they were.
			if (CONSTANTS.GLOBAL_FONT_COLOR == 1) {
				holder.time.setTextColor(Color.WHITE);
				holder.amount.setTextColor(Color.WHITE);
				holder.type.setTextColor(Color.WHITE);
				holder.epoint.setTextColor(Color.WHITE);
				holder.bpoint.setTextColor(Color.WHITE);
				
				holder.ttime.setTextColor(Color.WHITE);
				holder.tamount.setTextColor(Color.WHITE);
				holder.ttype.setTextColor(Color.WHITE);
				holder.tepoint.setTextColor(Color.WHITE);
				holder.tbpoint.setTextColor(Color.WHITE);
			}
			else if (CONSTANTS.GLOBAL_FONT_COLOR == 0) {
				holder.time.setTextColor(Color.BLACK);
				holder.amount.setTextColor(Color.BLACK);
				holder.type.setTextColor(Color.BLACK);
				holder.epoint.setTextColor(Color.BLACK);
				holder.bpoint.setTextColor(Color.BLACK);

				holder.ttime.setTextColor(Color.BLACK);
				holder.tamount.setTextColor(Color.BLACK);
				holder.ttype.setTextColor(Color.BLACK);
				holder.tepoint.setTextColor(Color.BLACK);
				holder.tbpoint.setTextColor(Color.BLACK);
			}

			return convertView;
		}

		/**
		 * Holds the five value views and the five views with t-prefixed ids, cached once per
		 * inflated row.
		 */
		class ViewHolder {
			TextView time, amount, type, epoint, bpoint;
			TextView ttime, tamount, ttype, tepoint, tbpoint;
		}
	}
}
