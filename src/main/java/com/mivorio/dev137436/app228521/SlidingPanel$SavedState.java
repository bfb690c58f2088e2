package com.mivorio.dev137436.app228521;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saves the panel's open state as one int after the superclass state; read and write must keep the
 * same order.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
    int openState;

    private SlidingPanel$SavedState(Parcel p) {
        super(p);
        openState = p.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(openState);
    }

    /**
     * The unused byte parameter only sets this overload apart from the private constructor.
     */
    SlidingPanel$SavedState(Parcel in, byte b) {
        this(in);
    }

    public static final Parcelable.Creator CREATOR =
            new SavedStateCreator();
}
