package com.mivorio.dev137436.app228521;

import android.app.Activity;

/**
 * The player preferences of the station screens.
 */
final class PodcastPreferences {

    /**
     * The stations play live streams; no setting chooses another player type.
     */
    static PlayerType getPlayerType(Activity activity) {
        // Any activity gives the same result.
        return PlayerType.STREAM;
    }
}
