/*
 * Checks the frame the content screens share: the background painted from the loaded
 * configuration, the five-cell bottom bar and the top buttons. screensWithTheBar opens the screens
 * that carry the bar, and each test loops over them, passing the screen's class name as the
 * assertion message so a failure names the screen. Static state in Splash.mIntialInformation and
 * CONSTANTS is changed inside some loops and set back after use.
 */
package com.talnelix.mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.mur.utility.CONSTANTS;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** What the screens share: the configured background, the bottom bar and the top buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {
	/**
	 * Opens five screens. The history list's adapter and the follow-us page are waited for before
	 * the others open, and follow-us gets only a Facebook URL.
	 */
	List<Activity> screensWithTheBar() {
		VIPTransactionHistory history = App.open(VIPTransactionHistory.class);
		App.waitUntil(() -> ((ListView) history.findViewById(R.id.items)).getAdapter() != null);
		MoreFollowUs followUs = App.open(MoreFollowUs.class, "FACEBOOK", "https://facebook.example/store", "TWITTER", "");
		App.pageLoaded(followUs);
		return Arrays.asList(App.open(HomeCheckInNow.class, "VIA", "FS"), App.open(MoreAboutStore.class, "STORE ID", "1"),
				App.open(MoreAboutUs.class, "TITLE", "Help/Support"), followUs, history);
	}

	@Test
	public void everyScreenPaintsTheConfiguredColour() {
		App.start("1");
		List<Activity> screens = new ArrayList<>(screensWithTheBar());
		screens.add(App.open(VIPVerifyCode.class));
		for (Activity screen : screens) {
			// VIPVerifyCode carries its background on the verifyBg view; every other screen
			// carries it on the menu view.
			View root = screen.findViewById(screen instanceof VIPVerifyCode ? R.id.verifyBg : R.id.menu);
			assertEquals(screen.getClass().getName(), 0xFF1E3A5F, ((ColorDrawable) root.getBackground()).getColor());
		}
	}

	@Test
	public void anImageBackgroundOrElseTheHomeImage() {
		App.start("2");
		View root = App.open(MoreAboutStore.class, "STORE ID", "2").findViewById(R.id.menu);
		assertSame(Splash.mIntialInformation.mBGImage, ((BitmapDrawable) root.getBackground()).getBitmap());

		App.start("3"); // a colour too short to use
		root = App.open(MoreAboutStore.class, "STORE ID", "3").findViewById(R.id.menu);
		assertSame(Splash.mIntialInformation.mHomeBG, ((BitmapDrawable) root.getBackground()).getBitmap());
	}

	@Test
	public void theBottomBarOpensEachTabAndVIPHomeOnceValidated() {
		App.start("1");
		// cells[i] pairs with targets[i] by index, r1 with Home through r5 with More.
		int[] cells = { R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5 };
		Class<?>[] targets = { Home.class, Menu.class, Deals.class, VIP.class, More.class };
		for (Activity screen : screensWithTheBar()) {
			for (int i = 0; i < cells.length; i++) {
				screen.findViewById(cells[i]).performClick();
				Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
				assertEquals(screen.getClass().getName(), targets[i].getName(), next.getComponent().getClassName());
				assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
			}
			// With the member validated, the same r4 cell must lead to VIPHome; the flag is reset
			// right after so the next screen starts unvalidated.
			Splash.mIntialInformation.isVIPValidated = true;
			screen.findViewById(R.id.r4).performClick();
			assertEquals(VIPHome.class.getName(), App.nextScreen(screen));
			Splash.mIntialInformation.isVIPValidated = false;
			if (!(screen instanceof VIPTransactionHistory))
				assertEquals("Our Menu", ((TextView) screen.findViewById(R.id.menu_text)).getText().toString());
		}
	}

	@Test
	public void menuAndVIPCellsHiddenByTheConfiguration() {
		App.start("2");
		for (Activity screen : screensWithTheBar()) {
			assertEquals(View.GONE, screen.findViewById(R.id.r2).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.r4).getVisibility());
			// Hiding r2 and r4 leaves the RIGHT_OF chain untouched. pair[0] is the cell checked
			// and pair[1] the anchor it must sit right of, so r3 still anchors on the hidden r2
			// and r5 on the hidden r4.
			for (int[] pair : new int[][] { { R.id.r2, R.id.r1 }, { R.id.r3, R.id.r2 }, { R.id.r5, R.id.r4 } }) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screen.findViewById(pair[0]).getLayoutParams();
				assertEquals(screen.getClass().getName(), pair[1], params.getRules()[RelativeLayout.RIGHT_OF]);
			}
		}
	}

	@Test
	public void topButtonsOpenSettingsInfoOrLocationsAndGoBack() {
		App.start("1");
		// change_location is clicked twice per screen: first expecting Info with the current store
		// id, then, with APP_VERSION 2, expecting Locations.
		for (Class<? extends Activity> type : Arrays.asList(MoreAboutUs.class, VIPTransactionHistory.class)) {
			Activity screen = App.open(type, "TITLE", "About This App");
			screen.findViewById(R.id.change_location).performClick();
			Intent info = Shadows.shadowOf(screen).getNextStartedActivity();
			assertEquals(Info.class.getName(), info.getComponent().getClassName());
			assertEquals(CONSTANTS.STORE_ID, info.getStringExtra("STORE ID"));
			CONSTANTS.APP_VERSION = 2;
			// APP_VERSION is put back to 1 in finally, so a failed assertion does not leave later
			// tests on version 2.
			try {
				screen.findViewById(R.id.change_location).performClick();
				assertEquals(Locations.class.getName(), App.nextScreen(screen));
			} finally {
				CONSTANTS.APP_VERSION = 1;
			}
		}
		for (Activity screen : screensWithTheBar()) {
			if (screen.findViewById(R.id.settings) != null) {
				screen.findViewById(R.id.settings).performClick();
				assertEquals(Settings.class.getName(), App.nextScreen(screen));
			}
			// HomeCheckInNow closes through change_location and every other screen through back;
			// either way the screen must be finishing.
			screen.findViewById(screen instanceof HomeCheckInNow ? R.id.change_location : R.id.back).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
