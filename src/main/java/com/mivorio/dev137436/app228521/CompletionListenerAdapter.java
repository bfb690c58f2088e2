/*
 * Moves the wrapper to PLAYBACK_COMPLETED when playback ends, then forwards the event to the
 * user's completion listener, which therefore sees the new state.
 */
package com.mivorio.dev137436.app228521;

import android.media.MediaPlayer;

final class CompletionListenerAdapter implements MediaPlayer.OnCompletionListener {
    final MediaPlayerWrapper wrapper;

    CompletionListenerAdapter(MediaPlayerWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        wrapper.setState(PlayerState.PLAYBACK_COMPLETED);
        if (wrapper.userCompletionListener != null) {
            wrapper.userCompletionListener.onCompletion(mp);
        }
    }
}
