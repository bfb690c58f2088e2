package com.mivorio.dev137436.app228521;

import android.widget.ScrollView;

/**
 * Restores Radio55522's track-info scroll offset once layout allows scrolling.
 */
final class ScrollRestorer implements Runnable {

    final Radio55522 radio;
    final ScrollView view;

    ScrollRestorer(Radio55522 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    /**
     * trackInfoScrollY is read when this runs, not when it is built, so the latest value is used.
     */
    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
