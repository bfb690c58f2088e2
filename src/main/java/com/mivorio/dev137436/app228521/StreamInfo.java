/*
 * Immutable record of one reading of a stream status page. It holds six counters and the song
 * title in the page's field order; StreamInfoTask builds it and the track-info callbacks render
 * it.
 */
package com.mivorio.dev137436.app228521;

/**
 * Status of a SHOUTcast-style stream as its status page gives it. A status of 0 means the stream
 * is offline; empty() is the shared "nothing read" value, compared with ==.
 */
final class StreamInfo {
    /**
     * All zeros with an empty title, so isOnline is false and getSongTitle is not null for it.
     * Callers test for it with ==, so an all-zero instance made elsewhere would not match.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    boolean isOnline() {
        // Any non-zero status counts as online, not just 1.
        return status != 0;
    }

    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
