/*
 * Parcelable creator that rebuilds AudioItem instances from a Parcel and allocates AudioItem
 * arrays of the requested size.
 */
package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
	public AudioItemCreator() {
		super();
	}
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new AudioItem(parcel);
	}
	@Override
	public final Object[] newArray(int size) {
		return new AudioItem[size];
	}
}
