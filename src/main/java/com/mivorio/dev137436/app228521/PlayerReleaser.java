/*
 * Releases a MediaPlayer when run, so the release can happen off the calling thread; clearing the
 * field makes a second run do nothing.
 */
package com.mivorio.dev137436.app228521;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
    private MediaPlayer player;

    PlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
