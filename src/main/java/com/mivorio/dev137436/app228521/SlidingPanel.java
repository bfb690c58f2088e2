package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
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

    /**
     * A default of 300 ms applies when the XML gives no duration.
     */
    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // read attributes

        TypedArray a= context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel,
                0, 0);
        // Index 0 is the first attribute in R.styleable.SlidingPanel; its order must match that
        // array.
        animationDuration = a.getInt(0,
                ANIMATION_DURATION_DEFAULT);
        // TypedArray must be recycled after reading.
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String isOpenMessage = "SlidingPanel construct isOpen: " + isOpen;
    }
}
