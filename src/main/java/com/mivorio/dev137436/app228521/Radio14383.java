/*
 * Shows one radio station's playlist as a list screen and drives playback through AudioService,
 * with downloads handled by AudioCacheService. onStart binds both services and registers three
 * broadcast receivers, and onStop undoes all of it; the receivers feed service and
 * playlist-manager events back into the views. The playlist is either built at once from resource
 * arrays or loaded and expanded by the Radio14383_PlaylistManager service, whose answer arrives at
 * Radio14383PlaylistManagerReceiver. Buttons, menus and context items mostly turn into intents
 * started on the services. Track info runs as a progress dialog, then a background task, then an
 * info dialog. Its fields, list scroll and refresh flags survive recreation through the
 * instance-state Bundle and the activity's preferences.
 */
package com.mivorio.dev137436.app228521;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List activity that holds the screen's playlist, the bound services and the view references the
 * receivers and helper tasks work on. It is the click listener for the play, pause and stop
 * buttons that onCreate wires up.
 */
public class Radio14383 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_SHOW_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Keys for the instance-state Bundle, written in onSaveInstanceState and read in onCreate and
     * onRestoreInstanceState; PLAYER_STATE_KEY and CURRENT_TRACK_KEY are also written to the
     * activity's preferences by savePlaybackState.
     */
    private static final String LIST_STATE_KEY = "listState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String SHOW_TRACKINFO_KEY = "ShowingTrackInfo";
    private static final String DATA_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String STATE_STARTING_REFRESH_KEY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_KEY = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * -1 means not yet resolved; onCreate then asks ActionBarHelper for this activity's place in
     * the navigation list, and onStart selects that entry.
     */
    int navigationIndex = -1;

    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created along with the activity, so its runnables run on the looper of the thread that
     * constructed it; onPrepareDialog uses it to change dialogs after the current prepare has
     * returned.
     */
    private final Handler handler = new Handler();
    /**
     * Each receiver is created and registered in onStart and unregistered and set to null in
     * onStop, so null means not registered.
     */
    private Radio14383AudioServiceReceiver audioServiceReceiver;
    private Radio14383SetRingtoneReceiver ringtoneReceiver;
    private Radio14383PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    /**
     * One toast reused for every message, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Latest cache sync task; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Looked up lazily. playTrack and onStop set it back to null, and refreshPlaybackUi only
     * writes the now-playing text while it is null, so clearing it forces the title to be
     * refreshed.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * Added to list positions to get playlist indices and subtracted going the other way; nothing
     * in this class assigns it, so it stays 0.
     */
    private int playlistOffset;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;

    /**
     * Exists only while the options menu shows a refresh item. progressPending records a spinner
     * request made before that item existed, and onCreateOptionsMenu applies it.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshAvailable;
    private boolean progressPending;

    /**
     * Null until the matching service is bound; uses check for null first, or go through
     * isPlaylistActive, which does.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;

    /**
     * serviceBinding is true from the bindService call until onStop, and it stops onStart and
     * playTrack from binding a second time while a bind is in flight.
     */
    boolean cacheServiceBound;
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * Fixed feature switches. With these values the list context menu offers only track info and
     * share, and onCreateOptionsMenu removes the share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    /**
     * Current track-info load task; onDestroy cancels it.
     */
    Cancelable loadTask;
    /**
     * Item whose info is being loaded. It is saved into the Bundle, so a recreated activity loads
     * it again.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    /**
     * Loaded track-info fields. onPrepareDialog puts them into the info dialog and the Bundle
     * carries them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    private boolean retainingInstance;
    private boolean playlistExpandable;
    CacheStore cacheStore;

    /**
     * This screen's playlist. It can differ from the one the audio service is playing;
     * isPlaylistActive tells the two cases apart.
     */
    Playlist playlist;

    /**
     * positionUpdater is posted once by refreshPlaybackUi, one second after the call.
     */
    RepeatingTimer blinkTimer;
    Runnable positionUpdater;

    /**
     * Last title passed to setTrackTitle, kept even when no view showed it so it can be saved and
     * restored.
     */
    String statusText;

    /**
     * The service connections, blink task and progress task are built once here and each keeps a
     * reference to this activity.
     */
    public Radio14383() {
        audioServiceConnection = new PlayerServiceConnection(this);
        cacheServiceConnection = new CacheServiceConnection(this);
        blinkTimer = new RepeatingTimer(new VisibilityToggleTask(this));
        positionUpdater = new ProgressUpdateTask(this);
    }

    /**
     * Builds the share text for an item. For example, title "Song", album "A", no artist and year
     * "1999" gives "Song (A, 1999)", followed by a space and the URI when the item shows its URI.
     * A missing title falls back to the URI alone, and a null item gives an empty description. The
     * result is always wrapped in the listening_to format.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            if (desc != null && desc.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                // The bracket is added only when at least one of album, artist or year is
                // non-empty, and its parts are joined by ", " in that order.
                if (showAlbum || showArtist || showYear) {
                    desc += " (";
                    if (showAlbum) {
                        desc += album;
                        if (showArtist) {
                            desc += ", " + artist;
                        }
                        if (showYear) {
                            desc += ", " + year;
                        }
                    } else if (showArtist) {
                        desc += artist;
                        if (showYear) {
                            desc += ", " + year;
                        }
                    } else if (showYear) {
                        desc += year;
                    }
                    desc += ")";
                }
                if (item.showsUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            } else {
                // With no title the URI stands alone; a null or empty URI becomes "".
                desc = item.getUri();
                if (desc == null || desc.length() <= 0)
                    desc = "";
                else
                    desc = item.getUri();
            }
        }

        return getString(R.string.listening_to, desc);
    }

    /**
     * Checks in turn for mounted external storage, a playlist, an item at a valid index, a track
     * that is not a live stream and, for the ringtone type only, a device with a phone radio. Each
     * failed check shows a long toast. Otherwise SetRingtoneService is started with the item, the
     * playlist folder and the type, and its outcome comes back as a RINGTONE_SET or ERROR
     * broadcast.
     */
    private void setAsRingtone(int playlistIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(playlistIndex) ? playlist
                        .getItem(playlistIndex) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                Radio14383.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    TelephonyManager telephony = (TelephonyManager) Radio14383.this
                            .getSystemService(TELEPHONY_SERVICE);
                    // A missing TelephonyManager counts as a phone, so only a reported
                    // PHONE_TYPE_NONE blocks ringtones; notification and alarm sounds are allowed
                    // either way.
                    boolean mobileDevice = telephony != null ? telephony
                            .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                            : true;
                    if (!mobileDevice
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                Radio14383.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(Radio14383.this,
                                SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev137436.app228521.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        Radio14383.this.startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(Radio14383.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio14383.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Radio14383.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read Radio14383_playlist.json with the given age limit
     * in milliseconds. The answer is broadcast as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * receiver expands the playlist in the latter case.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.LOAD",
                null, this, Radio14383_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME",
                "Radio14383_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The first call creates the adapter; later calls put the new playlist into the existing one.
     * Both then restore the scroll position that savePlaybackState stored, with 0 and 0 meaning
     * the top of the list.
     */
    void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio14383));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Scrolls getListView() rather than the passed view; the passed view only has to
                // be non-null.
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Sets the order on both the screen's playlist and the service's, so they agree, and stores
     * the enum name under PLAYLIST_MODE in a shared preferences file. A null or empty message
     * shows no toast, which is how the options menu calls it.
     */
    private void setPlaylistOrder(PlaylistOrder mode, String message) {
        if (playlist != null) {
            playlist.setOrder(mode);
        }
        Playlist currentPlaylist = audioService != null ? audioService
                .getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setOrder(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev137436.app228521.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistOrder, persisting under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service takes the mode directly, not through its own playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev137436.app228521.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Play and pause share one slot and exactly one is visible. Playing only counts while this
     * screen's playlist is the service's, so when another playlist is playing the play button
     * stays shown.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean active = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(active ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    // True when the cache service holds a downloaded file for the given URI.
    boolean isTrackCached(String uri) {
        // Looks on disk on the calling thread each time it is called.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index current, hands the playlist to the service and starts the service's play action
     * with that index. If the service is not connected yet, the same intent is also used to bind
     * it.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Reads the item through the adapter at the same index, which lines up with the playlist
        // while playlistOffset is 0.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setResumeEnabled(false);
                Intent autoPlay = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                autoPlay.putExtra("com.mivorio.dev137436.app228521.extra.TRACK_INDEX", index);
                startService(autoPlay);

                // Cleared so refreshPlaybackUi writes the new now-playing text.
                trackTitleView = null;
                if (!serviceConnected) {
                    serviceBinding = true;
                    // Sets serviceBinding first so onStart does not start a second bind before
                    // this one connects.
                    bindService(autoPlay, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    // Hands the new playlist to the service, keeping the track and state
    // the service is currently on.
    void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // If the service's playlist matches the screen's, the index repair is skipped and
                // only the playback state is copied. Otherwise the new playlist must be the same
                // playlist as the service's, or the method returns and the service keeps what it
                // has.
                Playlist.logState();
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The old index is kept when it still points at the service's current item and
                    // is then used in the new playlist. Otherwise the current item is looked up in
                    // the new playlist, first as an item and then by URI; -1 leaves the new
                    // playlist's index as it is.
                    int position = currentPlaylist.getCurrentIndex();
                    if (position == -1
                            || !AudioItem.isSame(currentPlaylist.getItem(position),
                                    audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            position = newPlaylist.indexOf(currentTrack);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // Skipped when the service has no playlist, in which case the new one is handed
                // over without a state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    // Drops the finished or cancelled track-info task.
    void clearTrackInfoTask() {
        loadTask = null;
    }

    // Clears the item whose info was loading, so a recreated activity does not load it again.
    void clearTrackInfoItem() {
        trackInfoItem = null;
    }

    // Freshly loaded track info opens scrolled to the top.
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    // Drops the cache service that went away; cache requests then go by intent.
    void clearCacheService() {
        audioCacheService = null;
    }

    // Brings the cache states of the playlist's entries in line with the player in the background.
    void syncCache() {
        // A new task is built on every call; only the latest is kept for onStop to cancel.
        cacheSyncTask = new CacheSyncTask(this);
        cacheSyncTask.execute();
    }

    static void updateInfoDisplay() {
    }

    // This station asks the service for no special playback options.
    static int getPlaybackOptions() {
        return 0;
    }

    /**
     * Looks the view up on first use; without the view, the call does nothing.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException. setAsRingtone in this class passes only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: "
                    + ringtoneType);
        }
    }

    /**
     * statusText is set before the view check so the title is saved even if the layout has no
     * title view.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sends the manager an empty playlist shell carrying the id, current order, repeat OFF and
     * this class as owner, together with the resource arrays to fill it from, and asks for the
     * result to be saved to the JSON file. The refresh spinner runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status reaches the receiver. If the builder returns null, the current list
     * is redrawn instead.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.EXPAND", null,
                this, Radio14383_PlaylistManager.class);
        Playlist playlistToExpand = new PlaylistBuilder(this)
                .setId("Radio14383/radio_playlist_228521_137436_14383")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistOrder(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlistToExpand != null) {
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST",
                    playlistToExpand);
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio14383_track_files);
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio14383_track_titles);
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio14383_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio14383_track_types);
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME",
                    "Radio14383_playlist.json");
            expandIntent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * The screen's playlist's order, else the service's, else SEQUENTIAL.
     */
    final PlaylistOrder getPlaylistOrder() {
        PlaylistOrder mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getOrder();
            } else if (audioService != null) {
                mode = audioService.getPlaylistOrder();
            } else {
                mode = PlaylistOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible position and its top offset in pixels so setupListAdapter can
     * restore the same scroll; an empty list stores offset 0. It also stores the player state name
     * and current index when there is a playlist.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int listTop = firstView == null ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY,
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both exist and the service is playing this screen's playlist; every control
     * that acts on the service's current track checks this.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null ? playlist
                .isSameAs(audioService.getPlaylist()) : false;
    }

    /**
     * Before the service has prepared a track, the text describes the screen's current item. After
     * that it uses the service's now-playing text, unless that is empty or the no_track string,
     * and adds the track's URI when the track shows it. With nothing found the text falls back to
     * "listening to" plus this screen's navigation title.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService == null || !audioService.isPrepared()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareMessage = describeItem(playlist.getCurrentItem());
            }
        } else {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to,
                        trackTitle);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.showsUri()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += track.getUri();
            }
        }
        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, navigationIndex));
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return i;
    }

    // Stops the blinking of the time display and leaves it visible.
    void stopTimeBlinking() {
        // Visibility is forced back because the blink may stop in its hidden phase.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Sets the seek bar to 0 and the time text to "0:00", looking the bar up on first use.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Without a refresh item the request is remembered, and onCreateOptionsMenu shows the spinner
     * once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag as well, so a request made before the menu existed is dropped too.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing unless the service is bound and playing this screen's playlist. Before a track
     * is prepared it only shows "0:00"; after that it sets the title if the view was cleared,
     * shows the position, schedules one position update when playing and sets the play/pause
     * buttons.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.isPrepared()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // currentTimeView is set here when the layout has it, because
                        // setCurrentTime has just looked it up.
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Writes the screen's playlist to the JSON file through the manager; the receiver takes no
     * action on PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.action.SAVE",
                null, this, Radio14383_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.FILENAME", "Radio14383_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app228521.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the screen's playlist to the service and starts it at the current index, or 0
     * without a playlist. Prev and next go to the service when this playlist is active; otherwise
     * they only move the screen playlist's index and redraw the rows. Shuffle toggles between two
     * orders, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent autoPlay = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    autoPlay.putExtra("com.mivorio.dev137436.app228521.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex()
                                    : 0);
                    // The player type is the same value onStart passes when binding.
                    autoPlay.putExtra("com.mivorio.dev137436.app228521.extra.PLAYER_TYPE", AudioManager.STREAM_MUSIC);
                    startService(autoPlay);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
            } else if (viewId == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistActive()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffled, so the first tap from it
                // switches back to SEQUENTIAL.
                PlaylistOrder currentOrder = getPlaylistOrder();
                if (currentOrder == PlaylistOrder.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistOrder.SHUFFLE,
                            "Shuffle is on.");
                } else {
                    setPlaylistOrder(PlaylistOrder.SEQUENTIAL,
                            "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF, although setRepeatMode still
                // reaches the service and preferences.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(
                                    R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(
                                    R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(
                                    R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id is the list position that onCreateContextMenu used, and the offset turns it into
     * a playlist index; the group picks the action. This class's context menu adds groups 1 to 4
     * and 6. Id -1 and unknown groups go to the superclass, and every known group counts as
     * handled even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int playlistIndex = item.getItemId();
        if (playlistIndex != -1) {
            playlistIndex += playlistOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setAsRingtone(playlistIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setAsRingtone(playlistIndex,
                            RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent i = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(playlistIndex);
                        if (audioItem != null) {
                            String shareMessage = describeItem(audioItem);
                            if (shareMessage.length() == 0) {
                                shareMessage = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getTitle(this,
                                                navigationIndex));
                            }
                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT,
                                    shareMessage);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        // The item is stored before the dialog is shown because onPrepareDialog
                        // reads trackInfoItem to choose and start the loader.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    // Groups 11 and 12 differ only in the autoplay flag. Live streams and items
                    // that are not downloadable are skipped. A bound cache service is called
                    // directly; otherwise the request is sent as an intent to the service.
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD",
                                    null, this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD",
                                    null, this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent route for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                playTrack(playlistIndex);
                break;
            case 15:
                playTrack(playlistIndex);
                break;
            case 16:
                // Pause and stop apply only to the row that is the current track of the playlist
                // the service is playing.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.syncPlaylist();
                    audioService.setResumeEnabled(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.syncPlaylist();
                    audioService.setResumeEnabled(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                }
                break;
            case 18:
                // For the playing row, the player is stopped and released before the cached
                // version for the track key is set to 0. Other rows only get the version reset,
                // which needs the bound cache service, and the rows are redrawn only if something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.syncPlaylist();
                        audioService.setResumeEnabled(false);
                        audioService.stopAndRelease();
                        if (audioCacheService != null) {
                            audioCacheService.setVersion(playlist.getTrackKey(playlistIndex),
                                    0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setVersion(playlist.getTrackKey(playlistIndex),
                                0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file directly through the bound service, or by intent when the
            // cache service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev137436.app228521.AudioCache.action.DELETE",
                                    null, this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the views first, then restores the saved fields, then gets a playlist. If the manager
     * is not already loading, an expandable station loads its saved file and any other station is
     * built at once from the resource arrays. While the manager is loading, the flags are only
     * recomputed on a fresh start and the spinner is shown if an expansion is running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // An inflated id of NO_ID keeps the inflated layout's own id.
            musicControls.setInflatedId(View.NO_ID);
            View v = musicControls.inflate();
            if (v == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (navigationIndex == -1) {
            navigationIndex = ActionBarHelper.indexOfCurrentActivity(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false);
            ActionBarHelper.setupNavigationList(actionBar, navigationIndex);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(),
                    R.drawable.radio14383_background_image);
        }

        View dimmer = findViewById(R.id.background_frosting);
        if (dimmer != null) {
            // ARGB value: alpha 0x7F makes the gray overlay about half transparent.
            dimmer.setBackgroundColor(0x7F333333);
        }

        boolean needLoad = false;
        if (savedInstanceState != null) {
            // A saved trackInfoItem means a load was in progress, so it counts as needing a load
            // just like a shown info dialog.
            boolean loading = showingTrackInfo = savedInstanceState
                    .getBoolean(SHOW_TRACKINFO_KEY);
            AudioItem audioItem = trackInfoItem = savedInstanceState
                    .getParcelable(DATA_TRACK_INFO_KEY);
            if (audioItem != null) {
                loading = true;
            }
            needLoad = loading;
            trackInfoTitle = savedInstanceState
                    .getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState
                    .getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState
                    .getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState
                    .getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState
                    .getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState
                    .getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean(STATE_STARTING_REFRESH_KEY);
            refreshAvailable = savedInstanceState
                    .getBoolean(STATE_NEED_REFRESH_KEY);
            playlistExpandable = savedInstanceState
                    .getBoolean(STATE_PLAYLIST_EXPANDABLE_KEY);
        }

        if (!Radio14383_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio14383_track_types,
                    R.array.Radio14383_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;
                // 0 makes any saved playlist stale so it is reloaded.
                long maxAge = DateUtils.DAY_IN_MILLIS;
                // A track-info dialog that is open or still loading forces maxAge to 0.
                if (showingTrackInfo || needLoad) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setId("Radio14383/radio_playlist_228521_137436_14383")
                        .setTrackArrays(this, R.array.Radio14383_track_files,
                                R.array.Radio14383_track_titles,
                                R.array.Radio14383_track_descriptions,
                                R.array.Radio14383_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                                .setPlaylistOrder(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName()).build();
                setupListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // With a saved state the restored flags are kept instead of being recomputed.
                playlistExpandable = refreshAvailable = Playlist
                        .isExpandable(this, R.array.Radio14383_track_types,
                                R.array.Radio14383_track_files);
            }
            if (Radio14383_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onActivityCreated(this);
        AdTracker.initialize(this);
    }

    /**
     * Menu item ids are list positions, not playlist indices; onContextItemSelected adds the
     * offset back. Track info is offered only when the row has an item, and the other entries
     * follow the fixed feature switches.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int playlistIndex = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(playlistIndex)) {
            AudioItem item = playlist.getItem(playlistIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * DIALOG_GET_TRACK_INFO is a progress dialog shown while metadata loads; DIALOG_SHOW_TRACK_INFO shows
     * the loaded fields.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.create(this);
            break;

        case DIALOG_SHOW_TRACK_INFO:
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // text and scroll views.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info,
                    null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new ClickDismissListener(this))
                    .setOnCancelListener(new DismissCancelListener(this)).create();
            break;

        case DIALOG_GET_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new CancelTaskListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Inflates the station menu and then the default menu. The refresh item stays only when the
     * playlist can be refreshed, and a spinner requested before this point is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled and references are dropped. Clearing both drawables lets the
        // background bitmap be freed with the activity.
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays that track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int playlistIndex = position + playlistOffset;
        if (playlistIndex >= 0) {
            playTrack(playlistIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle entries apply the order but leave handled false, so ActionBarHelper and the
     * superclass still see them. Repeat entries count as handled only with a playlist. Go to
     * current track scrolls to the service's current index minus the offset when this playlist is
     * playing; otherwise it shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistOrder(PlaylistOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistOrder(PlaylistOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService audioService = this.audioService;
                if (audioService != null && audioService.isPlaying() && isPlaylistActive()) {
                    getListView().setSelection(
                            audioService.getPlaylist().getCurrentIndex() - playlistOffset);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            } else if (super.onOptionsItemSelected(item)) {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * The list scroll and player state are saved on every pause, so setupListAdapter can restore
     * them later.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onPaused();
        LifecycleTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * DIALOG_SHOW_TRACK_INFO fills each field and hides its heading, line and text when the value is
     * empty. DIALOG_GET_TRACK_INFO starts the loader that fits the item type.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_SHOW_TRACK_INFO) {
            // While showingTrackInfo is false the dialog is left as it was last filled.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText
                                    .setText(
                                            getString(
                                                    R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLine = trackInfoView
                            .findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting the runnable lets it run after layout, once the new text
                                // has a height to scroll.
                                scrollView
                                        .post(new ScrollRunnable(
                                                this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams go to StreamInfoTask with their URI. Bundled assets are opened from
                // the assets folder, with "folder/file" when the playlist has a folder, and read
                // by MetadataTask. Any other item's URI goes to MetadataLoadTask. Each task is
                // stored in loadTask so onDestroy can cancel it.
                if (audioItem.getTrackType().isLiveStream()) {
                    StreamTrackInfoCallback streamCallback = new StreamTrackInfoCallback(this,
                            audioItem);
                    StreamInfoTask streamTask = new StreamInfoTask(
                            streamCallback);
                    loadTask = streamTask;
                    streamTask.execute(audioItem.getUri());
                } else {
                    TrackInfoCallback callback = new TrackInfoCallback(this,
                            audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(
                                callback);
                        loadTask = metadataTask;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String assetPath = folder != null && !"".equals(folder)
                                    ? folder + "/" + fileName : fileName;
                            AssetFileDescriptor afd = getAssets().openFd(
                                    assetPath);
                            metadataTask.execute(afd);
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the task and item are cleared and
                            // the info dialog is shown for the item without loaded metadata,
                            // posted so it runs after this prepare returns.
                            ex.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(
                                callback);
                        loadTask = metadataLoadTask;
                        metadataLoadTask
                                .execute(audioItem.getUri());
                    }
                }
            } else {
                // No item to load, for example after onDestroy cleared it, so the error runnable
                // is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An expandable station reexpands its playlist if the manager last reported EXPANDED, reloads
     * the file with a one-day limit if it reported SAVED, and otherwise does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleTracker.onRestarted();
            PlaylistStatus status = Radio14383_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.onActivityResumed(this);
    }

    /**
     * Records that a configuration change is recreating the activity; the next onPause sets it
     * back to false.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The info scroll offset is saved only while the dialog is shown, so onCreate reads the
     * default 0 otherwise. The remaining fields are saved on every call, nulls included.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);
        AudioItem audioItem = trackInfoItem;
        if (audioItem != null) {
            outState.putParcelable(Radio14383.DATA_TRACK_INFO_KEY,
                    audioItem);
        }
        outState.putBoolean(SHOW_TRACKINFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY,
                        trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY,
                trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY,
                trackInfoDescription);
        outState.putBoolean(
                STATE_STARTING_REFRESH_KEY, progressPending);
        outState.putBoolean(
                STATE_NEED_REFRESH_KEY, refreshAvailable);
        outState.putBoolean(
                STATE_PLAYLIST_EXPANDABLE_KEY,
                playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service with its START action unless it is connected or a bind is pending,
     * and binds the cache service unless it is bound. Each receiver is registered once, guarded by
     * its null check, to match the unregistering in onStop. The playback views are then refreshed
     * from whatever service state is already known.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onActivityStarted(this);

        ActionBarHelper.selectNavigationItem(getSupportActionBar(), navigationIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent serviceIntent = new Intent(
                        "com.mivorio.dev137436.app228521.audio.action.START",
                        null, this, AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev137436.app228521.extra.PLAYER_TYPE", AudioManager.STREAM_MUSIC);
                bindService(serviceIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound beside it; the connection switches it to this station's file.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app228521.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app228521.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app228521.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app228521.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app228521.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio14383AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app228521.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app228521.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio14383SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app228521.Radio14383.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio14383PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        // The playlist is saved on stop unless the manager is already saving, and only for
        // expandable stations, which are the ones that load it from the file.
        super.onStop();

        if (playlistExpandable && !Radio14383_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Only a connected service is unbound; the flags are reset so the next onStart binds
        // again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are dropped so the next start looks them up again; the spinner is hidden because
        // the menu item may not survive.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleTracker.onStopped();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
