/*
 * Starts the Radio14383 screen with its AudioService and AudioCacheService bindings resolved to
 * instances built here, then drives it through its rows, buttons, menus and context items. deliver
 * drains the started-service queue: playlist manager intents run on a new manager, AudioService
 * action intents other than START go to the shared service, and the main looper is idled after
 * each. Track URLs are served by RadioServer with durations from ShadowMediaPlayer, and the jingle
 * asset is matched through a file-descriptor transform. await polls for work done on background
 * threads, and tearDown destroys the service, stops the server and resets the transform.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.mivorio.dev137436.app228521.stubs.RadioServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Uses the Radio14383 screen as a listener would: its playlist comes from its playlist manager
 * (expanded from the stand-in radio server), and its intents are delivered to a bound AudioService
 * with Robolectric's MediaPlayer shadow as the player.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio14383Test {
    private static final String PKG = "com.mivorio.dev137436.app228521.";
    /**
     * Base URL of the station's files on the server; the playlist's tracks resolve against it.
     */
    private static final String URL = RadioServer.BASE_URL + "/radio14383/";

    private final Application app = RuntimeEnvironment.getApplication();
    private RadioServer server;
    private AudioService service;
    private AudioCacheService cache;
    private ActivityController<Radio14383> controller;
    private Radio14383 activity;

    @Before
    public void setUp() throws Exception {
        server = new RadioServer();
        server.start();
        // Both URLs last 600000 ms, ten minutes, which the repeat test idles through; their tag
        // reads throw so their rows keep their own titles.
        for (String file : new String[] { "live", "track1.mp3" }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + file),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(URL + file),
                    new IllegalArgumentException());
        }
        // the jingle asset, as the player's file descriptor source
        DataSource.setFileDescriptorTransform((fd, offset) -> "jingle");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("jingle"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // the cache service answers every binding but the screen's to the audio service
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        // Created here instead of through a binding so the tests can read the service's state
        // directly.
        service = Robolectric.buildService(AudioService.class).create().get();
        Intent bindAudio = new Intent(PKG + "audio.action.START", null, app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindAudio,
                bindAudio.getComponent(), service.onBind(bindAudio));
        // setup() makes the screen bind both services and queue its playlist request, which
        // deliver then runs so the list is filled before each test.
        controller = Robolectric.buildActivity(Radio14383.class).setup();
        activity = controller.get();
        deliver();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        server.stop();
        DataSource.reset();
    }

    /** Hands the intents the screen started to the playlist manager or the audio service. */
    private void deliver() {
        Intent intent;
        // Each call pops one queued intent and returns null when none is left; handling one can
        // queue more, which the same loop picks up.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.endsWith("Radio14383_PlaylistManager")) {
                Robolectric.buildService(Radio14383_PlaylistManager.class).create().get()
                        .onHandleIntent(intent);
            } else if (name.endsWith(".AudioService") && intent.getAction().contains("action.")
                    && !intent.getAction().endsWith("START")) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a looper drain, about five seconds, before the
        // assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        deliver();
    }

    private void tapRow(int position) {
        ListView list = activity.getListView();
        // No row view is passed; the position doubles as the item id.
        list.performItemClick(null, position, position);
        deliver();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The visibility of a row's now-playing mark. */
    private int mark(int row) {
        ListView list = activity.getListView();
        // Builds a fresh row view from the adapter on each call, so the mark reflects the
        // adapter's current state rather than what was laid out earlier.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.row_icon).getVisibility();
    }

    private void contextItem(int group, int position) {
        // The item id is the row position and the group picks the action; these tests use group 6
        // for track info and group 4 for sharing.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cacheStatesFollowThePlayerWhenTheCacheIsBound() throws InterruptedException {
        // Row 2 is track1.mp3; after the cache entry is set to STOPPED, the restart has to bring
        // it back to STREAMING while the track still plays.
        tapRow(2);
        cache.putState(URL + "track1.mp3", CacheStatus.STOPPED);
        controller.pause().stop().restart();
        await(() -> cache.getState(URL + "track1.mp3") == CacheStatus.STREAMING);
    }

    @Test
    public void opensWithItsTracksListedAndItsTitle() {
        ListView list = activity.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.row_title));
        }
        // Three rows come from the station's own arrays and two from the remote playlist.
        assertEquals("[Radio 14383 live, Radio 14383 jingle, Track one, radio14383 live relay, "
                + "radio14383 track one]", rows.toString());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals("Radio 14383", ActionBarHelper.getTitle(activity, bar.getSelectedNavigationIndex()));
        // nothing plays yet, so the controls offer play
        assertTrue(shows(R.id.play) && !shows(R.id.pause));
    }

    @Test
    public void tappingTheJingleRowPlaysTheAssetAndShowsItsTitleAndPause() {
        // Row 1 is the jingle asset, played through the file-descriptor source set up above.
        tapRow(1);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Radio 14383 jingle", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertTrue(shows(R.id.pause) && !shows(R.id.play));
        // the row of the playing track is marked
        assertEquals(View.VISIBLE, mark(1));
        assertEquals(View.INVISIBLE, mark(0));
    }

    @Test
    public void rowsOfTheSameTrackPlayAndKeepTheirOwnMark() {
        // Rows 2 and 4 hold the same URL, yet only row 4 becomes the current index and the marked
        // row.
        tapRow(2);
        tapRow(4);
        assertEquals(4, service.getPlaylist().getCurrentIndex());
        assertEquals("radio14383 track one", text(activity.getWindow().getDecorView(), R.id.track_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tapping the row already playing keeps its position, which has reached at least 2000 ms
        // after the idled two seconds.
        tapRow(4);
        assertTrue(service.getPosition() >= 2000);
        // leaving the screen and coming back
        controller.pause().stop().restart().resume();
        deliver();
        assertEquals(4, service.getPlaylist().getCurrentIndex());
        assertEquals(View.VISIBLE, mark(4));
        assertEquals(View.INVISIBLE, mark(2));
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRow() {
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // With nothing playing, the menu item only shows a toast.
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
        tapRow(3);
        ListView list = activity.getListView();
        // Selection is moved away from row 3 and the toasts reset, so a selected row 3 and zero
        // toasts prove the menu item acted.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pauseStopPreviousAndNextActOnTheService() {
        tapRow(2);
        click(R.id.next);
        assertEquals(3, service.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shows(R.id.play) && !shows(R.id.pause));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertTrue(shows(R.id.play) && !shows(R.id.pause));
    }

    @Test
    public void shuffleAndRepeatBoxesSwitchThePlaylistAndAreRemembered() {
        // First clicks turn shuffle on and repeat to ONE_TRACK, and both are stored in the
        // AudioActivity preferences.
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_repeat_box);
        assertEquals(PlaylistOrder.SHUFFLE, service.getPlaylist().getOrder());
        assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
        SharedPreferences prefs = app.getSharedPreferences(
                "com.mivorio.dev137436.app228521.AudioActivity", 0);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        // each box switches on from where it stands
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistOrder.SEQUENTIAL, service.getPlaylist().getOrder());
        // Repeat goes from ONE_TRACK to ALL_TRACKS here and to OFF on the next click.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        // with repeat all, the last row's end plays the first
        tapRow(4);
        // Ten minutes equals the track's duration, so the last row completes and repeat all wraps
        // to index 0 and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndAStreamsStatus() throws Exception {
        DataSource jingle = DataSource.toDataSource("jingle");
        // Tags are registered for the jingle key before the dialog opens; no album is set, so that
        // field is hidden.
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "The Band");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_YEAR,
                "2014");
        contextItem(6, 1);
        await(() -> activity.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Radio 14383 jingle", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("2014", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
        assertEquals("The station jingle.", text(info, R.id.description_text));
        info.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it
        activity.removeDialog(2);

        // the status page counts a listener that holds the station's stream open
        try (InputStream listener = new URL(URL + "live").openStream()) {
            contextItem(6, 0);
            await(() -> activity.showingTrackInfo);
        }
        info = ShadowDialog.getLatestDialog();
        assertEquals("Radio 14383 live\n\nThe Band - First Song", text(info, R.id.title_text));
        assertEquals("Status: online\nListeners: 1 (1 unique)\nPeak listeners: 1\n"
                + "Max listeners: 100\nBitrate: 128 kbps", text(info, R.id.shoutcast_text));
    }

    @Test
    public void assetTrackInfoLoadsAfterARotationWhileThePlaylistReloads() throws Exception {
        RoboMenuItem item = new RoboMenuItem(1);
        item.setGroupId(6);
        // The track info request is made without idling, so the rotation comes while it is still
        // pending.
        activity.onContextItemSelected(item);
        // turned while the progress dialog shows; the system shows it again before the saved
        // playlist is read
        controller.recreate();
        activity = controller.get();
        activity.showDialog(3);
        deliver();
        await(() -> activity.showingTrackInfo);
        assertEquals("Radio 14383 jingle", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void shareSendsTheListeningToText() {
        // Shares row 2, whose text is "Listening to" followed by the track title and its URL.
        contextItem(4, 2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Track one " + URL + "track1.mp3",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        shadowOf(activity).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 4.0.9", text(about, R.id.app_version));
    }

    @Test
    public void choosingAnotherStationStartsIt() {
        // Picking entry 1 starts the Radio55521 screen.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PKG + "Radio55521", started.getComponent().getClassName());
        // the list goes back to this station
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
    }
}
