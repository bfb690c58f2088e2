package com.mivorio.dev137436.app228521;

import android.content.ComponentName;

/**
 * One choice of an activity: which one, when, and how much it counts.
 */
final class HistoricalRecord {

    final ComponentName activity;
    final long time;
    /**
     * The sorter scales this by its decay, so newer records count more.
     */
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
