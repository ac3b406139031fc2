/*
 * Sends one blocking POST with the JSON as a UTF-8 body and 5-second connect and read timeouts. It
 * returns the whole response body decoded as UTF-8 and throws IOException for any status outside
 * 2xx. The finally block disconnects on both success and failure.
 */
package com.raldalix.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Posts JSON to a url and returns the response body.
public class HttpUtil {

	public static String request(String url, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Integer division picks the class of the status: 204 / 100 is 2 and passes, 302 / 100
			// is 3 and throws.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];
			int index;
			while ((index = in.read(buffer)) != -1) {
				// The whole body is buffered in memory, 4 KB at a time, before it is decoded.
				result.write(buffer, 0, index);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
