/*
 * Turns AudioService broadcasts into changes in the activity's views, and only while the
 * activity's playlist is the one the service plays. State changes set the title, buttons, progress
 * and time blink and redraw the list, position changes move the seek bar and time, and now-playing
 * text and errors set the title.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio14383AudioServiceReceiver extends BroadcastReceiver {

    public Radio14383AudioServiceReceiver(Radio14383 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about any other playlist are ignored.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent
                        .getStringExtra("com.mivorio.dev137436.app228521.extra.STATE");
                // The state extra must name a PlaybackState constant, since valueOf throws for
                // anything else.
                switch (PlaybackState.valueOf(stateName)) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService
                                .getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Leaves the title alone when it already shows the no_track text.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The seek bar may not be looked up yet, in which case only the time text moves.
                if (activity.seekBar != null) {
                    int position = intent
                            .getIntExtra(
                                    "com.mivorio.dev137436.app228521.extra.SEEK_POSITION",
                                    0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter
                            .format(position));
                } else {
                    int position = intent
                            .getIntExtra(
                                    "com.mivorio.dev137436.app228521.extra.SEEK_POSITION",
                                    0);
                    activity.setCurrentTime(TimeFormatter
                            .format(position));
                }
            } else if ("com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String trackTitle = intent
                        .getStringExtra("com.mivorio.dev137436.app228521.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Text that arrives after playback stopped clears the
                // title unless it already reads no_track.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {
                    trackTitle = "";
                }
                activity.setTrackTitle(trackTitle);
            } else if (!"com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.mivorio.dev137436.app228521.broadcast.ERROR".equals(action)) {
                String title = intent
                        .getStringExtra("com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE");
                if (title != null) {
                    activity.setTrackTitle(title);
                }
            }
        }
    }

    final Radio14383 activity;
}
