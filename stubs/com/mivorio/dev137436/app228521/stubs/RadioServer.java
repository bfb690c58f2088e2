package com.mivorio.dev137436.app228521.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the stations' radio servers: a small in-process HTTP server on localhost, port 8765
 * (the system property radio.server.port overrides it), which the station data points at.
 * It serves /&lt;station&gt;/playlist.pls for the stations that list a remote playlist, and for
 * every station its remote track /&lt;station&gt;/track1.mp3, the live stream /&lt;station&gt;/live
 * (sent at its bitrate, with SHOUTcast in-stream metadata when asked for) and its SHOUTcast status
 * page /&lt;station&gt;/7.html, which reports the station's own listeners. More routes are added in
 * the constructor with {@link #route}.
 */
public final class RadioServer {
	private static final int PORT = Integer.getInteger("radio.server.port", 8765);
	public static final String BASE_URL = "http://localhost:" + PORT;

	/** Settings on every status page: max listeners, bitrate in kbps. */
	private static final int MAX_LISTENERS = 100, BITRATE = 128;
	/** Bytes of audio between two metadata blocks of the live stream. */
	private static final int METAINT = 8192;

	private final HttpServer server;
	private volatile String title = "The Band - First Song";
	private volatile boolean online = true;

	public RadioServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		// a listener's stream goes on while the status pages answer
		server.setExecutor(Executors.newCachedThreadPool());
		for (String station : new String[] { "radio14383", "radio55521" }) {
			route("/" + station + "/playlist.pls", playlist(station));
		}
		for (String station : new String[] { "radio14383", "radio55521", "radio55522" }) {
			route("/" + station + "/track1.mp3", track(station));
			Audience audience = new Audience();
			route("/" + station + "/live", live(station, audience));
			route("/" + station + "/7.html", status(audience));
		}
	}

	/**
	 * Answers requests for path (and paths below it) with handler.
	 */
	private void route(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The song title the live streams announce from now on. */
	public void setTitle(String title) {
		this.title = title;
	}

	/** Offline, the streams answer 404 and the status pages report status 0 and no song. */
	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * Sends a whole body with status 200.
	 */
	private static void send(HttpExchange exchange, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The station's remote track: the station's jingle from the app's assets.
	 */
	private static HttpHandler track(final String station) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "audio/mpeg", Files.readAllBytes(Paths.get("src/main/assets", station + "_jingle.mp3")));
			}
		};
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

	/**
	 * A station's listeners: its /live connections open now, the most open at once since start, and
	 * the client addresses that have listened.
	 */
	private static final class Audience {
		private int listeners, peak;
		private final Set<InetAddress> addresses = new HashSet<InetAddress>();

		synchronized void join(InetAddress address) {
			listeners++;
			peak = Math.max(peak, listeners);
			addresses.add(address);
		}

		synchronized void leave() {
			listeners--;
		}

		/** "listeners,status,peak,max,unique,bitrate," of the status page. */
		synchronized String figures(boolean online) {
			return listeners + "," + (online ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + "," + addresses.size()
					+ "," + BITRATE + ",";
		}
	}

	/**
	 * Silent audio bytes, 16 metadata intervals long, sent at the bitrate, then the end. With
	 * "Icy-MetaData: 1" each interval is followed by a metadata block: a length byte (in units of
	 * 16) and StreamTitle='...'; padded with zeros. The listener counts in the station's audience
	 * until its stream ends.
	 */
	private HttpHandler live(final String station, final Audience audience) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (!online) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				exchange.getResponseHeaders().set("icy-name", station);
				if (metadata) {
					exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
				}
				audience.join(exchange.getRemoteAddress().getAddress());
				try {
					// The status line here is HTTP 200, whereas a SHOUTcast v1 server answers "ICY
					// 200 OK".
					exchange.sendResponseHeaders(200, 0);
					OutputStream out = exchange.getResponseBody();
					// Unlike a real live stream, which runs until the listener hangs up, this
					// stream ends after 16 intervals: each sleeps 8192 × 8 / 128 = 512 ms, about
					// 8.2 s in all.
					for (int i = 0; i < 16; i++) {
						out.write(new byte[METAINT]);
						if (metadata) {
							byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
							byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
							block[0] = (byte) ((text.length + 15) / 16);
							System.arraycopy(text, 0, block, 1, text.length);
							out.write(block);
						}
						out.flush();
						Thread.sleep(METAINT * 8L / BITRATE);
					}
					out.close();
				} catch (IOException | InterruptedException e) {
					// The client hung up, or the server stopped.
				} finally {
					audience.leave();
				}
				exchange.close();
			}
		};
	}

	/** "listeners,status,peak,max,unique,bitrate,song title" in the body, as SHOUTcast's 7.html. */
	private HttpHandler status(final Audience audience) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String page = "<html><body>" + audience.figures(online) + (online ? title : "")
						+ "</body></html>";
				send(exchange, "text/html", page.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
