/*
 * Parcelable.Creator that rebuilds CacheItem instances from a Parcel and allocates CacheItem
 * arrays.
 */
package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator
		implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		return new CacheItem(parcel);
	}

	public final Object[] newArray(int size) {
		// The array is typed CacheItem[] rather than Object[], so callers can cast the result to
		// CacheItem[].
		return new CacheItem[size];
	}
}
