package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading and saving playlists via the
 * {@link com.mivorio.dev137436.app228521.PlaylistSerializer}, and for building playlist
 * expansions from string array resources with the
 * {@link com.mivorio.dev137436.app228521.PlaylistBuilder}.
 */
public class Radio14383_PlaylistManager extends IntentService
{
    /**
     * One preferences file holds the last status for every operation; each new operation
     * overwrites it.
     */
    private static final String PREFS_NAME = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    private static final String PLAYLIST_LOAD = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_EXPAND = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.EXPAND";
    private static final String PLAYLIST_SAVE = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.SAVE";
    private static final String PLAYLIST_CANCEL = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.CANCEL";

    private static final String PLAYLIST_LOADED = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR = "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app228521.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev137436.app228521.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRS_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TYPES_RES_ID = "com.mivorio.dev137436.app228521.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_EXP = "com.mivorio.dev137436.app228521.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistBuilder builder;
    private volatile PlaylistSerializer serializer;


    /**
     * Creates the service, naming its worker thread.
     */
    public Radio14383_PlaylistManager()
    {
        super("Radio14383_PlaylistManager");
    }


    /**
     * Attempts to load a saved playlist.
     *
     * @param filename  the filename the playlist will be loaded from
     * @param maxAge    the maximum age a playlist may have, older results in null being returned;
     *                  a value of 0 or less disables the check
     *
     * @return a Playlist object, or null if no saved playlist could be loaded
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAge)
    {
        Playlist playlist = null;
        serializer = new PlaylistSerializer();

        if (null != serializer)
        {
            try
            {
                long now = System.currentTimeMillis();
                serializer.load(this, filename);

                // A cancelled or failed load leaves playlist null and the status unchanged, so the
                // caller sees a null result without a FRESH or STALE status.
                if (!serializer.isCancelled() && !serializer.isFailed())
                {
                    // Age is measured from the moment just before the load started, so time spent
                    // reading the file never counts against the playlist.
                    final long age = now - serializer.timestamp;

                    // A non-positive maxAge disables the check; otherwise a timestamp in the
                    // future (negative age) counts as stale too, e.g. maxAge 86400000 rejects both
                    // age -5 and age 86400001.
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The playlist is only inflated once the age check passes, so a stale file
                        // is never turned into a Playlist object.
                        playlist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Retrieves the current Status from the service's shared preferences.
     *
     * @param context   the Context under which we are running
     *
     * @return          the current Status
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs)
        {
            if (prefs.contains(KEY_STATUS))
            {
                // valueOf throws if the stored string is not a PlaylistStatus name; the stored
                // value only ever comes from setStatus, which writes name().
                status = PlaylistStatus.valueOf(prefs.getString(
                    KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Determines is an expand operation in being performed.
     *
     * @param context   the Context under which we are running
     *
     * @return          true: Status.EXPANDING is set
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (PlaylistStatus.EXPANDING == readStatus(context));
    }

    /**
     * Determines is a load operation is in being performed.
     *
     * @param context   the Context under which we are running
     *
     * @return          true: Status.LOADING or Status.EXPANDING is set
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        // EXPANDING counts as both loading and saving, because an expand may be followed by a save
        // of the expansion.
        return (PlaylistStatus.LOADING == status)
            || (PlaylistStatus.EXPANDING == status);
    }

    /**
     * Determines is a save operation is in being performed.
     *
     * @param context   the Context under which we are running
     *
     * @return          true: Status.SAVING or Status.EXPANDING is set
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (PlaylistStatus.SAVING == status)
            || (PlaylistStatus.EXPANDING == status);
    }

    /*
     * Saves a playlist, and broadcasts the result.
     *
     * @param playlist      the Plylist object to save
     * @param filename      the name of the file where the playlist will be saved
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // An empty or null filename is rejected before the status becomes SAVING, so listeners get
        // ERROR_SAVING with no filename extra.
        if (null == playlist || null == filename || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        serializer = new PlaylistSerializer(playlist);

        if (null == serializer)
        {
            return;
        }

        try
        {
            serializer.save(this, filename);
            // The status is committed before the broadcast so a receiver that calls readStatus
            // already sees SAVED.
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /*
     * Updates the current Status and commits it to the shared preferences.
     *
     * @param newStatus     the new Status
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // The status is kept in the field for broadcasts and written to shared preferences so the
        // static readers can see it from other components; commit() writes synchronously on this
        // worker thread.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (null != prefsEditor)
            {
                prefsEditor.putString(KEY_STATUS, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /*
     * Sends an error broadcast carrying the current Status.
     *
     * @param filename      the name of the file the status refers to, may be null
     * @param playlistId    the ID of the playlist the status relates to, may be null
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn which failure occurred only through this extra, so setStatus must always
        // be called before broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (null != filename)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (null != playlistId)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A serializer that is saving is left to finish, so a shutdown never interrupts a file
        // write and leaves it half written.
        if (PlaylistStatus.SAVING != status && null != serializer)
        {
            if (serializer.isPending() || serializer.isRunning())
            {
                serializer.state = TaskState.CANCELLED;
            }
        }

        if (null != builder)
        {
            if (builder.isPending() || builder.isRunning())
            {
                builder.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (null != intent)
        {
            final String action = intent.getAction();

            // Cancel is acted on here, on the calling thread, because onHandleIntent runs queued
            // intents one at a time and would only reach a cancel after the current job ended.
            if (PLAYLIST_CANCEL.equals(action))
            {
                // The flag is never cleared, so every later job handled by this service instance
                // is treated as cancelled.
                cancelled = true;

                if (null != serializer)
                {
                    serializer.state = TaskState.CANCELLED;
                }

                if (null != builder)
                {
                    builder.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (null != intent)
        {
            final String action = intent.getAction();

            if (PLAYLIST_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // With no age extra the default is 24 hours in milliseconds: 24 * 3600 * 1000 =
                // 86400000.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);

                if (null != fileName && !"".equals(fileName))
                {
                    handleLoading(fileName, maxAge);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (PLAYLIST_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

                if (null != playlist)
                {
                    String playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrsResId = intent.getIntExtra(EXTRA_DESCRS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null fileName passes this test, and savePlaylist then reports
                    // ERROR_SAVING rather than writing a file.
                    final boolean saveExpansion =
                        !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_EXP, false);

                    Playlist expandedPlaylist = handleExpanding(
                        playlist, filesResId, titlesResId, descrsResId, typesResId, fileName);

                    // Cancellation is checked before the result, since a cancelled builder may
                    // still return a partial playlist.
                    if (cancelled || null != builder && builder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null != expandedPlaylist)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);

                        // The save runs after EXPANDED is broadcast, so listeners get the
                        // expansion even if the save fails.
                        if (saveExpansion)
                        {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (PLAYLIST_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);
            }
            else if (PLAYLIST_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /*
     * Attempts to load a saved playlist and broadcasts the result.  The name of the file comes
     * from the FILENAME Intent extra.
     *
     * @param fileName  the name of the file to load the playlist from
     * @param maxAge    the maximum age of the saved playlist in milliseconds
     */
    private void handleLoading(final String fileName, final long maxAge)
    {
        Playlist playlist = loadSavedPlaylist(fileName, maxAge);

        // The result is dropped if a cancel arrived through the flag, the serializer or the
        // builder, even when the file loaded.
        if (!cancelled && (null == serializer || !serializer.isCancelled())
        && (null == builder || !builder.isCancelled()))
        {
            if (null != playlist)
            {
                broadcastLoaded(playlist, fileName);
            }
            else
            {
                // A missing, stale or unreadable file all end here; the status extra tells them
                // apart.
                broadcastNotLoaded(fileName);
            }
        }
        else
        {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
        }
    }

    /*
     * Builds a newly expanded {@link Playlist} from an existing playlist and the track data
     * arrays retrieved from application resources.
     *
     * @param playlist     the playlist to expand
     * @param filesResId   the resid of the file names array
     * @param titlesResId  the resid of the track titles array
     * @param descrsResId  the resid of the track descriptions array
     * @param typesResId   the resid of the track types array
     * @param fileName     name of the file the expanded playlist may be saved to
     *
     * @return             the expanded Playlist object, may be null
     */
    private Playlist handleExpanding(
        final Playlist playlist, final int filesResId, final int titlesResId,
        final int descrsResId, final int typesResId, final String fileName)
    {
        Playlist expandedPlaylist = null;

        // This test comes before the null check on playlist; onHandleIntent only calls this with a
        // non-null playlist.
        if (cancelled)
        {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        }
        else if (null != playlist)
        {
            //--- Set up build parms...
            final Resources res = getResources();

            if (null != res)
            {
                builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

                if (null != builder)
                {
                    // Each resource id defaults to 0 in onHandleIntent when its extra is absent.
                    final String[] files         = res.getStringArray(filesResId);
                    final String[] titles        = res.getStringArray(titlesResId);
                    final String[] descrs        = res.getStringArray(descrsResId);
                    final String[] types         = res.getStringArray(typesResId);

                    // The expansion copies title, description, image and options from the source
                    // playlist and keeps its ID and activity class name, so receivers can match it
                    // to the original.
                    expandedPlaylist = builder.setTitle(playlist.getTitle())
                        .setDescription(playlist.getDescription()).setImage(playlist.getImage())
                        .setOptions(playlist.getOptions()).addTracks(files, titles, descrs, types)
                        .build();
                }
            }
        }

        return expandedPlaylist;
    }

    //--- These are broadcast helper methods. ---
    private void broadcastSaved(String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    private void broadcastLoaded(Playlist playlist, String fileName)
    {
        if (null != playlist)
        {
            final Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, fileName);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist)
    {
        if (null != playlist)
        {
            final Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }
}
