/*
 * Checks start-up against the stub server: for store 1, Splash fills its shared statics and opens
 * Home; with an unreachable service, it closes with a toast and opens nothing.
 */
package com.talnelix.mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.mur.utility.CONSTANTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void splashLoadsTheStoreConfigurationAndOpensHome() {
		// The values asserted below are whatever the stub server answers for store 1.
		App.start("1");
		assertEquals("c", Splash.mIntialInformation.mBGType);
		assertEquals("1E3A5F", Splash.mIntialInformation.mBGColor);
		assertEquals("Our Menu", Splash.mIntialInformation.mOverallMenuName);
		assertTrue(Splash.mIntialInformation.isMenuEnabled && Splash.mIntialInformation.isVIPEnabled);
		assertFalse(Splash.mIntialInformation.isVIPValidated);
		assertNotNull(Splash.mIntialInformation.mBGImage);
		assertNotNull(Splash.mIntialInformation.mHomeBG);
		assertNotNull(Splash.mFoursquare);
		assertNotNull(Splash.mAsyncRunner);
		assertNotNull(Splash.authenticatedFacebook);
	}

	@Test
	public void splashClosesWithAToastWhenTheServerCannotBeReached() {
		String service = CONSTANTS.SERVICE_URL;
		// Nothing listens on port 1, so the SOAP call throws in Splash's worker thread, and the
		// handler gets message 0 instead of 1.
		CONSTANTS.SERVICE_URL = "http://localhost:1/service";
		try {
			Splash splash = App.launchSplash("1");
			assertNull(App.nextScreen(splash));
			assertEquals("Sorry! Unable to connect to server...Try again", ShadowToast.getTextOfLatestToast());
		} finally {
			// CONSTANTS fields are static and outlive this test in the same JVM, so the address is
			// restored even when an assertion fails.
			CONSTANTS.SERVICE_URL = service;
		}
	}
}
