/*
 * Connects the activity to the audio cache service: on connect it stores the service and marks it
 * bound, and on disconnect it clears the flag and drops the service.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Radio14383 activity;

    CacheServiceConnection(Radio14383 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        ServiceBinder sb = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) sb.getService();
        activity.cacheServiceBound = true;
        // Order matters here: the service is stored and pointed at this activity's cache file
        // before syncCache is called.
        activity.audioCacheService.switchCache("Radio14383_cache.dat");
        activity.syncCache();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // Drops the cache service, which is no longer reachable.
        activity.clearCacheService();
    }
}
