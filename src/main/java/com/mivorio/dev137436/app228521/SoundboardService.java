/*
 * Specialises AudioService for short soundboard clips. It supplies its own intent action strings,
 * leaves the secondary-string and hook callbacks empty, and requests transient audio focus that
 * lets other apps keep playing at lowered volume. onStartCommand dispatches its six actions to the
 * inherited playback methods, and asking to play while a clip is already playing first seeks the
 * current player back to the start.
 */
package com.mivorio.dev137436.app228521;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    private static final String ACTION_SOUNDBOARD_PLAY = "com.mivorio.dev137436.app228521.soundboard.action.PLAY";
    private static final String ACTION_SOUNDBOARD_PAUSE = "com.mivorio.dev137436.app228521.soundboard.action.PAUSE";
    private static final String ACTION_SOUNDBOARD_STOP = "com.mivorio.dev137436.app228521.soundboard.action.STOP";
    private static final String ACTION_SOUNDBOARD_SKIP = "com.mivorio.dev137436.app228521.soundboard.action.SKIP";
    private static final String ACTION_SOUNDBOARD_REWIND = "com.mivorio.dev137436.app228521.soundboard.action.REWIND";
    private static final String ACTION_SOUNDBOARD_URL = "com.mivorio.dev137436.app228521.soundboard.action.URL";

    @Override
    final int getPlaybackType() { return 1; }

    @Override
    final int getPauseType() { return 2; }

    @Override
    public final String getPlayAction() { return ACTION_SOUNDBOARD_PLAY; }

    @Override
    public final String getPauseAction() { return ACTION_SOUNDBOARD_PAUSE; }

    @Override
    public final String getStopAction() { return ACTION_SOUNDBOARD_STOP; }

    @Override
    public final String getNextAction() { return ACTION_SOUNDBOARD_SKIP; }

    @Override
    public final String getRewindAction() { return ACTION_SOUNDBOARD_REWIND; }

    @Override
    final protected void onSecondaryString(String soundPack) {}

    @Override
    final protected void onSecondaryStringLong(String str, long id) {}

    @Override
    final protected void onHookO() {}

    @Override
    final protected void onHookN() {}

    @Override
    final protected void onHookM() {}

    @Override
    final protected void onHookR() {}

    @Override
    final void updateFocusState() {
        // Focus is requested only while not already Focused; when the request is refused,
        // focusState is left unchanged so the next call tries again.
        if (focusState != FocusState.Focused) {
            if (audioFocus != null) {
                if (audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                    focusState = FocusState.Focused;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the MediaPlayer has finished preparing; the state becomes Playing before the
        // notification is updated and before notifyReady is called.
        setPlaybackState(PlaybackState.Playing);

        // indicate new track playing in notification
        updateNotification(getTrackName() + " (" + getString(R.string.audio_notification_playing) + ")");

        notifyReady();
    }

    @Override
    final void playFromIntent(Intent intent) {
        // The rewind to 0 happens only when a clip is already Playing and the controls allow
        // SEEK_TO; otherwise the request goes straight to the inherited playFromIntent.
        if (playbackState == PlaybackState.Playing) {
            if (playerControls != null) {
                // if the player is able to seek, reset the playback position to the start
                if (playerControls.isOperationAllowed(PlayerCommand.SEEK_TO)) {
                    // Resetting the position before the superclass handles the intent makes a
                    // repeated play start the clip from the beginning.
                    playerControls.seekTo(0);
                }
            }
        }
        super.playFromIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Any other action, and a null intent, is ignored, because super.onStartCommand is not
            // called.
            String action = intent.getAction();
            if (ACTION_SOUNDBOARD_PLAY.equals(action)) {
                playFromIntent(intent);
            } else if (ACTION_SOUNDBOARD_PAUSE.equals(action)) {
                pausePlayback(true);
            } else if (ACTION_SOUNDBOARD_SKIP.equals(action)) {
                skipToNext();
            } else if (ACTION_SOUNDBOARD_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_SOUNDBOARD_REWIND.equals(action)) {
                rewindTrack();
            } else if (ACTION_SOUNDBOARD_URL.equals(action)) {
                // The URL action has no getter among the overrides, since it is private to this
                // class, so only intents built with this exact string reach playUrl.
                playUrl(intent);
            }
        }
        // Keep service from being restarted if killed by system
        return START_NOT_STICKY;
    }
}
