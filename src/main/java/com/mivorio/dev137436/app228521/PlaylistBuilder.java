package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a {@link Playlist} from the parallel track arrays (files, titles, descriptions, types).
 * An entry of type "playlist" names a remote .pls playlist: build() fetches it and adds its
 * entries as tracks, so such a list is built on a worker thread. cancel() may be called from
 * another thread; build() checks it before each entry.
 */
final class PlaylistBuilder {
	private String id;
	private String owner;
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String title = "";
	private String description = "";
	private String image = "";
	private int options;
	private String artist = "";
	private String album = "";
	private String url = "";
	private int position;
	/** One {file, title, description, type} per track entry. */
	private final List<String[]> entries = new ArrayList<String[]>();
	/**
	 * Volatile, so a cancel() from another thread is seen by the build() loop on the next entry.
	 */
	private volatile TaskState state = TaskState.PENDING;

	PlaylistBuilder(Context context) {
		// The context is not used; id and owner both start as "".
		this("", "");
	}

	PlaylistBuilder(String id, String activityClassName) {
		this.id = id;
		owner = activityClassName;
	}

	String getId() {
		return id;
	}

	PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	/**
	 * @param activityClassName the class name of the activity that owns the playlist
	 */
	PlaylistBuilder setOwner(String activityClassName) {
		owner = activityClassName;
		return this;
	}

	PlaylistBuilder setExpandMode(ExpandMode mode) {
		expandMode = mode;
		return this;
	}

	PlaylistBuilder setPlaylistOrder(PlaylistOrder order) {
		this.order = order;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	PlaylistBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	PlaylistBuilder setImage(String image) {
		this.image = image;
		return this;
	}

	PlaylistBuilder setOptions(int options) {
		this.options = options;
		return this;
	}

	PlaylistBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	PlaylistBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	PlaylistBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	PlaylistBuilder setPosition(int position) {
		this.position = position;
		return this;
	}

	/**
	 * Adds the tracks of the string arrays with these resource ids.
	 */
	PlaylistBuilder setTrackArrays(Context context, int filesResId, int titlesResId,
			int descrsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descrsResId), res.getStringArray(typesResId));
	}

	/**
	 * Adds one track entry per file; a missing title, description or type is taken as empty.
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descrs, String[] types) {
		for (int i = 0; i < files.length; i++) {
			// Shorter arrays are padded with "": 3 files and 2 titles give the third track the
			// title "". Extra titles, descriptions or types beyond the files are ignored.
			entries.add(new String[] { files[i], i < titles.length ? titles[i] : "",
					i < descrs.length ? descrs[i] : "", i < types.length ? types[i] : "" });
		}
		return this;
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * Builds the playlist, fetching and expanding remote playlist entries. A cancel stops at the
	 * next entry and returns the tracks so far.
	 *
	 * @return the playlist, or null when a remote playlist could not be fetched
	 */
	Playlist build() {
		// Only a PENDING builder becomes RUNNING. One cancelled before build() adds no entries and
		// stays CANCELLED.
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		Playlist playlist = new Playlist(new PlaylistContainer(id, owner));
		playlist.name = title;
		playlist.description = description;
		playlist.image = image;
		playlist.options = options;
		playlist.artist = artist;
		playlist.album = album;
		playlist.url = url;
		playlist.order = order;
		playlist.repeatMode = repeatMode;
		playlist.position = position;
		// The cancel flag is checked between entries only, so a remote fetch that has started runs
		// to its end.
		for (String[] entry : entries) {
			if (isCancelled()) {
				break;
			}
			if (expandMode == ExpandMode.AUTOMATIC
					&& SourceType.PLAYLIST_TOKEN.equalsIgnoreCase(entry[3])) {
				try {
					expand(playlist.items, entry[0], entry[1], entry[2]);
				} catch (IOException e) {
					e.printStackTrace();
					state = TaskState.FAILED;
					// One failed fetch discards the whole list, tracks already added included.
					return null;
				}
			} else {
				playlist.items.add(item(entry[0], entry[1], entry[2], SourceType.fromToken(entry[3])));
			}
		}
		// Marks the build time; PlaylistSerializer saves it so a caller can check the list's age.
		playlist.timestamp = System.currentTimeMillis();
		// A cancel during the loop leaves the state CANCELLED, which tells a partial playlist
		// apart from a finished one.
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
		return playlist;
	}

	private static AudioItem item(String uri, String title, String description, SourceType type) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.uri = uri;
		builder.title = title;
		builder.description = description;
		builder.sourceType = type;
		return builder.build();
	}

	/**
	 * Fetches a .pls playlist and adds its FileN entries, resolved against its url. An entry with a
	 * positive LengthN is a recorded file (URI), one with -1 or no length a live stream. TitleN
	 * names the track, else the entry's title is used.
	 */
	private static void expand(List items, String plsUrl, String title, String description)
			throws IOException {
		Map<String, String> keys = new HashMap<String, String>();
		HttpURLConnection connection = (HttpURLConnection) new URL(plsUrl).openConnection();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				int eq = line.indexOf('=');
				// eq > 0 skips lines with no '=', such as "[playlist]", and lines that start with
				// it.
				if (eq > 0) {
					// Keys are lowercased, so File1 and FILE1 both become file1. A repeated key
					// keeps its last value.
					keys.put(line.substring(0, eq).trim().toLowerCase(Locale.US),
							line.substring(eq + 1).trim());
				}
			}
		} finally {
			connection.disconnect();
		}
		// Numbering starts at 1 and stops at the first gap: File1, File2, File4 adds two tracks.
		for (int n = 1; keys.containsKey("file" + n); n++) {
			String length = keys.get("length" + n);
			// Examples: "245" is recorded; "-1", "0" or no length is a stream.
			boolean recorded = length != null && !length.startsWith("-") && !"0".equals(length);
			String entryTitle = keys.containsKey("title" + n) ? keys.get("title" + n) : title;
			items.add(item(NetUtils.resolveUrl(keys.get("file" + n), plsUrl), entryTitle,
					description, recorded ? SourceType.URI : SourceType.STREAM));
		}
	}
}
