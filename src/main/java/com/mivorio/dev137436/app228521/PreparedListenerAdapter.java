/*
 * Moves the wrapper to PREPARED when MediaPlayer finishes preparing, then forwards to the user's
 * listener, which already sees the new state.
 */
package com.mivorio.dev137436.app228521;

import android.media.MediaPlayer;

final class PreparedListenerAdapter implements MediaPlayer.OnPreparedListener {
    final MediaPlayerWrapper wrapper;

    PreparedListenerAdapter(MediaPlayerWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        wrapper.setState(PlayerState.PREPARED);
        if (wrapper.userPreparedListener != null) {
            wrapper.userPreparedListener.onPrepared(mp);
        }
    }
}
