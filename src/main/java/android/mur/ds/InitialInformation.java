package android.mur.ds;

import android.graphics.Bitmap;

/** The store's configuration, loaded once by Splash. */
public class InitialInformation {
	/** "i" background image, "c" background colour (hex without '#'), else the home image. */
	public String mBGType = "";
	public String mBGColor = "";
	public String mOverallMenuName = "";
	public String mAboutThisApp = "";
	public String mSupport = "";
	public String mBonusInfoScreenForFollowUsSocialMarketing = "";
	/**
	 * Null when the reply gives no address for it or the bytes cannot be decoded.
	 */
	public Bitmap mBGImage;
	public Bitmap mHomeBG;
	/**
	 * Parsed with Boolean.parseBoolean, so anything but "true" in any case is false.
	 */
	public boolean isMenuEnabled;
	public boolean isVIPEnabled;
	/** Set once the member's VIP code is verified in this session. */
	public boolean isVIPValidated;
}
