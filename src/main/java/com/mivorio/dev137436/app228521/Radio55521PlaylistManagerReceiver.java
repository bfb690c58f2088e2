/*
 * Turns playlist manager broadcasts into activity updates. A loaded or expanded playlist replaces
 * the activity's playlist with repeat off and the current order, is merged into the audio service
 * and refreshes the list. A loaded playlist is also saved again and resumes the paused blink.
 * PLAYLIST_NOT_LOADED falls back to expansion, and an ERROR_EXPANDING status hides the refresh
 * spinner.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55521PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, service and UI methods each broadcast updates.
	 */
	final Radio55521 activity;
	
	public Radio55521PlaylistManagerReceiver(Radio55521 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced: true when the service has no playlist or
			// was already on the activity's previous one, so it should follow the new one.
			boolean play = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// The current order is captured before the swap so the new playlist keeps the user's
			// shuffle setting.
			PlaylistOrder playlistOrder = activity.getPlaylistOrder();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setOrder(playlistOrder);
            	activity.mergeServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Save the playlist to local storage.
				activity.savePlaylist();
				if (play) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				// After the swap the UI is refreshed, and the blink restarts if the service is
				// paused on this playlist.
				activity.refreshPlaybackUi();
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused) {
						activity.startProgressTimer();
					}
				}
			}
		} else if ("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Couldn't load, so expand playlist...
			activity.expandPlaylist();
		} else if ("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same ordering as the loaded case: play is decided against the old playlist before it
			// is replaced.
			boolean play = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistOrder playlistOrder = activity.getPlaylistOrder();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setOrder(playlistOrder);
            	activity.mergeServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (play) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when the broadcast carries no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status_string = intent.getStringExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.STATUS");
			if (status_string != null) {
				// The STATUS extra must be an exact PlaylistStatus name; only ERROR_EXPANDING
				// changes the UI, by hiding the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(status_string);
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
}
