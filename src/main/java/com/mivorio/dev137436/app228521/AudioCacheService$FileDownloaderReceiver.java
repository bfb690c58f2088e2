package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays downloader progress to the cache map and to listeners; replies for URIs without a map
 * entry are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService s) {
        service = s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // cacheMap is used without a null check; this receiver is unregistered in
                // onDestroy before the map is cleared.
                if (service.cacheMap.isCached(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.TO_PATH");
                    service.cacheMap.putState(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }
        }
        // A plain if, not else-if, but the actions exclude each other so at most one branch runs.
        if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cacheMap.isCached(fromUri)) {
                    String path = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.TO_PATH");
                    // The entry is flagged before the state changes, so startDownload and
                    // deleteItem treat it as present from now on.
                    service.cacheMap.setFlag(fromUri, true);
                    service.cacheMap.putState(fromUri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, path, autoplay);
                }
            }
        } else if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cacheMap.isCached(fromUri)) {
                    service.cacheMap.putState(fromUri, CacheStatus.CANCELLED);
                }
            }
        } else if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cacheMap.isCached(fromUri)) {
                    service.cacheMap.putState(fromUri, CacheStatus.ERROR);
                    String error = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        // The error message is sent in the file extra, since broadcastFileError
                        // takes only one string.
                        service.broadcastFileError(error);
                    } else
                        service.broadcastError();
                }
            }
        }
    }
}
