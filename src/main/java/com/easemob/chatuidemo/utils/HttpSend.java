/*
 * One blocking JSON POST over HttpURLConnection: it writes the body, reads the whole reply and
 * turns error statuses into exceptions.
 */
package com.easemob.chatuidemo.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSend {

	/**
	 * Posts body (JSON, UTF-8) to url and returns the response body. A status of 400 or above
	 * throws, with the status and the error body in the message.
	 */
	public static String postSend(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// Connecting and waiting for data are each limited to 10 s, so a silent server shows
			// up as a timeout exception.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// getErrorStream can be null when an error reply has no body. The result is then
			// empty, so a bare 404 throws "HTTP 404: ".
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			String result = buf.toString("UTF-8");
			if (status >= 400) {
				throw new Exception("HTTP " + status + ": " + result);
			}
			return result;
		} finally {
			// Runs after a success and after any exception alike.
			conn.disconnect();
		}
	}
}
