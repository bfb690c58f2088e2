package com.mivorio.dev137436.app228521.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the stations' radio servers: a small in-process HTTP server on localhost, port 8765
 * (the system property radio.server.port overrides it), which the station data points at.
 * It serves /&lt;station&gt;/playlist.pls for the stations that list a remote playlist. More
 * routes are added in the constructor with {@link #route}.
 */
public final class RadioServer {
	public static final int PORT = Integer.getInteger("radio.server.port", 8765);
	public static final String BASE_URL = "http://localhost:" + PORT;

	private final HttpServer server;

	public RadioServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		for (String station : new String[] { "radio14383", "radio55521" }) {
			route("/" + station + "/playlist.pls", playlist(station));
		}
	}

	/**
	 * Answers requests for path (and paths below it) with handler.
	 */
	public void route(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Sends a whole body with status 200.
	 */
	public static void send(HttpExchange exchange, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A .pls with the station's live stream (absolute, length -1) and a recorded track (relative,
	 * with a length).
	 */
	private static HttpHandler playlist(final String station) {
		final String pls = "[playlist]\n"
				+ "File1=" + BASE_URL + "/" + station + "/live\n"
				+ "Title1=" + station + " live relay\n"
				+ "Length1=-1\n"
				+ "File2=track1.mp3\n"
				+ "Title2=" + station + " track one\n"
				+ "Length2=180\n"
				+ "NumberOfEntries=2\n"
				+ "Version=2\n";
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "audio/x-scpls", pls.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
