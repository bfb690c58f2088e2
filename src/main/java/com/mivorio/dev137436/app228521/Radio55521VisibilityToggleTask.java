/*
 * Blinks the current-time view by showing or hiding it on each run according to blinkVisible. It
 * does not repost itself, and with no view set it changes nothing, not even the flag.
 */
package com.mivorio.dev137436.app228521;

import android.view.View;

final class Radio55521VisibilityToggleTask implements Runnable {

    final Radio55521 activity;

    Radio55521VisibilityToggleTask(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after each run, so consecutive runs alternate.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
