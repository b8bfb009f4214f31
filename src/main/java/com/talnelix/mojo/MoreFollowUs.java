/*
 * Shows a Facebook and/or Twitter page in an embedded WebView, under a bottom tab bar that opens
 * the app's other sections. onCreate inflates the layout and registers the bonus sound. It then
 * applies the background, finds and wires the controls, rearranges the tabs, and last chooses
 * which page to load. uiComponentInitialization must run before getMoreInformation, because the
 * latter uses mFollowUs, mWebView and both bonus buttons. The intent extras "FACEBOOK" and
 * "TWITTER" are read with getString(...).length() and no null checks, so the intent must carry
 * both, with an empty string meaning no page. isFacebook and isTwitter record which page is
 * current, and Splash.mIntialInformation supplies the background, tab flags and bonus text.
 */
package com.talnelix.mojo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MoreFollowUs extends Activity{
	ImageView mHome;
	ImageView mMenu;
	ImageView mMyDeals;
	ImageView mVIP;
	ImageView mMore;
	ImageButton mSettings;
	ImageButton mBack;
	ImageButton mFacebook;
	ImageButton mTwitter;
	RelativeLayout mFollowUs;
	WebView mWebView;
	RelativeLayout product_detail_bar;
	RelativeLayout homeTab;
	RelativeLayout menuTab;
	RelativeLayout dealsTab;
	RelativeLayout vipTab;
	RelativeLayout moreTab;
	/**
	 * Bonus button inside the Facebook/Twitter switcher bar; it is made visible only when both
	 * links are present.
	 */
	ImageButton  followBonusButton = null;
	/**
	 * Bonus button in the product detail bar; it is made visible only when at most one link is
	 * present.
	 */
	ImageButton  productBarBonusButton = null;
	TextView mWebName = null;
	private CustomDialog progressBar = new CustomDialog();
	/**
	 * Set together with isTwitter by getMoreInformation and the two social buttons, so at most one
	 * of them is true; LikeWebviewClient reads both to pick the page to return to.
	 */
	boolean isFacebook = false;
	boolean isTwitter = false;
	private SoundManager mSoundManager = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_us);
		mWebName = (TextView)findViewById(R.id.web_name);
		product_detail_bar = (RelativeLayout)findViewById(R.id.product_detail_bar);
		// Sound id 1 is the bonus sound that both bonus buttons play.
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.bonus);
		// Order matters: the views looked up here are used by the two calls that follow and by
		// getMoreInformation.
		backgroundIntialization();
		uiComponentInitialization() ;
		uiComponentInitialSetup();
		getMoreInformation();
	}
	/**
	 * loads the Facebook and/or Twitter page passed in the intent and sets up the bonus info button
	 */
	private void getMoreInformation() {
		// With both links present, Facebook loads first and the switcher bar stays visible so the
		// user can change to Twitter.
		if(getIntent().getExtras().getString("FACEBOOK").length()>0&& getIntent().getExtras().getString("TWITTER").length()>0)
		{
			isFacebook = true;
			isTwitter = false;
			mFollowUs.setVisibility(View.VISIBLE);
			LoadMyURL(getIntent().getExtras().getString("FACEBOOK"));
			// An empty bonus text leaves followBonusButton in its layout state and attaches no
			// click handler.
			if(Splash.mIntialInformation.mBonusInfoScreenForFollowUsSocialMarketing.length()>0)
			{
				followBonusButton.setVisibility(View.VISIBLE);
				followBonusButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mSoundManager.playSound(1);
						// The dialog is not cancelable and its No button is hidden, so only the
						// Yes button can close it.
						final Dialog dialog = new Dialog(MoreFollowUs.this, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.alert_dialog);
						dialog.setCancelable(false);
						TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
						
						TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
						Button noButton = (Button)dialog.findViewById(R.id.btnNo);
						noButton.setVisibility(View.GONE);
						Button mYes =  (Button)dialog.findViewById(R.id.btnYes);
						mYes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						title.setText("");
						message.setText(Splash.mIntialInformation.mBonusInfoScreenForFollowUsSocialMarketing);
						dialog.show();
					}
				});
			}
		}
		else
		{
			// At most one link is non-empty in this branch, and Facebook is checked first. If both
			// are empty, no page is loaded and the WebView stays blank.
			if(getIntent().getExtras().getString("FACEBOOK").length()>0)
			{
				mWebName.setText("Facebook");
				isFacebook = true;
				isTwitter = false;
				// The label is given a name and then hidden right away, so the name is never shown
				// here.
				mWebName.setVisibility(View.GONE);
				LoadMyURL(getIntent().getExtras().getString("FACEBOOK"));
			}
			else if(getIntent().getExtras().getString("TWITTER").length()>0)
			{
				isFacebook = false;
				isTwitter = true;
				mWebName.setText("Twitter");
				mWebName.setVisibility(View.GONE);
				LoadMyURL(getIntent().getExtras().getString("TWITTER"));
			}
			// Only one page can be shown here, so the bonus button lives in the product bar; with
			// no bonus text the whole bar is hidden instead.
			if(Splash.mIntialInformation.mBonusInfoScreenForFollowUsSocialMarketing.length()>0)
			{
				productBarBonusButton.setVisibility(View.VISIBLE);
				productBarBonusButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mSoundManager.playSound(1);
						final Dialog dialog = new Dialog(MoreFollowUs.this, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.alert_dialog);
						dialog.setCancelable(false);
						TextView title = (TextView)dialog.findViewById(R.id.tvTitle);
						
						TextView message = (TextView)dialog.findViewById(R.id.tvMessage);
						Button noButton = (Button)dialog.findViewById(R.id.btnNo);
						noButton.setVisibility(View.GONE);
						Button mYes =  (Button)dialog.findViewById(R.id.btnYes);
						mYes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						title.setText("");
						message.setText(Splash.mIntialInformation.mBonusInfoScreenForFollowUsSocialMarketing);
						dialog.show();
					}
				});
			}
			else
			{
				product_detail_bar.setVisibility(View.GONE);
			}
			// The switcher bar is pointless with a single page.
			mFollowUs.setVisibility(View.GONE);
		}
	}
	/**
	 * @param URL the URL which wants to be loaded in the WebView
	 */
	private void LoadMyURL(String URL) {
        // A new AlertDialog is built on every call and captured by this call's WebViewClient,
        // which reuses it for error reports.
        final AlertDialog alertDialog = new AlertDialog.Builder(MoreFollowUs.this).create() ;
		// The progress dialog stays up until onPageFinished removes it.
		CustomDialog.showProgressDialog(MoreFollowUs.this, "Please wait..Loading...", false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Blanks the previous page, so switching between Facebook and Twitter does not briefly
		// show the old page.
		mWebView.clearView();
		WebSettings settings = mWebView.getSettings();
	    settings.setBuiltInZoomControls(true);
	    settings.setDomStorageEnabled(true);
	    settings.setJavaScriptEnabled(true);
	    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// A new client replaces the old one on every call. Returning true after loadUrl keeps
		// every link inside this WebView instead of handing it to an external browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	            view.loadUrl(url);
	            return true;
	        }
			@Override
			public void onPageFinished(WebView view, String url) {
				// This fires for each finished load, including links followed later, while the
				// dialog is shown only once per call.
				CustomDialog.removeDialog();
			}
			@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            Toast.makeText(MoreFollowUs.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        	alertDialog.setTitle("Error");
	            alertDialog.setMessage(description);
	            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    return;
	                } });
	            alertDialog.show();
	        }
	    });
		mWebView.loadUrl(URL);
	}
	/**
	 * keeps the WebView on the currently selected social page
	 */
	private class LikeWebviewClient extends WebViewClient {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
			if(isFacebook)
	        view.loadUrl(getIntent().getExtras().getString("FACEBOOK"));
			else if(isTwitter)
			 view.loadUrl(getIntent().getExtras().getString("TWITTER"));
	        return true;
	    }
	}
private void backgroundIntialization()
	 {
	
			// The background is applied to the view with id menu; if the layout has no such view,
			// nothing is changed.
			RelativeLayout mHomeLayout = (RelativeLayout)findViewById(R.id.menu);
			if(mHomeLayout!=null)
			{
				boolean isBGSet = false;
				// mBGType "i" means an image and "c" a colour, compared without regard to case.
				// Any other value, or a missing image or colour, falls through to the home
				// background.
				if(Splash.mIntialInformation.mBGType.equalsIgnoreCase("i"))
				{
					if(Splash.mIntialInformation.mBGImage!=null)
					{
						Drawable imgBg = new BitmapDrawable(Splash.mIntialInformation.mBGImage);
						if(imgBg!=null){
							mHomeLayout.setBackgroundDrawable(imgBg);
							isBGSet = true;
						}
					}
				}
				else if(Splash.mIntialInformation.mBGType.equalsIgnoreCase("c"))
				{
					// The colour is stored without '#'. For example, "1A2B3C" passes the length
					// check and is parsed as "#1A2B3C". Color.parseColor accepts only six or eight
					// hex digits and throws IllegalArgumentException otherwise.
					if(Splash.mIntialInformation.mBGColor.length()>3)
					{
						mHomeLayout.setBackgroundColor(Color.parseColor("#"+Splash.mIntialInformation.mBGColor));
						isBGSet = true;
					}
				}
				if(!isBGSet)
				{
					if(Splash.mIntialInformation != null && Splash.mIntialInformation.mHomeBG != null)
					{
						Drawable newBmp = new BitmapDrawable(Splash.mIntialInformation.mHomeBG);
						if(newBmp!=null){
							mHomeLayout.setBackgroundDrawable(newBmp);
						}
					}
				}
			}
	 }
	/**
	 * initialization of UI component
	 */
	private void uiComponentInitialization() {
		// r1 to r5 are, in order, the Home, Menu, Deals, VIP and More tabs, the same order
		// uiComponentInitialSetup chains them in.
		homeTab = (RelativeLayout)findViewById(R.id.r1);
		menuTab = (RelativeLayout)findViewById(R.id.r2);
		dealsTab = (RelativeLayout)findViewById(R.id.r3);
		vipTab = (RelativeLayout)findViewById(R.id.r4);
		moreTab = (RelativeLayout)findViewById(R.id.r5);
		mFollowUs = (RelativeLayout)findViewById(R.id.follow_us);
		mWebView = (WebView) findViewById(R.id.webview);
		// Passing true clears the disk cache as well as memory, so each visit fetches the social
		// page fresh.
		mWebView.clearCache(true);
		followBonusButton = (ImageButton)findViewById(R.id.followBonusButton);
		productBarBonusButton = (ImageButton)findViewById(R.id.productBarBonusButton);
		mHome = (ImageView)findViewById(R.id.bottom_home);
		homeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),Home.class);
				 // FLAG_ACTIVITY_CLEAR_TOP reuses a Home already on the back stack and finishes
				 // every activity above it, including this one.
				 mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(mIntent);
			}

		});
		mMenu = (ImageView)findViewById(R.id.bottom_menu);
		menuTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),Menu.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		mMyDeals = (ImageView)findViewById(R.id.bottom_deals);
		dealsTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),Deals.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		mVIP = (ImageView)findViewById(R.id.bottom_vip);
		vipTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // VIP members who are already validated go straight to VIPHome; everyone else
				 // goes to the VIP entry screen.
				 if(Splash.mIntialInformation.isVIPValidated)
				 {
					 Intent mIntent = new Intent(getApplicationContext(),VIPHome.class);
					 mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 startActivity(mIntent);
				 }
				 else
				 {
					 Intent mIntent = new Intent(getApplicationContext(),VIP.class);
					 mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 startActivity(mIntent);
				 }
			}
		});
		mMore = (ImageView)findViewById(R.id.bottom_more);
		// Highlights the More tab as the current section, since this screen belongs to it.
		mMore.setBackgroundResource(R.drawable.btm_bar_more_hr);
		moreTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(getApplicationContext(),More.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		});
		mSettings = (ImageButton)findViewById(R.id.settings);
		mSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Settings opens without CLEAR_TOP and this screen is not finished, so pressing
				// back in Settings returns here.
				Intent mIntent = new Intent(getApplicationContext(),Settings.class);
				mIntent.putExtra("VIA", 105);
				startActivity(mIntent);
			}
		});
		mBack = (ImageButton)findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mFacebook = (ImageButton)findViewById(R.id.fb);
		mTwitter = (ImageButton)findViewById(R.id.twitter);
		// A social button gets a click handler only when its link is non-empty, and is hidden
		// otherwise. A click sets the flags, reloads the WebView and swaps the active and inactive
		// images of both buttons.
		if(getIntent().getExtras().getString("FACEBOOK").length()>0)
		{
			mFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isFacebook = true;
					isTwitter = false;
					LoadMyURL(getIntent().getExtras().getString("FACEBOOK"));
					mFacebook.setBackgroundResource(R.drawable.follow_fb_active);
					mTwitter.setBackgroundResource(R.drawable.follow_twitter_inactive);
				}
			});
		}
		else
		{
			mFacebook.setVisibility(View.GONE);
		}
		if(getIntent().getExtras().getString("TWITTER").length()>0)
		{
			mTwitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isFacebook = false;
					isTwitter = true;
					LoadMyURL(getIntent().getExtras().getString("TWITTER"));
					mFacebook.setBackgroundResource(R.drawable.follow_fb_inactive);
					mTwitter.setBackgroundResource(R.drawable.follow_twitter_active);
				}
			});
		}
		else
		{
			mTwitter.setVisibility(View.GONE);
		}
		// With no link at all, the whole switcher bar is removed.
		if(getIntent().getExtras().getString("TWITTER").length()<=0&&getIntent().getExtras().getString("FACEBOOK").length()<=0)
		{
			mFollowUs.setVisibility(View.GONE);
		}
	}
	/**
	 * Hiding a tab leaves a gap in the RIGHT_OF chain of the RelativeLayout, so the tabs after it
	 * are re-anchored one after another.
	 */
	private void uiComponentInitialSetup() {
		if(Splash.mIntialInformation.isMenuEnabled)
		{
			menuTab.setVisibility(RelativeLayout.VISIBLE);
			mMenu.setVisibility(View.VISIBLE);
		}
		else
		{
			menuTab.setVisibility(RelativeLayout.GONE);
			mMenu.setVisibility(View.GONE);
			// Each tab is 100dp wide, converted to pixels and truncated by the int cast; at a
			// density of 1.5 that gives 150 px.
			RelativeLayout.LayoutParams rlps =  new RelativeLayout.LayoutParams(( int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				    100, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Deals takes Menu's place to the right of Home, then VIP follows Deals and More
			// follows VIP.
			rlps.addRule(RelativeLayout.RIGHT_OF, homeTab.getId());
			dealsTab.setLayoutParams(rlps);
			RelativeLayout.LayoutParams rlps1 = new RelativeLayout.LayoutParams(
					(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						    100, getResources().getDisplayMetrics()),RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps1.addRule(RelativeLayout.RIGHT_OF, dealsTab.getId());
			vipTab.setLayoutParams(rlps1);
			RelativeLayout.LayoutParams rlps2 = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				    100, getResources().getDisplayMetrics()),RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF, vipTab.getId());
			moreTab.setLayoutParams(rlps2);
		}
		// This runs after the menu block. When both Menu and VIP are disabled, these params
		// replace the ones set above for deals, VIP and more, and chain them again from the hidden
		// menu tab.
		if(Splash.mIntialInformation.isVIPEnabled)
		{
			vipTab.setVisibility(RelativeLayout.VISIBLE);
		}
		else
		{
			vipTab.setVisibility(RelativeLayout.GONE);
			RelativeLayout.LayoutParams rlps =  new RelativeLayout.LayoutParams(( int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				    100, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps.addRule(RelativeLayout.RIGHT_OF, homeTab.getId());
			menuTab.setLayoutParams(rlps);
			RelativeLayout.LayoutParams rlps1 = new RelativeLayout.LayoutParams(
					(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						    100, getResources().getDisplayMetrics()),RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps1.addRule(RelativeLayout.RIGHT_OF, menuTab.getId());
			dealsTab.setLayoutParams(rlps1);
			RelativeLayout.LayoutParams rlps2 = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
				    100, getResources().getDisplayMetrics()),RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps2.addRule(RelativeLayout.RIGHT_OF, dealsTab.getId());
			vipTab.setLayoutParams(rlps2);
			RelativeLayout.LayoutParams rlps3 = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				    100, getResources().getDisplayMetrics()),RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlps3.addRule(RelativeLayout.RIGHT_OF, vipTab.getId());
			moreTab.setLayoutParams(rlps3);
			
			
		}
		
		// The Menu tab's label comes from the configured menu name, not from the layout.
		TextView mMenuText = (TextView)findViewById(R.id.menu_text);
		mMenuText.setText(Splash.mIntialInformation.mOverallMenuName);
		}
	
}
