package android.mur.utility;

/**
 * The store's settings. The two service addresses point at the stub server on this machine
 * (stubs/StubServer.java, port 8765); a real build points them at the store's servers.
 */
public class CONSTANTS {
	/** Account of this app on the store service. */
	public static String UID = "demo";
	public static String PWD = "demo123";
	/**
	 * The fields are not final: tests set STORE_ID and SERVICE_URL before launching Splash.
	 */
	public static String STORE_ID = "1";
	/** 1 shows the info button and opens Info; 2 opens Locations for a store with several. */
	public static int APP_VERSION = 1;
	/** 1 white text, 0 black text, anything else the layouts' colours. */
	public static int GLOBAL_FONT_COLOR = 1;
	/** SOAP endpoint of the store service. */
	public static String SERVICE_URL = "http://localhost:8765/service";
	/** Base address of the Foursquare API. */
	public static String FOURSQUARE_API = "http://localhost:8765/v2/";
	/**
	 * Used for the Facebook session that Splash creates.
	 */
	public static String FACEBOOK_APP_ID = "store-app";
}
