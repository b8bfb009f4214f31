package android.mur.ds;

/** The store service's answer to a reported share; "" means that reward was not issued. */
public class ShareInfo {
	/**
	 * The service's text as sent, not parsed as a number.
	 */
	public String mBonusPointsIssued = "";
	public String mBonusDealIssued = "";
	public String mBonusLimitReachedMessage = "";
}
