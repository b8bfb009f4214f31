package android.mur.fs;

import android.graphics.Bitmap;

import org.json.JSONObject;

/** A place to check in at: a Foursquare venue, or a Facebook place with its location. */
public class FsqVenue {
	public String id = "";
	public String name = "";
	public Bitmap icon;
	/**
	 * Icon and location are never set by getNearby, so they stay null for Foursquare venues.
	 */
	public JSONObject mFBLocation;
}
