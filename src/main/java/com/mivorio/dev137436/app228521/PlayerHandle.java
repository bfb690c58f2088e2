/*
 * Holds a reference to one MediaPlayerWrapper and has no behaviour.
 */
package com.mivorio.dev137436.app228521;

public final class PlayerHandle {
    final MediaPlayerWrapper wrapper;

    public PlayerHandle(MediaPlayerWrapper playerWrapper) {
        this.wrapper = playerWrapper;
    }
}
