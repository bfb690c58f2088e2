package com.mivorio.dev137436.app228521;

import android.view.View;

/**
 * Alternates Radio55522's current-time view between visible and hidden, giving a blink when
 * posted repeatedly.
 */
final class Radio55522VisibilityToggleTask implements Runnable {

    final Radio55522 activity;

    Radio55522VisibilityToggleTask(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a view the flag is not flipped, so the first run after the view appears shows
        // the phase that was due.
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after each run makes consecutive calls alternate.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
