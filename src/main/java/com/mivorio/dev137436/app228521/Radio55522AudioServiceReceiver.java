/*
 * Applies the playback service's broadcasts to the radio activity, but only while the service
 * plays the activity's own playlist. A state change sets the title, buttons, seek bar, time text
 * and blink timer for the new state, then redraws the list. Position broadcasts update seek bar
 * and time, now-playing text updates the title, and errors with a message become the title.
 */
package com.mivorio.dev137436.app228521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio55522AudioServiceReceiver extends BroadcastReceiver {
    final Radio55522 activity;

    public Radio55522AudioServiceReceiver(Radio55522 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so another station's playback leaves this
        // screen unchanged.
        if(this.activity.isServiceOnPlaylist()) {
            if("com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.STATE");
                // A state name that is missing or not a PlaybackState constant makes valueOf
                // throw.
                switch(PlaybackState.valueOf(playbackStateName)) {
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // Stops blinking and forces the time visible, whatever the timer left it
                        // as.
                        if(this.activity.blinkTimer != null && this.activity.currentTimeView != null) {
                            this.activity.blinkTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setElapsedTime("0:00");
                        break;
                    case Stopped:
                        // Looked up again here because onStop drops the seek bar.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setElapsedTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.blinkTimer != null && this.activity.currentTimeView != null) {
                            this.activity.blinkTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Clears the title after a stop unless it already shows the no-track text.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.blinkTimer != null && this.activity.currentTimeView != null) {
                            this.activity.blinkTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the blink timer on the time text.
                        if(this.activity.blinkTimer != null) {
                            this.activity.blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.mivorio.dev137436.app228521.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev137436.app228521.extra.SEEK_POSITION", 0);
                    this.activity.setElapsedTime(TimeFormatter.format(position));
                }
            } else if("com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.NOW_PLAYING_TEXT");
                if(text != null && text.length() != 0) {
                    // Non-empty text is blanked when the service is stopped and the title shows
                    // something other than no-track; empty or missing text becomes the no-track
                    // string.
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(text);
            } else if(!"com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev137436.app228521.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }

    }
}
