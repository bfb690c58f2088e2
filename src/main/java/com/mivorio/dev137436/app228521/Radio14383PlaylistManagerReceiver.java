/*
 * Acts on the playlist manager's broadcasts for this station. A loaded or expanded playlist
 * replaces the activity's, keeps the current order with repeat OFF, is merged into the audio
 * service and redrawn. A failed load starts an expansion, and expansion results and errors end the
 * refresh spinner.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio14383PlaylistManagerReceiver extends BroadcastReceiver {

    public Radio14383PlaylistManagerReceiver(Radio14383 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean restoreState = false;
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Decided before the activity's playlist is replaced, by comparing the service's
            // playlist with the old one; a service with no playlist also gets the new one.
            if (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                restoreState = true;
            }
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistOrder mode = activity.getPlaylistOrder();
            Playlist newPlaylist = intent
                    .getParcelableExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setOrder(mode);
                activity.mergePlaylist(activity.playlist);
                activity.setupListAdapter(activity
                        .getListView());
                // The loaded playlist is written back to the file straight away.
                activity.savePlaylist();
                if (restoreState) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.refreshPlaybackUi();
                // A paused track resumes its time blink after the views are rebuilt.
                if (activity.audioService != null
                        && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                restoreState = true;
            }
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistOrder mode = activity.getPlaylistOrder();
            Playlist newPlaylist = intent
                    .getParcelableExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setOrder(mode);
                activity.mergePlaylist(activity.playlist);
                activity.setupListAdapter(activity
                        .getListView());
                if (restoreState) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the broadcast carries no playlist.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.ERROR"
                        .equals(action)) {
            String statusString = intent
                    .getStringExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    final Radio14383 activity;
}
