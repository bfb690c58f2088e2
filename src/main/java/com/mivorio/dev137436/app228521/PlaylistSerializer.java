package com.mivorio.dev137436.app228521;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a playlist as a JSON file in the app's files directory and loads it again. The file's
 * header fields id and timestamp (the playlist's build time, epoch ms) are read by load(), so the
 * caller can check the age before readPlaylist() turns the file into a Playlist.
 */
final class PlaylistSerializer {
	String id;
	long timestamp;
	/**
	 * Volatile so other threads see the state this serializer's work sets.
	 */
	volatile TaskState state = TaskState.PENDING;
	private Playlist playlist;
	private JSONObject json;

	/**
	 * For loading.
	 */
	PlaylistSerializer() {
	}

	/**
	 * For saving playlist.
	 */
	PlaylistSerializer(Playlist playlist) {
		// id and timestamp are taken now. Every other field is read from the playlist when save()
		// runs.
		this.playlist = playlist;
		id = playlist.getId();
		timestamp = playlist.timestamp;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * Reads the file and its header.
	 *
	 * @throws java.io.FileNotFoundException if there is no such file
	 * @throws IOException if it cannot be read or parsed
	 */
	void load(Context context, String fileName) throws IOException {
		// Only a PENDING serializer becomes RUNNING. A reused one that FAILED stays FAILED even
		// when this load succeeds.
		start();
		try {
			FileInputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The whole file is read into memory and decoded as UTF-8, the encoding save() writes.
			json = new JSONObject(bytes.toString("UTF-8"));
			// A missing id or timestamp is a JSONException, so load fails even when the rest of
			// the file is sound.
			id = json.getString("id");
			timestamp = json.getLong("timestamp");
		} catch (JSONException e) {
			state = TaskState.FAILED;
			// Wrapped so that callers handle only IOException.
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		finish();
	}

	/**
	 * Makes the Playlist from the file read by load().
	 */
	Playlist readPlaylist(Context context) throws IOException {
		// Needs a successful load() first, since it reads the JSON that load() kept. It never
		// changes state.
		try {
			Playlist playlist = new Playlist(
					new PlaylistContainer(id, json.getString("activityClassName")));
			playlist.timestamp = timestamp;
			playlist.name = json.getString("title");
			playlist.description = json.getString("description");
			playlist.image = json.getString("image");
			playlist.options = json.getInt("options");
			playlist.artist = json.getString("artist");
			playlist.album = json.getString("album");
			playlist.url = json.getString("url");
			// Enum text must match a constant name exactly. An unknown name throws
			// IllegalArgumentException, which is not turned into IOException.
			playlist.order = PlaylistOrder.valueOf(json.getString("order"));
			playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			playlist.position = json.getInt("position");
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.uri = item.getString("uri");
				builder.title = item.getString("title");
				builder.description = item.getString("description");
				builder.sourceType = SourceType.valueOf(item.getString("sourceType"));
				playlist.items.add(builder.build());
			}
			playlist.currentIndex = json.getInt("currentIndex");
			return playlist;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the playlist given to the constructor, replacing the file.
	 */
	void save(Context context, String fileName) throws IOException {
		start();
		try {
			JSONArray items = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
						.put("description", item.description)
						.put("sourceType", item.sourceType.name()));
			}
			// These keys must match the ones readPlaylist and load read; renaming one makes saved
			// files fail to load.
			JSONObject json = new JSONObject().put("id", id).put("timestamp", timestamp)
					.put("activityClassName", playlist.getActivityClassName())
					.put("title", playlist.name).put("description", playlist.description)
					.put("image", playlist.image).put("options", playlist.options)
					.put("artist", playlist.artist).put("album", playlist.album)
					.put("url", playlist.url).put("order", playlist.order.name())
					.put("repeatMode", playlist.repeatMode.name())
					.put("currentIndex", playlist.currentIndex).put("position", playlist.position)
					.put("items", items);
			// The JSON is fully built first, so a JSONException leaves any existing file as it
			// was. MODE_PRIVATE replaces the file rather than appending.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		finish();
	}

	private void start() {
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
	}

	private void finish() {
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}
}
