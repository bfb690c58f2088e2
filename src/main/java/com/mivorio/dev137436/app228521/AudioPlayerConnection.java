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
        activity.updatePlaybackUi();
        // A paused service holding this playlist makes the time display blink.
        if (activity.audioService != null && activity.isServiceOnPlaylist() &&
                activity.audioService.getState() == PlaybackState.Paused) {
            activity.playerController.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist realPlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from the activity's list; otherwise
            // the service's list wins if allowed.
            if (realPlaylist == null || realPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
            } else if (activity.playlist.canBeReplacedBy(realPlaylist)) {
                activity.playlist = realPlaylist;
                activity.audioService.preparePlaylist();
                final PlaylistAdapter adapter = ((PlaylistAdapter) activity.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(realPlaylist);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
