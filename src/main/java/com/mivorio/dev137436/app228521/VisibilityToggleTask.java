/*
 * Shows or hides the current-time view according to blinkVisible and then flips the flag, so
 * repeated runs make it blink; with no view set, nothing changes.
 */
package com.mivorio.dev137436.app228521;

import android.view.View;

final class VisibilityToggleTask implements Runnable {

    final Radio14383 activity;

    VisibilityToggleTask(Radio14383 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
