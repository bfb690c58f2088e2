/*
 * Rebuilds AudioCacheMap objects from a Parcel during Parcelable unmarshalling, and allocates
 * AudioCacheMap arrays of the requested size.
 */
package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	public AudioCacheMapCreator() {
		super();
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new AudioCacheMap(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
