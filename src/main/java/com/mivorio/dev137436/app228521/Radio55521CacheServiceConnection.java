/*
 * Connects the activity to the audio cache service: on connect it stores the service, marks it
 * bound and selects this activity's cache file; on disconnect it clears the flag.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio55521CacheServiceConnection implements ServiceConnection {

    final Radio55521 activity;

    Radio55521CacheServiceConnection(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder sb = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) sb.getService();
        activity.audioCacheBound = true;
        // Nothing is synced after the switch; the service is only stored and pointed at the file.
        activity.audioCacheService.switchCache("Radio55521_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.audioCacheBound = false;
        // Drops the cache service, which is gone.
        activity.clearCacheService();
    }
}
