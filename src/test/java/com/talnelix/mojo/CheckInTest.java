/*
 * Each test starts the app against the stub server, usually gives a GPS fix, opens HomeCheckInNow
 * with VIA set to FS or FB, and drives it by clicks. Results are read from the titled dialogs'
 * messages, toasts, the next started screen and the stub server's log. The share choices are
 * static fields of HomeShareCheckIn, so shareChoices resets them before each test, and a test that
 * needs another choice changes it before calling App.start.
 */
package com.talnelix.mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.mur.utility.CONSTANTS;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The check-in screen: Foursquare venues or Facebook places near the fix, and the share's bonus. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	/**
	 * These statics would otherwise carry one test's changes into the next test in the same JVM.
	 */
	@Before
	public void shareChoices() {
		HomeShareCheckIn.isFSSync = true;
		HomeShareCheckIn.isFSTip = true;
		HomeShareCheckIn.isFBStatus = false;
		HomeShareCheckIn.isFBPlaces = true;
		HomeShareCheckIn.isFSCheckedIn = false;
	}

	static ListView loadedList(HomeCheckInNow screen) {
		ListView list = screen.findViewById(R.id.items);
		// The adapter is filled after the screen opens, so this waits for rows; waitUntil gives up
		// after 500 rounds with 20 ms sleeps, about ten seconds, and fails with "timed out".
		App.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	static String name(ListAdapter adapter, int position) {
		// Builds a fresh row for the position with no parent and reads its title.
		View row = adapter.getView(position, null, null);
		return ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void foursquareCheckInWithATipEarnsTheStoresBonusOncePerDay() {
		App.start("1");
		// The fix is given before the screen opens; withoutAFixTheScreenCloses shows the screen
		// closing when none is given.
		App.fix(40.7411, -73.9896);
		HomeCheckInNow screen = App.open(HomeCheckInNow.class, "VIA", "FS");
		ListView list = loadedList(screen);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Main Street Store", name(list.getAdapter(), 0));
		assertEquals("Harbour Pier", name(list.getAdapter(), 3));

		// Selects position 1, the venue the stub log later names as Corner Cafe.
		list.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.selected).getVisibility());
		((EditText) screen.findViewById(R.id.comment)).setText("Lovely espresso");
		screen.findViewById(R.id.checkIn).performClick();
		assertTrue(HomeShareCheckIn.isFSCheckedIn);
		assertEquals("Successfully Checked-In and left your tip on Foursquare.", App.message(App.dialog("Success!")));
		// shownDialog waits, since this dialog may appear only after the click has returned.
		Dialog bonus = App.shownDialog("Congratulations!");
		assertEquals("You just earned 10 bonus points.Would you like to see your current point balance?", App.message(bonus));
		// \d+ skips the check-in number, group 1 captures the venue name, and serverPrinted keeps
		// the last matching line of the log.
		assertEquals("Corner Cafe", App.serverPrinted("Foursquare check-in \\d+ at (.*) \\(40.7411,-73.9896\\): Lovely espresso"));
		bonus.findViewById(R.id.btnYes).performClick();
		assertEquals(VIPHome.class.getName(), App.nextScreen(screen));

		// A second share on the same day gets the stub's limit message instead of a bonus.
		screen.findViewById(R.id.checkIn).performClick();
		assertEquals("You have already earned today's bonus points for sharing. Come back tomorrow!",
				App.message(App.shownDialog("Sorry!")));
	}

	@Test
	public void aTipOnlyNeedsText() {
		HomeShareCheckIn.isFSSync = false;
		App.start("1");
		App.fix(40.7411, -73.9896);
		HomeCheckInNow screen = App.open(HomeCheckInNow.class, "VIA", "FS");
		// With isFSSync off, only the tip is shared, so the venue list is hidden and the comment
		// bar stays.
		assertEquals(View.GONE, screen.findViewById(R.id.items).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.commentBar).getVisibility());
		screen.findViewById(R.id.checkIn).performClick();
		assertEquals("Please leave any tip.", App.message(App.dialog("Oops!")));
		assertNull(App.dialog("Success!"));
	}

	@Test
	public void aCheckInNeedsAVenue() {
		HomeShareCheckIn.isFSTip = false;
		App.start("1");
		App.fix(40.7411, -73.9896);
		HomeCheckInNow screen = App.open(HomeCheckInNow.class, "VIA", "FS");
		loadedList(screen);
		// With isFSTip off, the check-in needs a selected venue, and none has been clicked.
		screen.findViewById(R.id.checkIn).performClick();
		assertEquals("Please select a location to check-in", ShadowToast.getTextOfLatestToast());
		assertNull(App.dialog("Success!"));
	}

	@Test
	public void withoutAFixTheScreenCloses() {
		App.start("1");
		HomeCheckInNow screen = App.open(HomeCheckInNow.class, "VIA", "FS");
		// Closing may happen after setup returns, so this waits for it.
		App.waitUntil(screen::isFinishing);
		assertEquals("Unable to get latitude and longitude. Make sure GPS is on. ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPlaceCheckInSignsInPostsAndEarnsTheDeal() {
		// Store 2 gets a different stub answer: Facebook places near the fix and a bonus deal
		// instead of points.
		App.start("2");
		App.fix(40.7411, -73.9896);
		HomeCheckInNow screen = App.open(HomeCheckInNow.class, "VIA", "FB", "SHARE TEXT", "At the kiosk!", "IMAGE URL", "");
		ListView list = loadedList(screen);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Corner Cafe", name(list.getAdapter(), 1));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.rImage).getVisibility());

		// the session has ended since: the check-in signs in first
		Splash.authenticatedFacebook = new Facebook(CONSTANTS.FACEBOOK_APP_ID);
		list.performItemClick(null, 0, 0);
		screen.findViewById(R.id.checkIn).performClick();
		// The place search ran with Splash's earlier session; only the check-in could have signed
		// in this new one.
		assertTrue(Splash.authenticatedFacebook.isSessionValid());
		Dialog success = App.dialog("Success!");
		assertEquals("Successfully Shared Your Check-In on Facebook.", App.message(success));
		// The deal text appears twice because the message is built from the deal name around the
		// share's label.
		assertEquals("You just earned a bonus deal !\nFree coffee with any snack for sharing Share Checkin"
				+ ".Would you like to see your dealFree coffee with any snack?", App.message(App.shownDialog("Congratulations!")));
		// The SHARE TEXT extra is what was posted to Facebook.
		assertEquals("At the kiosk!", App.serverPrinted("Facebook post \\d+: (At the kiosk!)"));
		// Yes on the success dialog records the Facebook check-in and closes the screen.
		success.findViewById(R.id.btnYes).performClick();
		assertTrue(HomeShareCheckIn.isFBCheckedIn);
		assertTrue(screen.isFinishing());
	}
}
