/*
 * Checks three screens under Robolectric: the store-info text once it has arrived, the configured
 * about and support texts with their addresses turned into URL spans, and the follow-us screen's
 * two web pages, tab images and bonus. Each test calls App.start with a configuration number
 * before it opens screens through App.open. The follow-us tests call App.pageLoaded after every
 * page change before they read the WebView's last loaded URL.
 */
package com.talnelix.mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Store info, about this app and help, follow us. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	static final String FACEBOOK = "https://facebook.example/mainstreet";
	static final String TWITTER = "https://twitter.example/mainstreet";

	/**
	 * The cast makes this fail with ClassCastException when the view is not a TextView.
	 */
	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void storeInfoShowsTheStoresText() {
		App.start("1");
		View about = App.open(MoreAboutStore.class, "STORE ID", "2").findViewById(R.id.about_app);
		// The assertion is held back until the text is non-empty, so it does not read the view
		// before the store's text is set.
		App.waitUntil(() -> text(about).length() > 0);
		assertEquals("Harbour Kiosk, Pier 3. Open weekends.", text(about));
	}

	@Test
	public void aboutThisAppAndHelpShowTheConfiguredTextsLinkified() {
		App.start("1");
		MoreAboutUs about = App.open(MoreAboutUs.class, "TITLE", "About This App");
		TextView text = about.findViewById(R.id.about_app);
		assertEquals("About This App", text(about.findViewById(R.id.product_detail)));
		assertEquals(Splash.mIntialInformation.mAboutThisApp, text.getText().toString());
		// Only the first span is compared, so the text must contain at least one link or links[0]
		// throws ArrayIndexOutOfBoundsException.
		URLSpan[] links = ((Spannable) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://localhost:8765/about", links[0].getURL());

		text = App.open(MoreAboutUs.class, "TITLE", "Help/Support").findViewById(R.id.about_app);
		assertEquals(Splash.mIntialInformation.mSupport, text.getText().toString());
		links = ((Spannable) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("mailto:help@example.com", links[0].getURL());
	}

	@Test
	public void followUsShowsEitherNetworkAndTheBonusWithItsSound() {
		App.start("1");
		MoreFollowUs screen = App.open(MoreFollowUs.class, "FACEBOOK", FACEBOOK, "TWITTER", TWITTER);
		App.pageLoaded(screen);
		WebView web = screen.findViewById(R.id.webview);
		assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.follow_us).getVisibility());

		screen.findViewById(R.id.twitter).performClick();
		App.pageLoaded(screen);
		assertEquals(TWITTER, shadowOf(web).getLastLoadedUrl());
		// After the switch to Twitter the tab backgrounds swap, checked by the drawable resource
		// each background was created from.
		assertEquals(R.drawable.follow_fb_inactive, shadowOf(screen.findViewById(R.id.fb).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.follow_twitter_active,
				shadowOf(screen.findViewById(R.id.twitter).getBackground()).getCreatedFromResId());
		screen.findViewById(R.id.fb).performClick();
		App.pageLoaded(screen);
		assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());

		screen.findViewById(R.id.followBonusButton).performClick();
		// The pool is reached by reflection through the fields mSoundManager and mSoundPool, so
		// renaming either field breaks this test.
		SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mSoundManager"), "mSoundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bonus));
		assertEquals(Splash.mIntialInformation.mBonusInfoScreenForFollowUsSocialMarketing, App.message(App.dialog("")));
	}

	@Test
	public void followUsWithOneNetworkMovesTheBonusToTheTitleBar() {
		App.start("1");
		// An empty Facebook URL leaves Twitter as the only network, which hides the switch and
		// page name and moves the bonus to the product bar.
		MoreFollowUs screen = App.open(MoreFollowUs.class, "FACEBOOK", "", "TWITTER", TWITTER);
		App.pageLoaded(screen);
		assertEquals(TWITTER, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.follow_us).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.web_name).getVisibility());
		screen.findViewById(R.id.productBarBonusButton).performClick();
		assertEquals(Splash.mIntialInformation.mBonusInfoScreenForFollowUsSocialMarketing, App.message(App.dialog("")));

		App.start("3"); // no bonus text
		screen = App.open(MoreFollowUs.class, "FACEBOOK", FACEBOOK, "TWITTER", "");
		assertEquals(View.GONE, screen.findViewById(R.id.product_detail_bar).getVisibility());
	}
}
