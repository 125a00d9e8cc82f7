/*
 * Performs one blocking HTTP GET with HttpURLConnection and returns the whole response body as
 * bytes. The caller's headers and timeouts are applied before the response code is read. A status
 * outside 2xx becomes an IOException that carries the status, the message and the URL. The input
 * stream and the connection are closed on every path, including when an exception is thrown.
 */
package com.cylaza.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A blocking HTTP GET; call it off the UI thread.
 */
public class HttpClient {
	/** The context is not needed for a plain GET. */
	public HttpClient(Context context) {
	}

	/**
	 * Sends a GET with the given headers and timeouts (milliseconds) and returns the body.
	 *
	 * @throws IOException on a network error or an HTTP error status (not 2xx)
	 */
	public byte[] request(URL url, HashMap<String, String> headers, int connectTimeout, int readTimeout)
			throws IOException {
		// openConnection does not connect yet, so the method, the timeouts and the headers below
		// still take effect.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Reading the response code sends the request; any setting made after this line would
			// come too late.
			int status = connection.getResponseCode();
			// For example, a 404 or a 304 throws here, while a 204 falls through and returns an
			// empty array.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The loop copies 4096-byte chunks until read returns -1, so a body of any length
				// is held whole in memory.
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// The outer finally releases the connection even when the status check or the read
			// throws.
			connection.disconnect();
		}
	}
}
