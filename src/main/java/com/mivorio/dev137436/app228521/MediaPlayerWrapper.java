/*
 * Wraps a MediaPlayer and mirrors its lifecycle in state, so each call can be checked before it
 * reaches the player. Calls record themselves through recordOperation, then ask their
 * PlayerCommand whether the current state allows them. When it does not, they throw
 * IllegalStateException, or return a neutral value for queries. The prepared, completion and error
 * adapters move state on from MediaPlayer callbacks and then forward to the user listeners. For
 * http, https and rtsp sources the wrapper also keeps its own clock, positionOffset plus time
 * since playStartTime, to estimate the position while the player reports 0.
 */
package com.mivorio.dev137436.app228521;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerWrapper {
    /**
     * Wall-clock milliseconds at which the stream clock was last started; 0 while it is stopped.
     */
    long playStartTime;
    boolean isStreaming;
    MediaPlayer.OnPreparedListener userPreparedListener;
    MediaPlayer.OnCompletionListener userCompletionListener;
    MediaPlayer.OnSeekCompleteListener userSeekCompleteListener;
    MediaPlayer.OnErrorListener userErrorListener;
    MediaPlayer.OnInfoListener userInfoListener;
    /**
     * Stream position in milliseconds accumulated before playStartTime.
     */
    private long positionOffset;
    private MediaPlayer.OnBufferingUpdateListener userBufferingListener;
    private MediaPlayer.OnVideoSizeChangedListener userVideoSizeListener;
    PlayerHandle owner;
    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";
    private MediaPlayer.OnPreparedListener preparedHandler = new PreparedListenerAdapter(this);
    private MediaPlayer.OnCompletionListener completionHandler = new CompletionListenerAdapter(
            this);
    private MediaPlayer.OnErrorListener errorHandler = new ErrorListenerAdapter(this);
    MediaPlayer player = new MediaPlayer();
    /**
     * Written both by the wrapper's own calls and by the adapters from MediaPlayer callbacks.
     */
    volatile PlayerState state;
    volatile PlayerCommand lastOperation = PlayerCommand.NONE;
    private PlayerObserver stateListener;
    private PlayerCallback playerListener;

    MediaPlayerWrapper() {
        state = PlayerState.IDLE;
        // User listeners for these three events are reached through the adapters, not set on the
        // player directly.
        player.setOnPreparedListener(preparedHandler);
        player.setOnCompletionListener(completionHandler);
        player.setOnErrorListener(errorHandler);
    }

    private boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    /**
     * Replaces the player with a fresh IDLE one and drops the data source; player may already be
     * null here, as after release.
     */
    public void recreatePlayer() {
        // A player that is still preparing is released on its own thread, so this call does not
        // wait for it.
        if (isPreparing()) {
            (new Thread(new PlayerReleaser(player))).start();
        } else {
            if (player != null) {
                player.release();
            }
        }
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastOperation = PlayerCommand.NONE;
        if (playerListener != null) {
            // PlayerCallback declares no methods to notify
        }
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        // The new player needs the adapters again, plus any stored user listeners for the other
        // events.
        player.setOnPreparedListener(preparedHandler);
        player.setOnCompletionListener(completionHandler);
        player.setOnErrorListener(errorHandler);
        if (userBufferingListener != null) {
            player.setOnBufferingUpdateListener(userBufferingListener);
        }
        if (userInfoListener != null) {
            player.setOnInfoListener(userInfoListener);
        }
        if (userSeekCompleteListener != null) {
            player.setOnSeekCompleteListener(userSeekCompleteListener);
        }
        if (userVideoSizeListener != null) {
            player.setOnVideoSizeChangedListener(userVideoSizeListener);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        // The command is recorded before the check, so even a rejected call becomes lastOperation
        // when it is tracked.
        recordOperation(PlayerCommand.SET_VOLUME);
        if (isOperationAllowed(PlayerCommand.SET_VOLUME)) {
            player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public void seekTo(int msec) {
        recordOperation(PlayerCommand.SEEK_TO);
        if (isOperationAllowed(PlayerCommand.SEEK_TO)) {
            player.seekTo(msec);
            if (isStreaming) {
                positionOffset = msec;
                // Restarts the stream clock at the seek target; outside STARTED the clock is left
                // stopped.
                playStartTime = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    final void recordOperation(PlayerCommand op) {
        if (op.isTracked()) {
            lastOperation = op;
        }
        if (playerListener != null) {
            // PlayerCallback declares no methods to notify
        }
    }

    final void setState(PlayerState value) {
        // Setting the same value again is ignored.
        if (value != state) {
            if (stateListener != null) {
                // PlayerObserver declares no methods to notify
            }
            state = value;
        }
    }

    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, IllegalStateException {
        recordOperation(PlayerCommand.SET_DATA_SOURCE);
        // Only an IDLE player takes a source; any other state throws without touching the player.
        if (state == PlayerState.IDLE) {
            try {
                player.setDataSource(path);
                dataSourceType = DataSourceType.PATH_OR_URL;
                dataSource = path;
                setState(PlayerState.INITIALIZED);
                // Must come after setState, because isStreamUrl needs isActive, which is false in
                // IDLE.
                isStreaming = isStreamUrl();
            } catch (IllegalArgumentException exception) {
                // Each failure leaves the wrapper in ERROR and rethrows the same exception.
                setState(PlayerState.ERROR);
                throw exception;
            } catch (IllegalStateException exception) {
                setState(PlayerState.ERROR);
                throw exception;
            } catch (IOException exception) {
                setState(PlayerState.ERROR);
                throw exception;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    public void setLooping(boolean looping) {
        recordOperation(PlayerCommand.SET_LOOPING);
        if (isOperationAllowed(PlayerCommand.SET_LOOPING)) {
            player.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * isPlaying records IS_PLAYING, so asking whether the player is active can also change
     * lastOperation.
     */
    public boolean isActive() {
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED
                || state == PlayerState.PREPARING || state == PlayerState.PREPARED
                || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public boolean isOperationAllowed(PlayerCommand op) {
        return op.isAllowedIn(state);
    }

    public boolean isStreamUrl() {
        return isActive() && dataSourceType == DataSourceType.PATH_OR_URL
                && (dataSource != null
                        && (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))
                                || dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))
                                || dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5))));
    }

    public boolean isPlaying() {
        recordOperation(PlayerCommand.IS_PLAYING);
        // Returns false rather than throwing when the state forbids the query.
        return isOperationAllowed(PlayerCommand.IS_PLAYING) ? player.isPlaying() : false;
    }

    public boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public void pause() {
        recordOperation(PlayerCommand.PAUSE);
        if (isOperationAllowed(PlayerCommand.PAUSE)) {
            player.pause();
            if (isStreaming && playStartTime > 0) {
                // Example: with an offset of 10000 and the clock started 4000 ms ago, the offset
                // becomes 14000 and the clock stops.
                positionOffset += (System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
            }
            setState(PlayerState.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    public void reset() {
        recordOperation(PlayerCommand.RESET);
        // No state check, so a reset is tried from any state.
        player.reset();
        if (isStreaming) {
            playStartTime = 0;
            positionOffset = 0;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * Afterwards player is null, so only recreatePlayer, which checks for null, brings the wrapper
     * back into use.
     */
    public synchronized void release() {
        boolean isPreparing = isPreparing();
        recordOperation(PlayerCommand.RELEASE);
        setState(PlayerState.RELEASING);
        if (isPreparing) {
            (new Thread(new PlayerReleaser(player))).start();
        } else {
            player.release();
        }
        // RELEASED is set at once, even when the release itself still runs on another thread.
        setState(PlayerState.RELEASED);
        player = null;
    }

    public int getCurrentPosition() {
        recordOperation(PlayerCommand.GET_CURRENT_POSITION);
        int currentPosition;

        if (isOperationAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            if (isStreaming) {
                currentPosition = player.getCurrentPosition();
                if (currentPosition == 0) {
                    // A 0 reading on a stream is replaced by offset plus running time; e.g. an
                    // offset of 30000 with the clock started 5000 ms ago gives 35000.
                    if (positionOffset > 0 || playStartTime > 0) {
                        currentPosition = (int) (positionOffset + (playStartTime > 0
                                ? System.currentTimeMillis() - playStartTime : 0));
                    }
                } else {
                    // Once the player reports a real position, estimation stops until a new data
                    // source sets isStreaming again.
                    positionOffset = 0;
                    playStartTime = 0;
                    isStreaming = false;
                }
            } else {
                currentPosition = player.getCurrentPosition();
            }
        } else {
            // A forbidden query yields 0 instead of an exception.
            currentPosition = 0;
        }

        return currentPosition;
    }
}
