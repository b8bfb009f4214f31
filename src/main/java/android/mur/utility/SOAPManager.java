/*
 * Carries each store-service operation over SOAP: the public methods hand their parameters to
 * call, which writes them into an envelope, posts it, and through parse flattens the reply into
 * maps of leaf-element text keyed by local name. The public methods then read fields with text, so
 * a missing element becomes "" and a boolean field reads false. No state is kept between calls,
 * and each call blocks on the network, so Splash runs getInitialInformation on a worker thread.
 */
package android.mur.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mur.ds.InitialInformation;
import android.mur.ds.ShareInfo;
import android.mur.ds.VIPTransactionHistory;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 client of the store service at CONSTANTS.SERVICE_URL. A SOAP fault or an HTTP error
 * is raised as an IOException.
 */
public class SOAPManager {
	/**
	 * Serves both as the operation element's xmlns and as the prefix of the SOAPAction header, so
	 * GetAboutApp is sent with the action "urn:store-service/GetAboutApp".
	 */
	private static final String NAMESPACE = "urn:store-service";

	/** The context is not needed to talk to the service. */
	public SOAPManager(Context context) {
	}

	/** The store's configuration, with its background and home images fetched. */
	public InitialInformation getInitialInformation(String uid, String pwd, String storeId)
			throws IOException, XmlPullParserException {
		// With no record name the whole reply lands in one map, hence get(0); if two leaf elements
		// share a name, the later one's text overwrites the earlier.
		HashMap<String, String> reply = call("GetInitialInformation", null,
				"UID", uid, "PWD", pwd, "StoreID", storeId).get(0);
		InitialInformation info = new InitialInformation();
		info.mBGType = text(reply, "BGType");
		info.mBGColor = text(reply, "BGColor");
		info.mOverallMenuName = text(reply, "OverallMenuName");
		info.mAboutThisApp = text(reply, "AboutThisApp");
		info.mSupport = text(reply, "Support");
		info.mBonusInfoScreenForFollowUsSocialMarketing = text(reply, "BonusInfoScreenForFollowUsSocialMarketing");
		// parseBoolean is true only for "true" in any letter case, so "1", "yes" or a missing
		// element all leave the flag false.
		info.isMenuEnabled = Boolean.parseBoolean(text(reply, "IsMenuEnabled"));
		info.isVIPEnabled = Boolean.parseBoolean(text(reply, "IsVIPEnabled"));
		// image gives null for a missing or empty URL, but a failed download throws IOException,
		// so one broken image fails the whole load and Splash shows its connection toast.
		info.mBGImage = image(text(reply, "BGImageURL"));
		info.mHomeBG = image(text(reply, "HomeBGURL"));
		return info;
	}

	public String getAboutApp(String uid, String pwd, String storeId)
			throws IOException, XmlPullParserException {
		return text(call("GetAboutApp", null, "UID", uid, "PWD", pwd, "StoreID", storeId).get(0),
				"GetAboutAppResult");
	}

	public ArrayList<VIPTransactionHistory> getVIPTransactionHistroy(String uid, String pwd, String storeId)
			throws IOException, XmlPullParserException {
		ArrayList<HashMap<String, String>> rows = call("GetVIPTransactionHistory", "Transaction",
				"UID", uid, "PWD", pwd, "StoreID", storeId);
		ArrayList<VIPTransactionHistory> history = new ArrayList<VIPTransactionHistory>();
		// Map 0 holds the leaf elements met before the first Transaction element, so it is
		// skipped: a reply with three Transaction elements yields four maps and three rows, and a
		// reply with none yields an empty list.
		for (HashMap<String, String> row : rows.subList(1, rows.size())) {
			VIPTransactionHistory transaction = new VIPTransactionHistory();
			transaction.mTime = text(row, "Time");
			transaction.mAmount = text(row, "Amount");
			transaction.mType = text(row, "Type");
			transaction.mPointsEarned = text(row, "PointsEarned");
			transaction.mPointBalance = text(row, "PointBalance");
			history.add(transaction);
		}
		return history;
	}

	/** True when the code is the one the service last sent to this account's member. */
	public boolean validateVIPVerifyCode(String uid, String pwd, String storeId, String code)
			throws IOException, XmlPullParserException {
		return Boolean.parseBoolean(text(call("ValidateVIPVerifyCode", null,
				"UID", uid, "PWD", pwd, "StoreID", storeId, "Code", code).get(0), "ValidateVIPVerifyCodeResult"));
	}

	/** Asks the service to e-mail a new code to the member with this phone and card; true if sent. */
	public boolean validateVIP(String uid, String pwd, String storeId, String phone, String card)
			throws IOException, XmlPullParserException {
		return Boolean.parseBoolean(text(call("ValidateVIP", null, "UID", uid, "PWD", pwd, "StoreID", storeId,
				"PhoneNumber", phone, "CardNumber", card).get(0), "ValidateVIPResult"));
	}

	/** Reports a share; the answer holds the reward the store's rule gave. */
	public ShareInfo getSharedData(String uid, String pwd, String storeId, String type, String means,
			String dealId, String eventId, String itemId) throws IOException, XmlPullParserException {
		// Every value goes through escape, which calls replace on it, so none of the eight may be
		// null; pass "" for an id that does not apply.
		HashMap<String, String> reply = call("GetSharedData", null, "UID", uid, "PWD", pwd, "StoreID", storeId,
				"Type", type, "Means", means, "DealID", dealId, "EventID", eventId, "ItemID", itemId).get(0);
		ShareInfo info = new ShareInfo();
		info.mBonusPointsIssued = text(reply, "BonusPointsIssued");
		info.mBonusDealIssued = text(reply, "BonusDealIssued");
		info.mBonusLimitReachedMessage = text(reply, "BonusLimitReachedMessage");
		return info;
	}

	/**
	 * Posts the operation with its parameters (name, value pairs). The first map of the answer
	 * holds the reply's leaf elements by name; each element named record starts another map.
	 */
	private ArrayList<HashMap<String, String>> call(String method, String record, String... params)
			throws IOException, XmlPullParserException {
		StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ method + " xmlns=\"" + NAMESPACE + "\">");
		// Parameters come as name, value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException at params[i + 1]; names are written unescaped, values
		// escaped.
		for (int i = 0; i < params.length; i += 2)
			envelope.append('<').append(params[i]).append('>').append(escape(params[i + 1]))
					.append("</").append(params[i]).append('>');
		envelope.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(CONSTANTS.SERVICE_URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "/" + method + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(envelope.toString().getBytes("UTF-8"));
		out.close();
		int code = connection.getResponseCode();
		// getInputStream throws for a status of 400 or above, so such bodies, including a SOAP
		// fault sent with status 500, are read from the error stream, which is null when the
		// answer has no body.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null)
			throw new IOException("The service answered " + code);
		ArrayList<HashMap<String, String>> rows;
		try {
			rows = parse(in, record);
		} finally {
			in.close();
		}
		// The fault check comes before the status check so that the faultstring, not a bare status
		// code, becomes the exception's message.
		if (rows.get(0).containsKey("faultstring"))
			throw new IOException(rows.get(0).get("faultstring"));
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("The service answered " + code);
		return rows;
	}

	private ArrayList<HashMap<String, String>> parse(InputStream in, String record)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces processed, getName returns local names, so soap:Fault's faultstring and
		// the reply's fields are keyed without prefixes.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> row = new HashMap<String, String>();
		rows.add(row);
		// text is the content of the element last opened, until a child or its end closes it.
		String text = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// Every leaf after a record element, up to the next record, is stored in that
				// record's map.
				if (parser.getName().equals(record)) {
					row = new HashMap<String, String>();
					rows.add(row);
				}
				text = "";
			} else if (event == XmlPullParser.TEXT && text != null) {
				text += parser.getText();
			} else if (event == XmlPullParser.END_TAG) {
				// A child's end has already set text to null, so a parent's end stores nothing and
				// only leaves become entries: <Reply><BGType>c</BGType></Reply> yields BGType =
				// "c" and no Reply key, and an empty leaf yields "".
				if (text != null)
					row.put(parser.getName(), text);
				text = null;
			}
		}
		return rows;
	}

	private static String text(HashMap<String, String> reply, String name) {
		String value = reply.get(name);
		return value == null ? "" : value;
	}

	private static String escape(String value) {
		// & is replaced first so that the ampersands inserted by the later replacements are not
		// escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static Bitmap image(String url) throws IOException {
		if (url.length() == 0)
			return null;
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
