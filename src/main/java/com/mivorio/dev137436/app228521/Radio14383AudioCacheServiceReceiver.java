package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts.
 */
public class Radio14383AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * No constructor sets this, so it stays null unless assigned within the package.
     */
    Radio14383 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts cause no change in the activity.
    }
}
