package com.talnelix.mojo;

/**
 * The share choices the check-in screen reads (Foursquare check-in and/or tip, Facebook status
 * and/or places) and the check-ins it reports back.
 */
public class HomeShareCheckIn {
	/**
	 * Static, so the choices last across screens until reset, and tests set them directly.
	 */
	public static boolean isFSSync;
	public static boolean isFSTip;
	public static boolean isFBStatus;
	public static boolean isFBPlaces;
	public static boolean isFSCheckedIn;
	public static boolean isFBCheckedIn;
}
