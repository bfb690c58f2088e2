/*
 * Keeps cache entries per URL in insertion order and converts them between two forms: a Parcel for
 * intents and a stream form that readFrom reverses. Each mutator copies the current entry through
 * edit, changes one field and puts a rebuilt item back, so a url keeps the position it was first
 * added at. Only putItem and putState tell the listener; path, version and downloaded changes are
 * silent. The download directory is static and shared by every instance, so init must run before
 * getDownloadPath builds paths.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by URL. Travels between AudioCacheService and its
 * loader and saver as a parcelable extra; the listener stays behind. Synchronized because
 * CacheSyncTask uses it from a background thread.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/** Where downloads go; set by AudioCacheService.onCreate through init. */
	private static String directory = "";

	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads the count and then url/item pairs in the order writeToParcel writes them; the listener
	 * is not in the parcel, so a received map has none.
	 */
	AudioCacheMap(Parcel parcel) {
		for (int count = parcel.readInt(); count > 0; count--) {
			String url = parcel.readString();
			items.put(url, new CacheItem(parcel));
		}
	}

	static void init(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		// getExternalFilesDir gives null when shared storage is unavailable, and the path then
		// falls back to an audio folder under the private files directory.
		directory = (dir != null ? dir : new File(context.getFilesDir(), "audio")).getPath();
	}

	/** Reads a map in the form writeTo writes. */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// Field order must match writeTo exactly; a file cut short ends in an EOFException, which
		// the loader answers with ERROR.
		for (int count = in.readInt(); count > 0; count--) {
			String url = in.readUTF();
			CacheItemBuilder builder = new CacheItemBuilder();
			builder.path = in.readUTF();
			builder.version = in.readInt();
			builder.state = CacheStatus.valueOf(in.readUTF());
			builder.cached = in.readBoolean();
			map.items.put(url, builder.build());
		}
		return map;
	}

	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The entry count goes first so readFrom knows how many records follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeInt(item.version);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.cached);
		}
	}

	/** A copy of the url's entry to change, or a new one. */
	private CacheItemBuilder edit(String url) {
		CacheItem item = items.get(url);
		return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	private void changed(String url, CacheStatus status) {
		// Runs inside the caller's synchronized method, so the listener is called while this map's
		// lock is held.
		if (listener != null)
			listener.onCacheStateChanged(url, status);
	}

	/** The cache file name for url: unique per URL, ending in the name the URL suggests. */
	@Override
	public String getFileName(String url) {
		// toHexString prints a negative hash in two's complement, so a hash of -1 gives ffffffff,
		// and a URL ending in song.mp3 becomes ffffffff_song.mp3.
		return Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
	}

	/** The local path a download of url is saved to. */
	@Override
	public String getDownloadPath(String url) {
		return new File(getCacheDirectory(), getFileName(url)).getPath();
	}

	@Override
	public synchronized CacheStatus getState(String url) {
		return getItem(url).state;
	}

	@Override
	public synchronized void setListener(CacheListener cacheListener) {
		listener = cacheListener;
	}

	@Override
	public synchronized void setVersion(String url, int version) {
		CacheItemBuilder builder = edit(url);
		builder.version = version;
		items.put(url, builder.build());
	}

	@Override
	public synchronized void putItem(String url, int version, CacheStatus status) {
		CacheItemBuilder builder = edit(url);
		builder.version = version;
		builder.state = status;
		items.put(url, builder.build());
		changed(url, status);
	}

	@Override
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// An unknown url reads as CacheItem.empty(), which is where getState, getPath and
		// isDownloaded get their values for it.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized void putState(String url, CacheStatus status) {
		CacheItemBuilder builder = edit(url);
		builder.state = status;
		items.put(url, builder.build());
		changed(url, status);
	}

	@Override
	public synchronized String getPath(String url) {
		return getItem(url).path;
	}

	@Override
	public String getCacheDirectory() {
		return directory;
	}

	@Override
	public synchronized void setDownloaded(String url, boolean downloaded) {
		CacheItemBuilder builder = edit(url);
		builder.cached = downloaded;
		items.put(url, builder.build());
	}

	@Override
	public synchronized boolean isCached(String url) {
		// True as soon as any setter has touched the url, even one that only set a version or a
		// path.
		return items.containsKey(url);
	}

	@Override
	public synchronized boolean isDownloaded(String url) {
		return getItem(url).cached;
	}

	@Override
	public synchronized void putPath(String url, String path) {
		CacheItemBuilder builder = edit(url);
		builder.path = path;
		items.put(url, builder.build());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// Each CacheItem writes its own fields after its url key, and the Parcel constructor reads
		// them back in the same order.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}
}
