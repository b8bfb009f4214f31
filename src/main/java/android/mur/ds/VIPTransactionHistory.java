package android.mur.ds;

/** One row of a VIP member's transaction history. */
public class VIPTransactionHistory {
	/**
	 * Each field is the service's text, unparsed; "" when its element is absent.
	 */
	public String mTime = "";
	public String mAmount = "";
	public String mType = "";
	public String mPointsEarned = "";
	public String mPointBalance = "";
}
