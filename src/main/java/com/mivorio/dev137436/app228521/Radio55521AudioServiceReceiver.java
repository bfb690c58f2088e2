/*
 * Mirrors audio service broadcasts onto the list activity, but only while the service plays that
 * activity's playlist. State changes update the title, the play and pause buttons, the blink timer
 * and progress, then redraw the list. Position broadcasts move the seek bar and elapsed time.
 * Now-playing text and error broadcasts set the title.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio55521AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose fields and UI methods each broadcast updates.
	 */
	final Radio55521 activity;
	
	public Radio55521AudioServiceReceiver(Radio55521 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Broadcasts about a different playlist are ignored so they do not overwrite this screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.STATE");
				// The STATE extra must hold the exact name of a PlaybackState; Enum.valueOf throws
				// for a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				// Preparing shows the new title and the pause button before playback starts, stops
				// the blink and zeroes the progress.
				case Preparing:
					if (activity.audioService != null) {
	            		activity.setTrackTitle(activity.audioService.getNowPlayingText());
	            	}
	                activity.updatePlayButtons(true);
	                activity.stopProgressTimer();
	        		if (activity.seekBar != null) {
	        			activity.seekBar.setProgress(0);
	        		}
	        		activity.setCurrentTime("0:00");
					break;
				// On stop, the title is cleared unless it already shows the no_track placeholder.
				case Stopped:
					// Reset progress values to zero
					activity.resetProgress();
					activity.updatePlayButtons(false);
					activity.stopProgressTimer();
            		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            			activity.setTrackTitle("");
            		}
					break;
				case Playing:
	            	activity.refreshPlaybackUi();
					activity.updatePlayButtons(true);
					activity.stopProgressTimer();
					break;
				// Paused shows the play button and starts the time display blinking.
				case Paused:
					activity.updatePlayButtons(false);
					activity.startProgressTimer();
					break;
				default:
					break;
				}
				// The list is redrawn after any state change so row indicators follow the playback
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
			} else if ("com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is set only after the activity has looked it up, so without it only the
				// time text changes.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev137436.app228521.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev137436.app228521.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. Non-empty text is blanked while the
				// service is stopped, unless the title already shows the placeholder.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev137436.app228521.broadcast.ERROR".equals(action)) {
    			// The error message replaces the track title only when one is supplied.
    			String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE");
    			if (errorMessage != null) {
    				activity.setTrackTitle(errorMessage);
    			}
			}
		}
	}
}
