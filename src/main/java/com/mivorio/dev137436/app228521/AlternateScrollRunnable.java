package com.mivorio.dev137436.app228521;

import android.widget.ScrollView;

/**
 * Restores the track-info scroll offset once layout allows scrolling.
 */
final class AlternateScrollRunnable implements Runnable {

    final Radio55521 radio;
    final ScrollView view;

    AlternateScrollRunnable(Radio55521 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
