/*
 * Puts the wrapper into ERROR on any MediaPlayer error and then lets the user's error listener
 * decide.
 */
package com.mivorio.dev137436.app228521;

import android.media.MediaPlayer;

final class ErrorListenerAdapter implements MediaPlayer.OnErrorListener {
    final MediaPlayerWrapper wrapper;

    ErrorListenerAdapter(MediaPlayerWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        wrapper.setState(PlayerState.ERROR);
        // false means unhandled, so MediaPlayer goes on to call the completion listener.
        return wrapper.userErrorListener != null
                ? wrapper.userErrorListener.onError(mp, what, extra) : false;
    }
}
