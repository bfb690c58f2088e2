package com.mivorio.dev137436.app228521;

import android.view.animation.Animation;

/**
 * Animation listener held by a SlidingPanel; the panel has nothing to do on any animation event.
 */
final class PanelAnimationListener implements Animation.AnimationListener {

    /**
     * The panel is not kept; nothing here refers to it, so any panel, null included, can be
     * passed.
     */
    PanelAnimationListener(SlidingPanel panel) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
