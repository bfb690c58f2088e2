package com.mivorio.dev137436.app228521;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * FileDownloader's HTTP side: opens the connection, checks its content type and copies the body
 * to a file.
 */
final class HttpFileTransfer {

	/**
	 * Opens an http(s) connection; any other scheme is an IOException.
	 * @param accept the Accept header, or null
	 * @param userAgent not used: FileDownloader passes null
	 */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectMs, int readMs) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		// Only http and https URLs give an HttpURLConnection, so any other scheme fails here
		// before a timeout or header is set.
		if (!(connection instanceof HttpURLConnection))
			throw new IOException("Not an http address: " + url);
		connection.setConnectTimeout(connectMs);
		connection.setReadTimeout(readMs);
		if (accept != null)
			connection.setRequestProperty("Accept", accept);
		return (HttpURLConnection) connection;
	}

	/** True when the response's content type, without parameters, is one of the given types. */
	@SuppressWarnings("rawtypes")
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection types) {
		String type = connection.getContentType();
		// A response with no Content-Type header is never rejected.
		if (type == null)
			return false;
		// Drops parameters: "text/html; charset=UTF-8" is compared as "text/html", ignoring case.
		type = type.split(";")[0].trim();
		for (Object unacceptable : types) {
			if (type.equalsIgnoreCase((String) unacceptable))
				return true;
		}
		return false;
	}

	/**
	 * Copies the response body to {@code to}. A cancel stops the copy and returns. A copy that does
	 * not complete is deleted, since FileDownloader takes any file at {@code to} as downloaded.
	 */
	static void transfer(HttpURLConnection connection, File to, ProgressListener listener) throws IOException {
		boolean complete = false;
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(to);
			try {
				// getContentLength() is -1 when the server sends no length, and the listener then
				// gets -1 as the total.
				long total = connection.getContentLength();
				long done = 0;
				byte[] buffer = new byte[8192];
				int n;
				// The cancel flag is checked before each read, so a cancel stops the copy within
				// one 8192-byte buffer.
				while (!listener.cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					listener.onProgress(done, total);
				}
				// A cancel seen after the last read still counts as incomplete, so the file is
				// deleted.
				complete = !listener.cancelled;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			if (!complete)
				to.delete();
			connection.disconnect();
		}
	}
}
