/*
 * Stub server: stands in, on this machine only, for the three outside services the app talks to:
 *   /service    the store's SOAP 1.1 service (configuration, about text, VIP history and codes, shares)
 *   /v2/...     the Foursquare API (venues/search, checkins/add)
 *   /graph/...  the Facebook Graph API (search?type=place, me/feed)
 *   /img/RRGGBB.png  the configured background images, as plain placeholders of that colour
 * Every answer is computed from the request and the data file (stubs/stub-data.properties).
 * E-mails it would send, check-ins and feed posts are printed.
 *
 * Run: java stubs/StubServer.java stubs/stub-data.properties 8765
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SERVICE_NS = "urn:store-service";

	final Properties data = new Properties();
	final String base;
	/** Shares reported per account, store and day, for the stores' daily limits. */
	final Map<String, Integer> shares = new HashMap<>();
	/** The last code sent to each member, until it is used. */
	final Map<String, String> codes = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	int posts = 0;

	StubServer(String dataFile, int port) throws IOException {
		try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		base = "http://localhost:" + port;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[1]);
		StubServer stub = new StubServer(args[0], port);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("Stub server on " + stub.base);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		query.putAll(form(body.startsWith("<") ? null : body));
		try {
			if (path.equals("/service"))
				soap(exchange, body);
			else if (path.equals("/v2/venues/search"))
				venueSearch(exchange, query);
			else if (path.equals("/v2/checkins/add"))
				checkin(exchange, query);
			else if (path.equals("/graph/search"))
				placeSearch(exchange, query);
			else if (path.equals("/graph/me/feed"))
				feed(exchange, query);
			else if (path.matches("/img/[0-9A-Fa-f]{6}\\.png"))
				image(exchange, path.substring(5, 11));
			else
				send(exchange, 404, "text/plain", "Not found");
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- the store's SOAP service ----

	void soap(HttpExchange exchange, String body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element operation = firstChild((Element) envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
		Map<String, String> in = new HashMap<>();
		for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				in.put(n.getLocalName(), n.getTextContent());
		String op = operation.getLocalName();
		String account = in.getOrDefault("UID", ""), storeId = in.getOrDefault("StoreID", "");
		String store = "store." + storeId + ".";
		if (!in.getOrDefault("PWD", "").equals(data.getProperty("account." + account + ".pwd"))) {
			fault(exchange, "Invalid UID or password");
			return;
		}
		if (data.getProperty(store + "name") == null) {
			fault(exchange, "Unknown store " + storeId);
			return;
		}
		String member = member(account, storeId);
		StringBuilder out = new StringBuilder();
		switch (op) {
		case "GetInitialInformation":
			for (String[] field : new String[][] { { "BGType", "bgType" }, { "BGColor", "bgColor" },
					{ "OverallMenuName", "menuName" }, { "AboutThisApp", "aboutThisApp" }, { "Support", "support" },
					{ "BonusInfoScreenForFollowUsSocialMarketing", "followUsBonus" },
					{ "IsMenuEnabled", "menuEnabled" }, { "IsVIPEnabled", "vipEnabled" } })
				out.append(element(field[0], data.getProperty(store + field[1], "")));
			out.append(element("BGImageURL", url(data.getProperty(store + "bgImage", ""))));
			out.append(element("HomeBGURL", url(data.getProperty(store + "homeBg", ""))));
			break;
		case "GetAboutApp":
			out.append(element("GetAboutAppResult", data.getProperty(store + "about", "")));
			break;
		case "GetVIPTransactionHistory":
			for (String row : member == null ? List.<String>of() : transactions(member)) {
				String[] cell = row.split("\\|", -1);
				out.append("<Transaction>").append(element("Time", cell[0])).append(element("Amount", cell[1]))
						.append(element("Type", cell[2])).append(element("PointsEarned", cell[3]))
						.append(element("PointBalance", cell[4])).append("</Transaction>");
			}
			break;
		case "ValidateVIP":
			boolean found = member != null
					&& in.getOrDefault("PhoneNumber", "").equals(data.getProperty(member + "phone"))
					&& in.getOrDefault("CardNumber", "").equals(data.getProperty(member + "card"));
			if (found) {
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(member, code);
				System.out.println("E-mail to " + data.getProperty(member + "email")
						+ ": Your VIP verification code is " + code);
			}
			out.append(element("ValidateVIPResult", String.valueOf(found)));
			break;
		case "ValidateVIPVerifyCode":
			boolean valid = member != null && in.getOrDefault("Code", "").equals(codes.get(member));
			if (valid)
				codes.remove(member);
			out.append(element("ValidateVIPVerifyCodeResult", String.valueOf(valid)));
			break;
		case "GetSharedData":
			share(out, account, storeId, member, in);
			break;
		default:
			fault(exchange, "Unknown operation " + op);
			return;
		}
		send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + op + "Response xmlns=\"" + SERVICE_NS + "\">"
				+ out + "</" + op + "Response>"));
	}

	/**
	 * The store's share rule: up to share.dailyLimit rewarded shares a day (no limit when unset),
	 * each earning the bonus deal share.deal if the store has one, else share.points points, which
	 * are added to the member's history and balance.
	 */
	void share(StringBuilder out, String account, String storeId, String member, Map<String, String> in) {
		String store = "store." + storeId + ".";
		int limit = Integer.parseInt(data.getProperty(store + "share.dailyLimit", "0"));
		String deal = data.getProperty(store + "share.deal", "");
		int points = Integer.parseInt(data.getProperty(store + "share.points", "0"));
		int used = shares.merge(account + "|" + storeId + "|" + LocalDate.now(), 1, Integer::sum) - 1;
		String pointsIssued = "", dealIssued = "", limitMessage = "";
		if (limit > 0 && used >= limit)
			limitMessage = data.getProperty(store + "share.limitMessage", "");
		else if (deal.length() > 0)
			dealIssued = deal;
		else if (points > 0) {
			pointsIssued = String.valueOf(points);
			if (member != null) {
				List<String> rows = transactions(member);
				int balance = Integer.parseInt(data.getProperty(member + "balance", "0")) + points;
				String means = in.getOrDefault("Means", "");
				String type = "Share (" + (means.equals("s") ? "Foursquare" : means.equals("f") ? "Facebook" : means) + ")";
				data.setProperty(member + "balance", String.valueOf(balance));
				data.setProperty(member + "tx." + (rows.size() + 1), LocalDateTime.now()
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "|0.0000|" + type + "|" + points + "|" + balance);
			}
		}
		out.append(element("BonusPointsIssued", pointsIssued)).append(element("BonusDealIssued", dealIssued))
				.append(element("BonusLimitReachedMessage", limitMessage));
	}

	/** The key prefix ("member.N.") of the account's VIP member at the store, or null. */
	String member(String account, String storeId) {
		for (int n = 1; data.getProperty("member." + n + ".account") != null; n++)
			if (data.getProperty("member." + n + ".account").equals(account)
					&& data.getProperty("member." + n + ".store").equals(storeId))
				return "member." + n + ".";
		return null;
	}

	List<String> transactions(String member) {
		List<String> rows = new ArrayList<>();
		for (int n = 1; data.getProperty(member + "tx." + n) != null; n++)
			rows.add(data.getProperty(member + "tx." + n));
		return rows;
	}

	void fault(HttpExchange exchange, String message) throws IOException {
		send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
				+ element("faultstring", message) + "</soap:Fault>"));
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	static String element(String name, String value) {
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	String url(String path) {
		return path.isEmpty() ? "" : base + path;
	}

	// ---- Foursquare API ----

	void venueSearch(HttpExchange exchange, Map<String, String> query) throws IOException {
		// Any request with a valid ll is answered here without credentials, unlike Foursquare's v2
		// API, which refuses calls that lack an oauth_token or a client_id and client_secret.
		double[] point = point(query.get("ll"));
		if (point == null) {
			send(exchange, 400, "application/json", "{\"meta\":{\"code\":400,\"errorDetail\":\"Must provide parameter ll\"}}");
			return;
		}
		StringBuilder venues = new StringBuilder();
		for (String[] venue : near("venue", point, Double.parseDouble(query.getOrDefault("radius", "1000"))))
			venues.append(venues.length() > 0 ? "," : "").append("{\"id\":").append(quote(venue[0])).append(",\"name\":")
					.append(quote(venue[1])).append(",\"location\":{\"lat\":").append(venue[2]).append(",\"lng\":")
					.append(venue[3]).append(",\"distance\":").append(venue[venue.length - 1]).append("}}");
		send(exchange, 200, "application/json", "{\"meta\":{\"code\":200},\"response\":{\"venues\":[" + venues + "]}}");
	}

	void checkin(HttpExchange exchange, Map<String, String> query) throws IOException {
		String venueId = query.getOrDefault("venueId", "");
		// A missing venueId is accepted and no acting user is needed, whereas Foursquare's
		// checkins/add requires a venueId and a user's oauth_token.
		String[] venue = venueId.isEmpty() ? null : find("venue", venueId);
		if (!venueId.isEmpty() && venue == null) {
			send(exchange, 400, "application/json", "{\"meta\":{\"code\":400,\"errorDetail\":\"Invalid venue\"}}");
			return;
		}
		int id = ++posts;
		System.out.println("Foursquare check-in " + id + (venue == null ? "" : " at " + venue[1]) + " ("
				+ query.get("ll") + "): " + query.getOrDefault("shout", ""));
		send(exchange, 200, "application/json", "{\"meta\":{\"code\":200},\"response\":{\"checkin\":{\"id\":\"" + id
				+ "\",\"shout\":" + quote(query.getOrDefault("shout", "")) + "}}}");
	}

	// ---- Facebook Graph API ----

	void placeSearch(HttpExchange exchange, Map<String, String> query) throws IOException {
		double[] point = point(query.get("center"));
		// Only the presence of access_token is checked; the Graph API also rejects tokens that are
		// invalid or expired.
		if (!query.containsKey("access_token") || !"place".equals(query.get("type")) || point == null) {
			send(exchange, 400, "application/json", "{\"error\":{\"type\":\"OAuthException\","
					+ "\"message\":\"A place search needs an access token, type=place and a center\"}}");
			return;
		}
		StringBuilder places = new StringBuilder();
		for (String[] place : near("place", point, Double.parseDouble(query.getOrDefault("distance", "1000"))))
			places.append(places.length() > 0 ? "," : "").append("{\"id\":").append(quote(place[0])).append(",\"name\":")
					.append(quote(place[1])).append(",\"location\":{\"street\":").append(quote(place[4]))
					.append(",\"city\":").append(quote(place[5])).append(",\"latitude\":").append(place[2])
					.append(",\"longitude\":").append(place[3]).append("}}");
		send(exchange, 200, "application/json", "{\"data\":[" + places + "]}");
	}

	void feed(HttpExchange exchange, Map<String, String> query) throws IOException {
		if (!query.containsKey("access_token") || query.getOrDefault("message", "").isEmpty()) {
			send(exchange, 400, "application/json", "{\"error\":{\"type\":\"OAuthException\","
					+ "\"message\":\"A post needs an access token and a message\"}}");
			return;
		}
		int id = ++posts;
		System.out.println("Facebook post " + id + ": " + query.get("message")
				+ (query.containsKey("picture") ? " [" + query.get("picture") + "]" : ""));
		// The id is a plain counter shared with check-ins, unlike Graph API post ids, which join
		// the user id and the post id with an underscore.
		send(exchange, 200, "application/json", "{\"id\":\"" + id + "\"}");
	}

	// ---- places of both APIs: "venue.N" / "place.N" = id|name|lat|lng[|street|city] ----

	/** The entries of the kind within radius metres of the point, nearest first, each with its distance appended. */
	List<String[]> near(String kind, double[] point, double radius) {
		List<String[]> found = new ArrayList<>();
		for (int n = 1; data.getProperty(kind + "." + n) != null; n++) {
			String[] entry = data.getProperty(kind + "." + n).split("\\|", -1);
			long distance = Math.round(metres(point[0], point[1], Double.parseDouble(entry[2]), Double.parseDouble(entry[3])));
			if (distance <= radius) {
				String[] withDistance = java.util.Arrays.copyOf(entry, entry.length + 1);
				withDistance[entry.length] = String.valueOf(distance);
				found.add(withDistance);
			}
		}
		found.sort(Comparator.comparingLong(e -> Long.parseLong(e[e.length - 1])));
		return found;
	}

	String[] find(String kind, String id) {
		for (int n = 1; data.getProperty(kind + "." + n) != null; n++)
			if (data.getProperty(kind + "." + n).startsWith(id + "|"))
				return data.getProperty(kind + "." + n).split("\\|", -1);
		return null;
	}

	static double[] point(String value) {
		String[] parts = value == null ? new String[0] : value.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static String quote(String value) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out.append('"').toString();
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null && !encoded.isEmpty())
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return values;
	}

	// ---- images and replies ----

	void image(HttpExchange exchange, String hex) throws IOException {
		BufferedImage image = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(hex, 16)));
		g.fillRect(0, 0, 32, 48);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
