/*
 * Each constant pairs a tracked flag with its list of allowed PlayerState values; isAllowedIn
 * answers by list membership, and isTracked returns the flag.
 */
package com.mivorio.dev137436.app228521;

import static com.mivorio.dev137436.app228521.PlayerState.ERROR;
import static com.mivorio.dev137436.app228521.PlayerState.IDLE;
import static com.mivorio.dev137436.app228521.PlayerState.INITIALIZED;
import static com.mivorio.dev137436.app228521.PlayerState.PAUSED;
import static com.mivorio.dev137436.app228521.PlayerState.PLAYBACK_COMPLETED;
import static com.mivorio.dev137436.app228521.PlayerState.PREPARED;
import static com.mivorio.dev137436.app228521.PlayerState.PREPARING;
import static com.mivorio.dev137436.app228521.PlayerState.STARTED;
import static com.mivorio.dev137436.app228521.PlayerState.STOPPED;

import java.util.Arrays;
import java.util.List;

/**
 * Player calls checked by the wrapper, each with the states MediaPlayer accepts it in. Queries are
 * not tracked as the last operation.
 */
public enum PlayerCommand {
    /**
     * NONE lists no states, so isAllowedIn is false for every state, and it is untracked.
     */
    NONE(false),
    SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    /**
     * Only IDLE is accepted, so the player has to be reset before a new source can be set.
     */
    SET_DATA_SOURCE(true, IDLE),
    SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    IS_PLAYING(false, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
    /**
     * RESET and RELEASE are the only commands also allowed in PREPARING and ERROR.
     */
    RESET(true, IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED,
            PLAYBACK_COMPLETED, ERROR),
    RELEASE(true, IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED,
            PLAYBACK_COMPLETED, ERROR),
    GET_CURRENT_POSITION(false, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED,
            PLAYBACK_COMPLETED);

    private final boolean tracked;
    private final List<PlayerState> allowedStates;

    PlayerCommand(boolean tracked, PlayerState... allowedStates) {
        this.tracked = tracked;
        // Arrays.asList wraps the varargs array as a fixed-size list; contains scans it linearly,
        // over at most nine states.
        this.allowedStates = Arrays.asList(allowedStates);
    }

    public boolean isTracked() {
        return tracked;
    }

    public boolean isAllowedIn(PlayerState state) {
        // For example, SEEK_TO.isAllowedIn(STOPPED) is false because STOPPED is not in its list.
        return allowedStates.contains(state);
    }
}
