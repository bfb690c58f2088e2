/*
 * Handles the playlist manager's broadcasts for the radio activity. A loaded or expanded playlist
 * replaces the activity's playlist with repeat off and the order in use before, is reconciled with
 * the playback service, shown in the list, and handed to the service when it had no playlist or
 * the same one. A failed load starts an expansion; a finished expansion or an expanding error
 * hides the spinner.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55522PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio55522 activity;

    public Radio55522PlaylistManagerReceiver(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the swap, so the service is compared with the old playlist.
            boolean passToService = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap as well, so the new playlist keeps the order in use before, or
            // the service's, or SEQUENTIAL.
            PlaylistOrder playlistOrder = this.activity.getPlaylistOrder();
            Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST");
            if(loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setOrder(playlistOrder);
                this.activity.restoreServicePlaylist(this.activity.playlist);
                this.activity.setupList(this.activity.getListView());
                // A loaded playlist is written straight back through the manager.
                this.activity.savePlaylist();
                if(passToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }

                this.activity.updatePlaybackUi();
                // Restarts blinking so a track paused on this playlist still blinks after the
                // reload.
                if(this.activity.audioService != null && this.activity.isServiceOnPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if(this.activity.blinkTimer != null) {
                        this.activity.blinkTimer.start();
                    }
                }
            }
        } else if("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved file, the playlist is built from the track arrays instead.
            this.activity.expandPlaylist();
        } else if("com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean passToService = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistOrder playlistOrder = this.activity.getPlaylistOrder();
            Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST");
            if(expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setOrder(playlistOrder);
                this.activity.restoreServicePlaylist(this.activity.playlist);
                this.activity.setupList(this.activity.getListView());
                if(passToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }

            // Hidden even when the broadcast carried no playlist.
            this.activity.hideRefreshProgress();
        } else if(!"com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.STATUS");
            if(statusText != null) {
                // Only ERROR_EXPANDING hides the spinner; a status name that is not a
                // PlaylistStatus constant makes valueOf throw.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
