/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: sends Graph calls over HTTP to
 * GRAPH_URL (the stub server on this machine) with the session's token, on a background thread.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs each Graph call on a new thread and hands the listener the reply, any Graph error or any
 * exception.
 */
public class AsyncFacebookRunner {
	/** Address of the Graph API. */
	public static String GRAPH_URL = "http://localhost:8765/graph/";

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/** Sends the call and hands the reply to the listener, if there is one. */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = send(graphPath, parameters, httpMethod);
					if (listener == null)
						return;
					String error = null;
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("error"))
							error = json.getJSONObject("error").optString("message");
					} catch (JSONException e) {
						// not an object: handed on as it is
					}
					if (error != null)
						listener.onFacebookError(new FacebookError(error), state);
					else
						listener.onComplete(response, state);
				} catch (MalformedURLException e) {
					if (listener != null)
						listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					if (listener != null)
						listener.onIOException(e, state);
				}
			}
		}.start();
	}

	private String send(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		StringBuilder query = new StringBuilder("access_token=");
		query.append(URLEncoder.encode(String.valueOf(mFacebook.getAccessToken()), "UTF-8"));
		for (String key : parameters.keySet())
			query.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
		boolean post = "POST".equals(httpMethod);
		URL url = new URL(GRAPH_URL + graphPath + (post ? "" : "?" + query));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(httpMethod);
		if (post) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null)
			throw new IOException("The Graph answered " + connection.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
