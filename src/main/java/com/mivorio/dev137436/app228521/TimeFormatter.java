package com.mivorio.dev137436.app228521;

/**
 * Formats a playback position for the time display.
 */
final class TimeFormatter {

    /**
     * Milliseconds as minutes and two-digit seconds, e.g. 0 gives "0:00" and 83000 gives "1:23".
     */
    static String format(int millis) {
        // Integer division drops the partial second, so 1999 gives "0:01".
        int seconds = millis / 1000;
        int secs = seconds % 60;
        // Minutes never wrap into hours: 3600000 gives "60:00".
        return (seconds / 60) + (secs < 10 ? ":0" : ":") + secs;
    }
}
