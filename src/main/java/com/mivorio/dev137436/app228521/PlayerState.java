/*
 * Lifecycle states tracked by MediaPlayerWrapper, set by its methods and callback adapters.
 */
package com.mivorio.dev137436.app228521;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
