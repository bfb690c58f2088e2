/*
 * Runs each station's playlist manager by calling onHandleIntent directly with EXPAND or LOAD
 * intents, and inspects the broadcasts Robolectric records for the application. EXPAND builds a
 * playlist from the station's string-array resources, adds the entries of a remote playlist read
 * from RadioServer and, when asked, saves the result as a JSON file in the files directory. LOAD
 * reads that file back and reports it loaded, stale or not found. handle counts the recorded
 * broadcasts before each call so it returns only the new ones, in order.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivorio.dev137436.app228521.stubs.RadioServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the playlist managers through their own intents, with the stations' track arrays and
 * the stand-in radio server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PKG = "com.mivorio.dev137436.app228521.";
	/**
	 * Every extra key is prefixed with this, e.g. EXTRA + "PLAYLIST" holds the Playlist
	 * parcelable.
	 */
	private static final String EXTRA = PKG + "PlaylistManager.extra.";
	/**
	 * One day in milliseconds, used as a maximum age that a file saved moments earlier always
	 * meets.
	 */
	private static final String DAY = "86400000";

	private final Application app = RuntimeEnvironment.getApplication();
	private RadioServer server;

	@Before
	public void startServer() throws Exception {
		server = new RadioServer();
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void expandSavesTheTracksAndLoadReadsThemBackUntilStale() throws Exception {
		for (String station : new String[] { "Radio14383", "Radio55521" }) {
			// The server path is the station name in lowercase, e.g. "/radio14383/".
			String url = "http://localhost:8765/" + station.toLowerCase() + "/";
			List<Intent> sent = handle(station, "EXPAND", expandExtras(station));
			// A save after expanding yields exactly this order: PLAYLIST_EXPANDED first, then
			// PLAYLIST_SAVED.
			assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED",
					sent.get(0).getAction());
			assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_SAVED",
					sent.get(1).getAction());
			Playlist expanded = sent.get(0).getParcelableExtra(EXTRA + "PLAYLIST");
			assertEquals(station + "/list", sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
			// the three plain entries, then the two entries of the remote playlist
			assertEquals("[STREAM " + url + "live, ASSET " + station.toLowerCase() + "_jingle.mp3, URI "
					+ url + "track1.mp3, STREAM " + url + "live, URI " + url + "track1.mp3]",
					tracks(expanded));
			assertEquals(station.toLowerCase() + " live relay", expanded.getItem(3).getTitle());
			assertEquals("A playlist of recorded tracks.", expanded.getItem(4).getDescription());
			// The file name comes from the FILENAME extra, so the same name in load finds what
			// EXPAND saved.
			assertTrue(new File(app.getFilesDir(), station + "_playlist.json").exists());

			Intent loaded = handle(station, "LOAD", load(station, DAY)).get(0);
			assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_LOADED",
					loaded.getAction());
			Playlist reloaded = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
			// matches alone is not relied on; the track lists and a remote entry's title are
			// compared as well.
			assertTrue(reloaded.matches(expanded));
			assertEquals(tracks(expanded), tracks(reloaded));
			assertEquals(expanded.getItem(3).getTitle(), reloaded.getItem(3).getTitle());

			// Waiting 5 ms makes the saved file older than the 1 ms maximum age of the next load,
			// so it reports STALE.
			Thread.sleep(5);
			Intent stale = handle(station, "LOAD", load(station, "1")).get(0);
			assertNotLoaded(station, "STALE", stale);
		}
	}

	@Test
	public void loadOfAMissingFileIsNotFound() {
		assertNotLoaded("Radio55522", "NOT_FOUND",
				handle("Radio55522", "LOAD", load("Radio55522", DAY)).get(0));
	}

	@Test
	public void unreachablePlaylistEndsInErrorExpanding() {
		// The server is set to null so stopServer skips it; without it the remote playlist cannot
		// be read.
		server.stop();
		server = null;
		List<Intent> sent = handle("Radio55521", "EXPAND", expandExtras("Radio55521"));
		assertEquals(1, sent.size());
		assertEquals(PKG + "Radio55521.PlaylistManager.broadcast.ERROR", sent.get(0).getAction());
		assertEquals("ERROR_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		// A failed expansion sends one ERROR broadcast with status ERROR_EXPANDING and writes no
		// file.
		assertFalse(new File(app.getFilesDir(), "Radio55521_playlist.json").exists());
	}

	private void assertNotLoaded(String station, String status, Intent sent) {
		assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
				sent.getAction());
		assertEquals(status, sent.getStringExtra(EXTRA + "STATUS"));
	}

	private Intent expandExtras(String station) {
		// The template carries only the id and owner; every track comes from the resource arrays
		// named below.
		Playlist template = new PlaylistBuilder(app).setId(station + "/list")
				.setOwner(PKG + station).build();
		Intent intent = new Intent().putExtra(EXTRA + "PLAYLIST", template)
				.putExtra(EXTRA + "FILENAME", station + "_playlist.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		// Pairs of extra name and resource suffix: for Radio55521, "FILES" puts EXTRA +
		// "FILES_RES_ID" holding the id of array "Radio55521_track_files". getIdentifier returns 0
		// for a name that does not exist.
		String[] arrays = { "FILES", "files", "TITLES", "titles", "DESCRIPTIONS", "descriptions",
				"TRACK_TYPES", "types" };
		for (int i = 0; i < arrays.length; i += 2) {
			intent.putExtra(EXTRA + arrays[i] + "_RES_ID", app.getResources().getIdentifier(
					station + "_track_" + arrays[i + 1], "array", app.getPackageName()));
		}
		return intent;
	}

	private static Intent load(String station, String maxAge) {
		// maxAge is parsed to a long because the manager reads MAX_AGE_MILLISECS as a long extra.
		return new Intent().putExtra(EXTRA + "FILENAME", station + "_playlist.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", Long.parseLong(maxAge));
	}

	/** Runs one action on the station's manager and returns the broadcasts it sent. */
	private List<Intent> handle(String station, String action, Intent intent) {
		intent.setAction(PKG + station + ".PlaylistManager.action." + action);
		// The recorded broadcast list only grows, so its size before the call marks where this
		// call's broadcasts begin.
		int before = shadowOf(app).getBroadcastIntents().size();
		if ("Radio14383".equals(station)) {
			Robolectric.buildService(Radio14383_PlaylistManager.class).create().get()
					.onHandleIntent(intent);
		} else if ("Radio55521".equals(station)) {
			Robolectric.buildService(Radio55521_PlaylistManager.class).create().get()
					.onHandleIntent(intent);
		} else {
			Robolectric.buildService(Radio55522_PlaylistManager.class).create().get()
					.onHandleIntent(intent);
		}
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		// subList is a view of the recorded list, so it is copied before returning.
		return new ArrayList<Intent>(all.subList(before, all.size()));
	}

	private static String tracks(Playlist playlist) {
		List<String> tracks = new ArrayList<String>();
		for (int i = 0; i < playlist.size(); i++) {
			tracks.add(playlist.getItem(i).getTrackType() + " " + playlist.getItem(i).getUri());
		}
		return tracks.toString();
	}
}
