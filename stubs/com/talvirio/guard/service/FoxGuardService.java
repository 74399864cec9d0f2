/*
 * Stand-in for the maker's hosts-library service, which no registry serves. It asks the maker's
 * server which library is the newest; the server answers {"version": 3, "url": "..."}.
 */
package com.talvirio.guard.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class FoxGuardService {
	private static final String VERSION_URL = "http://203.0.113.10/hostlib/version.json";

	private static FoxGuardService instance;

	public static synchronized FoxGuardService getFoxGuardService() {
		if (instance == null) {
			instance = new FoxGuardService();
		}
		return instance;
	}

	/**
	 * The newest library's download address when its version is above current, else "". A server
	 * that cannot be asked gives an exception.
	 */
	public String checkHostVersion(int current) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(VERSION_URL).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("version check answered " + connection.getResponseCode());
			}
			JSONObject newest = new JSONObject(new String(
					connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			return newest.getInt("version") > current ? newest.getString("url") : "";
		} finally {
			connection.disconnect();
		}
	}
}
