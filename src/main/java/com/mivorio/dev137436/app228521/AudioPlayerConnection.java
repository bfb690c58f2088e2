/*
 * On binding, stores the service on the activity, refreshes its display, starts the blink timer
 * for a paused playlist, then settles which playlist both sides share.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to Radio55522 and reconciles its playlist with the one the service
 * already holds.
 */
final class AudioPlayerConnection implements ServiceConnection {

    final Radio55522 activity;

    AudioPlayerConnection(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        ServiceBinder sb = (ServiceBinder) service;
        activity.audioService = (AudioService) sb.getService();
        activity.serviceConnected = true;
        Radio55522.updateInfoDisplay();
        activity.updatePlaybackUi();
        // Starts as a null check so that the later getState call cannot run on a null service.
        boolean paused = activity.audioService != null;
        // Only a paused service with the playlist active starts the blinking time display.
        paused = paused && activity.isServiceOnPlaylist() &&
                     activity.audioService.getState() == PlaybackState.Paused;
        if (paused) {
            activity.blinkTimer.start();
        }

        // A missing or empty service playlist receives the activity's and is prepared, which
        // selects index 0 if none is set; otherwise the service's playlist is adopted only when
        // canBeReplacedBy allows it, and the adapter is pointed at it so the rows match. If it
        // does not allow it, each side keeps its own.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist realPlaylist = activity.audioService.getPlaylist();
            if (realPlaylist == null || realPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaybackOptions(Radio55522.getPlaybackOptions());
            } else {
                if (activity.playlist.canBeReplacedBy(realPlaylist)) {
                    activity.playlist = realPlaylist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setPlaybackOptions(Radio55522.getPlaybackOptions());
                    final PlaylistAdapter adapter = ((PlaylistAdapter) activity.getListAdapter());
                    if (adapter != null) {
                        adapter.setPlaylist(realPlaylist);
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds the old reference.
        activity.serviceConnected = false;
    }
}
