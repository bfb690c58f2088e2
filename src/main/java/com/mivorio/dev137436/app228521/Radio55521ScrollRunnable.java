/*
 * Scrolls the given ScrollView to Radio55521's saved trackInfoScrollY, with x held at 0.
 */
package com.mivorio.dev137436.app228521;

import android.widget.ScrollView;

final class Radio55521ScrollRunnable implements Runnable {

    final Radio55521 radio;
    final ScrollView view;

    Radio55521ScrollRunnable(Radio55521 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
