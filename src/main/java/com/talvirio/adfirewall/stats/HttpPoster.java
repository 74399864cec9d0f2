/*
 * Sends form parameters as a UTF-8 POST body and turns the status code into exceptions; otherwise
 * it reads the whole answer into a string. Each call opens one connection, and that connection is
 * always disconnected.
 */
package com.talvirio.adfirewall.stats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form-encoded POST over HttpURLConnection, so the JVM's proxy settings apply.
 */
public class HttpPoster {

	/**
	 * Returns the answer's body. A request that cannot be sent gives NetworkException, a 4xx
	 * answer ClientResponseException, and any other answer outside 2xx ResponseException.
	 */
	public String post(String url, List<BasicNameValuePair> params) throws NetworkException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// URLEncodedUtils.format joins the pairs as name=value with & and percent-encodes them
			// in UTF-8.
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();
			// The status is read before getInputStream, which itself throws for error answers, so
			// error codes reach the exceptions below together with their code.
			int code = connection.getResponseCode();
			if (code >= 400 && code < 500) {
				throw new ClientResponseException("client error from " + url, code);
			}
			// 4xx codes are caught first. Other codes, for example 301 or 503, land here, while
			// 200 to 299 go on to the body.
			if (code < 200 || code >= 300) {
				throw new ResponseException("bad response from " + url, code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// Decoding once at the end keeps a multibyte character that is split across two
			// 1024-byte reads intact.
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new NetworkException("request to " + url + " failed", e);
		} finally {
			if (connection != null) {
				// Runs on every path, including thrown exceptions, so the connection is released.
				connection.disconnect();
			}
		}
	}
}
