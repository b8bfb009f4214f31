package com.talnelix.mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.mur.utility.CONSTANTS;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against the stub server the build starts (target/stub-server.log is its output). */
class App {
	/** Launches Splash for the store and waits until it has closed. */
	static Splash launchSplash(String storeId) {
		// Installed before launch so that a connection made on the UI thread fails here as it does
		// on a device.
		noNetworkOnUiThread();
		CONSTANTS.STORE_ID = storeId;
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Splash finishes in both outcomes, so this wait covers both success and failure.
		waitUntil(splash::isFinishing);
		return splash;
	}

	/** As on a device, a connection made on the UI thread fails (each one asks the proxy selector first). */
	static void noNetworkOnUiThread() {
		// Each URL connection asks the default ProxySelector first, so throwing here stops it
		// before it connects.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** Starts the app for the store and checks that Splash opened Home. */
	static void start(String storeId) {
		Intent next = shadowOf(launchSplash(storeId)).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
	}

	/** Opens the screen with the extras (name, value pairs). */
	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// extras must come in pairs; an odd count runs past the end.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The web view's page has loaded, as the WebView tells its client. */
	static void pageLoaded(Activity screen) {
		android.webkit.WebView web = screen.findViewById(R.id.webview);
		// The shadow web view loads nothing, so onPageFinished is called by hand with the last
		// URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	/** Runs the UI thread's messages until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		// 500 tries 20 ms apart, about 10 seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			// Posted messages, such as Splash's handler, run only when the main looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	static String nextScreen(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** A GPS fix at the point. */
	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
	}

	/** The last dialog shown with the alert_dialog title, or null. */
	static Dialog dialog(String title) {
		Dialog found = null;
		// The loop keeps the last match, so the newest dialog with the title wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView view = dialog.findViewById(R.id.tvTitle);
			if (view != null && view.getText().toString().equals(title))
				found = dialog;
		}
		return found;
	}

	/** Waits for a dialog with the alert_dialog title to be shown. */
	static Dialog shownDialog(String title) {
		waitUntil(() -> dialog(title) != null);
		return dialog(title);
	}

	/** Waits for the latest toast to say the text. */
	static void toastSays(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
	}

	/** What the stub server printed, waiting for a line that matches the pattern; its group 1. */
	static String serverPrinted(String pattern) {
		String[] found = { null };
		Pattern compiled = Pattern.compile(pattern);
		waitUntil(() -> {
			try {
				// The whole log is reread on each try and the last match is kept, so the latest
				// matching line wins.
				Matcher m = compiled.matcher(new String(Files.readAllBytes(Paths.get("target/stub-server.log"))));
				while (m.find())
					found[0] = m.group(1);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return found[0] != null;
		});
		return found[0];
	}
}
