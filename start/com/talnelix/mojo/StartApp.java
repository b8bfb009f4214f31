/*
 * Runs as one test. The package manager's launch intent names the launcher class, Robolectric
 * builds and sets it up, and the main looper is idled in a bounded loop. The first activity the
 * launcher started shows whether loading got through, and the printed fields come from the static
 * Splash.mIntialInformation.
 */
package com.talnelix.mojo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.mur.ds.InitialInformation;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Robolectric plays Android's part. Launches the manifest's launcher as
 * Android does, lets it load, and prints the screen it opened and the configuration it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launching " + launch.getComponent().getClassName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs at most 400 rounds of 50 ms, about 20 seconds. Each round idles the main looper so
		// posted work runs, and the loop stops early once the launcher finishes.
		for (int i = 0; i < 400 && !launcher.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// No started activity means loading did not reach a next screen, so the latest toast is
		// printed instead.
		if (next == null) {
			System.out.println("No screen opened. Toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("Splash opened " + next.getComponent().getClassName());
		InitialInformation info = Splash.mIntialInformation;
		System.out.println("Store configuration: background type \"" + info.mBGType + "\", colour \""
				+ info.mBGColor + "\", background image " + (info.mBGImage != null) + ", home image "
				+ (info.mHomeBG != null) + ", menu \"" + info.mOverallMenuName + "\" enabled " + info.isMenuEnabled
				+ ", VIP enabled " + info.isVIPEnabled + "\n  About: " + info.mAboutThisApp + "\n  Support: "
				+ info.mSupport + "\n  Follow-us bonus: " + info.mBonusInfoScreenForFollowUsSocialMarketing);
	}
}
