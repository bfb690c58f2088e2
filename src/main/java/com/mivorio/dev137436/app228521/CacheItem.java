package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: its version, last state, whether the file is on disk, and the file path.
 * Immutable; CacheItemBuilder makes changed copies.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder(), (byte) 0);

	final int position;
	final CacheStatus state;
	final boolean cached;
	final String name;

	CacheItem(CacheItemBuilder builder, byte unused) {
		position = builder.position;
		// The builder leaves the state null until one is set.
		state = builder.state != null ? builder.state : CacheStatus.NONE;
		cached = builder.cached;
		name = builder.name;
	}

	CacheItem(Parcel parcel, byte unused) {
		position = parcel.readInt();
		state = CacheStatus.valueOf(parcel.readString());
		cached = parcel.readInt() != 0;
		name = parcel.readString();
	}

	static CacheItem empty() {
		return EMPTY;
	}

	CacheStatus getStatus() {
		return state;
	}

	boolean isFlagSet() {
		return cached;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeString(state.name());
		dest.writeInt(cached ? 1 : 0);
		dest.writeString(name);
	}
}
