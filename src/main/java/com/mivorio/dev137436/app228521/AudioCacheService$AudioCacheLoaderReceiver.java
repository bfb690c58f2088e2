package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles loader replies; only a reply for the file in loadingFileName is acted on.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService s) {
        service = s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.loadedFileName = fileName;
                // The loaded map replaces the current one, so unsaved changes in the old map are
                // lost unless a save ran first.
                service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev137436.app228521.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingFileName))
                    service.pendingFileName = "";
                // The new map needs a listener of its own; the one set in onCreate stayed on the
                // replaced map.
                service.cacheMap.setListener(new ReceiverCacheListener(this));
                service.broadcastLoaded(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
