/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * saved playlist file through PlaylistSerializer and rejects it when it is older than a maximum
 * age; EXPAND builds a full Playlist from four string-array resources with PlaylistBuilder and can
 * chain a save; SAVE writes a playlist to a file. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, which the static readers use so other components can
 * check progress after the service has stopped. Results go out as broadcasts carrying the
 * playlist, filename, playlist id or status name. CANCEL is acted on in onStartCommand on the main
 * thread by setting volatile flags that the worker checks after each step.
 */
package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio55522_PlaylistManager extends IntentService {

    private static final String TAG = "PlaylistManager";

    public static final String ACTION_LOAD = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app228521.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev137436.app228521.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app228521.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager.broadcast.ERROR";

    /**
     * Mirrors the value last passed to setStatus; broadcastNotLoaded and broadcastError copy its
     * name into EXTRA_STATUS, and onDestroy checks it. volatile because onStartCommand and
     * onDestroy run on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by ACTION_CANCEL in onStartCommand and never reset, so once set it stays true for
     * every later intent handled by this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by each load or save; kept as a field so a cancel arriving on the main thread can
     * mark the serializer in use as cancelled.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * Private preferences file holding the last status under PREFERENCES_KEY_STATUS; setStatus
     * writes it and readStatus reads it.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev137436.app228521.Radio55522.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    // maximum age in milliseconds that a saved playlist is deemed usable,
    // used when the ACTION_LOAD intent carries no EXTRA_MAX_AGE_MILLISECS extra
    private static final long MAX_PLAYLIST_AGE_DEFAULT_MILLISECS = DateUtils.DAY_IN_MILLIS;

    public Radio55522_PlaylistManager() {
        super("Radio55522_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // The status is persisted before any work so isLoadingOrExpanding reports true for
                // the whole read.
                setStatus(PlaylistStatus.LOADING);

                // handle loading saved playlist
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For example, an extra of 3600000 accepts only files saved within the last hour;
                // 0 or a negative value turns the age check off in loadSavedPlaylist.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_DEFAULT_MILLISECS);

                // A null or empty filename fails at once with ERROR_LOADING and no file access.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

                    // A cancelled serializer counts as a cancelled load, as does a builder left
                    // cancelled by an earlier expand. Cancellation wins even when a playlist was
                    // read.
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) ||
                            (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // Reached for a stale, missing or unreadable file; the status set inside
                        // loadSavedPlaylist, such as STALE or NOT_FOUND, travels in EXTRA_STATUS.
                        // If the serializer reports failure without an exception, the status sent
                        // is still LOADING.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // handle expanding stored resources into playlist object
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                String playlistId = null;
                String filename = null;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                boolean saveAfterExpansion = false;
                if (playlist != null) {
                    playlistId = playlist.getId();

                    // Each of the four extras must name a string-array resource; an absent extra
                    // reads as 0, for which getStringArray throws Resources.NotFoundException.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is only requested for a filename that is not empty; a null filename
                    // still reads the extra, and savePlaylist then rejects it.
                    if (!"".equals(filename)) {
                        saveAfterExpansion = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before this intent was dequeued skips building; the
                    // check below then sends the cancellation broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    } else if (playlist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before building so onStartCommand or onDestroy
                            // can call cancel on it while addTracks or build is running.
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (playlistBuilder != null) {
                                files = r.getStringArray(filesResId);
                                titles = r.getStringArray(titlesResId);
                                descriptions = r.getStringArray(descriptionsResId);
                                trackTypes = r.getStringArray(trackTypesResId);
                                // Title, album, artist and url are copied from the incoming
                                // playlist, and the tracks come from the four resource arrays.
                                expandedPlaylist = playlistBuilder.setTitle(playlist.getTitle())
                                        .setAlbum(playlist.getAlbum())
                                        .setArtist(playlist.getArtist())
                                        .setUrl(playlist.getUrl())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A builder cancelled mid-build counts as cancelled even if build returned a
                    // playlist, so no expanded broadcast is sent in that case.
                    if (cancelled || playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        // The save runs after the expanded broadcast, so listeners get the
                        // playlist first; savePlaylist then moves the status to SAVING and SAVED,
                        // or to ERROR_SAVING.
                        if (saveAfterExpansion) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                // handle saving playlist to file using PlaylistSerializer
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null playlist or a null or empty filename is handled inside savePlaylist by
                // setting ERROR_SAVING and broadcasting the error.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // no further action required - processing performed at service level - see onStartCommand method
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();

            // Cancel is handled here rather than in onHandleIntent because the worker thread takes
            // intents one at a time and would reach this one only after the running job had
            // finished.
            if (ACTION_CANCEL.equals(action)) {
                // immediately set cancelled flag
                cancelled = true;
                if (playlistSerializer != null) {
                    // The serializer state is written directly; loadSavedPlaylist and the load
                    // branch read it back through isCancelled.
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // super.onStartCommand below still queues the CANCEL intent for the worker, where
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // cancel any operations in progress
        if (status != PlaylistStatus.SAVING && playlistSerializer != null
                && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
            // Skipped while the status is SAVING so a write under way is not abandoned when the
            // service is destroyed; a pending or running load is marked cancelled.
            playlistSerializer.state = TaskState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component even when
     * no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // check if playlist manager working on loading or expanding
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        // check if playlist manager working on expanding
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        // check if playlist manager working on saving or expanding
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored text is a PlaylistStatus
     * constant name written by setStatus, so renaming a constant makes valueOf throw
     * IllegalArgumentException for a value already stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences playlistManagerPreferences = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (playlistManagerPreferences != null) {
            if (playlistManagerPreferences.contains(PREFERENCES_KEY_STATUS)) {
                // load saved status
                String statusString = playlistManagerPreferences.
                        getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            }
        }

        return status;
    }

    /**
     * Returns the playlist only when the file reads without cancellation or failure and is within
     * the age limit; in every other case it returns null and leaves the reason in the status.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The time is taken before the read so the time spent reading does not add to the
                // file's age.
                long currentTime = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if (!playlistSerializer.isCancelled() && !playlistSerializer.isFailed()) {
                    long playlistAge = currentTime - playlistSerializer.timestamp;
                    // Example: a file stamped 90000000 ms ago, checked against the one-day default
                    // of 86400000, is STALE; a timestamp later than now gives a negative age and
                    // is also STALE. A maxAgeMillis of 0 or less skips both tests.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // load playlist into caller's reference
                        playlist = playlistSerializer.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist expandedPlaylist, String filename) {
        // Both a playlist and a non-empty filename are required; otherwise control falls through
        // to the error broadcast at the end.
        if (expandedPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistSerializer = new PlaylistSerializer(expandedPlaylist);
            if (playlistSerializer == null) {
                return;
            }
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the error steps below for the bad-input and IOException
                // paths only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here so the field and the preferences copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // save status in shared preferences for UI to access if needed after service no longer running
        SharedPreferences playlistManagerPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (playlistManagerPreferences != null) {
            SharedPreferences.Editor editor = playlistManagerPreferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_KEY_STATUS, status.name());
                // commit writes synchronously, so once setStatus returns, readStatus in another
                // component sees the new value.
                editor.commit();
            }
        }
    }

    private boolean broadcastLoaded(Playlist playlist, String filename) {
        // Nothing is sent for a null playlist, and false is returned.
        if (playlist != null) {
            // Broadcast intent to indicate that playlist has completed loading
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);

            sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private boolean broadcastNotLoaded(String filename) {
        // Broadcast intent to indicate that playlist has NOT been loaded
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
        return false;
    }

    private void broadcastSaved(String filename) {
        // Broadcast intent to inform listeners that the playlist has been saved
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            // Broadcast intent to indicate that playlist has been expanded to an object
            Intent expandedPlaylistIntent = new Intent();
            expandedPlaylistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

            sendBroadcast(expandedPlaylistIntent);
        }
    }

    private void broadcastError(String filename,String playlistId) {
        // Broadcast intent to inform listeners that an operation failed or was cancelled
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every caller sets the status just before calling this, so the name sent tells receivers
        // the stage and kind of failure, for example CANCELLED_LOADING or ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Absent values are left out rather than sent as null extras; load and save errors pass
        // only the filename, expand errors only the id, which is null when no playlist extra
        // arrived.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
}
