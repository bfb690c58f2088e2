package com.mivorio.dev137436.app228521;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Plays the playlist it is given. The station screens bind it, hand it their playlist and drive
 * it by intents (play a track index, pause, stop, previous, next); it answers the broadcasts
 * their receivers read: STATE_CHANGED (a PlaybackState name), POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR. A live stream's title is read from the
 * stream itself and from the server's status page, and a dropped stream is restarted once.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    private static final String ACTION_PLAY = "com.mivorio.dev137436.app228521.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.mivorio.dev137436.app228521.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev137436.app228521.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.mivorio.dev137436.app228521.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.mivorio.dev137436.app228521.audio.action.NEXT";
    private static final String ACTION_REWIND = "com.mivorio.dev137436.app228521.audio.action.REWIND";

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev137436.app228521.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev137436.app228521.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.mivorio.dev137436.app228521.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev137436.app228521.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev137436.app228521.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev137436.app228521.broadcast.ERROR";

    /**
     * Poll intervals in ms; the _OFFLINE values are used while NetUtils.isNetworkAvailable is false.
     */
    static final long TRACK_POLL_INTERVAL = 60000L;
    /**
     * Each offline interval is half its online value, and offline allows 5 metadata retries
     * instead of 3.
     */
    static final long TRACK_POLL_INTERVAL_OFFLINE = 30000L;
    static final long METADATA_POLL_INTERVAL = 30000L;
    static final long METADATA_POLL_INTERVAL_OFFLINE = 15000L;
    static final long METADATA_RETRY_INTERVAL = 10000L;
    static final long METADATA_RETRY_INTERVAL_OFFLINE = 5000L;
    static final int METADATA_MAX_RETRIES = 3;
    static final int METADATA_MAX_RETRIES_OFFLINE = 5;

    /**
     * While ducked, both channels play at 10% of full volume.
     */
    private static final float DUCK_VOLUME = 0.1f;
    /**
     * startForeground always uses the same id, so updateNotification replaces the notification
     * instead of adding another one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL = "playback";

    Handler handler;
    MediaPlayerWrapper playerControls;
    AudioFocusHelper audioFocus;
    /**
     * The service starts without focus; updateFocusState requests it before playback.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * The loaded track. The metadata listeners replace it with a copy carrying the title they
     * read, so it stays set (and their polls are cancelled first) once a track was loaded.
     */
    AudioItem currentItem;
    /** The live stream entry being played, reloaded when its status can no longer be read. */
    AudioItem streamSource;
    Runnable restartRunnable;
    /** Set once a dropped stream was restarted; a new track clears it. */
    boolean retryAttempted;
    /**
     * Set back to 0 when a stream becomes ready and whenever a title is found.
     */
    int metadataRetryCount;
    /** The audio cache, whose downloaded copies are played instead of remote files. */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private AudioServiceConnection cacheConnection;
    private Playlist playlist;
    private boolean resumeEnabled;
    private Runnable streamLoader;
    private Runnable metadataPoll;
    private Runnable trackInfoPoll;
    private Cancelable metadataTask;
    private Cancelable streamInfoTask;
    private Cancelable trackInfoTask;

    /** The audio stream type, also sent as the PLAYER_TYPE of STATE_CHANGED: STREAM_MUSIC. */
    int getPlaybackType() {
        return AudioManager.STREAM_MUSIC;
    }

    /** The soundboard's own kind of pause; this service reads no value from it. */
    int getPauseType() {
        return 0;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    protected void onSecondaryString(String soundPack) {
    }

    protected void onSecondaryStringLong(String str, long id) {
    }

    protected void onHookO() {
    }

    protected void onHookN() {
    }

    protected void onHookM() {
    }

    protected void onHookR() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so posted commands, polls and restarts run there one
        // at a time.
        handler = new Handler();
        playerControls = new MediaPlayerWrapper();
        // The wrapper holds this service as its prepared, completion and error listener.
        playerControls.userPreparedListener = this;
        playerControls.userCompletionListener = this;
        playerControls.userErrorListener = this;
        audioFocus = new AudioFocusHelper(getApplicationContext(), this);
        restartRunnable = new ReconnectTask(this);
        cacheConnection = new AudioServiceConnection(this);
        // The cache is bound so that downloaded copies can be played; cacheServiceBound is set
        // only by the connection.
        bindService(new Intent("com.mivorio.dev137436.app228521.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Notification channels exist only from API 26; updateNotification uses the same channel
        // id.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                            getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        // stopPlayback cancels pending work and gives up focus before the player is released.
        stopPlayback();
        // The player may already have been released by stopAndRelease.
        if (playerControls.state != PlayerState.RELEASED) {
            playerControls.release();
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // call is guarded.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that refers to this service.
        return new ServiceBinder(this);
    }

    /**
     * PLAY is handled at once since it reads its extras; the other actions are posted and run by
     * handleAction.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (getPlayAction().equals(intent.getAction())) {
                playFromIntent(intent);
            } else {
                // Posted so the action runs after the current message, in order with other posted
                // work.
                handler.post(new ServiceCommandRunnable(this, intent.getAction()));
            }
        }
        // A service that is killed is not recreated until a new intent arrives.
        return START_NOT_STICKY;
    }

    void handleAction(String action) {
        if (getPauseAction().equals(action)) {
            pausePlayback(true);
        } else if (getStopAction().equals(action)) {
            stopPlayback();
        } else if (getPreviousAction().equals(action)) {
            skipToPrevious();
        } else if (getNextAction().equals(action)) {
            skipToNext();
        } else if (getRewindAction().equals(action)) {
            rewindTrack();
        }
    }

    /**
     * Plays the playlist index in TRACK_INDEX (the current index if absent). The row already
     * loaded (its track and title) is not restarted: paused it resumes, playing it goes on; another
     * row of the same track plays.
     */
    void playFromIntent(Intent intent) {
        if (playlist != null) {
            // Without the extra, the current index is used; if getItem returns null, nothing
            // happens.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Stopped is tested first because currentItem can be null before any track has
                // loaded. TextUtils.equals counts two null titles as equal. The same row while
                // Playing or Preparing is left alone.
                if (playbackState == PlaybackState.Stopped || !item.isSameAs(currentItem)
                        || !TextUtils.equals(item.getTitle(), currentItem.getTitle())) {
                    playlist.setCurrentIndex(index);
                    currentItem = item;
                    playCurrentItem();
                } else if (playbackState == PlaybackState.Paused) {
                    updateFocusState();
                    setPlaybackState(PlaybackState.Playing);
                    startPlayer();
                }
            }
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        // The item uses the builder's default source type, and the playlist index is not changed.
        String url = intent.getDataString();
        if (url != null) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = url;
            currentItem = builder.build();
            playCurrentItem();
        }
    }

    /**
     * Loads currentItem and starts preparing it; onPrepared starts it. Preparing is broadcast
     * before the new now-playing text, which the receivers only show while not Stopped.
     */
    private void playCurrentItem() {
        // Work for the previous track is cancelled first so its late results cannot affect the new
        // one.
        cancelPendingWork();
        // Each new track gets its own single restart.
        retryAttempted = false;
        updateFocusState();
        setPlaybackState(PlaybackState.Preparing);
        notifyTrackChanged();
        // Live streams are loaded by StreamLoader on the handler; other tracks start preparing
        // here.
        if (currentItem.getTrackType().isLiveStream()) {
            streamSource = currentItem;
            streamLoader = new StreamLoader(this, currentItem.getUri());
            handler.post(streamLoader);
        } else {
            // Cleared so that reconnect has no stream to restart for a file.
            streamSource = null;
            try {
                preparePlayer(currentItem.getUri());
            } catch (IOException e) {
                e.printStackTrace();
                showError(getString(R.string.error_accessing_audio_file));
            }
        }
    }

    /** Loads a stream URL into the player and starts preparing it; the polls start once it plays. */
    void loadStream(String url) {
        cancelMetadataPoll();
        cancelTrackInfoPoll();
        try {
            preparePlayer(url);
            // Avoids a second Preparing broadcast after playCurrentItem; on a reconnect, this
            // moves the state from Playing back to Preparing.
            if (playbackState != PlaybackState.Preparing) {
                setPlaybackState(PlaybackState.Preparing);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /** Restarts the dropped stream; only once per track. */
    void reconnect() {
        // The flag is set before loading, so the restart counts as used even if this load fails at
        // once.
        retryAttempted = true;
        if (streamSource != null) {
            loadStream(streamSource.getUri());
        }
    }

    /**
     * The wrapper has no prepare, start or file descriptor source of its own, so these work on its
     * player and keep its tracked state in step.
     */
    private void preparePlayer(String uri) throws IOException {
        // A released player needs a new instance; otherwise reset returns it to idle so a new
        // source can be set.
        if (playerControls.state == PlayerState.RELEASED) {
            playerControls.recreatePlayer();
        } else {
            playerControls.reset();
        }
        // openFd gives a region of the APK, so the descriptor is passed together with its offset
        // and length.
        if (currentItem.isAsset()) {
            AssetFileDescriptor afd = getAssets().openFd(getAssetPath(uri));
            playerControls.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The player keeps its own reference, so the descriptor can be closed once
            // setDataSource returns.
            afd.close();
            playerControls.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            playerControls.isStreaming = false;
            // The state is set by hand because the raw player was used directly.
            playerControls.setState(PlayerState.INITIALIZED);
        } else {
            // The cached copy is played only when the cache is bound and reports the file as
            // downloaded.
            playerControls.setDataSource(cacheServiceBound && cacheService.isDownloaded(uri)
                    ? cacheService.getPath(uri) : uri);
        }
        // prepareAsync returns at once; onPrepared or onError follows.
        playerControls.player.prepareAsync();
        playerControls.setState(PlayerState.PREPARING);
    }

    /** Assets are opened relative to the playlist's folder when it has one. */
    private String getAssetPath(String fileName) {
        String folder = playlist.getFolder();
        // For example, folder "music" and "a.mp3" give "music/a.mp3"; an empty folder leaves the
        // name as it is.
        return folder.length() > 0 ? folder + "/" + fileName : fileName;
    }

    /**
     * Starts the prepared or paused player at the volume the audio focus allows; without focus it
     * is left paused.
     */
    private void startPlayer() {
        // Without any focus, nothing plays and a playing player is paused, but playbackState is
        // not changed.
        if (focusState == FocusState.NoFocusNoDuck) {
            if (playerControls.isPlaying()) {
                playerControls.pause();
            }
            return;
        }
        // A duckable loss gives 0.1 on both channels; otherwise the volume is 1.0.
        float volume = focusState == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        playerControls.setVolume(volume, volume);
        if (!playerControls.isPlaying()) {
            playerControls.player.start();
            playerControls.setState(PlayerState.STARTED);
            if (playerControls.isStreaming) {
                // playStartTime is recorded only for streams.
                playerControls.playStartTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state becomes Playing even if a lack of focus keeps startPlayer from playing.
        setPlaybackState(PlaybackState.Playing);
        // The service enters the foreground only once a track is prepared.
        updateNotification(getNotificationText());
        notifyReady();
    }

    /**
     * The prepared track starts; then a stream's title is read from the stream at once and from
     * the status page later, and a file's tags are read.
     */
    void notifyReady() {
        startPlayer();
        if (currentItem.getTrackType().isLiveStream()) {
            metadataRetryCount = 0;
            // Delay 0 reads the in-stream title at once; the status page is first read after
            // TRACK_POLL_INTERVAL, 60 s.
            scheduleMetadataPoll(currentItem.getUri(), 0);
            scheduleTrackInfoPoll(currentItem.getUri(), TRACK_POLL_INTERVAL);
        } else {
            try {
                if (currentItem.isAsset()) {
                    MetadataTask task = new MetadataTask(new TrackResultListener(this));
                    // A failure to open the asset is caught below, so missing tags never stop
                    // playback.
                    task.execute(getAssets().openFd(getAssetPath(currentItem.getUri())));
                    // Kept so that cancelPendingWork can cancel it.
                    trackInfoTask = task;
                } else {
                    MetadataLoadTask task = new MetadataLoadTask(new TrackResultListener(this));
                    task.execute(currentItem.getUri());
                    trackInfoTask = task;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void onTrackInfoLoaded() {
        trackInfoTask = null;
    }

    /** With ONE_TRACK the playlist stays on the track, which is played again. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null) {
            // COMPLETED lets the playlist decide what comes next; an invalid index afterwards
            // means the end, and playback stops.
            playlist.next(AdvanceReason.COMPLETED);
            if (playlist.isValidIndex(playlist.getCurrentIndex())) {
                currentItem = playlist.getCurrentItem();
                playCurrentItem();
                return;
            }
        }
        stopPlayback();
    }

    /**
     * A live stream's error is judged by its status page (ErrorListener): offline, restarted once,
     * or reported; any other track's error is reported at once.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Polls and tasks are cancelled before the error is judged.
        cancelPendingWork();
        if (currentItem != null && currentItem.getTrackType().isLiveStream()) {
            StreamInfoTask task = new StreamInfoTask(new ErrorListener(this));
            task.execute(currentItem.getUri());
            streamInfoTask = task;
        } else {
            showError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Stops, then broadcasts ERROR: after Stopped, whose handler clears the title. */
    void showError(String message) {
        // Stopping first makes receivers get Stopped before ERROR.
        stopPlayback();
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    /** A user pause (true) is not resumed when audio focus comes back. */
    void pausePlayback(boolean byUser) {
        // Only a Playing track is paused; Preparing and Paused are left as they are.
        if (playbackState == PlaybackState.Playing
                && playerControls.isOperationAllowed(PlayerCommand.PAUSE)) {
            playerControls.pause();
            // A pause caused by focus loss (byUser false) lets onFocusGained resume playback.
            resumeEnabled = !byUser;
            setPlaybackState(PlaybackState.Paused);
        }
    }

    void stopPlayback() {
        cancelPendingWork();
        if (playerControls.state != PlayerState.RELEASED) {
            // reset keeps the player for reuse; only release frees it.
            playerControls.reset();
        }
        setPlaybackState(PlaybackState.Stopped);
        audioFocus.abandonFocus();
        focusState = FocusState.NoFocusNoDuck;
        // true also removes the now-playing notification.
        stopForeground(true);
        // stopSelf ends the started state; clients that are still bound keep the service alive.
        stopSelf();
    }

    /** Stops and frees the player, e.g. before its cached file is deleted. */
    void stopAndRelease() {
        stopPlayback();
        if (playerControls.state != PlayerState.RELEASED) {
            playerControls.release();
        }
    }

    /** Restarts the loaded track from the beginning. */
    void rewindTrack() {
        // Without seeking allowed in the player's current state, nothing is done and nothing is
        // broadcast.
        if (playerControls.isOperationAllowed(PlayerCommand.SEEK_TO)) {
            playerControls.seekTo(0);
            Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, 0);
            sendBroadcast(intent);
        }
    }

    void skipToNext() {
        if (playlist != null) {
            // If the index is invalid after moving, the loaded track keeps playing.
            playlist.next(AdvanceReason.MANUAL);
            playPlaylistTrack();
        }
    }

    void skipToPrevious() {
        if (playlist != null) {
            playlist.previous();
            playPlaylistTrack();
        }
    }

    private void playPlaylistTrack() {
        if (playlist.isValidIndex(playlist.getCurrentIndex())) {
            currentItem = playlist.getCurrentItem();
            playCurrentItem();
        }
    }

    /** Drops everything pending for the loaded track: stream load, restart, polls and tasks. */
    private void cancelPendingWork() {
        // removeCallbacks does nothing if the runnable was not posted.
        handler.removeCallbacks(restartRunnable);
        if (streamLoader != null) {
            handler.removeCallbacks(streamLoader);
            streamLoader = null;
        }
        cancelMetadataPoll();
        cancelTrackInfoPoll();
        if (streamInfoTask != null) {
            // cancel(true) may interrupt a task that is already running.
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    /** Reads the stream's in-stream title after delayMs; StreamTitleListener gets it. */
    void scheduleMetadataPoll(final String url, long delayMs) {
        // Only one metadata poll is pending at a time; scheduling a new one replaces the old.
        cancelMetadataPoll();
        metadataPoll = new Runnable() {
            @Override
            public void run() {
                IcyMetadataTask task = new IcyMetadataTask(new StreamTitleListener(AudioService.this));
                task.execute(url);
                // Stored only once the runnable runs, so cancelMetadataPoll stops either the
                // pending runnable or the running task.
                metadataTask = task;
            }
        };
        handler.postDelayed(metadataPoll, delayMs);
    }

    void cancelMetadataPoll() {
        if (metadataPoll != null) {
            handler.removeCallbacks(metadataPoll);
            metadataPoll = null;
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    /** A title was read: later failures count from zero again. */
    void onMetadataFound() {
        metadataRetryCount = 0;
    }

    void onMetadataPollDone() {
        metadataTask = null;
    }

    /** Reads the stream's status page after delayMs; TrackChangeListener gets it. */
    void scheduleTrackInfoPoll(final String url, long delayMs) {
        cancelTrackInfoPoll();
        trackInfoPoll = new Runnable() {
            @Override
            public void run() {
                StreamInfoTask task = new StreamInfoTask(new TrackChangeListener(AudioService.this));
                task.execute(url);
                streamInfoTask = task;
            }
        };
        handler.postDelayed(trackInfoPoll, delayMs);
    }

    void cancelTrackInfoPoll() {
        if (trackInfoPoll != null) {
            handler.removeCallbacks(trackInfoPoll);
            trackInfoPoll = null;
        }
        if (streamInfoTask != null) {
            streamInfoTask.cancel(true);
            streamInfoTask = null;
        }
    }

    void updateFocusState() {
        // If the request is refused, the state stays the same, and startPlayer will not play while
        // it is NoFocusNoDuck.
        if (focusState != FocusState.Focused
                && audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focusState = FocusState.Focused;
        }
    }

    /** Full volume again; a track paused by the focus loss resumes if resuming is enabled. */
    @Override
    public void onFocusGained() {
        focusState = FocusState.Focused;
        // A track that is playing, possibly ducked, goes back to full volume.
        if (playbackState == PlaybackState.Playing) {
            startPlayer();
        } else if (playbackState == PlaybackState.Paused && resumeEnabled) {
            setPlaybackState(PlaybackState.Playing);
            startPlayer();
        }
    }

    /** A duckable loss lowers the volume, any other loss pauses. */
    @Override
    public void onFocusLost(boolean canDuck) {
        focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        if (playbackState == PlaybackState.Playing) {
            if (canDuck) {
                // With NoFocusCanDuck, startPlayer lowers the volume to 0.1 and keeps playing.
                startPlayer();
            } else {
                pausePlayback(false);
            }
        }
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        // Every call is broadcast, even when the state has not changed.
        notifyStateChanged();
    }

    /** Also keeps the playlist's state, which its rows show, in step. */
    void notifyStateChanged() {
        if (playlist != null) {
            // The playlist is updated before the broadcast, so receivers that read it see the new
            // state.
            playlist.setPlaybackState(playbackState);
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, playbackState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, getPlaybackType());
        sendBroadcast(intent);
    }

    /** The receivers ignore TRACK_CHANGED, so the new now-playing text is sent with it. */
    void notifyTrackChanged() {
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /** The notification text for the loaded track. */
    String getNotificationText() {
        return getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")";
    }

    /** Posts or refreshes the now-playing notification, which keeps the service in the foreground. */
    void updateNotification(String text) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(NOTIFICATION_CHANNEL);
        }
        startForeground(NOTIFICATION_ID, builder.getNotification());
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Keeps the given playlist itself, not a copy: the screens compare and adopt it. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Lines the playlist up with the loaded track: its index points at the track (kept when the
     * item there is the track), and its state is the service's.
     */
    public void syncPlaylist() {
        if (playlist != null) {
            // currentItem is non-null whenever the state is not Stopped; if it is not in the list,
            // the index stays as it is.
            if (playbackState != PlaybackState.Stopped
                    && !currentItem.isSameAs(playlist.getCurrentItem())) {
                int index = playlist.indexOf(currentItem);
                if (index != -1) {
                    playlist.setCurrentIndex(index);
                }
            }
            playlist.setPlaybackState(playbackState);
        }
    }

    /** Readies a newly bound playlist: with no track selected, its first one is. */
    public void preparePlaylist() {
        // -1 means no track is selected.
        if (playlist != null && playlist.getCurrentIndex() == -1) {
            playlist.setCurrentIndex(0);
        }
        syncPlaylist();
    }

    /**
     * The options the screens pass on binding (their static getPlaybackOptions()); no playback
     * rule reads them.
     */
    public void setPlaybackOptions(int options) {
    }

    public void setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistOrder getPlaylistOrder() {
        return playlist != null ? playlist.getOrder() : PlaylistOrder.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    /** A track is loaded, so its position and now-playing text mean something. */
    public boolean isPrepared() {
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused;
    }

    public boolean isPlaying() {
        return playerControls.isPlaying();
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** Playing from a network URL rather than a local or cached file. */
    public boolean isStreaming() {
        return playerControls.isStreamUrl();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Position in ms, -1 when no track is loaded. */
    public int getPosition() {
        // Also -1 while Preparing or Stopped.
        return isPrepared() ? playerControls.getCurrentPosition() : -1;
    }

    /** The track's title (its URI when untitled), or "" when no track is loaded. */
    public String getTrackName() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // A null or empty title falls back to the URI.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    /** The track name followed by what is on air or the artist, e.g. "Radio live (Song)". */
    public String getNowPlayingText() {
        String text = getTrackName();
        if (currentItem != null) {
            String artist = currentItem.getArtist();
            if (artist != null && artist.length() > 0) {
                text += " (" + artist + ")";
            }
        }
        return text;
    }
}
