package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at Radio55522's own cache file.
 */
final class AudioCacheServiceConnection implements ServiceConnection {

    final Radio55522 activity;

    AudioCacheServiceConnection(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        ServiceBinder sb = (ServiceBinder) service;
        // Casting assumes the binder is a ServiceBinder that wraps an AudioCacheService; any other
        // binder throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) sb.getService();
        activity.cacheBound = true;
        // Switching right after binding keeps cache entries separate per activity.
        activity.audioCacheService.switchCache("Radio55522_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service reference is dropped.
        activity.cacheBound = false;
        // Drops the cache service, which is no longer reachable.
        activity.clearCacheService();
    }
}
