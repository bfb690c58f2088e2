package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: its version, last state, whether the file is on disk, and the file path.
 * Immutable; CacheItemBuilder makes changed copies.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	/**
	 * Built from a fresh builder, so its state is NONE.
	 */
	private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

	final int version;
	final CacheStatus state;
	final boolean cached;
	final String path;

	CacheItem(CacheItemBuilder builder) {
		version = builder.version;
		// The builder leaves the state null until one is set.
		state = builder.state != null ? builder.state : CacheStatus.NONE;
		cached = builder.cached;
		path = builder.path;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; the two must change
	 * together.
	 */
	CacheItem(Parcel parcel) {
		version = parcel.readInt();
		// The state travels by name, and valueOf throws on a name with no matching constant.
		state = CacheStatus.valueOf(parcel.readString());
		cached = parcel.readInt() != 0;
		path = parcel.readString();
	}

	static CacheItem empty() {
		return EMPTY;
	}

	CacheStatus getStatus() {
		return state;
	}

	boolean isDownloaded() {
		return cached;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(version);
		dest.writeString(state.name());
		// Written as 1 or 0 and read back as true for any nonzero value.
		dest.writeInt(cached ? 1 : 0);
		dest.writeString(path);
	}
}
