/*
 * Defines a LinearLayout panel whose constructor reads an animation duration from the SlidingPanel
 * styleable attributes and loads the fade animation, plus a SavedState that stores an open flag as
 * an int in a Parcel.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

// Linear layout panel that reads its animation duration from XML attributes
// and loads a fade animation.
public class SlidingPanel extends LinearLayout {

    private static final int ANIMATION_DURATION_DEFAULT = 300;

    private int animationDuration = ANIMATION_DURATION_DEFAULT;

    private boolean isOpen = false;

    private Animation animation = null;

    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // read attributes

        TypedArray a= context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel,
                0, 0);
        // Falls back to 300 ms when the layout does not set animationDuration.
        animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration,
                ANIMATION_DURATION_DEFAULT);
        // recycle returns the TypedArray for reuse, so it must come after the last read from it.
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    static class SavedState extends View.BaseSavedState {
        int openState;

        SavedState(Parcel p) {
            super(p);
            // The int is read after the superclass state, matching the write order in
            // writeToParcel; the two must stay in the same order.
            openState = p.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(openState);
        }

        /**
         * Parcel-based recreation of SavedState goes through this field, which Parcelable requires
         * to be public static and named exactly CREATOR.
         */
        public static final Parcelable.Creator CREATOR =
                new SavedStateCreator();
    }
}
