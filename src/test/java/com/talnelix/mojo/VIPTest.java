/*
 * Checks the VIP transaction history and the e-mailed verification code against the configurations
 * App.start loads. loadedHistory waits until the list has an adapter or the screen is finishing.
 * That lets one helper serve both the tests that load rows and the one where the server cannot be
 * reached and the screen closes. The code test walks through an empty code, a wrong one, and then
 * the code the server printed.
 */
package com.talnelix.mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.mur.utility.CONSTANTS;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** VIP transaction history and the VIP code. */
@RunWith(RobolectricTestRunner.class)
public class VIPTest {
	static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static VIPTransactionHistory loadedHistory() {
		VIPTransactionHistory screen = App.open(VIPTransactionHistory.class);
		App.waitUntil(() -> ((ListView) screen.findViewById(R.id.items)).getAdapter() != null || screen.isFinishing());
		return screen;
	}

	@Test
	public void historyListsTheMembersTransactions() {
		App.start("1");
		ListView list = loadedHistory().findViewById(R.id.items);
		// getView is called with no recycled view, so each row is inflated and filled from the
		// adapter directly.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("2026-11-02 18:20", cell(first, R.id.time));
		assertEquals("0.00", cell(first, R.id.amount));
		assertEquals("Welcome bonus", cell(first, R.id.type));
		assertEquals("100", cell(first, R.id.epoint));
		View second = list.getAdapter().getView(1, null, list);
		// Amounts are compared as displayed, so a change in decimal formatting fails here.
		assertEquals("24.5000", cell(second, R.id.amount));
		assertEquals("124", cell(second, R.id.bpoint));
	}

	@Test
	public void historyWithoutRowsShowsTheNotFoundText() {
		App.start("3");
		VIPTransactionHistory screen = loadedHistory();
		assertEquals(View.GONE, screen.findViewById(R.id.items).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.not_found).getVisibility());
	}

	@Test
	public void historyClosesWithAToastWhenTheServerCannotBeReached() {
		App.start("1");
		String service = CONSTANTS.SERVICE_URL;
		// Points the service at port 1 on localhost so the request fails to connect; finally
		// restores the URL for the other tests.
		CONSTANTS.SERVICE_URL = "http://localhost:1/service";
		try {
			VIPTransactionHistory screen = loadedHistory();
			assertTrue(screen.isFinishing());
			assertEquals("Sorry! Unable to connect to server...Try again", ShadowToast.getTextOfLatestToast());
		} finally {
			CONSTANTS.SERVICE_URL = service;
		}
	}

	@Test
	public void theCodeSentByEmailValidatesTheMember() {
		App.start("1");
		VIPVerifyCode screen = App.open(VIPVerifyCode.class, "PhoneNumber", "5550100", "CardNumber", "4000123412341234");
		EditText code = screen.findViewById(R.id.validatecode);
		screen.findViewById(R.id.confirm).performClick();
		assertEquals("Enter validate code", ShadowToast.getTextOfLatestToast());

		code.setText("12345");
		screen.findViewById(R.id.confirm).performClick();
		App.toastSays("Validatation failed...please try again");
		assertFalse(Splash.mIntialInformation.isVIPValidated);

		screen.findViewById(R.id.getvalidatecode).performClick();
		App.toastSays("Please check your email for verification code.");
		// The pattern's group captures the six-digit code from the e-mail line the server prints,
		// and that code becomes the entered code.
		code.setText(App.serverPrinted("E-mail to pat@example.com: Your VIP verification code is (\\d{6})"));
		screen.findViewById(R.id.confirm).performClick();
		App.toastSays("Code verification successful !");
		assertTrue(Splash.mIntialInformation.isVIPValidated);
		assertEquals(VIPHome.class.getName(), App.nextScreen(screen));
	}
}
