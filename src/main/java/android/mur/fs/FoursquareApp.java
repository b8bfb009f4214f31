package android.mur.fs;

import android.mur.utility.CONSTANTS;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Foursquare API at CONSTANTS.FOURSQUARE_API: nearby venues and check-ins.
 */
public class FoursquareApp {
	/** Search radius in metres. */
	private static final int RADIUS = 10000;

	/**
	 * The venues around the point, nearest first. No caller passes true for the last argument, and
	 * nothing is built for it.
	 */
	public ArrayList<FsqVenue> getNearby(double latitude, double longitude, boolean flag)
			throws IOException, JSONException {
		// The coordinates go in as Java's double text; a reply without response.venues throws
		// JSONException.
		String body = send("GET", "venues/search?ll=" + latitude + "," + longitude + "&radius=" + RADIUS, null);
		JSONArray venues = new JSONObject(body).getJSONObject("response").getJSONArray("venues");
		ArrayList<FsqVenue> venueList = new ArrayList<FsqVenue>();
		for (int i = 0; i < venues.length(); i++) {
			JSONObject item = venues.getJSONObject(i);
			FsqVenue venue = new FsqVenue();
			// id and name are required, so one venue lacking either fails the whole search.
			venue.id = item.getString("id");
			venue.name = item.getString("name");
			venueList.add(venue);
		}
		return venueList;
	}

	/**
	 * Checks in with the text at the point, at the venue unless its id is empty. The check-in is
	 * sent off the calling thread, which may be the UI thread.
	 */
	public void shout(final String text, final double latitude, final double longitude, final String venueId) {
		// Failures are only logged; the caller never learns whether the check-in went through.
		new Thread() {
			@Override
			public void run() {
				try {
					String form = "shout=" + URLEncoder.encode(text, "UTF-8") + "&ll=" + latitude + "," + longitude;
					// venueId must not be null; pass "" for a check-in without a venue.
					if (venueId.length() > 0)
						form += "&venueId=" + URLEncoder.encode(venueId, "UTF-8");
					send("POST", "checkins/add", form);
				} catch (IOException e) {
					Log.e("Foursquare", "Check-in failed", e);
				}
			}
		}.start();
	}

	/**
	 * A null form means no request body, as for GET; a form goes as a UTF-8 url-encoded body.
	 */
	private String send(String method, String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(CONSTANTS.FOURSQUARE_API + path).openConnection();
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// Any status but 200, 201 included, is an error.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("Foursquare answered " + connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
