/*
 * Parcelable creator for SlidingPanel.SavedState: createFromParcel rebuilds one state from the
 * parcel, and newArray gives an empty typed array of the requested size.
 */
package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restores SlidingPanel.SavedState through its package-visible constructor.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {

    @Override
    public SlidingPanel.SavedState createFromParcel(Parcel in) {
        return new SlidingPanel.SavedState(in);
    }

    @Override
    public SlidingPanel.SavedState[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
