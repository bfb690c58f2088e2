/*
 * Connects the activity to the player service. On connect it stores the service, refreshes the
 * info display and controls, starts the progress timer if paused, then reconciles the activity's
 * and the service's playlists. On disconnect only serviceBound is cleared; audioService keeps its
 * reference.
 */
package com.mivorio.dev137436.app228521;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio55521PlayerServiceConnection implements ServiceConnection {

    final Radio55521 activity;

    Radio55521PlayerServiceConnection(Radio55521 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder sb = (ServiceBinder) service;
        activity.audioService = (AudioService) sb.getService();
        activity.serviceBound = true;
        Radio55521.updateInfoDisplay();
        activity.refreshPlaybackUi();
        // The null test guards the getState call in case getService returned null.
        boolean paused = activity.audioService != null;
        // Starts the blinking time only if the playlist is active and the service is paused.
        paused = paused && activity.isPlayingPlaylist() &&
                     activity.audioService.getState() == PlaybackState.Paused;
        if (paused) {
            activity.startProgressTimer();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist realPlaylist = activity.audioService.getPlaylist();
            // When the service holds no playlist or an empty one, the activity's list is handed
            // over, prepared and given the current playback options.
            if (realPlaylist == null || realPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaybackOptions(Radio55521.getPlaybackOptions());
            } else {
                // If the service already has a list, the activity switches to it only when
                // canBeReplacedBy allows, and it updates the adapter too; otherwise both keep
                // their own lists.
                if (activity.playlist.canBeReplacedBy(realPlaylist)) {
                    activity.playlist = realPlaylist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setPlaybackOptions(Radio55521.getPlaybackOptions());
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
        activity.serviceBound = false;
    }
}
