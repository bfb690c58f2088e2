/*
 * Background pass that reconciles the cache service's per-track entries with the playlist and the
 * player. For each playlist item with a cache entry, it clears a downloaded flag that no longer
 * holds. When a player service is bound, it also starts queued downloads, stops stale playing
 * states and marks the current track as streaming, playing or paused. doInBackground returns
 * whether any entry was written, and onPostExecute then redraws the list. With no playlist or no
 * cache service it changes nothing and returns false.
 */
package com.mivorio.dev137436.app228521;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    Radio14383 radio;

    CacheSyncTask(Radio14383 radio) {
        this.radio = radio;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Set by every setDownloaded or putState call below; startDownload does not set it.
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both network rules are read once per run, so a change during the loop only takes
            // effect on the next run.
            final boolean allowStream = ConnectionChecker.isStreamingAllowed();
            final boolean allowDownloads = ConnectionChecker.isDownloadAllowed();
            if (radio.audioService != null) {
                // current is the service's item only when the shown playlist is the one the
                // service plays; otherwise an empty item is used, and the active-track marking
                // below is skipped because it also requires isCurrentList.
                boolean isCurrentList = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem current = isCurrentList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                String path;
                boolean active;
                CacheStatus status;

                final int max = radio.playlist.size();
                for (int i = 0; i < max; i++) {
                    // Cancellation is checked before each item, so a cancelled run stops mid-list
                    // and keeps the writes done so far.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        path = item.getUri();
                        active = item.isSameAs(current);
                        if (radio.audioCacheService.isCached(path)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(path);
                            if (cacheItem.isDownloaded()) {
                                // A flagged entry keeps its flag only while streaming is allowed
                                // and the cached file for this path still exists.
                                final boolean urlOkayToDelete = (allowStream &&
                                        radio.isTrackCached(path));
                                if (!urlOkayToDelete) {
                                    radio.audioCacheService.setDownloaded(path, false);
                                    changed = true;
                                }
                            }
                            status = cacheItem.getStatus();
                            // Downloads start only for queued entries whose item is downloadable
                            // and whose track type is not local; a queued entry with downloads
                            // disallowed falls through and is left as it is.
                            if (allowDownloads && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (status == CacheStatus.PLAYING ||
                                    status == CacheStatus.STREAMING) {
                                // An entry still marked playing or streaming is reset to STOPPED
                                // unless it is the active item of the service's playlist, for
                                // example after the service has moved to another item.
                                if (!isCurrentList || !active) {
                                    radio.audioCacheService.putState(path, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The active item is marked outside the isCached check, and changed is set
                        // even when the state was already the same, so a run with a playing or
                        // paused active item always asks for a list redraw.
                        if (isCurrentList && active) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putState(path, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.putState(path, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putState(path, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the downloaded flag is rechecked; play states are
                // left untouched.
                String path;
                final int max = radio.playlist.size();
                for (int i = 0; i < max; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        path = item.getUri();
                        if (radio.audioCacheService.isCached(path)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(path);
                            if (cacheItem.isDownloaded()) {
                                final boolean urlOkayToDelete = (allowStream &&
                                    radio.isTrackCached(path));
                                if (!urlOkayToDelete) {
                                    radio.audioCacheService.setDownloaded(path, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        final Boolean changed = (Boolean) result;
        // Only an uncancelled run that wrote something redraws the list, and a missing adapter is
        // skipped.
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
